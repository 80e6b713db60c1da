/*
 * Runs a learning session over one lesson's words. Each word is shown with its type, its meaning
 * or synonyms, a progress image, audio clips and mems, and the session switches between showing
 * unseen words and handing seen words to the host for a test. When the view is created, the count
 * of learned words picks the mode: learning works on the current level's words, and review works
 * on all the lesson's words. The host activity must implement FragmentLearnListener; it receives
 * progress ticks and test requests, and reports each test result back through reLearn. The list
 * mWords and the index mCurrent_word_index tie display, test and result handling together. When
 * learning empties mWords, the level is saved to the database and a completion dialog appears.
 */
package com.vallelio.azmonzaban.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Activities.StudyViewActivity;
import com.vallelio.azmonzaban.Adapters.MemAdapter;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.DownloadAudioTask;
import com.vallelio.azmonzaban.Entities.Audio;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.Entities.Mem;
import com.vallelio.azmonzaban.Entities.MemParent;
import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.PlayAudioManager;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;
import java.util.List;

public class LearnFragment extends Fragment implements View.OnClickListener, MemAdapter.OnItemCollapsedListener {

    private static final String TAG = LearnFragment.class.getSimpleName();

    private TextView mWord, mTitle_meaning, mType, mMeaning;
    private ImageView mProgress, mSound1, mSound2, mSound3;
    private RelativeLayout mLayout_next_word, mLayout_learn, mLayout_audio1, mLayout_audio2, mLayout_audio3;
    private ProgressBar mProgress_bar1, mProgress_bar2, mProgress_bar3;
    /**
     * Words in play: in learning mode, the level's unfinished words, which shrink as words are
     * learned or dropped; in review mode, every word of the lesson.
     */
    private ArrayList<Word> mWords;
    /**
     * Mems of the word on screen, reloaded for every word.
     */
    private ArrayList<Mem> mMems;
    /**
     * Audio clips of the word on screen; the three sound buttons play entries 0, 1 and 2.
     */
    private ArrayList<Audio> mAudios;
    private RecyclerView mRecycler_mem;
    /**
     * Position in mWords of the word being shown or tested. Refresh, test and result handling all
     * read it, so it must point at the right word before any of them runs.
     */
    private int mCurrent_word_index = 0;
    /**
     * Progress at which a correctly answered word leaves mWords.
     */
    private static final int MAX_PROGRESS = 5;
    /**
     * A level whose id is a multiple of this keeps words that keep failing instead of dropping
     * them; e.g. level 6 keeps them and level 7 drops them.
     */
    private static final int TEST_LOOP = 3;
    /**
     * Number of failed tests, on words at progress 3 or more, that raise the word's deadline and
     * tick the progress bar before the word can be dropped.
     */
    private static final int TEST_DEADLINE = 3;
    private Lesson mCurrent_lesson;
    private DBAdapter db;
    private boolean isTestShown = false;
    /**
     * Selects learning mode (false) or review mode (true) for both navigation and test results.
     */
    private boolean isLessonLearned = false;

    /**
     * Last download started, kept so the next-word button can cancel it.
     */
    private DownloadAudioTask audioTask;
    /**
     * Set in onAttach and cleared in onDetach, so every call on it is null-checked.
     */
    private FragmentLearnListener listener;

    /**
     * Callbacks to the hosting activity
     */
    public interface FragmentLearnListener {
        /**
         * Called with 1 each time a word is first seen or a failed test raises its deadline, to
         * advance the session's progress bar.
         */
        void onInputProgressSeenListener(int progress);

        /**
         * Asks the host to test the word; the flag tells whether this is a review.
         */
        void onInputLearnSent(Word currentWord, boolean isLessonLearned);

        /**
         * Asks the host to leave the learning screen from the completion dialogs.
         */
        void exitFromLearn();
    }

