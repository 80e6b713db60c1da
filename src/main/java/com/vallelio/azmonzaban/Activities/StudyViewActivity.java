/*
 * Runs a study session for one lesson by swapping a learn fragment and a test fragment in a single
 * container, and keeps a horizontal bar of lesson progress in step with the database. onCreate
 * takes the lesson from the intent, or the database default, binds the views and adds the learn
 * fragment, sometimes after an interstitial ad. After that the fragments drive the flow through
 * the listener callbacks: a learn result hides learn and adds a test, and a test result removes
 * the test and shows learn again. A counter in shared preferences, shared by both directions,
 * decides when an interstitial runs first. A pause overlay and the pause and resume lifecycle stop
 * and restart the test fragment's timer.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.vallelio.azmonzaban.AdManager.AdMobManager;
import com.vallelio.azmonzaban.AdManager.AppBrainManager;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.Fragments.LearnFragment;
import com.vallelio.azmonzaban.Fragments.TestFragment;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

/**
 * Implements both fragment listener interfaces, so the learn and test fragments report results,
 * progress and timer ticks back here, and handles clicks on the play, pause and exit controls.
 */
@SuppressWarnings("ALL")
public class StudyViewActivity extends MyActivity implements LearnFragment.FragmentLearnListener,
        TestFragment.FragmentTestListener, View.OnClickListener {

    private static final String TAG = StudyViewActivity.class.getSimpleName();
    /**
     * Holds this activity so anonymous listeners and dialog callbacks can pass it as a Context
     * without qualifying this.
     */
    private StudyViewActivity studyViewActivity;

    /**
     * Shared database adapter, used to load the default lesson, write learned progress and re-read
     * the lesson on exit.
     */
    private DBAdapter db;

    private FrameLayout mContainer;

    /**
     * Lesson from the intent or the database default. Its learned count seeds the horizontal bar,
     * and progress writes are made against it.
     */
    private Lesson mCurrent_lesson;

    /**
     * Shows the test timer; setupTest makes it visible and setupLearn hides it, so it only appears
     * while a test is shown.
     */
    private CircleProgressBar mProgress_circle;
    private ProgressBar mProgress_hrztl;
    private ImageView mPlay_small;
    /**
     * Pause overlay; onResume reads its visibility to tell whether the user paused the session.
     */
    private LinearLayout mLayout_play;
    private ImageView mPlay_big;
    private RelativeLayout mLayout_exit;
    private RelativeLayout mLayout_play_small;
    /**
     * Shown and hidden together with the AppBrain ad button callbacks below.
     */
    private LinearLayout mLayout_ad_type;

    /**
     * Both fragment references are re-read by tag in setupValues, so they point at restored
     * instances after recreation.
     */
    private LearnFragment mLearnFragment;
    private TestFragment mTestFragment;

    public static final int TEST_DEADLINE = 3;

    /**
     * Statistics.PLAY_MODE means the study content is showing and the test timer may run.
     * Statistics.STOP_MODE means the pause overlay is showing and the timer is stopped. setupPlay
     * toggles between the two.
     */
    private int mode = 0;

    /**
     * setContentView must run before the lesson is used, because setupValues may add the learn
     * fragment into mContainer at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study_view);

        studyViewActivity = this;
        db = DBAdapter.getInstance(this);

        mCurrent_lesson = (Lesson) getIntent().getSerializableExtra(Statistics.LESSON);

        // With no lesson extra, for example when the activity is opened without one, the database
        // default lesson is used so later calls always have a lesson.
        if (mCurrent_lesson == null) {
            mCurrent_lesson = db.getDefaultLesson();
        }

        // initView runs before setupValues so the view fields are set before any fragment or ad
        // callback touches them.
        initView();
        setupValues();
    }

    private void initView() {
        mContainer = findViewById(R.id.mContainer);
        mProgress_circle = findViewById(R.id.mProgress_circle);
        mProgress_hrztl = findViewById(R.id.mProgress_hrztl);
        mPlay_small = findViewById(R.id.mPlay_small);
        mPlay_big = findViewById(R.id.mPlay_big);
        mLayout_play = findViewById(R.id.mLayout_play);
        mLayout_exit = findViewById(R.id.mLayout_exit);
        mLayout_play_small = findViewById(R.id.mLayout_play_small);
        mLayout_ad_type = findViewById(R.id.layout_ad_type);

        // Listeners are attached only after every view above is found, since they are registered
        // on those fields.
        setupClickListener();
    }

    /**
     * Passes the adView layout to showBannerAd from MyActivity, which places the banner in it.
     */
    private void setupBannerAd() {

        RelativeLayout layout = findViewById(R.id.adView);

        showBannerAd(layout);
    }

    private void setupValues() {

        setupBannerAd();

        mode = Statistics.PLAY_MODE;

        // A recreated activity takes back the fragments that the fragment manager restored, and
        // adds no second learn fragment.
        mLearnFragment = (LearnFragment) getSupportFragmentManager().findFragmentByTag(Statistics.FRAGMENT_LEARN);
        mTestFragment = (TestFragment) getSupportFragmentManager().findFragmentByTag(Statistics.FRAGMENT_TEST);
        if (mLearnFragment != null) {
            return;
        }

        // The extra is compared with the string Statistics.TRUE. A missing extra is null and takes
        // the no-ad path.
        if (Statistics.TRUE.equals(getIntent().getSerializableExtra(Statistics.OPEN_STUDY_ACT))) {
            showSplashAdBeforeInitLearnFragment();
        } else {
            initLearnFragment();
        }


    }

    private void setupClickListener() {
        mLayout_play_small.setOnClickListener(this);
        mPlay_big.setOnClickListener(this);
        mLayout_exit.setOnClickListener(this);
    }

    /**
     * The maximum is seven times the stored word count: with 10 words it is 30 + 30 + 10 = 70. The
     * bar then starts at the lesson's stored learned count.
     */
    public void setHrztlProgressMax() {
        int wordsSize = Utils.loadPreferencesInt(studyViewActivity, SharedKeys.WORDS_SIZE);
        int max = (wordsSize * 3) + (wordsSize * 3) + (wordsSize);

        mProgress_hrztl.setMax(max);

        mProgress_hrztl.setProgress(mCurrent_lesson.getLearned());
    }

    /**
     * Adds a delta to the bar and writes the same total to the lesson in the database. Example:
     * bar at 12 with progress 3 gives 15 on screen and 15 stored. The next call adds to whatever
     * the bar reports.
     */
    private void updateHrztlProgress(int progress) {
        int oldProgress = mProgress_hrztl.getProgress();
        mProgress_hrztl.setProgress(oldProgress + progress);

        db.updateLessonLearned(mCurrent_lesson, oldProgress + progress);

    }

    /**
     * Adds a new learn fragment for the current lesson under the FRAGMENT_LEARN tag, which
     * setupValues looks for on recreation. commitAllowingStateLoss lets this run from ad callbacks
     * that may fire after state is saved, where a plain commit would throw.
     */
    private void initLearnFragment() {
        mLearnFragment = LearnFragment.newInstance(mCurrent_lesson);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.mContainer, mLearnFragment, Statistics.FRAGMENT_LEARN)
                .commitAllowingStateLoss();
    }

    /**
     * Adds a new test fragment on top of learn in the same container under the FRAGMENT_TEST tag,
     * which the timer code looks up. Callers run setupTest first so the learn fragment is hidden
     * beneath it.
     */
    private void initTestFragment(Word word, boolean isLessonLearned) {

        mTestFragment = TestFragment.newInstance(word, isLessonLearned);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.mContainer, mTestFragment, Statistics.FRAGMENT_TEST)
                .commitAllowingStateLoss();
    }

    /**
     * Toggles between the two modes; a click on either play control and back while paused all come
     * through here or through switchToPlay.
     */
    private void setupPlay() {

        if (mode == Statistics.PLAY_MODE) { //Start

            switchToStop();

        } else { //Stop
            switchToPlay();
        }
    }

    /**
     * Hides the study container, shows the pause overlay with a play icon and stops the test
     * timer. The test fragment is found by tag, so when only learn is shown the lookup is null and
     * no timer is touched.
     */
    private void switchToStop() {

        mPlay_small.setImageResource(R.drawable.play_small);

        mContainer.setVisibility(View.GONE);

        mLayout_play.setVisibility(View.VISIBLE);

        mode = Statistics.STOP_MODE;

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(Statistics.FRAGMENT_TEST);

        if (fragment instanceof TestFragment) {
            ((TestFragment) fragment).switchToStopTimer();
        }
    }

    /**
     * Mirror of switchToStop: shows the container, hides the overlay, shows a pause icon and
     * restarts the test timer if a test fragment is present.
     */
    private void switchToPlay() {

        mPlay_small.setImageResource(R.drawable.pause);

        mContainer.setVisibility(View.VISIBLE);

        mLayout_play.setVisibility(View.GONE);

        mode = Statistics.PLAY_MODE;

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(Statistics.FRAGMENT_TEST);


        if (fragment instanceof TestFragment) {
            ((TestFragment) fragment).switchToPlayTimer();
        }

    }


    /**
     * Hides the learn fragment instead of removing it, so its state is kept for reLearn when the
     * test ends. The hide is committed only when the fragment is added. Also shows the timer
     * circle for the coming test.
     */
    private void setupTest() {

        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction();

        if (mLearnFragment.isAdded()) {
            ft.hide(mLearnFragment);
            ft.commitAllowingStateLoss();
        }

        mProgress_circle.setVisibility(View.VISIBLE);


    }

    /**
     * Removes the finished test fragment and shows learn in the same commit when learn is still
     * added. Otherwise a fresh learn fragment is added. The timer circle is hidden in both cases.
     */
    private void setupLearn() {
        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction();
        ft.remove(mTestFragment);

        if (mLearnFragment.isAdded()) {
            ft.show(mLearnFragment);
            ft.commitAllowingStateLoss();
        } else {
            initLearnFragment();
        }

        mProgress_circle.setVisibility(View.GONE);
    }

    /**
     * Opens home with the EXIT_FROM_LEARN flag, then finishes this activity so back from home does
     * not return to the session.
     */
    private void openHomeActivity() {

        Intent intent = new Intent(studyViewActivity, HomeActivity.class)
                .putExtra(Statistics.EXIT_FROM_LEARN, Statistics.TRUE);

        startActivity(intent);

        studyViewActivity.finish();


    }

    /**
     * Confirms leaving. Yes saves the lesson, clears the ad counter and goes home, and no just
     * dismisses. Styling comes after show() because AlertDialog creates its buttons and message
     * view only once shown. The message view is checked for null, the buttons are not.
     */
    private void showExitDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.back))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        storeLesson();

                        Utils.clearFromShared(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);

                        openHomeActivity();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();

        Typeface face = Typeface.createFromAsset(
                getAssets(), "font/sansbold.ttf");

        TextView message = dialog.findViewById(android.R.id.message);
        Button yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (message != null) message.setTypeface(face);
        yesButton.setTypeface(face);
        noButton.setTypeface(face);

        noButton.setTextColor(getResources().getColor(R.color.colorTextFade));
        yesButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorText));
        }

        // One params object is shared by both buttons, so each gets full width, weight 6 and start
        // gravity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 6.0f;
        params.gravity = Gravity.START;

        noButton.setLayoutParams(params);
        yesButton.setLayoutParams(params);

    }

    /**
     * Re-reads the lesson by id so the saved JSON carries the learned count written by
     * updateHrztlProgress, not the copy from the intent, and stores it under CURRENT_LESSON.
     */
    private void storeLesson() {
        Gson gson = new Gson();

        Lesson lesson = db.getLatestLesson(mCurrent_lesson.getId());

        String json = gson.toJson(lesson);

        Utils.savePreferencesStr(
                studyViewActivity,
                SharedKeys.CURRENT_LESSON,
                json);

    }

    // ----------- SPLASH AD METHOD ----------- //

    private void showSplashAdBeforeInitLearnFragment() {

        // Tries an AdMob interstitial first and, when it reports not loaded, an AppBrain one if
        // enabled. Every branch ends in initLearnFragment, so the learn screen is added however
        // the ad chain ends.
        if (Statistics.IS_GOOGLE_ADMOB) {
            adMobManager.showInterstitialAd(this,
                    new AdMobManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {

                            initLearnFragment();
                        }

                        @Override
                        public void onAdNotLoaded() {
                            if (Statistics.IS_GOOGLE_APPBRAIN) {

                                appBrainManager.showAppBrainInterstitialAd(
                                        new AppBrainManager.IInterstitialListener() {
                                            @Override
                                            public void onAdClosed() {

                                                initLearnFragment();
                                            }

                                            @Override
                                            public void onAdNotLoaded() {

                                                initLearnFragment();
                                            }
                                        }, studyViewActivity);
                            } else {

                                initLearnFragment();
                            }
                        }
                    });

        } else {
            if (Statistics.IS_GOOGLE_APPBRAIN) {

                appBrainManager.showAppBrainInterstitialAd(
                        new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {

                                initLearnFragment();
                            }

                            @Override
                            public void onAdNotLoaded() {

                                initLearnFragment();
                            }
                        }, studyViewActivity);

            } else {

                initLearnFragment();
            }
        }
    }

    /**
     * Same AdMob-then-AppBrain chain as above, but every branch ends with setupTest followed by
     * initTestFragment. The word and flag are captured by the anonymous listeners.
     */
    private void showSplashAdBeforeTest(Word word, boolean isLessonLearned) {

        if (Statistics.IS_GOOGLE_ADMOB) {
            adMobManager.showInterstitialAd(this,
                    new AdMobManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {

                            setupTest();
                            initTestFragment(word, isLessonLearned);
                        }

                        @Override
                        public void onAdNotLoaded() {
                            if (Statistics.IS_GOOGLE_APPBRAIN) {

                                appBrainManager.showAppBrainInterstitialAd(
                                        new AppBrainManager.IInterstitialListener() {
                                            @Override
                                            public void onAdClosed() {

                                                setupTest();
                                                initTestFragment(word, isLessonLearned);
                                            }

                                            @Override
                                            public void onAdNotLoaded() {

                                                setupTest();
                                                initTestFragment(word, isLessonLearned);
                                            }
                                        }, studyViewActivity);
                            } else {

                                setupTest();
                                initTestFragment(word, isLessonLearned);
                            }
                        }
                    });
        } else {
            if (Statistics.IS_GOOGLE_APPBRAIN) {

                appBrainManager.showAppBrainInterstitialAd(
                        new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {

                                setupTest();
                                initTestFragment(word, isLessonLearned);
                            }

                            @Override
                            public void onAdNotLoaded() {

                                setupTest();
                                initTestFragment(word, isLessonLearned);
                            }
                        }, studyViewActivity);
            } else {

                setupTest();
                initTestFragment(word, isLessonLearned);
            }
        }
    }

    /**
     * Same chain again; every branch runs setupLearn and then reLearn with the answered word and
     * whether it was answered correctly.
     */
    private void showSplashAdBeforeLearn(Word word, boolean isCorrectAnswer) {

        if (Statistics.IS_GOOGLE_ADMOB) {
            adMobManager.showInterstitialAd(this,
                    new AdMobManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {

                            setupLearn();
                            mLearnFragment.reLearn(word, isCorrectAnswer);
                        }

                        @Override
                        public void onAdNotLoaded() {
                            if (Statistics.IS_GOOGLE_APPBRAIN) {

                                appBrainManager.showAppBrainInterstitialAd(
                                        new AppBrainManager.IInterstitialListener() {
                                            @Override
                                            public void onAdClosed() {

                                                setupLearn();
                                                mLearnFragment.reLearn(word, isCorrectAnswer);
                                            }

                                            @Override
                                            public void onAdNotLoaded() {

                                                setupLearn();
                                                mLearnFragment.reLearn(word, isCorrectAnswer);
                                            }
                                        }, studyViewActivity);
                            } else {

                                setupLearn();
                                mLearnFragment.reLearn(word, isCorrectAnswer);
                            }
                        }
                    });

        } else {
            if (Statistics.IS_GOOGLE_APPBRAIN) {

                appBrainManager.showAppBrainInterstitialAd(
                        new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {

                                setupLearn();
                                mLearnFragment.reLearn(word, isCorrectAnswer);
                            }

                            @Override
                            public void onAdNotLoaded() {

                                setupLearn();
                                mLearnFragment.reLearn(word, isCorrectAnswer);
                            }
                        }, studyViewActivity);

            } else {

                setupLearn();
                mLearnFragment.reLearn(word, isCorrectAnswer);
            }
        }
    }

    // ----------- END SPLASH AD METHOD ----------- //

    @Override
    public void onClick(View v) {
        // Both play controls toggle pause through setupPlay; the exit control asks for
        // confirmation.
        switch (v.getId()) {

            case R.id.mLayout_exit:
                showExitDialog();
                break;

            case R.id.mLayout_play_small:
                setupPlay();
                break;

            case R.id.mPlay_big:
                setupPlay();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back while paused resumes the session instead of offering to exit.
        if (mode == Statistics.STOP_MODE) {
            switchToPlay();
        } else {
            showExitDialog();

        }
    }

    //**** Start Learn Fragment Listener ****//

    @Override
    public void onOPenLearnAct(Word current_word) {
        // Opens LearnActivity for the word on top of this one; this activity is not finished, so
        // back returns to the session.
        startActivity(new Intent(studyViewActivity,
                LearnActivity.class)
                .putExtra(Statistics.WORD, current_word));
    }

    @Override
    public void exitFromLearn() {
        // Same exit steps as the dialog's yes button, started from the learn fragment without a
        // prompt.
        storeLesson();
        Utils.clearFromShared(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);

        openHomeActivity();
    }

    @Override
    public void onInputLearnSent(Word word, boolean isLessonLearned) {
        // The counter lives in shared preferences and onInputTestSent uses it too, so
        // learn-to-test and test-to-learn moves both count. Example: if SPLASH_AD_STEP were 2, the
        // counter goes 0 to 1, then 1 to 2, and the third move shows an ad and resets to 0.
        int splashCount = Utils.loadPreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);

        if (splashCount == Statistics.SPLASH_AD_STEP) {// Show the ad once the counter is full, then restart it
            this.showSplashAdBeforeTest(word, isLessonLearned);

            // The reset is saved right away below, while the test itself starts later inside the
            // ad callbacks.
            splashCount = 0;
        } else {

            splashCount++;
            setupTest();
            initTestFragment(word, isLessonLearned);
        }

        Utils.savePreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT, splashCount);
    }

    @Override
    public void onInputProgressSeenListener(int progress) {
        // Learn-side progress deltas go to the same bar and database field as test-side ones.
        updateHrztlProgress(progress);
    }

    //**** End Learn Fragment Listener ****//

    //**** Start Test Fragment Listener ****//

    @Override
    public void onInputTestSent(Word word, boolean isCorrectAnswer) {
        // Shares the counter with onInputLearnSent, so the ad interval spans moves in both
        // directions.
        int splashCount = Utils.loadPreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);

        if (splashCount == Statistics.SPLASH_AD_STEP) {// Show the ad once the counter is full, then restart it
            this.showSplashAdBeforeLearn(word, isCorrectAnswer);

            splashCount = 0;
        } else {

            splashCount++;
            setupLearn();
            mLearnFragment.reLearn(word, isCorrectAnswer);
        }

        Utils.savePreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT, splashCount);
    }

    @Override
    public void onInputTimerListener(int progress) {
        // Forwards the test fragment's timer value straight to the circle.
        mProgress_circle.setProgress(progress);
    }

    @Override
    public void onInputProgressTestListener(int progress) {
        updateHrztlProgress(progress);
    }

    //**** End Test Fragment Listener ****//


    @Override
    protected void onPause() {
        // Leaving the foreground always stops a running test timer, whether or not the session is
        // paused.
        super.onPause();

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(Statistics.FRAGMENT_TEST);
        if (fragment instanceof TestFragment) {
            ((TestFragment) fragment).switchToStopTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(Statistics.FRAGMENT_TEST);
        // The timer restarts only when the pause overlay is hidden, so a pause the user chose
        // before leaving the app is kept on return.
        if (fragment instanceof TestFragment && mLayout_play.getVisibility() == View.GONE) {
            ((TestFragment) fragment).switchToPlayTimer();
        }
    }

    @Override
    public void showAppBrainAdButton() {
        // Shows the ad type layout along with the button that MyActivity shows.
        super.showAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAppBrainAdButton() {
        // Hides the ad type layout along with the button that MyActivity hides.
        super.hideAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.GONE);
    }
}
