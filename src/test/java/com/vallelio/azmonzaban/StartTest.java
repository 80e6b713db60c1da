/*
 * Tests of SplashActivity on first and later openings, each from a fresh install. finishSplash
 * waits for the ad-config request to fail and set the static AdMob flag. It then moves the clock
 * by the delay kept in R.string.timeout and returns the intent the splash started. The tests cover
 * the first-run language dialog with its validation, saved values and follow-on StudyViewActivity.
 * They also cover a later opening that goes straight home, a saved config that turns AdMob off,
 * and a Persian device locale that skips the dialog.
 */
package com.vallelio.azmonzaban;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.vallelio.azmonzaban.Activities.HomeActivity;
import com.vallelio.azmonzaban.Activities.SplashActivity;
import com.vallelio.azmonzaban.Activities.StudyViewActivity;
import com.vallelio.azmonzaban.Entities.Ad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.vallelio.azmonzaban.TestSupport.start;
import static com.vallelio.azmonzaban.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
    }

    /**
     * Runs the splash through the failed ad-config request and its delay; returns the screen it
     * opens.
     */
    private static Intent finishSplash(SplashActivity splash) throws InterruptedException {
        // The request runs on another thread, so waitFor polls the static flag instead of idling
        // the looper.
        waitFor(() -> Statistics.IS_GOOGLE_ADMOB);
        // The splash delay is stored as a string resource and parsed to milliseconds before the
        // clock is moved by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(splash.getString(R.string.timeout))));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstOpeningAsksForLanguageThenStudiesTheDefaultLesson() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // Before any language is chosen, the splash window is full screen and shows the English
        // splash drawable.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView image = splash.findViewById(R.id.splash_image);
        assertEquals(R.drawable.en_splash, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The dialog is not there right after start, so the test waits until one exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Saving with no language chosen shows the error toast, keeps the dialog open and starts
        // no activity.
        dialog.findViewById(R.id.save_button).performClick();
        assertEquals(splash.getString(R.string.error_choose_language), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Choosing Persian and saving closes the dialog and stores "fa" together with the build's
        // version code.
        dialog.findViewById(R.id.mLayout_fa).performClick();
        dialog.findViewById(R.id.save_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("fa", Utils.loadPreferencesStr(splash, SharedKeys.CURRENT_LANGUAGE));
        assertEquals(BuildConfig.VERSION_CODE, Utils.loadPreferencesInt(splash, SharedKeys.VERSION_CODE));

        Intent next = finishSplash(splash);
        // The first opening leads to StudyViewActivity rather than HomeActivity, and the study
        // screen opens on "big".
        assertEquals(StudyViewActivity.class.getName(), next.getComponent().getClassName());
        StudyViewActivity study = start(StudyViewActivity.class, next);
        assertEquals("big", ((android.widget.TextView) study.findViewById(R.id.mWord)).getText().toString());
    }

    /**
     * An install whose language dialog was answered and which has opened once before.
     */
    private static android.content.Context openedBefore() {
        // The stored version code, the second-opening flag and a language together make the splash
        // skip the dialog and go home.
        android.content.Context app = RuntimeEnvironment.getApplication();
        Utils.savePreferencesInt(app, SharedKeys.VERSION_CODE, BuildConfig.VERSION_CODE);
        Utils.savePreferencesBool(app, SharedKeys.IS_SECOND_OPENING, true);
        Utils.savePreferencesStr(app, SharedKeys.CURRENT_LANGUAGE, "en");
        return app;
    }

    @Test
    public void laterOpeningGoesHomeWithoutTheDialog() throws Exception {
        openedBefore();

        Intent next = finishSplash(start(SplashActivity.class));
        // getLatestDialog returns null, so no dialog was created at all during this run.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSavedConfigWithoutAdMobTurnsOffTheAdMobOfAnEarlierSplash() throws Exception {
        android.content.Context app = openedBefore();
        // The lesson ad counter starts at 1, so its reset to 0 shows that the saved config has
        // been read.
        Utils.savePreferencesInt(app, SharedKeys.SPLASH_AD_COUNT_LESSON, 1);
        Utils.setAdObj(app, new Gson().fromJson("{\"google_admob\":false,\"google_apbrain\":false}", Ad.class));
        // The flag is set to true as a leftover from an earlier splash. The saved config, with
        // google_admob false, must turn it off.
        Statistics.IS_GOOGLE_ADMOB = true;

        SplashActivity splash = start(SplashActivity.class);
        // The config is read once the request has failed; that resets the lesson ad counter.
        waitFor(() -> Utils.loadPreferencesInt(app, SharedKeys.SPLASH_AD_COUNT_LESSON) == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(splash.getString(R.string.timeout))));
        assertFalse(Statistics.IS_GOOGLE_ADMOB);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "fa")
    public void persianDeviceTakesPersianAndSkipsTheDialog() throws Exception {
        // The "fa" qualifier gives the device a Persian locale. The splash stores "fa" itself and
        // starts a screen without showing the dialog.
        SplashActivity splash = start(SplashActivity.class);
        assertEquals("fa", Utils.loadPreferencesStr(splash, SharedKeys.CURRENT_LANGUAGE));
        // assertNotEquals(null, ...) only checks that some activity was started.
        assertNotEquals(null, finishSplash(splash));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
