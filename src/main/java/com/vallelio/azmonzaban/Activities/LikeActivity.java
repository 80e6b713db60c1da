/*
 * Lists the words marked as liked, loaded from the database into mWords, which the RecyclerView
 * adapter displays. Tapping a row opens LearnActivity for a result, sometimes after an
 * interstitial ad, and the row's position is kept in clicked_position. When LearnActivity returns,
 * onActivityResult passes the returned Word to updateLikeWord, which syncs the flag and may remove
 * that row. The like button asks for confirmation first and then removes the row and saves the
 * unliked flag. After each load or removal, checkLikeList switches between the list and the
 * empty-state layout.
 */
package com.vallelio.azmonzaban.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.AdManager.AdMobManager;
import com.vallelio.azmonzaban.AdManager.AppBrainManager;
import com.vallelio.azmonzaban.Adapters.WordAdapter;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;

public class LikeActivity extends MyActivity implements WordAdapter.OnItemClickListener {

    public static final String TAG = LikeActivity.class.getSimpleName();
    /**
     * Marks results that come from LearnActivity so that onActivityResult handles only those.
     */
    private static final int REQUEST_CODE_LIKE_ACT = 2;
    private LikeActivity likeActivity;

    private LinearLayout mLayout_recycler;
    private LinearLayout mLayout_noData;
    private LinearLayout mLayout_ad_type;

    private RecyclerView mRecycler_like;

    private WordAdapter mAdapter_word;
    private ArrayList<Word> mWords;

