package com.vallelio.azmonzaban;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.vallelio.azmonzaban.Entities.Ad;
import com.vallelio.azmonzaban.Entities.Audio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

/**
 * Preferences, the saved ad config, and small helpers shared by the screens.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    private static final String PREFERENCES = "azmonzaban";
    private static final String AD_OBJ = "ad_obj";
    private static final Random RANDOM = new Random();

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void savePreferencesStr(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * An absent entry reads as "".
     */
    public static String loadPreferencesStr(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void savePreferencesInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int loadPreferencesInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void savePreferencesBool(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadPreferencesBool(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void clearFromShared(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void setAdObj(Context context, Ad ad) {
        savePreferencesStr(context, AD_OBJ, new Gson().toJson(ad));
    }

    /**
     * Null while no config has been saved.
     */
    public static Ad getAdObj(Context context) {
        String json = loadPreferencesStr(context, AD_OBJ);
        return json.isEmpty() ? null : new Gson().fromJson(json, Ad.class);
    }

    public static void showSnackBar(View view, int stringRes, Context context) {
        Snackbar.make(view, context.getString(stringRes), Snackbar.LENGTH_LONG).show();
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Both ends are included: getRandom(1, 2) gives 1 or 2.
     */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * Drops c only where it ends s: "large,huge," gives "large,huge".
     */
    public static String removeLastChar(String s, char c) {
        if (!s.isEmpty() && s.charAt(s.length() - 1) == c) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Drops c only where it starts s: ", large" gives " large".
     */
    public static String removeFirstChar(String s, char c) {
        if (!s.isEmpty() && s.charAt(0) == c) {
            return s.substring(1);
        }
        return s;
    }

    public static boolean isFileExist(Audio audio, Context context) {
        return new File(context.getFilesDir(), audio.getPath()).exists();
    }

    public static boolean isConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * SHA-1 of the app's signing certificate as hex, or "" when it cannot be read: the value goes
     * into a request header, which may not be null.
     */
    public String getCertificateSHA1Fingerprint(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return "";
        }
    }

    public String decodeBase64(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
