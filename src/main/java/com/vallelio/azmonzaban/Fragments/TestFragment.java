/*
 * Runs one timed multiple-choice question for a single Word taken from the fragment arguments.
 * onCreate builds a TestManager and a 30-second animator, and onCreateView then binds the views,
 * fills the question text and a two-column grid of options, and starts that animator. Each
 * animator tick, the answer result, the progress step and taps on the question are reported to the
 * host activity through FragmentTestListener. The question direction alternates from one question
 * to the next through a stored preference. Pausing and resuming the timer replaces the animator
 * with one built from the time and value already used.
 */
package com.vallelio.azmonzaban.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Adapters.TestAdapter;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.TestManager;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;

public class TestFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = TestFragment.class.getSimpleName();
    /**
     * Full timer length in milliseconds, which the animator runs from 0 to 100 percent.
     */
    private static final int CIRCLE_PROGRESS_DURATION = 30000;
    /**
     * Delay in milliseconds between the answer being shown and the result being sent to the host.
     */
    private static final int SHOW_ANSWER = 1500;
    private static final int OPTIONS_COLUMN = 2;
    private TextView mQuestion;
    private ImageView mProgress;
    private RecyclerView mRecycler_test;
    private LinearLayout mLayout_question;
    private TestAdapter mAdapter_test;
    private ValueAnimator mAnimator;
    /**
     * Last animated value (0 to 100), used as the start value when the timer is resumed.
     */
    private int progressGone = 0;
    /**
     * Milliseconds the timer has played across all pauses, summed by switchToStopTimer.
     */
    private int duration = 0;
    /**
     * Read from the preference in setupTest and then flipped and saved, so the next question uses
     * the other direction.
     */
    private boolean isEnglishTest = false;
    /**
     * Stays false unless checkAnswer finds a right answer, so a timeout reports a wrong answer.
     */
    private boolean isCorrectAnswer = false;
    private boolean isLessonLearned = false;
    private Word mCurrent_word;
    private DBAdapter db;
    private TestManager testManager;
    private Typeface typefaceEng;
    private Typeface typefacePer;

    public TestFragment() {
    }


    /**
     * The word and the flag travel in the argument bundle, so onCreate can read them back when the
     * fragment is recreated.
     */
    public static TestFragment newInstance(Word currentWord, boolean isLessonLearned) {
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putSerializable(Statistics.WORD, currentWord);
        args.putSerializable(Statistics.IS_LESSON_LEARNED, isLessonLearned);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DBAdapter.getInstance(getActivity());
        if (getArguments() != null) {
            mCurrent_word = (Word) getArguments().getSerializable(Statistics.WORD);
            isLessonLearned = (boolean) getArguments().getSerializable(Statistics.IS_LESSON_LEARNED);
        }
        // The animator is built here, before any view exists, because setupTest calls
        // mAnimator.start() during onCreateView, which runs after onCreate.
        testManager = new TestManager(mCurrent_word, getActivity());

        progressAnimation(CIRCLE_PROGRESS_DURATION, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_test, container, false);

        // initView must come first, because setupTest writes to mQuestion and uses the typefaces
        // that setupFont loads.
        initView(view);

        setupTest();

        return view;
    }

    private void initView(View view) {

        // bind views
        mQuestion = view.findViewById(R.id.mQuestion);
        mProgress = view.findViewById(R.id.mProgress);
        mRecycler_test = view.findViewById(R.id.mRecycler_test);
        mLayout_question = view.findViewById(R.id.mLayout_question);

        setupFont();

        // Shows the word's current progress image before any answer is given.
        showProgress(mCurrent_word);

        setupClickListener();
    }

    /**
     * isEnglishTest is passed here before setupTest flips it, so the options use the same
     * direction as the question; the adapter also receives this fragment and the option count.
     */
    private void setupTestRecycler(ArrayList<Word> result) {

        GridLayoutManager gridLayout = new GridLayoutManager(getActivity(), OPTIONS_COLUMN);
        mRecycler_test.setLayoutManager(gridLayout);

        mAdapter_test = new TestAdapter(getActivity(), result, isEnglishTest,
                result.size(), this, isCurrentLanguageIsLocal());
        mRecycler_test.setAdapter(mAdapter_test);
    }

    private void setupTest() {

        // Copies the option words from TestManager into a new list that the adapter uses.
        ArrayList<Word> words_result = new ArrayList<>(testManager.getOptionalTest());

        isEnglishTest = Utils.loadPreferencesBool(getActivity(), SharedKeys.IS_ENGLISH_TEST);

        // In the English direction the question is the word itself in the English font; otherwise
        // it is the meaning (Persian language) or a cleaned synonym, both in the Persian font.
        if (isEnglishTest) {
            mQuestion.setText(mCurrent_word.getWord());
            mQuestion.setTypeface(typefaceEng);
        } else {
            if (isCurrentLanguageIsLocal()) {
                mQuestion.setText(mCurrent_word.getMeaning());
            } else {
                mQuestion.setText(getSynonym(mCurrent_word));
            }
            mQuestion.setTypeface(typefacePer);
        }

        setupTestRecycler(words_result);
        // Example: if the stored value was true, this question shows the word, and the saved false
        // makes the next question show the meaning or synonym.
        isEnglishTest = !isEnglishTest;
        Utils.savePreferencesBool(getActivity(), SharedKeys.IS_ENGLISH_TEST, isEnglishTest);

        // The timer starts only once the question and the options are in place.
        mAnimator.start();
    }

    private void setupFont() {
        // Same asset fonts that TextPersianBoldFont uses for the two languages.
        typefaceEng = Typeface.createFromAsset(getActivity().getAssets(), "font/Raleway-Bold.ttf");
        typefacePer = Typeface.createFromAsset(getActivity().getAssets(), "font/sansbold.ttf");
    }

    private void setupClickListener() {
        mLayout_question.setOnClickListener(this);
    }

    /**
     * Waits SHOW_ANSWER ms, then sends the word and the last answer result to the host and resets
     * the host's timer circle to 0; if the host has detached by then, nothing is sent.
     */
    public void showLearn() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInputTestSent(mCurrent_word, isCorrectAnswer);
                    updateCircleProgress(0);
                }
            }
        }, SHOW_ANSWER);

    }

    /**
     * Maps progress levels PROGRESS_WORD_1..6 to images 0..5, using the en_ set when the language
     * is not Persian; any other level leaves the image unchanged.
     */
    private void showProgress(Word word) {
        if (isCurrentLanguageIsLocal()) {
            switch (word.getProgress()) {
                case Statistics.PROGRESS_WORD_1:
                    mProgress.setImageResource(R.drawable.flow_word_0);
                    break;
                case Statistics.PROGRESS_WORD_2:
                    mProgress.setImageResource(R.drawable.flow_word_1);
                    break;
                case Statistics.PROGRESS_WORD_3:
                    mProgress.setImageResource(R.drawable.flow_word_2);
                    break;
                case Statistics.PROGRESS_WORD_4:
                    mProgress.setImageResource(R.drawable.flow_word_3);
                    break;
                case Statistics.PROGRESS_WORD_5:
                    mProgress.setImageResource(R.drawable.flow_word_4);
                    break;
                case Statistics.PROGRESS_WORD_6:
                    mProgress.setImageResource(R.drawable.flow_word_5);
                    break;
            }
        } else {
            switch (word.getProgress()) {
                case Statistics.PROGRESS_WORD_1:
                    mProgress.setImageResource(R.drawable.en_flow_word_0);
                    break;
                case Statistics.PROGRESS_WORD_2:
                    mProgress.setImageResource(R.drawable.en_flow_word_1);
                    break;
                case Statistics.PROGRESS_WORD_3:
                    mProgress.setImageResource(R.drawable.en_flow_word_2);
                    break;
                case Statistics.PROGRESS_WORD_4:
                    mProgress.setImageResource(R.drawable.en_flow_word_3);
                    break;
                case Statistics.PROGRESS_WORD_5:
                    mProgress.setImageResource(R.drawable.en_flow_word_4);
                    break;
                case Statistics.PROGRESS_WORD_6:
                    mProgress.setImageResource(R.drawable.en_flow_word_5);
                    break;
            }
        }

    }

    /**
     * Persian is treated as the local language; every other stored value selects the English-side
     * text and images.
     */
    private boolean isCurrentLanguageIsLocal() {
        return Utils.loadPreferencesStr(getActivity(), SharedKeys.CURRENT_LANGUAGE).equals(Statistics.PERSIAN);
    }

    // 1- call test manager and check input id for correct and wrong
    // 2- if result is true and the lesson is not learned yet, update word progress in database and going to next step
    public boolean checkAnswer(int checkResult) {
        // The result is kept in a field so that showLearn can report it later.
        isCorrectAnswer = testManager.isCorrectAnswer(checkResult);

        if (isCorrectAnswer) {
            if (!isLessonLearned) {
                updateWordProgress();
                updateHrztlProgress();
            }
            // The image is refreshed on every right answer; for a learned lesson the progress has
            // not changed, so the same image shows again.
            showProgress(mCurrent_word);
        }

        return isCorrectAnswer;
    }

    /**
     * Returns the id of the word under test.
     */
    public int getCorrectAnswerId() {
        return mCurrent_word.getId();
    }

    /**
     * The database call receives the word before its in-memory progress goes up; e.g. the word is
     * passed at level 2 and then becomes 3 locally, so showProgress shows the next image.
     */
    private void updateWordProgress() {
        db.updateWordProgress(mCurrent_word);
        int currentProgress = mCurrent_word.getProgress();
        mCurrent_word.setProgress(currentProgress + 1);
    }

    /**
     * Example: "['run', 'sprint']" for the word "run" loses "'run'", then brackets and quotes,
     * giving ", sprint", which splits into "" and " sprint". Removing a quoted word from the
     * middle leaves ", ,", which is collapsed to a single comma first.
     */
    private String getSynonym(Word word) {
        String[] synonyms = word.getSynonym().toLowerCase()
                .replace("'" + word.getWord().toLowerCase() + "'", "")
                .replace(", ,", ",")
                .replaceAll("[\\[\\]\\']", "").split(",");
        StringBuilder strAppend = new StringBuilder();
        // look at no more than the first two items, stopping at the first non-empty one
        int list_threshold = synonyms.length <= Statistics.SYN_SIZE ? synonyms.length : Statistics.SYN_SIZE;
        for (int k = 0; k < list_threshold; k++) {
            // In the example the empty first item adds just ",", and " sprint," is then added
            // before the loop stops, so the leading and trailing commas are handled below.
            strAppend.append(synonyms[k]).append(",");
            if (!synonyms[k].isEmpty())
                break;
        }
        String synonym = strAppend.toString();
        synonym = Utils.removeLastChar(synonym, ',');
        synonym = Utils.removeFirstChar(synonym, ',');
        // Underscores in stored synonyms become spaces in the displayed text.
        synonym = synonym.replaceAll("_", " ");
        return synonym;
    }

    /**
     * onAttach requires the host context to implement this interface.
     */
    public interface FragmentTestListener {
        void onInputTestSent(Word input, boolean isCorrect);

        void onOPenLearnAct(Word currentWord);

        void onInputTimerListener(int progress);

        void onInputProgressTestListener(int progress);
    }

    /**
     * Set in onAttach and cleared in onDetach, so every callback checks it for null first.
     */
    FragmentTestListener listener;

    /**
     * Update test progress circle on the host activity
     *
     * @param progress progress number
     */
    private void updateCircleProgress(int progress) {
        if (listener != null) {
            listener.onInputTimerListener(progress);
        }
    }

    /**
     * Update horizontal test progress on the host activity
     */
    private void updateHrztlProgress() {
        if (listener != null) {
            // Sends a step of 1 for each word whose progress went up in this test.
            listener.onInputProgressTestListener(1);
        }
    }

    /**
     * create the animator for the test timer
     *
     * @param duration time duration
     * @param start    start progress value
     */
    private void progressAnimation(int duration, int start) {

        // Values run from start up to 100; e.g. a resume at 55 animates from 55 to 100.
        mAnimator = ObjectAnimator.ofInt(start, 100);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Keeps the latest value so a later pause and resume can continue from it.
                progressGone = (int) valueAnimator.getAnimatedValue();
                updateCircleProgress(progressGone);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the full time runs out, the adapter shows the timed-out state and the
                // result (still false unless already answered) is reported after the delay.
                mAdapter_test.refreshTimeOutView();
                showLearn();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Clears both listeners from the cancelled animator, which switchToPlayTimer
                // replaces with a new one.
                mAnimator.removeAllListeners();
            }
        });
    }

    /**
     * Example: paused after 12000 ms at value 55, the new animator runs from 55 to 100 over the
     * remaining 18000 ms.
     */
    public void switchToPlayTimer() {
        progressAnimation(CIRCLE_PROGRESS_DURATION - duration, progressGone);
        mAnimator.start();
    }

    public void switchToStopTimer() {
        // each resumed animator starts at zero play time, so the elapsed time adds up
        duration += (int) mAnimator.getCurrentPlayTime();
        mAnimator.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentTestListener stops the app with a
        // RuntimeException whose message is the context's string form.
        if (context instanceof FragmentTestListener) {
            listener = (FragmentTestListener) context;
        } else {
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * A tap on the question area asks the host to open the learning screen for the current word.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onOPenLearnAct(mCurrent_word);
        }
    }

}
