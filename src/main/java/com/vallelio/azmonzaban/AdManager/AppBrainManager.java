package com.vallelio.azmonzaban.AdManager;

import android.content.Context;

import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;

public class AppBrainManager {

	private static String TAG = AppBrainManager.class.getSimpleName();
	private static AppBrainManager mInstance;
	private IInterstitialListener mInterstitialListener;
	/**
	 * Static, so the loaded state is shared by every caller.
	 */
	private static boolean isLoaded;
	private InterstitialBuilder interstitialBuilder;

	/**
	 * Lazy singleton: the context from the first call is the one every later preload uses.
	 */
	public static AppBrainManager getInstance(Context context) {
		if (mInstance == null) mInstance = new AppBrainManager(context);
		return mInstance;
	}

	private AppBrainManager(Context context) {
		// Initialise the InterstitialBuilder with an ad ID.
		interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.LEVEL_COMPLETE)
				.setListener(new InterstitialListener() {
					@Override
					public void onPresented() {

					}

					@Override
					public void onClick() {

					}

					@Override
					public void onDismissed(boolean ad_clicked) {
						// Only the listener from the latest showAppBrainInterstitialAd call is
						// told, and only once: the preload that follows does not tell it again.
						if (mInterstitialListener != null) {
							mInterstitialListener.onAdClosed();
						}
						mInterstitialListener = null;
					}

					@Override
					public void onAdLoaded() {
						isLoaded = true;
					}

					@Override
					public void onAdFailedToLoad(InterstitialError interstitialError) {
						// A failed preload also reports to a listener still set.
						if (mInterstitialListener != null) {
							mInterstitialListener.onAdNotLoaded();
						}
						isLoaded = false;
					}
				}).setOnDoneCallback(new Runnable() {
					@Override
					public void run() {
						// Preload the ad.
						interstitialBuilder.preload(context);
					}
				}).preload(context);
	}

	public void showAppBrainInterstitialAd(IInterstitialListener listener, Context context) {
		// Kept only for a shown ad, so that its dismissal reaches this caller. A caller told at
		// once that no ad is loaded is not told again by a later failed preload.
		mInterstitialListener = isLoaded ? listener : null;
		if (isLoaded) {
			interstitialBuilder.show(context);
		} else {
			if (listener != null) {
				// Called synchronously here, before this method returns.
				listener.onAdNotLoaded();
			}
		}
	}

	public interface IInterstitialListener {
		void onAdClosed();

		void onAdNotLoaded();
	}
}
