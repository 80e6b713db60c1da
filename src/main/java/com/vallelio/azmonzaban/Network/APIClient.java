package com.vallelio.azmonzaban.Network;

import android.os.Handler;
import android.os.Looper;

import com.vallelio.azmonzaban.Statistics;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    private static Retrofit retrofit;

    /**
     * Callbacks run on the main looper, where the screens handle them.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Statistics.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
