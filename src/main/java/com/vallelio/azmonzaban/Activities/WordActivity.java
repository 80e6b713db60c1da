/*
 * Lists the words of one lesson and shows how many of them are fully learned. The lesson comes
 * from the intent extra or, if absent, from the database default. onCreate loads the words once
 * into mWords, which the adapter, the progress bar, the button label and the like update all
 * share. onResume recomputes the progress and label from that list. A tapped word opens
 * LearnActivity for a result, every so often after an interstitial ad, and the like state it
 * returns is copied back into the list. Continue opens StudyViewActivity, and back saves the
 * lesson as JSON in preferences.
 */
package com.vallelio.azmonzaban.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.vallelio.azmonzaban.AdManager.AdMobManager;
import com.vallelio.azmonzaban.AdManager.AppBrainManager;
import com.vallelio.azmonzaban.Adapters.WordAdapter;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;

public class WordActivity extends MyActivity implements View.OnClickListener, WordAdapter.OnItemClickListener {

	private static final String TAG = WordActivity.class.getSimpleName();
	/**
	 * Ties the LearnActivity launch in openLearnActivity to the result handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_WORD_ACT = 1;
	private WordActivity wordActivity;
	private DBAdapter db;
	private Lesson mCurrent_lesson;
	/**
	 * Filled only by setupWordRecycler and handed to the adapter, so changes to its Word objects
	 * show after a notifyDataSetChanged.
	 */
	private ArrayList<Word> mWords;
	private TextView mTitle, mNext_word, mLearned_words, mMax_progress;
	private RelativeLayout mLayout_continue;
	private LinearLayout mLayout_back, mLayout_ad_type;
	private RecyclerView mRecycler_word;
	private WordAdapter mAdapter_word;
	private CircleProgressBar mProgress_hrztl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word);

		wordActivity = this;
		db = DBAdapter.getInstance(this);
		mCurrent_lesson = (Lesson) getIntent().getSerializableExtra(Statistics.LESSON);

		// The lesson must be set before initView and setupWordRecycler, which read its name and
		// load its words.
		if (mCurrent_lesson == null)
			mCurrent_lesson = db.getDefaultLesson();

		// initView creates mWords, so it has to run before setupWordRecycler clears and fills it.
		initView();
		setupWordRecycler();
		setupBannerAd();
	}

	private void initView() {
		mWords = new ArrayList<>();
		mRecycler_word = findViewById(R.id.mRecycler_word);
		mProgress_hrztl = findViewById(R.id.mProgress_hrztl);
		mMax_progress = findViewById(R.id.mMax_progress);
		mLearned_words = findViewById(R.id.mLearned_words);
		mTitle = findViewById(R.id.mTitle);
		mNext_word = findViewById(R.id.mNext_word);
		mLayout_continue = findViewById(R.id.mLayout_continue);
		mLayout_back = findViewById(R.id.mLayout_back);
		mLayout_ad_type = findViewById(R.id.layout_ad_type);


		if (isCurrentLanguageIsLocal()) {
			mTitle.setText(mCurrent_lesson.getName());
		} else {
			// replaceAll treats Statistics.LESSON_FA as a regular expression, not a plain string.
			mTitle.setText(mCurrent_lesson.getName().replaceAll(Statistics.LESSON_FA, Statistics.LESSON_EN));
		}

		setupClickListener();
	}

	private void setupBannerAd() {
		RelativeLayout banner_layout = findViewById(R.id.adView);
		showBannerAd(banner_layout);
	}

	private void setupClickListener() {
		mLayout_continue.setOnClickListener(wordActivity);
		mLayout_back.setOnClickListener(wordActivity);
	}

	private void setupWordRecycler() {
		// Clearing first keeps the list from holding duplicate words if this method runs again.
		mWords.clear();
		mWords.addAll(db.getLessonWords(mCurrent_lesson));
		LinearLayoutManager layoutManager = new LinearLayoutManager(wordActivity);
		mRecycler_word.setLayoutManager(layoutManager);
		mAdapter_word = new WordAdapter(wordActivity, mWords, false, isCurrentLanguageIsLocal());
		mRecycler_word.setAdapter(mAdapter_word);
		mAdapter_word.setOnItemClickListener(wordActivity);
	}

	private void setupProgressBar() {
		// A word counts as learned only when its progress equals PROGRESS_WORD_6. For example, 10
		// words with 4 at that value give a bar at 4 of 10 and the texts "4" and "10".
		int learned_word_count = 0;
		for (Word word : mWords) {
			if (word.getProgress() == Statistics.PROGRESS_WORD_6) {
				learned_word_count++;
			}
		}
		setHrztlProgressMax();
		mProgress_hrztl.setProgress(learned_word_count);
		// Concatenating with "" makes a String, so setText shows the number instead of treating
		// the int as a resource id.
		mLearned_words.setText("" + learned_word_count);
	}

	public void setHrztlProgressMax() {
		int max = mWords.size();
		mProgress_hrztl.setMax(max);
		mMax_progress.setText("" + max);
	}


	private void storeLesson() {
		Gson gson = new Gson();
		Utils.savePreferencesStr(wordActivity, SharedKeys.CURRENT_LESSON, gson.toJson(mCurrent_lesson));
	}

	private void openStudyView() {
		startActivity(new Intent(wordActivity, StudyViewActivity.class)
				.putExtra(Statistics.LESSON, mCurrent_lesson)
				.putExtra(Statistics.OPEN_STUDY_ACT, Statistics.FALSE));
		// Finishing here means going back from the study view does not return to this list.
		wordActivity.finish();
	}


	private void openLearnActivity(Word word) {
		startActivityForResult(new Intent(wordActivity, LearnActivity.class)
				.putExtra(Statistics.WORD, word), REQUEST_CODE_WORD_ACT);
	}

	private void updateLikeWord(Word word) {
		for (Word tmpWord : mWords) {
			// Words are matched by id because the Word returned from LearnActivity is a separate
			// deserialized object, not one from the list.
			if (tmpWord.getId() == word.getId()) {
				tmpWord.setIsLiked(word.getIsLiked());
				break;
			}
		}
		// Redraws every row, since the changed position is not tracked.
		mRecycler_word.getAdapter().notifyDataSetChanged();
	}

	private void updateText() {

		// One word with any non-zero progress is enough to show the continue label instead of the
		// start label.
		boolean isProgress = false;
		for (Word word : mWords) {
			if (word.getProgress() != 0) {
				isProgress = true;
				break;
			}
		}

		if (isProgress) {
			mNext_word.setText(getString(R.string.continue_learn));
		} else {
			mNext_word.setText(getString(R.string.start_learn));
		}
	}

	private void showSplashAdBeforeLearnActivity(Word word) {
		// AdMob is tried first, and AppBrain only if AdMob reports no ad. Each listener callback
		// on every path ends in openLearnActivity, so the word opens whether or not an ad is
		// shown.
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
						}, wordActivity);
					} else {
						openLearnActivity(word);
					}

				}
			});

		} else if (Statistics.IS_GOOGLE_APPBRAIN) {
			appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
				@Override
				public void onAdClosed() {
					openLearnActivity(word);
				}

				@Override
				public void onAdNotLoaded() {
					openLearnActivity(word);
				}
			}, wordActivity);
		} else {
			openLearnActivity(word);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for this request code is used, and its data must carry the Word
		// extra.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_WORD_ACT) {
				Word word = (Word) data.getSerializableExtra(Statistics.WORD);
				updateLikeWord(word);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.mLayout_continue:
				openStudyView();
				break;

			case R.id.mLayout_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onItemClick(Word word, int position) {
		int show_splash_count_of_word = Utils.loadPreferencesInt(wordActivity, SharedKeys.SPLASH_AD_COUNT_WORD);
		// The stored count of direct opens decides when the ad path runs. With SPLASH_AD_COUNT at
		// 3, taps that find 0, 1 and 2 open the word directly and store 1, 2 and 3. The next tap
		// finds 3, goes through the ad path and stores 0.
		if (show_splash_count_of_word == Statistics.SPLASH_AD_COUNT) {
			showSplashAdBeforeLearnActivity(word);
			show_splash_count_of_word = 0;
		} else {
			show_splash_count_of_word++;
			openLearnActivity(word);
		}

		Utils.savePreferencesInt(wordActivity, SharedKeys.SPLASH_AD_COUNT_WORD, show_splash_count_of_word);
	}

	@Override
	public void onLikeClick(Word word, int position) {
		// Only the database is written here. The list and adapter are left as they are.
		db.updateWordLike(word);
	}

	@Override
	public void onItemLastMargin() {
		// Add bottom padding so the last item is not hidden
		mRecycler_word.setPadding(0, 0, 0, (Utils.getDeviceWidth(wordActivity) / 3));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again after returning from LearnActivity, recomputing from the
		// words already in mWords.
		setupProgressBar();
		updateText();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saves the current lesson under CURRENT_LESSON after the parent handles the back press.
		storeLesson();
	}


	@Override
	public void showAppBrainAdButton() {
		super.showAppBrainAdButton();
		// Shows or hides the ad-type layout together with the parent's own handling.
		mLayout_ad_type.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideAppBrainAdButton() {
		super.hideAppBrainAdButton();
		mLayout_ad_type.setVisibility(View.GONE);
	}

}
