/*
 * Builds a multiple-choice question for one word and checks answers by id. Options come from
 * DBAdapter, and the option count alternates between calls through a stored preference flag.
 */
package com.vallelio.azmonzaban;

import android.content.Context;

import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Word;

import java.util.ArrayList;

public class TestManager {

    private static final String TAG = TestManager.class.getSimpleName();
    private static final int OPTIONS_LIMIT1 = 3;
    private static final int OPTIONS_LIMIT2 = 5;

    private Context mContext;
    private DBAdapter db;
    private Word mWord;

    public TestManager(Word word, Context context) {
        mWord = word;
        mContext = context;
        db = DBAdapter.getInstance(context);
    }

    public ArrayList<Word> getOptionalTest() {
        int limit = getOptionsLimit();

        // Copies the database options into a new list, then inserts the tested word at a random
        // index so its position varies.
        ArrayList<Word> mOptions = new ArrayList<>(db.getOptionsTest(mWord, limit));
        mOptions.add(Utils.getRandom(0, limit), mWord);
        return mOptions;
    }

    public boolean isCorrectAnswer(int answerId) {

        return (mWord.getId() == answerId);

    }

    /**
     * Flips IS_LIMITED_CHANGED on each call: false yields 3 and stores true, so the next call
     * yields 5 and stores false again.
     */
    private int getOptionsLimit() {

        int limit;
        boolean isLimitChanged = Utils.loadPreferencesBool(mContext, SharedKeys.IS_LIMITED_CHANGED);

        if (!isLimitChanged)
            limit = OPTIONS_LIMIT1;
        else
            limit = OPTIONS_LIMIT2;

        Utils.savePreferencesBool(mContext, SharedKeys.IS_LIMITED_CHANGED, !isLimitChanged);

        return limit;

    }

}
