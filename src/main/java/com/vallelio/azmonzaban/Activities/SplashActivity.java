/*
 * Runs the startup sequence. It first sets the language, then asks the server for the ad config
 * and stores it base64-decoded. It then turns the ad flags in Statistics on or off and, when AdMob
 * is on, initializes it. Finally it either shows the language dialog or moves straight on. The
 * server response also replaces the default delay in timeout, which startMainActivity reads when
 * it schedules the switch. Because the flags and the saved config are left for MyActivity to read
 * later, this screen must finish setupAd before the next screen opens.
 */
package com.vallelio.azmonzaban.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.vallelio.azmonzaban.AdManager.AdMobManager;
import com.vallelio.azmonzaban.CryptoHandler;
import com.vallelio.azmonzaban.Entities.Ad;
import com.vallelio.azmonzaban.LanguageUtil;
import com.vallelio.azmonzaban.Network.APIClient;
import com.vallelio.azmonzaban.Network.APIInterface;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry screen. It fetches the ad config, enables ad networks, asks for a language when the
 * version code changes, then opens the study screen on the very first opening and HomeActivity
 * after that.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();


    /* * * *   Variables   * * * */
    private static final int AD_WAITING_DURATION = 5000;
    /**
     * Filled in onCreate from a resource and replaced when the server answers. It is read only
     * when startMainActivity posts its delayed switch.
     */
    private Long timeout;
    private SplashActivity splashActivity;

    private AdMobManager adMobManager;
    private AlertDialog mAlertDialog;
    private Utils utils;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        hideStatusBar();
        setContentView(R.layout.activity_splash);
        // The default delay in ms before the next screen opens. A successful server response replaces
        // it. The resource must parse as a long.
        timeout = Long.valueOf(getString(R.string.timeout));
        splashActivity = this;
        utils = new Utils();
        initView();
        // setupLanguage runs after initView because it sets mSplash_image.
        setupLanguage();
        // The whole chain to the next screen starts from this request's callback. Nothing is shown
        // next until the server answers or the request fails.
        sendRequest();
    }

    /* * * *   View Section   * * * */
    private ConstraintLayout mLayout_splash_act;
    private ImageView mSplash_image;

    private void initView()
    {
        mLayout_splash_act = findViewById(R.id.layout_splash_act);
        mSplash_image = findViewById(R.id.splash_image);
    }
    /* * * *   End of View Section   * * * */

    private void hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startMainActivity() {
        // After the delay, the next screen is started first and the AdMob interstitial is shown
        // from this activity on top of it. The splash then finishes 100 ms later. The listener
        // does nothing, so the flow does not wait for the ad.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent mIntent = new Intent(splashActivity, getOpeningClass());
            splashActivity.startActivity(mIntent);
            if (Statistics.IS_GOOGLE_ADMOB) {
                /**
                    Interstitial
                 */
                adMobManager.showInterstitialAd(SplashActivity.this, new AdMobManager.IInterstitialListener() {
                    @Override public void onAdClosed() {

                    }

                    @Override public void onAdNotLoaded() {

                    }
                });
            }
            new Handler(Looper.getMainLooper()).postDelayed(this::finish, 100);
        }, timeout);
    }

    private Class getOpeningClass() {
        // The first call sees false, stores true and returns StudyViewActivity. Every later launch
        // reads true and returns HomeActivity.
        boolean isSecondOpening = Utils.loadPreferencesBool(splashActivity, SharedKeys.IS_SECOND_OPENING);
        if (!isSecondOpening) {
            Utils.savePreferencesBool(splashActivity, SharedKeys.IS_SECOND_OPENING, true);
            return StudyViewActivity.class;
        }
        return HomeActivity.class;
    }

    private void setupLanguage()
    {
        String defaultLanguage = Locale.getDefault().getLanguage();
        // On a Persian device the language is forced to Persian and the current version code is
        // saved at once. checkFirstInstall then finds matching codes and skips the dialog.
        if (defaultLanguage.toLowerCase().equals(Statistics.PERSIAN)) {
            Utils.savePreferencesStr(splashActivity, SharedKeys.CURRENT_LANGUAGE, Statistics.PERSIAN);
            LanguageUtil.changeLanguage(SplashActivity.this, Statistics.PERSIAN);
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup fails, 0 is stored as the version code.
            Utils.savePreferencesInt(splashActivity, SharedKeys.VERSION_CODE, versionCode);
        } else {
            String currentLanguage = Utils.loadPreferencesStr(splashActivity, SharedKeys.CURRENT_LANGUAGE);
            if (!currentLanguage.isEmpty()) {
                LanguageUtil.changeLanguage(SplashActivity.this, currentLanguage);
            } else {
                currentLanguage = Locale.getDefault().getLanguage();
                // Any device language other than Persian falls back to English. For example, "de"
                // is saved as English.
                if (!currentLanguage.equals(Statistics.PERSIAN)) {
                    currentLanguage = Statistics.ENGLISH;
                }
                LanguageUtil.changeLanguage(SplashActivity.this, currentLanguage);
                Utils.savePreferencesStr(splashActivity, SharedKeys.CURRENT_LANGUAGE, currentLanguage);
            }
            // The splash image follows the chosen language. This happens only in this branch; the
            // Persian-device branch leaves the layout's image as it is.
            if (currentLanguage.equals(Statistics.PERSIAN)) {
                mSplash_image.setImageResource(R.drawable.splash);
            } else {
                mSplash_image.setImageResource(R.drawable.en_splash);
            }
        }
    }

    private void checkFirstInstall() {
        /**
            reset the lesson ad counter
         */

        Utils.savePreferencesInt(splashActivity, SharedKeys.SPLASH_AD_COUNT_LESSON, 0);


        String currentLanguage = Utils.loadPreferencesStr(splashActivity, SharedKeys.CURRENT_LANGUAGE);
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int lastVersionCode = Utils.loadPreferencesInt(splashActivity, SharedKeys.VERSION_CODE);
        // A changed version code means a fresh install or an update. For example, with 5 stored
        // and 6 installed, the rate count is set to 2 and the user must pick a language before
        // moving on.
        if (lastVersionCode != versionCode) {
            /**
             * initialize rate count
             */
            Utils.savePreferencesInt(splashActivity, SharedKeys.RATE_COUNT, 2);
            showLanguageDialog(currentLanguage, versionCode);
        } else {
            startMainActivity();
        }
    }

    private void showLanguageDialog(String currentLanguage, int versionCode) {
        View view = getLayoutInflater().inflate(R.layout.select_language_dialog, null);
        // The dialog cannot be cancelled, so the only way out is the save button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false);
        mAlertDialog = builder.create();
        // The dialog is shown only while the activity is not finishing, which avoids showing it on
        // a window that is going away.
        if (!isFinishing()) {
            mAlertDialog.show();
        }
        LinearLayout mLayout_en = view.findViewById(R.id.mLayout_en);
        LinearLayout mLayout_fa = view.findViewById(R.id.mLayout_fa);
        Button mSave_button = view.findViewById(R.id.save_button);
        RadioButton mRadio_fa = view.findViewById(R.id.mRadio_fa);
        RadioButton mRadio_en = view.findViewById(R.id.mRadio_en);
        // The save button starts in its inactive colours and switches to active ones once either
        // radio is checked.
        changeButtonSetting(mSave_button);

        // Each row forwards a tap to its radio. The radios sit in separate layouts, so the two
        // change listeners below uncheck each other by hand.
        mLayout_en.setOnClickListener(v -> {

            if (!mRadio_en.isChecked()) {
                mRadio_en.setChecked(true);
            }
        });

        mLayout_fa.setOnClickListener(v -> {
            if (!mRadio_fa.isChecked()) {
                mRadio_fa.setChecked(true);
            }
        });

        mRadio_en.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mRadio_fa.setChecked(false);
                mSave_button.setBackgroundColor(getResources().getColor(R.color.colorChooseLanguageActive));
                mSave_button.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        });

        mRadio_fa.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mRadio_en.setChecked(false);
                mSave_button.setBackgroundColor(getResources().getColor(R.color.colorChooseLanguageActive));
                mSave_button.setTextColor(getResources().getColor(R.color.colorWhite));
            }

        });

        mSave_button.setOnClickListener(v -> {
            // Pressing save with neither radio checked shows a toast and leaves the dialog open.
            if (!mRadio_en.isChecked() && !mRadio_fa.isChecked()) {
                showToast();
                return;
            }
            // The language is changed and saved only when it differs from the one stored at
            // launch. Choosing the current language skips straight to saving the version code.
            if (mRadio_fa.isChecked() && !currentLanguage.equals(Statistics.PERSIAN)) {
                LanguageUtil.changeLanguage(SplashActivity.this, Statistics.PERSIAN);
                Utils.savePreferencesStr(splashActivity, SharedKeys.CURRENT_LANGUAGE, Statistics.PERSIAN);
            } else if (mRadio_en.isChecked() && !currentLanguage.equals(Statistics.ENGLISH)){
                LanguageUtil.changeLanguage(SplashActivity.this, Statistics.ENGLISH);
                Utils.savePreferencesStr(splashActivity, SharedKeys.CURRENT_LANGUAGE, Statistics.ENGLISH);
            }
            // Saving the version code here stops the dialog from appearing again until the next
            // version change.
            Utils.savePreferencesInt(splashActivity, SharedKeys.VERSION_CODE, versionCode);
            mAlertDialog.dismiss();
            startMainActivity();
        });
    }

    private void showToast() {
        String textToast = getString(R.string.error_choose_language);
        Toast toast = Toast.makeText(getApplicationContext(), textToast, Toast.LENGTH_SHORT);
        // Styles the toast by reaching into its default view for the message TextView.
        TextView toastTextView = toast.getView().findViewById(android.R.id.message);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/sans.ttf");
        toastTextView.setTypeface(typeface);
        toastTextView.setTextColor(Color.WHITE);
        toast.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toast.show();
    }

    private void changeButtonSetting(Button mButton) {
        mButton.setBackgroundColor(getResources().getColor(R.color.colorChooseLanguageDeActive));
        mButton.setTextColor(getResources().getColor(R.color.colorTextChooseLanguageDeActive));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/sans.ttf");
        mButton.setTypeface(typeface);
    }


    private void sendRequest() {
        String myKey = null;
        try {
            // The plain text is the package name and the certificate fingerprint joined by "_".
            // For example, "com.example" and "AB:CD" give "com.example_AB:CD" before encryption.
            myKey = CryptoHandler.getInstance().encrypt(getPackageName() + "_" + utils.getCertificateSHA1Fingerprint(splashActivity), splashActivity);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        // The fingerprint is sent both as is under KEY_SHA1 and inside the encrypted value under
        // KEY_PACKAGE_NAME.
        HashMap<String, String> params = new HashMap<>();
        params.put(Statistics.KEY_SHA1, utils.getCertificateSHA1Fingerprint(splashActivity));
        params.put(Statistics.KEY_PACKAGE_NAME, myKey);
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<Ad> call = null;
        try {
            // The endpoint URL is stored encrypted in resources and decrypted at run time before
            // the call is built.
            String url = CryptoHandler.getInstance().decrypt(getString(R.string.my_url), splashActivity);
            call = apiInterface.getAdInfo(url, params, getPackageName());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        call.enqueue(new Callback<Ad>() {
            @Override public void onResponse(@NonNull Call<Ad> call, @NonNull Response<Ad> response) {
                if (response.isSuccessful()) {
                    Ad ad = response.body();
                    // The server's timeout is parsed with Long.valueOf, so it must be a decimal
                    // string.
                    timeout = Long.valueOf(ad.getTimeout());
                    Utils.setAdObj(splashActivity, decryptAd(ad));
                    setupAd();
                } else {
                    Log.e(TAG, "onResponse: must stay at splash");
                    Utils.showSnackBar(mLayout_splash_act, R.string.error, splashActivity);
                }
            }

            @Override public void onFailure(@NonNull Call<Ad> call, @NonNull Throwable t) {
                // On a network failure the flow still continues, using any config saved by an
                // earlier launch or the resource defaults.
                setupAd();
            }
        });
    }

    /**
     * Base64-decodes the listed string fields in place and returns the same object. Fields not
     * listed here, such as the content rating, the timeout and the network flags, are kept as
     * received.
     */
    private Ad decryptAd(Ad ad) {
        ad.setId(utils.decodeBase64(ad.getId()));
        ad.setPackagename(utils.decodeBase64(ad.getPackagename()));
        ad.setBanner_id(utils.decodeBase64(ad.getBanner_id()));
        ad.setInter_id(utils.decodeBase64(ad.getInter_id()));
        ad.setRate_id(utils.decodeBase64(ad.getRate_id()));
        ad.setNative_id(utils.decodeBase64(ad.getNative_id()));
        ad.setReward_id(utils.decodeBase64(ad.getReward_id()));
        ad.setPrivacy_google(utils.decodeBase64(ad.getPrivacy_google()));
        return ad;
    }

    /**
     * A saved config decides which networks are enabled, also turning off what an earlier splash
     * in this process turned on. Without one, AdMob is enabled with resource IDs.
     */
    private void setupAd() {
        Ad adObj = Utils.getAdObj(splashActivity);
        if (adObj != null) {
            /*
            admob
            */
            Statistics.IS_GOOGLE_ADMOB = adObj.isGoogle_admob();
            if (adObj.isGoogle_admob()) {
                // false makes setAdmob read the IDs from the saved config rather than from
                // resources.
                setAdmob(false);
            }
            /*
            AppBrain
            */
            Statistics.IS_GOOGLE_APPBRAIN = adObj.isGoogle_apbrain();
            checkFirstInstall();
        } else {
            Statistics.IS_GOOGLE_ADMOB = true;
            setAdmob(true);
            checkFirstInstall();
        }
    }

    /**
     * Chooses the IDs from resources when true and from the saved config when false. It then
     * applies the content rating and starts the SDK. Finally it creates the shared AdMobManager
     * and preloads the first banner and the rate banner.
     */
    private void setAdmob(boolean isAdSharedEmpty) {
        String admobIntId;
        String admobBannerId;
        String admobRateId;
        String contentRating;
        if (isAdSharedEmpty) {
            admobIntId = getString(R.string.ain);
            contentRating = getString(R.string.cr);
            admobBannerId = getString(R.string.abnt);
            admobRateId = getString(R.string.arbnt);
        } else {
            Ad adObj = Utils.getAdObj(splashActivity);
            admobIntId = adObj.getInter_id();
            contentRating = adObj.getContent_rating();
            admobBannerId = adObj.getBanner_id();
            admobRateId = adObj.getRate_id();
        }

        RequestConfiguration requestConfiguration;
        requestConfiguration = MobileAds.getRequestConfiguration();
        try {
            // The values "null", "" and " " mean no rating, so the current configuration is kept
            // without a limit. Any other value, such as "G", becomes the maximum ad content
            // rating.
            String[] ratingList = new String[]{"null", "", " "};
            List<String> list = Arrays.asList(ratingList);
            if (!list.contains(contentRating) && !contentRating.isEmpty()) {
                requestConfiguration = requestConfiguration.toBuilder()
                        .setMaxAdContentRating(contentRating)
                        .build();
            } else {
                requestConfiguration = requestConfiguration.toBuilder().build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestConfiguration = requestConfiguration.toBuilder().build();
        }
        // The configuration is set before MobileAds.initialize, so it applies to requests made
        // after startup.
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(getApplication(), initializationStatus -> {
        });
        // The manager is created and banners are preloaded here, before MyActivity's setupAdmob
        // asks the manager class for an instance.
        adMobManager = AdMobManager.getInstance(splashActivity, admobIntId);
        adMobManager.loadFirstBanner(this, admobBannerId);
        adMobManager.loadRateBanner(this, admobRateId);
    }

    /**
     * Back is ignored, so the splash stays until the timer opens the next screen.
     */
    @Override public void onBackPressed() {

    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-visible dialog on destroy keeps its window from leaking past the
        // activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
}
