/*
 * Base activity that other screens extend to show ads. On creation it applies the saved language,
 * reloads the saved ad config into the static adObj, and sets up the AdMob and AppBrain managers
 * according to the static flags in Statistics. Subclasses then call showBannerAd to fill a layout
 * and showSplashAd for an interstitial. In both, AdMob comes first and AppBrain is the fallback
 * when AdMob is off or fails to load. The managers and adObj are static, so all screens share the
 * latest ones.
 */
package com.vallelio.azmonzaban.Activities;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appbrain.AppBrainBanner;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vallelio.azmonzaban.AdManager.AdMobManager;
import com.vallelio.azmonzaban.AdManager.AppBrainManager;
import com.vallelio.azmonzaban.Entities.Ad;
import com.vallelio.azmonzaban.LanguageUtil;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

public class MyActivity extends AppCompatActivity {
    public static final String TAG = MyActivity.class.getSimpleName();


    /* * * *   Ad Manager   * * * */
    public static AdMobManager adMobManager;
    public static AppBrainManager appBrainManager;
    public static Ad adObj;


    /* * * *   Variables   * * * */
    private MyActivity myActivity;
    private String admobBannerId;
    public String admobNativeId;
    /**
     * Per instance. Once an AdMob interstitial has been closed, later showSplashAd calls on the
     * same screen go straight to the AppBrain branch.
     */
    private boolean isAdMobIntersShown = false;
    public String admobRateId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate, so it is in place before a subclass
        // inflates its layout.
        LanguageUtil.changeLanguage(MyActivity.this, Utils.loadPreferencesStr(MyActivity.this, SharedKeys.CURRENT_LANGUAGE));
        super.onCreate(savedInstanceState);
        myActivity = MyActivity.this;
        // A null result means no config was saved, and the setup methods then fall back to string
        // resources.
        adObj = Utils.getAdObj(this);
        checkAdType();

    }


    /* * * *   AD FUNCTION   * * * */
    private void checkAdType() {
        // The two checks are independent, so both managers are created when both flags are true.
        if (Statistics.IS_GOOGLE_ADMOB) {
            setupAdmob();
        }

        if (Statistics.IS_GOOGLE_APPBRAIN) {
            setupAppBrain();
        }

    }

    public void setAppBrainBanner(Context context, ViewGroup viewGroup) {
        // Clearing the group first removes any earlier AdView, so an AppBrain fallback replaces a
        // failed AdMob banner rather than stacking beneath it.
        viewGroup.removeAllViews();
        AppBrainBanner banner = new AppBrainBanner(context);
        viewGroup.addView(banner);
        showAppBrainAdButton();
    }

    public void showAppBrainAdButton() {

    }

    public void hideAppBrainAdButton() {

    }

    public boolean isCurrentLanguageIsLocal() {
        return Utils.loadPreferencesStr(MyActivity.this, SharedKeys.CURRENT_LANGUAGE).equals(Statistics.PERSIAN);
    }

    private void setupAdmob() {
        String admobIntId;
        if (adObj != null) {
            admobIntId = adObj.getInter_id();
            admobBannerId = adObj.getBanner_id();
            admobRateId = adObj.getRate_id();
            admobNativeId = adObj.getNative_id();
        } else {
            admobIntId = getString(R.string.ain);
            admobBannerId = getString(R.string.abnt);
            admobRateId = getString(R.string.arbnt);
            admobNativeId = getString(R.string.ant);
        }
        // Only the interstitial ID goes to the manager. The banner, rate and native IDs stay on
        // this instance for later calls.
        adMobManager = AdMobManager.getInstance(MyActivity.this, admobIntId);
    }

    private void setupAppBrain() {
        appBrainManager = AppBrainManager.getInstance(MyActivity.this);
    }

    public void setAdmobBanner(RelativeLayout layout) {
        AdView mAdView = new AdView(myActivity);
        mAdView.setAdUnitId(admobBannerId);
        mAdView.setAdSize(getAdSize());
        layout.addView(mAdView);
        AdRequest adRequest;
        // An empty rating sends a plain request. Otherwise the rating is attached as AdMob network
        // extras under Statistics.CONTENT_RATING_KEY.
        if (getContentRating().isEmpty()) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString(Statistics.CONTENT_RATING_KEY, getContentRating());
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On a failed load the same layout is handed to the AppBrain banner, but only when
                // AppBrain is enabled.
                if (Statistics.IS_GOOGLE_APPBRAIN) {
                    setAppBrainBanner(myActivity, layout);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAppBrainAdButton();
            }
        });
    }

    public void showSplashAd() {
        /**
            Interstitial
         */
        if (Statistics.IS_GOOGLE_ADMOB && !isAdMobIntersShown) {
            adMobManager.showInterstitialAd(MyActivity.this, new AdMobManager.IInterstitialListener() {
                @Override public void onAdClosed() {
                    isAdMobIntersShown = true;
                }

                @Override public void onAdNotLoaded() {
                    if (Statistics.IS_GOOGLE_APPBRAIN) {
                        // A null first argument is passed to the AppBrain manager here and in the
                        // else branch.
                        appBrainManager.showAppBrainInterstitialAd(null, myActivity);
                    }
                }
            });
        } else {
            if (Statistics.IS_GOOGLE_APPBRAIN) {
                appBrainManager.showAppBrainInterstitialAd(null, myActivity);
            }
        }
    }

    public void showBannerAd(RelativeLayout layout) {
        if (Statistics.IS_GOOGLE_ADMOB) {
            setAdmobBanner(layout);
        } else {
            if (Statistics.IS_GOOGLE_APPBRAIN) {
                setAppBrainBanner(myActivity, layout);
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner size. For example, 1080
     * px at density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public String getContentRating()
    {
        String content_rating;
        /**
            content rating
         */
        if (adObj != null) {
            content_rating = adObj.getContent_rating();
        } else {
            content_rating = getString(R.string.cr);
        }
        return content_rating;
    }


    public String getPrivacyUrl() {
        String adminPrivacyUrl;
        if (adObj != null) {
            // The stored value and the resource fallback are both trimmed, so stray whitespace
            // around the URL is dropped.
            adminPrivacyUrl = adObj.getPrivacy_google().trim();
        } else {
            adminPrivacyUrl = getString(R.string.ppg).trim();
        }
        return adminPrivacyUrl;
    }

}