    private DBAdapter db;
    /**
     * Position of the most recently tapped row. updateLikeWord reads it after LearnActivity
     * returns, and it stays valid only while the list has not changed in between.
     */
    private int clicked_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        likeActivity = this;
        db = DBAdapter.getInstance(this);
        mWords = new ArrayList<>();
        initView();
        setupBannerAd();
        setupLikedWordRecycler();
        // Must run after the list has loaded, since it decides visibility from the size of mWords.
        checkLikeList();
    }

    private void initView() {
        mRecycler_like = findViewById(R.id.mRecycler_like);
        mLayout_noData = findViewById(R.id.mLayout_noData);
        mLayout_recycler = findViewById(R.id.mLayout_recycler);
        mLayout_ad_type = findViewById(R.id.layout_ad_type);
    }

    private void setupBannerAd() {
        RelativeLayout layout = findViewById(R.id.adView);
        showBannerAd(layout);
    }

    private void setupLikedWordRecycler() {
        mWords.clear();
        // Only words the database reports as liked are loaded, and the list is loaded once per
        // creation of the screen.
        mWords.addAll(db.getLikedWords());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(likeActivity);
        mRecycler_like.setLayoutManager(linearLayoutManager);
        mAdapter_word = new WordAdapter(likeActivity, mWords, true, isCurrentLanguageIsLocal());
        mRecycler_like.setAdapter(mAdapter_word);
        mAdapter_word.setOnItemClickListener(likeActivity);
    }

    /**
     * Runs only when the user confirms in the dialog, using the position captured when the like
     * button was tapped.
     */
    private void setupLike(Word word, int position) {
        mWords.remove(position);
        // notifyItemRangeChanged rebinds the rows from position onward so that they show their
        // shifted indices after the removal.
        mAdapter_word.notifyItemRemoved(position);
        mAdapter_word.notifyItemRangeChanged(position, mWords.size());
        // The adapter flips the flag on every tap, also on one whose dialog was answered no, so
        // the confirmed unlike sets it here.
        word.setIsLiked(0);
        db.updateWordLike(word);
        checkLikeList();
    }

    private void openLearnActivity(Word word) {
        // Always started for a result with REQUEST_CODE_LIKE_ACT, so that the returned Word
        // reaches updateLikeWord.
        startActivityForResult(new Intent(likeActivity, LearnActivity.class).putExtra(Statistics.WORD, word), REQUEST_CODE_LIKE_ACT);
    }

    /**
     * With zero words the list is hidden and the empty-state layout shown, and otherwise the
     * reverse, so it must follow every change to mWords.
     */
    private void checkLikeList() {
        if (mWords.size() == 0) {
            mLayout_recycler.setVisibility(View.GONE);
            mLayout_noData.setVisibility(View.VISIBLE);
        } else {
            mLayout_recycler.setVisibility(View.VISIBLE);
            mLayout_noData.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the returned flag onto the list entry with the same id, matching by id rather than by
     * object reference.
     */
    private void updateLikeWord(Word word) {
        for (Word w : mWords) {
            if (w.getId() == word.getId()) {
                w.setIsLiked(word.getIsLiked());
                break;
            }
        }
        // If the word was unliked in LearnActivity, the opened row is dropped. If it is still
        // liked, everything is rebound. A screen recreated meanwhile has reloaded its list without
        // the word and lost the position, so a row that holds another word stays.
        if (word.getIsLiked() == 0 && clicked_position < mWords.size() && mWords.get(clicked_position).getId() == word.getId()) {
            mWords.remove(clicked_position);
            mRecycler_like.getAdapter().notifyItemRemoved(clicked_position);
            mRecycler_like.getAdapter().notifyItemRangeChanged(clicked_position, mWords.size());
        } else {
            mRecycler_like.getAdapter().notifyDataSetChanged();
        }
        checkLikeList();
    }

    private void showDislikeDialog(final Word word, final int position) {
        // No row or flag changes until "yes" is tapped, and "no" only closes the dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dislike_dialog))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setupLike(word, position);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();

        // Styling happens after show(), since AlertDialog creates its buttons and message view
        // only when shown, and before that getButton returns null.
        Typeface face = Typeface.createFromAsset(getAssets(), "font/sansbold.ttf");
        TextView textView = alertDialog.findViewById(android.R.id.message);
        Button yesButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button noButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (textView != null)
            textView.setTypeface(face);
        yesButton.setTypeface(face);
        noButton.setTypeface(face);
        noButton.setTextColor(getResources().getColor(R.color.colorTextFade));
        yesButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        if (textView != null)
            textView.setTextColor(getResources().getColor(R.color.colorText));

        // Both buttons get the same parameters, so they are laid out alike and aligned to the
        // start.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 6;
        params.gravity = Gravity.START;
        noButton.setLayoutParams(params);
        yesButton.setLayoutParams(params);
    }

    /**
     * Every branch ends in openLearnActivity. AdMob is tried first if enabled, and if its ad has
     * not loaded, AppBrain is tried when enabled. With neither enabled, the word opens directly.
     */
    private void showSplashAd(final Word word) {
        if (Statistics.IS_GOOGLE_ADMOB) {
            adMobManager.showInterstitialAd(this, new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    openLearnActivity(word);
                }

                @Override
                public void onAdNotLoaded() {
                    if (Statistics.IS_GOOGLE_APPBRAIN) {
                        appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                openLearnActivity(word);
                            }

                            @Override
                            public void onAdNotLoaded() {
                                openLearnActivity(word);
                            }
                        }, likeActivity);
                    } else
                        openLearnActivity(word);
                }
            });
        } else {
            if (Statistics.IS_GOOGLE_APPBRAIN) {
                appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        openLearnActivity(word);
                    }

                    @Override
                    public void onAdNotLoaded() {
                        openLearnActivity(word);
                    }
                }, likeActivity);
            } else
                openLearnActivity(word);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With the result code RESULT_OK and this request code, the data comes from
        // LearnActivity.onBackPressed, which always attaches the Word.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LIKE_ACT) {
            Word word = (Word) data.getSerializableExtra(Statistics.WORD);
            updateLikeWord(word);
        }
    }

    @Override
    public void onItemLastMargin() {

    }

    @Override
    public void onItemClick(Word word, int position) {
        // Saved before any ad, because the opening may happen later from an ad callback, and the
        // result handler needs the position.
        clicked_position = position;
        // An interstitial ad is shown on every third opened word.
        int showLimit = Utils.loadPreferencesInt(likeActivity, SharedKeys.SPLASH_AD_COUNT_LIKE);
        // The stored counter rises by one on each open without an ad, and when it equals
        // SPLASH_AD_COUNT it resets to 0 and an ad is shown. With a limit of 2, the counts 0 and 1
        // open directly and the next tap shows the ad.
        if (showLimit == Statistics.SPLASH_AD_COUNT) {
            showLimit = 0;
            showSplashAd(word);
        } else {
            showLimit++;
            openLearnActivity(word);
        }
        Utils.savePreferencesInt(likeActivity, SharedKeys.SPLASH_AD_COUNT_LIKE, showLimit);
    }

    @Override
    public void onLikeClick(Word word, int position) {
        showDislikeDialog(word, position);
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
