/*
 * Robolectric tests that check how HomeActivity's banner and the word list's interstitial step
 * follow the stored ad configuration. Each test starts from TestSupport.freshInstall with English
 * stored as the language. The first test saves a Gson-parsed Ad and runs the splash until it has
 * set the static Statistics flags. It then checks that the rating reaches both MobileAds and the
 * AdMob request, that the privacy URL is trimmed, that the banner is replaced once the main looper
 * runs, and that a word tap still opens LearnActivity. The second test saves no config and checks
 * the defaults taken from resources.
 */
package com.vallelio.azmonzaban;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.appbrain.AppBrainBanner;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.vallelio.azmonzaban.Activities.HomeActivity;
import com.vallelio.azmonzaban.Activities.LearnActivity;
import com.vallelio.azmonzaban.Activities.SplashActivity;
import com.vallelio.azmonzaban.Activities.WordActivity;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Ad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.vallelio.azmonzaban.TestSupport.start;
import static com.vallelio.azmonzaban.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        Utils.savePreferencesStr(RuntimeEnvironment.getApplication(), SharedKeys.CURRENT_LANGUAGE, "en");
    }

    @Test
    public void savedConfigRatesTheBannerWhichFallsBackToAppBrainAndChainsGoOn() throws Exception {
        // The JSON turns both networks on, sets the rating to "T" and wraps the privacy URL in
        // spaces, which the home screen is expected to trim.
        Ad ad = new Gson().fromJson("{\"banner_id\":\"b\",\"inter_id\":\"i\",\"rate_id\":\"r\",\"content_rating\":\"T\","
                + "\"privacy_google\":\" https://privacy.example/ \",\"google_admob\":true,\"google_apbrain\":true}", Ad.class);
        Utils.setAdObj(RuntimeEnvironment.getApplication(), ad);
        start(SplashActivity.class);
        // The splash applies the saved config off the main thread, so waitFor polls the static
        // AppBrain flag before the global request configuration is checked.
        waitFor(() -> Statistics.IS_GOOGLE_APPBRAIN);
        assertEquals("T", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertTrue(Statistics.IS_GOOGLE_ADMOB);

        // The banner is asked for in onCreate; the no-fill answer comes on the main looper.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        RelativeLayout banner = home.findViewById(R.id.adView);
        AdView adMob = (AdView) banner.getChildAt(0);
        // Besides the global request configuration, the rating also travels to the AdMob adapter
        // as a network extra under "max_ad_content_rating".
        assertEquals("T", adMob.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating"));
        assertEquals("T", home.getContentRating());
        assertEquals("https://privacy.example/", home.getPrivacyUrl());
        // Before this idle, child 0 of the banner layout is still the AdView. After it, that child
        // has been replaced by an AppBrainBanner.
        TestSupport.idle();
        assertTrue(banner.getChildAt(0) instanceof AppBrainBanner);
        // layout_ad_type is visible when a config is saved. The second test sees it GONE without
        // one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_ad_type).getVisibility());

        // No interstitial loads on either network, and the word still opens.
        Utils.savePreferencesInt(home, SharedKeys.SPLASH_AD_COUNT_WORD, 2);
        // The word ad counter was just preset to 2, so the row tap below passes through the
        // interstitial chain before the next activity is recorded.
        DBAdapter db = DBAdapter.getInstance(home);
        WordActivity words = start(WordActivity.class, new Intent(home, WordActivity.class).putExtra("lesson", db.getLatestLesson(1)));
        TestSupport.row(words.findViewById(R.id.mRecycler_word), 0).performClick();
        assertEquals(LearnActivity.class.getName(), shadowOf(words).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutConfigTheResourcesGiveTheIdsAndNoRating() {
        // The splash is not run in this test, so the AdMob flag is set directly for HomeActivity
        // to build an AdView banner.
        Statistics.IS_GOOGLE_ADMOB = true;
        HomeActivity home = start(HomeActivity.class);
        RelativeLayout banner = home.findViewById(R.id.adView);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // With no rating saved, the AdMobAdapter extras bundle is absent altogether rather than
        // empty.
        assertNull(((AdView) banner.getChildAt(0)).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals("", home.getContentRating());
        // With no config, the privacy URL falls back to the ppg string resource and the content
        // rating to an empty string.
        assertEquals(home.getString(R.string.ppg), home.getPrivacyUrl());
        assertEquals(View.GONE, home.findViewById(R.id.layout_ad_type).getVisibility());
    }
}
