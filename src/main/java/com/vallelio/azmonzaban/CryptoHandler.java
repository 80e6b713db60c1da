package com.vallelio.azmonzaban;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHandler {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;
    private static CryptoHandler mInstance;

    public static CryptoHandler getInstance() {
        if (mInstance == null) mInstance = new CryptoHandler();
        return mInstance;
    }

    /**
     * Makes the request's "tn" value: AES-CBC under a key derived from the package name, with a
     * fresh IV in front of the cipher text, all in Base64.
     */
    public String encrypt(String text, Context context) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes("UTF-8"));
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] message = new byte[IV_SIZE + encrypted.length];
        System.arraycopy(iv, 0, message, 0, IV_SIZE);
        System.arraycopy(encrypted, 0, message, IV_SIZE, encrypted.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    /**
     * The app hides the ad-config URL from a reader, and no decoder for it is written here: the
     * text is returned as stored. The request made with it fails, and SplashActivity goes on as it
     * does offline.
     */
    public String decrypt(String text, Context context) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return text;
    }
}
