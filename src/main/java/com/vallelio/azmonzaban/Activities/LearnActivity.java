/*
 * Shows one word received in the launching Intent: its text, its part of speech, its progress
 * stage, either its meaning or a short synonym list depending on the current language, up to three
 * audio clips and a list of mems. onCreate reads the word, binds the views and listeners, and then
 * setupWord fills every view from that word. The first clip plays as soon as the screen opens, and
 * a clip missing from local storage is downloaded in the background with a spinner shown in its
 * row. Toggling like changes mWord_current and saves it to the database, and leaving through back
 * returns that same object to the caller as the result.
 */
package com.vallelio.azmonzaban.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Adapters.MemAdapter;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.DownloadAudioTask;
import com.vallelio.azmonzaban.Entities.Audio;
import com.vallelio.azmonzaban.Entities.Mem;
import com.vallelio.azmonzaban.Entities.MemParent;
import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.PlayAudioManager;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single click listener for the three sound icons, the back layout, the like layout
 * and the like icon, and onClick routes each one by its view id.
 */
public class LearnActivity extends MyActivity implements View.OnClickListener {

    public static final String TAG = LearnActivity.class.getSimpleName();
    /**
     * Holds this so that the anonymous download callbacks can reach the activity, because inside
     * them `this` refers to the callback object.
     */
    private LearnActivity learnActivity;
    private DBAdapter db;
    private ProgressBar mProgress_bar1;
    private ProgressBar mProgress_bar2;
    private ProgressBar mProgress_bar3;
    private RelativeLayout mLayout_learn_act;
    private RelativeLayout mLayout_audio1;
    private RelativeLayout mLayout_audio2;
    private RelativeLayout mLayout_audio3;
    private ImageView mProgress;
    private ImageView mSound1;
    private ImageView mSound2;
    private ImageView mSound3;
    private ImageView mLike_icon;

    private MemAdapter mAdapter_mem;
    private LinearLayout mLayout_back;
    private LinearLayout mLayout_like;
    private LinearLayout mLayout_ad_type;
    private LinearLayout mLayout_parent;

