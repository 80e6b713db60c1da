/*
 * Stand-in for the AppBrain SDK's interstitial builder. There is no ad network here: a preload
 * reports NO_FILL to the listener on the main looper, and nothing is ever shown.
 */
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialBuilder {

    private InterstitialListener listener;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The callback runs when a shown interstitial is done; none is ever shown here.
     */
    public InterstitialBuilder setOnDoneCallback(Runnable onDoneCallback) {
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
            }
        });
        return this;
    }

    public boolean show(Context context) {
        return false;
    }
}
