package com.vallelio.azmonzaban.AdManager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobManager {

	private static String TAG = AdMobManager.class.getSimpleName();
	private static AdMobManager mInstance;
	private IInterstitialListener mInterstitialListener;
	private InterstitialAd interstitialAd;

	/**
	 * Lazy singleton: the context and interstitial id from the first call are kept.
	 */
	public static AdMobManager getInstance(Context context, String interstitialId) {
		if (mInstance == null) mInstance = new AdMobManager(context, interstitialId);
		return mInstance;
	}

	private AdMobManager(Context context, String interstitialId) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(interstitialId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Only the listener from the latest showInterstitialAd call is told, and the next
				// interstitial is loaded.
				if (mInterstitialListener != null) {
					mInterstitialListener.onAdClosed();
				}
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showInterstitialAd(Activity activity, IInterstitialListener listener) {
		mInterstitialListener = listener;
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else if (listener != null) {
			// Called synchronously here, before this method returns.
			listener.onAdNotLoaded();
		}
	}

	public void loadFirstBanner(Activity activity, String id) {
		loadBanner(activity, id);
	}

	public void loadRateBanner(Activity activity, String id) {
		loadBanner(activity, id);
	}

	private void loadBanner(Activity activity, String id) {
		AdView adView = new AdView(activity);
		adView.setAdUnitId(id);
		adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, 320));
		adView.loadAd(new AdRequest.Builder().build());
	}

	public interface IInterstitialListener {
		void onAdClosed();

		void onAdNotLoaded();
	}
}