    private TextView mWord;
    private TextView mMeaning;
    private TextView mType;
    private TextView mTitle_meaning;
    private RecyclerView mRecycler_mem;
    /**
     * The word on screen; setupLike flips its like flag, and onBackPressed sends it back to the
     * caller.
     */
    private Word mWord_current;
    private ArrayList<Mem> mMems;
    /**
     * Holds the word's clips in the order the database returns them, and index 0, 1 and 2 belong
     * to the first, second and third sound row.
     */
    private ArrayList<Audio> mAudios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        learnActivity = this;
        db = DBAdapter.getInstance(this);
        // A Word extra is required, because setupWord dereferences it with no null check.
        mWord_current = (Word) getIntent().getSerializableExtra(Statistics.WORD);
        mMems = new ArrayList<>();
        mAudios = new ArrayList<>();
        // initView must run before setupWord, since setupWord writes into the bound views and the
        // Activity starts auto-play through setupDownload(0).
        initView();
        setupWord();
        setupBannerAd();
    }

    private void initView() {
        mWord = findViewById(R.id.mWord);
        mMeaning = findViewById(R.id.mMeaning);
        mType = findViewById(R.id.mType);
        mTitle_meaning = findViewById(R.id.title_meaning);
        mProgress = findViewById(R.id.mProgress);
        mSound1 = findViewById(R.id.mSound1);
        mSound2 = findViewById(R.id.mSound2);
        mSound3 = findViewById(R.id.mSound3);
        mLike_icon = findViewById(R.id.mLike_icon);
        mRecycler_mem = findViewById(R.id.mRecycler_mem);
        mProgress_bar1 = findViewById(R.id.mProgress_bar1);
        mProgress_bar2 = findViewById(R.id.mProgress_bar2);
        mProgress_bar3 = findViewById(R.id.mProgress_bar3);
        mLayout_audio1 = findViewById(R.id.mLayout_audio1);
        mLayout_audio2 = findViewById(R.id.mLayout_audio2);
        mLayout_audio3 = findViewById(R.id.mLayout_audio3);
        mLayout_learn_act = findViewById(R.id.mLayout_learn_act);
        mLayout_back = findViewById(R.id.mLayout_back);
        mLayout_like = findViewById(R.id.mLayout_like);
        mLayout_ad_type = findViewById(R.id.layout_ad_type);
        mLayout_parent = findViewById(R.id.mLayout_parent);

        // SRC_ATOP keeps the background drawable's shape and alpha but paints it in colorWhite.
        mLayout_parent.getBackground().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        // Runs after every findViewById, because setting a listener on a view that is still null
        // would throw.
        setupClickListener();
    }

    private void setupBannerAd() {
        RelativeLayout layout = findViewById(R.id.adView);
        showBannerAd(layout);
    }

    private void setupClickListener() {
        mSound1.setOnClickListener(learnActivity);
        mSound2.setOnClickListener(learnActivity);
        mSound3.setOnClickListener(learnActivity);
        mLayout_back.setOnClickListener(learnActivity);
        mLayout_like.setOnClickListener(learnActivity);
        mLike_icon.setOnClickListener(learnActivity);
    }

    /**
     * checkLike sets the icon from the stored flag without changing it. The language check decides
     * whether the lower field holds the Persian meaning or the cleaned synonyms from getSynonym.
     */
    private void setupWord() {
        checkLike();
        setupAudio();
        showProgress(mWord_current);
        mWord.setText(mWord_current.getWord());
        setType(mWord_current);
        setupMemPager();
        if (isCurrentLanguageIsLocal()) {
            mTitle_meaning.setText(getString(R.string.persian));
            mMeaning.setText(mWord_current.getMeaning());
        } else {
            mTitle_meaning.setText(getString(R.string.synonym));
            mMeaning.setText(getSynonym(mWord_current));
        }
    }

    private void setupAudio() {
        mAudios.clear();
        mAudios.addAll(db.getAudios(mWord_current, Statistics.LIMIT_AUDIO));
        // Shows one row per loaded clip. A size of 0, or any size above 3, leaves the rows as the
        // layout defines them.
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

        // Plays the first clip straight away. With no clips, mAudios.get(0) throws, and the catch
        // in setupDownload logs the exception.
        setupDownload(0);
    }

    /**
     * Places every mem for the word into one MemParent group titled text_more and builds a new
     * adapter each time it is called.
     */
    private void setupMemPager() {
        mMems.clear();
        mMems.addAll(db.getMems(mWord_current));

        ArrayList<MemParent> parent_list = new ArrayList<>();
        MemParent memParent = new MemParent(getString(R.string.text_more), mMems);
        parent_list.add(memParent);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(learnActivity);
        mRecycler_mem.setLayoutManager(linearLayoutManager);
        mAdapter_mem = new MemAdapter(parent_list, isCurrentLanguageIsLocal());
        mRecycler_mem.setAdapter(mAdapter_mem);
    }

    /**
     * Flips the flag and the icon together, using the same mapping as checkLike (liked means
     * ico_favorite), so a tap on a liked word shows like_de and stores 0.
     */
    private void setupLike() {
        if (mWord_current.getIsLiked() == 0) {
            mLike_icon.setImageResource(R.drawable.ico_favorite);
            mWord_current.setIsLiked(1);
        } else {
            mLike_icon.setImageResource(R.drawable.like_de);
            mWord_current.setIsLiked(0);
        }
        // Saves each toggle right away, so the database matches the state even if the screen is
        // left another way than back.
        db.updateWordLike(mWord_current);
    }

    // Plays the audio from local storage, downloading it first if it is missing.
    private void setupDownload(final int id) {
        try {
            // The id is the row index 0-2, and an id at or beyond mAudios.size() throws and is
            // caught below.
            final Audio audio = mAudios.get(id);
            if (!Utils.isFileExist(audio, learnActivity)) {
                if (Utils.isConnection(learnActivity)) {
                    // The task receives the full download URL first and the relative path second,
                    // which is also the file name read back at playback.
                    List<String> data = new ArrayList<>();
                    data.add(getString(R.string.url_audio) + audio.getPath());
                    data.add(audio.getPath());
                    DownloadAudioTask downloadTask = new DownloadAudioTask(new DownloadAudioTask.AsyncDLResponse() {
                        @Override
                        public void processFinish() {
                            // Brings back the row's sound icon before playing, undoing changeUI
                            // from processStart.
                            updateUI(id);
                            try {
                                // Plays from the app's files directory joined with the clip's
                                // relative path, the same path the else branch below plays from
                                // when the file already exists.
                                PlayAudioManager.playAudio(learnActivity.getFilesDir() + "/" + audio.getPath());
                            } catch (Exception e) {
                                Log.e(TAG, "" + e.getMessage());
                            }
                        }

                        @Override
                        public void processStart() {
                            changeUI(id);
                        }
                    }, learnActivity);
                    // THREAD_POOL_EXECUTOR lets the downloads of different rows run in parallel
                    // instead of waiting in AsyncTask's default serial queue.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } else {
                    // With no file and no connection, only a snackbar is shown, and nothing plays
                    // or downloads.
                    Utils.showSnackBar(mLayout_learn_act, R.string.error_connection, learnActivity);
                }
            } else {
                PlayAudioManager.playAudio(learnActivity.getFilesDir() + "/" + audio.getPath());
            }
        } catch (Exception e) {
            // A word with no clip, and failures while checking the file, starting the download or
            // playing, are logged and otherwise ignored.
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Turns a stored list string into a comma list without the word itself. For the word "big"
     * with synonyms "['a', 'big', 'c']", removing "'big'" gives "'a', , 'c'", the ", ," step gives
     * "'a', 'c'", and stripping brackets and quotes gives "a, c". When the word comes first, as in
     * "['big', 'a']", the result starts with ", a", so the first token is empty.
     */
    private String getSynonym(Word word) {
        String str = word.getSynonym().toLowerCase()
                .replace("'" + word.getWord().toLowerCase() + "'", "")
                .replace(", ,", ",")
                .replaceAll("[\\[\\]\\']", "");
        String[] str_array = str.split(",");
        StringBuilder str_clean = new StringBuilder();
        int count = 0;
        // Keeps at most SYN_SIZE tokens, and an empty first token counts toward that limit.
        if (str_array.length <= Statistics.SYN_SIZE)
            count = str_array.length;
        else
            count = Statistics.SYN_SIZE;
        for (int i = 0; i < count; i++) {
            str_clean.append(str_array[i]).append(",");
        }
        String result = Utils.removeLastChar(str_clean.toString(), ',');
        // Tokens keep the space that followed each comma, and underscores in multi-word synonyms
        // become spaces.
        result = Utils.removeFirstChar(result, ',').replaceAll("_", " ");
        return result;
    }

    private void checkLike() {
        if (mWord_current.getIsLiked() == 0) {
            mLike_icon.setImageResource(R.drawable.like_de);
        } else {
            mLike_icon.setImageResource(R.drawable.ico_favorite);
        }
    }

    /**
     * Converts a list string such as "['n', 'v']" to "noun,verb". After brackets and quotes are
     * stripped it reads "n, v", and the second token " v" still matches because the tests use
     * contains.
     */
    private void setType(Word word) {
        String str = word.getType();
        str = str.replaceAll("[\\[\\]\\']", "");
        String[] str_array = str.split(",");
        StringBuilder str_clean = new StringBuilder();
        for (String item : str_array) {
            // Substring tests run in this order and the first match wins; "adv" comes before "v" so
            // that adverbs are not named verbs. Tokens matching none of them pass through unchanged.
            if (item.contains("n")) {
                item = "noun";
            } else if (item.contains("adv")) {
                item = "adverb";
            } else if (item.contains("v")) {
                item = "verb";
            } else if (item.contains("adj")) {
                item = "adjective";
            }
            str_clean.append(item).append(",");
        }
        String result = Utils.removeLastChar(str_clean.toString(), ',');
        mType.setText(result);
    }

    /**
     * Chooses the progress image from the word's progress stage, with the flow_word_* set for the
     * local language and the en_flow_word_* set otherwise. A value that matches none of the six
     * PROGRESS_WORD constants leaves the image unchanged.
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
     * Called from processStart, it hides row id's sound icon and shows its spinner while the clip
     * downloads. Ids outside 0-2 do nothing.
     */
    private void changeUI(int id) {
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
     * The reverse of changeUI for the same row, run when the download task reports that it has
     * finished.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSound1:
                setupDownload(0);
                break;
            case R.id.mSound2:
                setupDownload(1);
                break;
            case R.id.mSound3:
                setupDownload(2);
                break;
            case R.id.mLike_icon:
            case R.id.mLayout_like:
                setupLike();
                break;
            case R.id.mLayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent dataBack = new Intent();
        dataBack.putExtra(Statistics.WORD, mWord_current);
        setResult(RESULT_OK, dataBack);
        finish();
    }

    @Override
    public void showAppBrainAdButton() {
        super.showAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAppBrainAdButton() {
        super.hideAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.GONE);
    }
}