    /**
     * Stores the lesson as a serializable argument, so onCreate can read it back when the fragment
     * is created or recreated.
     */
    public static LearnFragment newInstance(Lesson lesson) {
        LearnFragment fragment = new LearnFragment();
        Bundle args = new Bundle();
        args.putSerializable(Statistics.LESSON, lesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWords = new ArrayList<>();
        mMems = new ArrayList<>();
        mAudios = new ArrayList<>();

        db = DBAdapter.getInstance(getActivity());

        //get the current lesson object through arguments
        if (getArguments() != null) {
            // The lesson must be set before onCreateView, because every word query there is made
            // by this lesson.
            mCurrent_lesson = (Lesson) getArguments().getSerializable(Statistics.LESSON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn, container, false);
        initView(view);
        // The mode is decided here, so the first word is already on screen when the view is
        // returned.
        checkLessonLearned();
        return view;
    }

    /**
     * Initial Function
     */
    private void initView(View view) {
        mWord = view.findViewById(R.id.mWord);
        mMeaning = view.findViewById(R.id.mMeaning);
        mType = view.findViewById(R.id.mType);
        mTitle_meaning = view.findViewById(R.id.title_meaning);
        mProgress = view.findViewById(R.id.mProgress);
        mSound1 = view.findViewById(R.id.mSound1);
        mSound2 = view.findViewById(R.id.mSound2);
        mSound3 = view.findViewById(R.id.mSound3);
        mLayout_next_word = view.findViewById(R.id.mLayout_next_word);
        mLayout_learn = view.findViewById(R.id.mLayout_learn);
        mProgress_bar1 = view.findViewById(R.id.mProgress_bar1);
        mProgress_bar2 = view.findViewById(R.id.mProgress_bar2);
        mProgress_bar3 = view.findViewById(R.id.mProgress_bar3);
        mLayout_audio1 = view.findViewById(R.id.mLayout_audio1);
        mLayout_audio2 = view.findViewById(R.id.mLayout_audio2);
        mLayout_audio3 = view.findViewById(R.id.mLayout_audio3);
        mRecycler_mem = view.findViewById(R.id.mRecycler_mem);

        LinearLayout mLayout = view.findViewById(R.id.mLayout_parent);
        // Tints the parent's background drawable white; SRC_ATOP keeps its shape and replaces its
        // colors.
        mLayout.getBackground().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        setupClickListener();
    }

    /**
     * Refresh UI
     */
    private void refreshView() {
        // A learning refresh also marks the word as seen, which can tick the progress bar. It then
        // shows the Persian meaning or the synonyms, depending on the saved language.
        Word word = mWords.get(mCurrent_word_index);
        setupAudio();
        showProgress(word);
        mWord.setText(word.getWord());
        setType(word);

        // Must run on each learning refresh so that a word shown for the first time becomes
        // eligible for getIndexWordTest.
        updateWordSeen(word);

        setupMemPager();

        if (isCurrentLanguageIsLocal()) {
            mTitle_meaning.setText(getString(R.string.persian));
            mMeaning.setText(word.getMeaning());
        } else {
            mTitle_meaning.setText(getString(R.string.synonym));
            mMeaning.setText(getSynonym(word));
        }
    }

    /**
     * Refresh UI for Review
     */
    private void refreshReview() {
        // A review refresh never marks words as seen and always shows the meaning, whatever the
        // language.
        Word word = mWords.get(mCurrent_word_index);
        setupAudio();
        showProgress(word);
        mWord.setText(word.getWord());
        mMeaning.setText(word.getMeaning());
        setType(word);
        setupMemPager();
    }

    /**
     * SetUp Click
     */
    private void setupClickListener() {
        mLayout_next_word.setOnClickListener(this);
        mSound1.setOnClickListener(this);
        mSound2.setOnClickListener(this);
        mSound3.setOnClickListener(this);
    }

    /**
     * set up word
     */
    private void setupWord() {
        mWords.clear();
        // Loads the current level's words; an empty result means the level has nothing left, and
        // the lesson is then treated as learned.
        mWords.addAll(db.getLevelWords(mCurrent_lesson));
        if (mWords.size() > 0) {
            // The count is saved and the host's progress maximum is set before refreshView, which
            // can already send a progress tick for the first word.
            Utils.savePreferencesInt(getActivity(), SharedKeys.WORDS_SIZE, mWords.size());
            ((StudyViewActivity) getActivity()).setHrztlProgressMax();
            // Starts on the least advanced word.
            findMinProgress();
            refreshView();
        } else {
            isLessonLearned = true;
            setupReview();
        }
    }

    /**
     * set up audio
     */
    private void setupAudio() {
        mAudios.clear();
        // Loads at most LIMIT_AUDIO clips. Only counts 1 to 3 change the rows, so with 0 clips or
        // more than 3 the audio rows keep the visibility they had for the previous word.
        mAudios.addAll(db.getAudios(mWords.get(mCurrent_word_index), Statistics.LIMIT_AUDIO));
        switch (mAudios.size()) {
            case 0:
                break;
            case 1:
                mLayout_audio1.setVisibility(View.VISIBLE);
                mLayout_audio2.setVisibility(View.GONE);
                mLayout_audio3.setVisibility(View.GONE);
                break;
            case 2:
                mLayout_audio1.setVisibility(View.VISIBLE);
                mLayout_audio2.setVisibility(View.VISIBLE);
                mLayout_audio3.setVisibility(View.GONE);
                break;
            case 3:
                mLayout_audio1.setVisibility(View.VISIBLE);
                mLayout_audio2.setVisibility(View.VISIBLE);
                mLayout_audio3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Plays the first clip at once, downloading it if needed; a word without clips ends in a
        // logged error there.
        setupDownload(0);
    }

    /**
     * set up Mem
     */
    private void setupMemPager() {
        mMems.clear();
        mMems.addAll(db.getMems(mWords.get(mCurrent_word_index)));

        ArrayList<MemParent> mem_list = new ArrayList<>();
        // All mems go into a single expandable parent titled with text_more.
        MemParent parentObj = new MemParent(getString(R.string.text_more), mMems);
        mem_list.add(parentObj);

        // Vertical scrolling is turned off for this list's layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mRecycler_mem.setLayoutManager(linearLayoutManager);
        // A new adapter is built for each word and given the language flag; this fragment is
        // registered to hear when its item collapses.
        MemAdapter mAdapter_mem = new MemAdapter(mem_list, isCurrentLanguageIsLocal());
        mRecycler_mem.setAdapter(mAdapter_mem);
        mAdapter_mem.setOnItemCollapsedListener(this);
    }

    /**
     * set up Review
     */
    private void setupReview() {
        mWords.clear();
        // Review works on every word of the lesson and starts at whatever index is current.
        mWords.addAll(db.getLessonWords(mCurrent_lesson));
        refreshReview();
    }

    /**
     * set up Type
     */
    private void setType(Word word) {
        String type = word.getType();
        // Strips brackets and single quotes, then splits on commas. E.g. "['n', 'adv']" gives "n"
        // and " adv", which become "noun" and "adverb". Unmatched items keep their leading space,
        // so "['n', 'x']" shows "noun, x".
        String[] items = type.replaceAll("[\\[\\]\\']", "").split(",");
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            // Tested in this order, so any item containing "n" becomes "noun" first, and "adv" is
            // tested before "v" so that adverbs are not named verbs; items that match nothing are
            // shown as they are.
            if (item.contains("n")) {
                item = "noun";
            } else if (item.contains("adv")) {
                item = "adverb";
            } else if (item.contains("v")) {
                item = "verb";
            } else if (item.contains("adj")) {
                item = "adjective";
            }
            builder.append(item);
            builder.append(",");
        }
        String trim = Utils.removeLastChar(builder.toString(), ',');
        mType.setText(trim);
    }

    /**
     * Play the audio, downloading it first if it is not stored yet
     */
    private void setupDownload(final int id) {
        // The id selects both the clip and its sound button; the local file is looked up by the
        // clip's path.
        try {
            // A word with no clip throws here, and that is logged like the failures below.
            final Audio audio = mAudios.get(id);
            // A clip already stored plays at once, with no connection check.
            if (!Utils.isFileExist(audio, getActivity())) {
                if (Utils.isConnection(getActivity())) {
                    List<String> data = new ArrayList<>();
                    // The task gets the download URL (url_audio plus the clip path) first and the
                    // local path second.
                    data.add(getString(R.string.url_audio) + audio.getPath());
                    data.add(audio.getPath());
                    // processStart swaps the button for its spinner, and processFinish restores it
                    // and then plays the saved file; both use the id captured here.
                    audioTask = new DownloadAudioTask(new DownloadAudioTask.AsyncDLResponse() {
                        @Override
                        public void processFinish() {
                            updateUI(id);
                            try {
                                PlayAudioManager.playAudio(getActivity().getFilesDir() + "/" + audio.getPath());
                            } catch (Exception e) {
                                Log.e(TAG, "" + e.getMessage());
                            }
                        }

                        @Override
                        public void processStart() {
                            changeUI(id);
                        }
                    }, getActivity());
                    // Runs on the thread pool, so more than one download can run at once, but only
                    // the latest is kept in audioTask.
                    audioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } else {
                    // When offline with no local file, only a snackbar is shown and nothing plays.
                    Utils.showSnackBar(mLayout_learn, R.string.error_connection, getActivity());
                }
            } else {
                PlayAudioManager.playAudio(getActivity().getFilesDir() + "/" + audio.getPath());
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * get Synonym (at most the first two)
     */
    private String getSynonym(Word word) {
        // Lowercases the list and removes the word itself in its quoted form; e.g. "['large',
        // 'big', 'huge']" for the word "big" becomes "['large', , 'huge']".
        String text = word.getSynonym().toLowerCase();
        text = text.replace("'" + word.getWord().toLowerCase() + "'", "");
        // Closes the gap left by a removed middle item, giving "['large', 'huge']"; brackets and
        // quotes are stripped next.
        text = text.replace(", ,", ",");
        text = text.replaceAll("[\\[\\]\\']", "");
        String[] items = text.split(",");
        StringBuilder builder = new StringBuilder();
        // Takes at most SYN_SIZE items. When the word came first, the leading empty item still
        // counts: "['big', 'large']" becomes ", large", which splits into "" and " large".
        int size = items.length <= Statistics.SYN_SIZE ? items.length : Statistics.SYN_SIZE;
        for (int k = 0; k < size; k++) {
            builder.append(items[k]);
            builder.append(",");
        }
        String syn = Utils.removeLastChar(builder.toString(), ',');
        // The empty leading item leaves a first comma, which is handed to removeFirstChar; then
        // underscores in multiword synonyms become spaces.
        syn = Utils.removeFirstChar(syn, ',');
        syn = syn.replaceAll("_", " ");

        return syn;
    }

    private boolean isCurrentLanguageIsLocal() {
        String language = Utils.loadPreferencesStr(getActivity(), SharedKeys.CURRENT_LANGUAGE);
        // Any saved language other than Statistics.PERSIAN counts as not local, which switches the
        // meaning to synonyms and the progress images to the en_ set.
        return language.equals(Statistics.PERSIAN);
    }

    private void checkLessonLearned() {
        // Learning mode is chosen unless exactly LESSON_WORDS words of the lesson are marked
        // learned.
        List<Word> learned_words = db.getLessonLearnedWords(mCurrent_lesson);
        if (learned_words.size() != Statistics.LESSON_WORDS) {
            this.isLessonLearned = false;
            setupWord();
        } else {
            setupReview();
            this.isLessonLearned = true;
        }
    }

    /**
     * Check The Level is complete
     */
    private boolean isLevelDone() {
        // Only learning mode removes words, so an empty list means the level is finished.
        return mWords.size() == 0;
    }

    /**
     * Remove the word once it is fully learned
     */
    private void checkWordLearned(Word word) {
        // Only an exact match removes the word; e.g. progress 5 removes it and 4 keeps it.
        if (word.getProgress() == MAX_PROGRESS) {
            mWords.remove(word);
        }
    }

    /**
     * go To Levels
     */
    private void goToLevels() {
        // The database steps run before the lesson is read again, so the check below sees the
        // updated progress.
        db.updateWordDeadline(mCurrent_lesson);
        db.setLearnedLevel(mCurrent_lesson);
        // Progress is updated from a fresh copy of the lesson, not from the one passed in.
        db.updateLessonProgress(db.getLatestLesson(mCurrent_lesson.getId()));
        db.updateLessonLearned(mCurrent_lesson, 0);

        Lesson lesson = db.getLatestLesson(mCurrent_lesson.getId());
        // Reaching PROGRESS_LESSON_5 ends the lesson with its own dialog; any other progress
        // offers the next level.
        if (lesson.getProgress() == Statistics.PROGRESS_LESSON_5) {
            showLessonCompleteDialog();
        } else {
            showLevelCompleteDialog();
        }
    }

    /**
     * Maps word progress PROGRESS_WORD_1 to _6 onto one of six images, from the Persian or the
     * English set; other values leave the image as it was.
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
     * Find min progress
     */
    private void findMinProgress() {
        // Keeps the index already held (0 on a new fragment) unless a later word has strictly
        // lower progress; e.g. progresses [2, 1, 1] give index 1, because the tie at index 2 is
        // not lower.
        int min = mWords.get(0).getProgress();
        for (int i = 0; i < mWords.size(); i++) {
            if (mWords.get(i).getProgress() < min) {
                min = mWords.get(i).getProgress();
                mCurrent_word_index = i;
            }
        }
    }

    /**
     * Handle the test result
     */
    public void reLearn(Word word, boolean isCorrectAnswer) {
        // Called by the host with a test result. Spinners are reset first because a new word may
        // be shown.
        hideProgressBar();
        if (!isLessonLearned) {
            learnWord(word, isCorrectAnswer);
        } else {
            reviewWord(isCorrectAnswer);
        }
    }

    private void showTest() {
        // The test word is the one at mCurrent_word_index, so callers set the index before calling
        // this.
        Word word = mWords.get(mCurrent_word_index);
        if (listener != null) {
            listener.onInputLearnSent(word, isLessonLearned);
        }
    }

    /**
     * Check word learned
     */
    private void learnWord(Word word, boolean isCorrectAnswer) {
        // A correct answer may remove the word and then moves on; a wrong one shows the word at
        // the current index again.
        if (isCorrectAnswer) {
            checkWordLearned(word);
            randomShow();
        } else {
            refreshView();
            // Failures on words at progress 3 or more are counted. Below TEST_DEADLINE, the
            // deadline rises by one and the progress bar ticks. At the limit, the word is dropped
            // unless the level id is a multiple of TEST_LOOP; e.g. deadline 3 on level 4 (4 % 3 =
            // 1) drops it, while on level 6 it stays.
            if (word.getProgress() >= 3) {
                if (word.getTestDeadline() < TEST_DEADLINE) {
                    updateWordDeadline(word);
                    updateHrztlProgress();

                } else if (mCurrent_lesson.getCurrentLevelId() % TEST_LOOP != 0) {
                    // Removed after refreshView, so the screen still shows the word until the next
                    // one is picked.
                    mWords.remove(word);
                }

            }
        }
    }

    /**
     * Check word reviewed
     */
    private void reviewWord(boolean isCorrectAnswer) {
        // Review stores nothing: a correct answer tests another word, and a wrong one shows the
        // word again.
        if (isCorrectAnswer) {
            randomReviewShow();
        } else {
            refreshReview();
        }
    }

    /**
     * update UI progress learn
     */
    public void updateHrztlProgress() {
        if (listener != null) {
            listener.onInputProgressSeenListener(1);
        }
    }

    /**
     * Increase the test deadline of the word
     */
    private void updateWordDeadline(Word word) {
        // Both the database and the in-memory word are raised, so the next comparison with
        // TEST_DEADLINE sees the new count without a reload.
        db.updateTestDeadline(word);
        int deadline = word.getTestDeadline();
        word.setTestDeadline(deadline + 1);
    }

    /**
     * Mark the word as seen
     */
    private void updateWordSeen(Word word) {
        // Only the first showing counts: the flag is saved, set on the object, and one progress
        // tick is sent.
        if (word.getIsSeen() == 0) {
            db.updateWordSeen(word);
            word.setIsSeen(1);
            updateHrztlProgress();
        }
    }

    private void checkPattern() {
        // Picks the next step for the next-word button according to the mode.
        if (!isLessonLearned) {
            randomShow();
        } else {
            randomReviewShow();
        }
    }

    /**
     * Learned words shown randomly
     */
    private void randomShow() {
        // Order of choice: a finished level ends the session. While unseen words remain, a new
        // word is shown or a seen one is tested, at random. Once all are seen, every step is a
        // test.
        if (!isLevelDone()) {
            if (getSeenState()) {
                // A test needs a seen word; when the seen ones have all left, a new word is shown.
                int type = hasSeenWord() ? Utils.getRandom(1, 2) : 1;
                switch (type) {
                    case 1:
                        getIndexWordLearn();
                        refreshView();
                        break;
                    case 2:
                        // hasSeenWord made sure that the loop below finds a seen word.
                        getIndexWordTest();
                        showTest();
                        break;
                    default:
                        break;
                }
            } else {
                // No word is unseen and the list is not empty, so a seen word exists for the loop.
                getIndexWordTest();
                showTest();
            }
        } else {
            goToLevels();
        }
    }

    /**
     * Reviewed words shown randomly
     */
    private void randomReviewShow() {
        // In review, each press of next word leads to a test of a word whose seen flag is not 0.
        getIndexWordTest();
        showTest();
    }

    /**
     * get index for word learn
     */
    private void getIndexWordLearn() {
        // Loops until it finds a word that is unseen, so never the shown one; callers only come
        // here while an unseen word exists. The index alone is not compared, because a removed
        // word leaves it on the word after it.
        int index = Utils.getRandom(0, mWords.size() - 1);
        while (mWords.get(index).getIsSeen() == 1) {
            index = Utils.getRandom(0, mWords.size() - 1);
        }
        mCurrent_word_index = index;
    }

    /**
     * get index for word test
     */
    private void getIndexWordTest() {
        // Rerolls random indexes until it lands on a word whose seen flag is not 0; it returns
        // only if mWords holds such a word.
        int index = Utils.getRandom(0, mWords.size() - 1);
        while (mWords.get(index).getIsSeen() == 0) {
            index = Utils.getRandom(0, mWords.size() - 1);
        }
        mCurrent_word_index = index;
    }

    /**
     * Check whether any word is seen, so that it can be tested
     */
    private boolean hasSeenWord() {
        for (Word word : mWords) {
            if (word.getIsSeen() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether any word is still unseen
     */
    private boolean getSeenState() {
        boolean state = false;
        for (Word word : mWords) {
            if (word.getIsSeen() == 0) {
                state = true;
                break;
            }
        }
        return state;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLayout_next_word:
                // Stops playback and cancels the last download before moving on; the spinners are
                // reset because the same buttons serve the next word.
                PlayAudioManager.killMediaPlayer();
                if (audioTask != null) {
                    audioTask.cancel(true);
                }
                hideProgressBar();
                checkPattern();
                break;
            case R.id.mSound1:
                // Each sound button plays the clip at its position; a missing clip only logs an
                // error.
                setupDownload(0);
                break;
            case R.id.mSound2:
                setupDownload(1);
                break;
            case R.id.mSound3:
                setupDownload(2);
                break;
            default:
                break;
        }
    }

    private void hideProgressBar() {
        // Resets all three slots to show the sound icon, undoing changeUI whichever download was
        // running.
        mProgress_bar1.setVisibility(View.INVISIBLE);
        mProgress_bar2.setVisibility(View.INVISIBLE);
        mProgress_bar3.setVisibility(View.INVISIBLE);
        mSound1.setVisibility(View.VISIBLE);
        mSound2.setVisibility(View.VISIBLE);
        mSound3.setVisibility(View.VISIBLE);
    }

    private void openWordActivity() {
        // Restarts the study activity with a fresh copy of the lesson and the OPEN_STUDY_ACT flag,
        // then finishes this one.
        getActivity().startActivity(new Intent(getActivity(), StudyViewActivity.class)
                .putExtra(Statistics.LESSON, db.getLatestLesson(mCurrent_lesson.getId()))
                .putExtra(Statistics.OPEN_STUDY_ACT, Statistics.TRUE));
        getActivity().finish();
    }

    /**
     * change UI downloading
     */
    private void changeUI(int id) {
        // Ids outside 0 to 2 change nothing, here and in updateUI.
        switch (id) {
            case 0:
                mSound1.setVisibility(View.INVISIBLE);
                mProgress_bar1.setVisibility(View.VISIBLE);
                break;
            case 1:
                mSound2.setVisibility(View.INVISIBLE);
                mProgress_bar2.setVisibility(View.VISIBLE);
                break;
            case 2:
                mSound3.setVisibility(View.INVISIBLE);
                mProgress_bar3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * update UI download
     */
    private void updateUI(int id) {
        switch (id) {
            case 0:
                mSound1.setVisibility(View.VISIBLE);
                mProgress_bar1.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mSound2.setVisibility(View.VISIBLE);
                mProgress_bar2.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mSound3.setVisibility(View.VISIBLE);
                mProgress_bar3.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void showLevelCompleteDialog() {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_level_completion, null);
        // Not cancelable, and the key listener returns true for every key. Back therefore leaves
        // only through exitFromLearn, and other keys are consumed.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.level_comp_desc))
                .setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                    // Go moves on to the next level by reopening the study activity.
                    public void onClick(DialogInterface dialog, int which) {
                        openWordActivity();
                    }
                })
                .setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.exitFromLearn();
                        }
                    }
                })
                .setView(dialogView)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.exitFromLearn();
                            }
                        }
                        return true;
                    }
                })
                .show();

