/*
 * Lays out the answer options of one multiple-choice question and colours them after an answer or
 * a timeout. Each option is a Word, shown as its meaning, a synonym or the word itself depending
 * on the two flags. The first tap disables every bound option, asks the TestFragment whether it
 * was right, then paints the result, also marking the correct option after a wrong pick. mMap
 * links word ids to holders so that colouring can reach rows other than the tapped one.
 * refreshTimeOutView lets the fragment reveal all answers when time runs out.
 */
package com.vallelio.azmonzaban.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.Fragments.TestFragment;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.TestViewHolder> {

    private static final String TAG = TestAdapter.class.getSimpleName();
    private static final int OPTIONS4 = 4;
    private static final int OPTIONS6 = 6;
    private static final int COLUMN = 2;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Word> mOptions;
    private boolean isEnglishTest;
    /**
     * This value is returned for every position, so all rows share one layout. It must be OPTIONS4
     * or OPTIONS6, because any other value leaves onCreateViewHolder with a null view, which
     * RecyclerView.ViewHolder rejects.
     */
    private int mCurrentViewType;
    private HashMap<Integer, TestViewHolder> mMap;
    private TestFragment mTestFragment;
    private Typeface typefaceEng ;
    private Typeface typefacePer ;
    private boolean isCurrentLanguageIsLocal;

    public TestAdapter(Context context, ArrayList<Word> options, boolean isEnglishTest, int currentViewType, TestFragment testFragment,boolean isCurrentLanguageIsLocal) {
        mMap = new HashMap<>();
        mContext = context;
        mOptions = options;
        this.isEnglishTest = isEnglishTest;
        mCurrentViewType = currentViewType;
        mTestFragment = testFragment;
        this.isCurrentLanguageIsLocal=isCurrentLanguageIsLocal;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case OPTIONS4:
                view = mInflater.inflate(R.layout.list_row_test1, parent, false);
                break;
            case OPTIONS6:
                view = mInflater.inflate(R.layout.list_row_test2, parent, false);
                break;

        }

        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        final Word option = mOptions.get(position);
        // The latest put for an id wins. A holder that is reused for another option also stays
        // listed under its earlier id.
        mMap.put(option.getId(), holder);
        setValues(holder, option);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability is switched off before the answer is checked, so no mapped option
                // can be answered twice. setValues switches it back on whenever a row is bound.
                changeClickAbility();
                refreshView(mTestFragment.checkAnswer(option.getId()), holder);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return mCurrentViewType;
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    private void setValues(TestViewHolder holder, Word word) {
         holder.itemView.setClickable(true);
         setupFont();
        // With isEnglishTest set, an option shows its meaning, or a synonym when
        // isCurrentLanguageIsLocal is false, in the sans font. Otherwise it shows the word itself
        // in the Raleway font.
        if (isEnglishTest) {
            if (isCurrentLanguageIsLocal)
            holder.mOption.setText(word.getMeaning());
            else {
                Log.e(TAG, "setValues: word: "+word.getWord()+"  syn: "+getSynonym(word) );
                holder.mOption.setText(getSynonym(word));
            }
            holder.mOption.setTypeface(typefacePer);
        } else {

            holder.mOption.setText(word.getWord());
            holder.mOption.setTypeface(typefaceEng);
        }
        // Each card is half the screen width, for example 540 px on a 1080 px screen.
        holder.mContainer.getLayoutParams().width = Utils.getDeviceWidth(mContext) / 2;
    }

    private void setupFont() {
        typefaceEng = Typeface.createFromAsset(mContext.getAssets(), "font/Raleway-Medium.ttf");
        typefacePer = Typeface.createFromAsset(mContext.getAssets(), "font/sans.ttf");
    }

    /**
     * Runs only after a wrong pick. It finds the option whose id equals the fragment's correct
     * answer id and paints it in the correct colour, which requires that option to have been bound
     * into mMap.
     */
    private void setupWrongAnswer() {
        int correctId = mTestFragment.getCorrectAnswerId();
        for (Word word : mOptions) {
            if (word.getId() == correctId) {
                mMap.get(word.getId()).mOption.setTextColor(Color.WHITE);
                mMap.get(word.getId()).mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCorrectAnswer));
                break;
            }
        }
    }

    /**
     * The timer is stopped before any colour changes. showLearn is called only after the picked
     * option, and on a miss also the correct one, have been painted.
     */
    private void refreshView(boolean isCorrectAnswer, TestViewHolder holder) {
        mTestFragment.switchToStopTimer();
        holder.mOption.setTextColor(Color.WHITE);
        if (isCorrectAnswer)
            holder.mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCorrectAnswer));
        else {
            holder.mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorWrongAnswer));
            setupWrongAnswer();
        }
        mTestFragment.showLearn();
    }

    /**
     * Unlike the click path, this colours every mapped option: the correct one in the answer
     * colour and all others in the wrong colour. Options that were never bound are skipped.
     */
    public void refreshTimeOutView() {

        if (mTestFragment != null) {
            int correctId = mTestFragment.getCorrectAnswerId();
            for (Word word : mOptions) {
                if (mMap.get(word.getId()) == null)
                    continue;

                mMap.get(word.getId()).mOption.setTextColor(Color.WHITE);
                if (word.getId() == correctId) {
                    mMap.get(word.getId()).mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCorrectAnswer));
                } else {
                    mMap.get(word.getId()).mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorWrongAnswer));
                }
            }
        }
    }

    private void changeClickAbility() {

        for (Word word : mOptions) {

            if (mMap.get(word.getId()) == null)
                continue;

            mMap.get(word.getId()).itemView.setClickable(false);
        }
    }

    /**
     * Cleans the stored synonym text. For the synonym text ['big', 'large'] and the word big, it
     * lowercases the text, drops the quoted word, strips brackets and quotes to get ", large", and
     * splits that into "" and " large".
     */
    private String getSynonym(Word word) {
        String s = word.getSynonym();
        s = s.toLowerCase();
        String quotedWord = "'" + word.getWord().toLowerCase() + "'";
        s = s.replace(quotedWord, "");
        s = s.replace(", ,", ",");
        s = s.replaceAll("[\\[\\]\\']", "");
        String[] syns = s.split(",");
        // take the first non-empty synonym among the first two
        int count = syns.length <= Statistics.SYN_SIZE ? syns.length : Statistics.SYN_SIZE;
        StringBuilder strAppend = new StringBuilder();
        int i = 0;
        // Each entry is appended with a comma, and the loop stops after the first non-empty one.
        // If SYN_SIZE allows two entries, the trace above builds ", large," before the Utils
        // helpers trim the outer commas and underscores become spaces.
        while (i < count) {
            strAppend.append(syns[i]);
            strAppend.append(",");
            if (!syns[i].isEmpty()) {
                break;
            }
            i++;
        }

        String str=Utils.removeLastChar(strAppend.toString(),',');
        str=Utils.removeFirstChar(str,',');
        return str.replaceAll("_"," ");
    }

    public class TestViewHolder extends RecyclerView.ViewHolder {

        private TextView mOption;
        private CardView mContainer;

        public TestViewHolder(View itemView) {
            super(itemView);
            mOption = itemView.findViewById(R.id.mOption);
            mContainer = itemView.findViewById(R.id.mContainer);
        }
    }
}
