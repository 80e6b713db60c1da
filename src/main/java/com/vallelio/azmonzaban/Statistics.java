/*
 * Gathers shared constants: string keys and flag values, lesson and word counts, progress indices,
 * mode and step numbers, and language codes. It also holds two mutable static booleans whose state
 * is shared across the app.
 */
package com.vallelio.azmonzaban;

public class Statistics {

    /**
     * These equal what Boolean.toString gives for false and true.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    public static final String OPEN_STUDY_ACT = "open_study_act";
    public static final String FRAGMENT_TEST = "fragment_test";
    public static final String FRAGMENT_LEARN = "fragment_learn";
    public static final String BACK_FROM_LEARN = "back_from_learn";
    public static final String IS_LESSON_LEARNED = "is_lesson_learned";
    public static final String EXIT_FROM_LEARN = "exit_from_learn";
    public static final String WORD = "word";
    public static final String LESSON = "lesson";
    /**
     * LESSON_EN and LESSON_FA give the same word in English and Persian, matching the ENGLISH and
     * PERSIAN codes below.
     */
    public static final String LESSON_EN = "Lesson";
    public static final String LESSON_FA = "درس";
    public static final String KEY_SHA1 = "pc1";
    public static final String KEY_PACKAGE_NAME = "tn";
    public static final String SMS_body = "sms_body";
    public static final String SMSTO = "smsto:";
    /**
     * These are not final and stay false until some code assigns them.
     */
    public static boolean IS_GOOGLE_APPBRAIN;
    public static boolean IS_GOOGLE_ADMOB;

    public static final String BASE_URL = "https://www.google.com";
    public static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Word progress indices run from 0 to 5 and lesson progress indices from 0 to 4, so the two
     * sets overlap in value.
     */
    public static final int PROGRESS_WORD_1 = 0;
    public static final int PROGRESS_WORD_2 = 1;
    public static final int PROGRESS_WORD_3 = 2;
    public static final int PROGRESS_WORD_4 = 3;
    public static final int PROGRESS_WORD_5 = 4;
    public static final int PROGRESS_WORD_6 = 5;
    public static final int PROGRESS_LESSON_1 = 0;
    public static final int PROGRESS_LESSON_2 = 1;
    public static final int PROGRESS_LESSON_3 = 2;
    public static final int PROGRESS_LESSON_4 = 3;
    public static final int PROGRESS_LESSON_5 = 4;

    /**
     * 504 is 42 times LESSON_WORDS.
     */
    public static final int ALL_WORDS_COUNT = 504;
    public static final int LESSON_WORDS = 12;
    /**
     * PLAY_MODE and STOP_MODE are negative and distinct from each other.
     */
    public static final int PLAY_MODE = -1;
    public static final int STOP_MODE = -2;
    public static final int BADGE_STEP = 12;

    public static final int SYN_SIZE = 2;
    public static final int TEST_COUNT = 3;
    public static final int LIMIT_AUDIO = 3;

    public static final String PERSIAN = "fa";
    public static final String ENGLISH = "en";

    public static final String CONTENT_RATING_KEY = "max_ad_content_rating";

    public static final int RATE_STEP = 2;

    public static final int LEARN = 1;
    public static final int TEST = 2;

    public static final int SPLASH_AD = 1;
    public static final int SPLASH_AD_COUNT = 2;
    public static final int SPLASH_AD_STEP = 14;
}
