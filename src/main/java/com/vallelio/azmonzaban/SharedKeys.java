/*
 * Holds the string keys passed to the Utils preference helpers, as TestManager does with
 * IS_LIMITED_CHANGED to read and write a stored flag.
 */
package com.vallelio.azmonzaban;

public class SharedKeys {

    public static final String VERSION_CODE = "version_code";
    /**
     * Unlike VERSION_CODE these fields are not final, so assigning one changes the key for every
     * later read and write.
     */
    public static String DB_VERSION = "db_version";
    public static String IS_ENGLISH_TEST = "is_english_test";
    public static String WORDS_SIZE = "words_size";
    public static String IS_LIMITED_CHANGED = "is_limited_changed";
    public static String IS_SECOND_OPENING = "is_second_opening";
    public static String CURRENT_LESSON = "current_lesson";
    public static String RATE_COUNT = "rate_count";
    public static String SPLASH_AD_COUNT = "splash_ad_count";
    public static String SPLASH_AD_COUNT_LESSON = "splash_ad_count_lesson";
    public static String SPLASH_AD_COUNT_WORD = "splash_ad_count_word";
    public static String SPLASH_AD_COUNT_LIKE = "splash_ad_count_like";
    public static String CUSTOM_DIALOG_SKIP_COUNT = "custom_dialog_skip_count";
    public static String DECRYPT_KEY = "decrypt_key";
    public static String ENCRYPT_KEY = "encrypt_key";
    public static String CURRENT_LANGUAGE = "current_language";

}