        // The dialog's image shows the lesson's progress, read from the database after goToLevels
        // saved it.
        ImageView imageview = dialogView.findViewById(R.id.image);
        showProgress(imageview);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "font/sansbold.ttf");
        Typeface faceReg = Typeface.createFromAsset(getActivity().getAssets(), "font/sans.ttf");

        TextView message = alertDialog.findViewById(android.R.id.message);

        // An AlertDialog's buttons exist only after show(), so styling comes after it.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (message != null) {
            message.setTypeface(faceReg);
        }

        positiveButton.setTypeface(face);
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        negativeButton.setTypeface(face);
        negativeButton.setTextColor(getResources().getColor(R.color.colorTextFade));

        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorText));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both buttons share these params, so they get equal weight and are centered.
        params.weight = 8.0f;
        params.gravity = Gravity.CENTER;

        positiveButton.setLayoutParams(params);
        negativeButton.setLayoutParams(params);

    }

    /**
     * Shown when the lesson reaches its last progress step; its single button leaves the learning
     * screen.
     */
    private void showLessonCompleteDialog() {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_level_completion, null);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.lesson_complete))
                .setPositiveButton(getString(R.string.back_home), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.exitFromLearn();
                        }
                    }
                })
                .setView(dialogView)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.exitFromLearn();
                            }
                        }
                        return true;
                    }
                })
                .show();

        ImageView imageview = dialogView.findViewById(R.id.image);
        showProgress(imageview);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "font/sansbold.ttf");
        Typeface faceReg = Typeface.createFromAsset(getActivity().getAssets(), "font/sans.ttf");

        TextView message = alertDialog.findViewById(android.R.id.message);

        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (message != null) {
            message.setTypeface(faceReg);
        }

        positiveButton.setTypeface(face);
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorText));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;

        positiveButton.setLayoutParams(params);
    }

    private void showProgress(ImageView imageView) {
        Lesson lesson = db.getLatestLesson(mCurrent_lesson.getId());
        // PROGRESS_LESSON_2 and _3 share one image; other values leave the image unchanged.
        switch (lesson.getProgress()) {
            case Statistics.PROGRESS_LESSON_1:
                imageView.setImageResource(R.drawable.flow_lesson_0);
                break;
            case Statistics.PROGRESS_LESSON_2:
                imageView.setImageResource(R.drawable.flow_lesson_1);
                break;
            case Statistics.PROGRESS_LESSON_3:
                imageView.setImageResource(R.drawable.flow_lesson_1);
                break;
            case Statistics.PROGRESS_LESSON_4:
                imageView.setImageResource(R.drawable.flow_lesson_2);
                break;
            case Statistics.PROGRESS_LESSON_5:
                imageView.setImageResource(R.drawable.flow_lesson_3);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentLearnListener, or attaching fails with an exception
        // carrying the context's text.
        if (context instanceof FragmentLearnListener) {
            listener = (FragmentLearnListener) context;
        } else {
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach are skipped by the null checks.
        listener = null;
    }

    @Override
    public void onItemCollapsed() {
        // After the mem list collapses, its bottom padding is set to a third of the device width;
        // e.g. a width of 1080 gives 360.
        mRecycler_mem.setPadding(0, 0, 0, Utils.getDeviceWidth(getActivity()) / 3);
    }
}
