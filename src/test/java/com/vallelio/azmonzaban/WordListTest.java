/*
 * Tests the lesson word list, WordActivity, opened with the lesson returned by getLatestLesson(1)
 * in English and in Persian. After resetting static state, each test reads row texts and progress
 * and like drawables from the laid-out RecyclerView. It taps likes, rows and the continue button,
 * feeds back a result the way LearnActivity would, and checks the started intents and saved
 * preferences.
 */
package com.vallelio.azmonzaban;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.vallelio.azmonzaban.Activities.LearnActivity;
import com.vallelio.azmonzaban.Activities.StudyViewActivity;
import com.vallelio.azmonzaban.Activities.WordActivity;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.Entities.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.vallelio.azmonzaban.TestSupport.row;
import static com.vallelio.azmonzaban.TestSupport.start;
import static com.vallelio.azmonzaban.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordListTest {

    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
    }

    private WordActivity open(String language) {
        // The language is saved before the activity starts, so the title and row texts come out in
        // that language.
        Utils.savePreferencesStr(RuntimeEnvironment.getApplication(), SharedKeys.CURRENT_LANGUAGE, language);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordActivity.class).putExtra("lesson", db.getLatestLesson(1));
        return start(WordActivity.class, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Returns the resource id the ImageView's current drawable was created from, so assertions
        // compare resources and not bitmaps.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void englishListShowsSynonymsLikesOpensWordsAndStudy() {
        // Turns on the AdMob path for this test only; freshInstall sets the flag false again
        // before the next test.
        Statistics.IS_GOOGLE_ADMOB = true;
        WordActivity words = open("en");
        RecyclerView list = words.findViewById(R.id.mRecycler_word);
        assertEquals("Lesson 1", text(words, R.id.mTitle));
        // Only the first two texts of a row, the word and its synonyms, are compared; any later
        // texts are ignored.
        assertEquals(Arrays.asList("big", "large, huge"), texts(row(list, 0)).subList(0, 2));
        assertEquals(Arrays.asList("search", "look for, seek"), texts(row(list, 7)).subList(0, 2));
        assertEquals(R.drawable.en_flow_word_0, image(row(list, 0), R.id.mProgress));
        // No word has progress yet, so the learned count is 0 out of a maximum of 12, and the
        // button asks to start learning.
        assertEquals("0", text(words, R.id.mLearned_words));
        assertEquals("12", text(words, R.id.mMax_progress));
        assertEquals(words.getString(R.string.start_learn), text(words, R.id.mNext_word));

        // Liking row 0 stores the word with id 1 as the first liked word and switches its icon to
        // like_ac.
        row(list, 0).findViewById(R.id.mLike).performClick();
        assertEquals(R.drawable.like_ac, image(row(list, 0), R.id.mLike));
        assertEquals(1, db.getLikedWords().get(0).getId());

        // Every third tap goes through the interstitial chain, which has no ad here.
        for (int tap = 0; tap < 3; tap++) {
            // Each of the three taps must still open LearnActivity with "small", including the tap
            // that goes through the interstitial chain, because the AppBrain builder reports
            // NO_FILL and shows nothing. getNextStartedActivity consumes the intent, so each pass
            // checks a new one.
            row(list, 1).performClick();
            Intent opened = shadowOf(words).getNextStartedActivity();
            assertEquals(LearnActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("small", ((Word) opened.getSerializableExtra("word")).getWord());
        }

        // LearnActivity hands back the word unliked.
        Word unliked = db.getLessonWords(db.getLatestLesson(1)).get(0);
        // This mimics LearnActivity returning the word unliked; receiveResult delivers it, and row
        // 0's icon must go back to like_de_border.
        unliked.setIsLiked(0);
        shadowOf(words).receiveResult(new Intent(words, LearnActivity.class), Activity.RESULT_OK, new Intent().putExtra("word", unliked));
        assertEquals(R.drawable.like_de_border, image(row(list, 0), R.id.mLike));

        // Continue must start StudyViewActivity with lesson id 1 and finish the list.
        words.findViewById(R.id.mLayout_continue).performClick();
        Intent study = shadowOf(words).getNextStartedActivity();
        assertEquals(StudyViewActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(1, ((Lesson) study.getSerializableExtra("lesson")).getId());
        assertTrue(words.isFinishing());
    }

    @Test
    public void persianListShowsMeaningsAndProgressAndBackStoresTheLesson() {
        Word big = db.getLessonWords(db.getLatestLesson(1)).get(0);
        // Five progress updates on "big" are expected to show flow_word_5 on its row and to count
        // it as one learned word.
        for (int i = 0; i < 5; i++) {
            db.updateWordProgress(big);
        }
        WordActivity words = open("fa");
        RecyclerView list = words.findViewById(R.id.mRecycler_word);
        assertEquals("درس 1", text(words, R.id.mTitle));
        assertEquals(Arrays.asList("big", "بزرگ"), texts(row(list, 0)).subList(0, 2));
        assertEquals(R.drawable.flow_word_5, image(row(list, 0), R.id.mProgress));
        assertEquals("1", text(words, R.id.mLearned_words));
        assertEquals("ادامه یادگیری", text(words, R.id.mNext_word));

        // Back must store the current lesson as JSON under CURRENT_LESSON, which is read back here
        // with Gson to check its id.
        words.onBackPressed();
        assertEquals(1, new Gson().fromJson(Utils.loadPreferencesStr(words, SharedKeys.CURRENT_LESSON), Lesson.class).getId());
    }
}
