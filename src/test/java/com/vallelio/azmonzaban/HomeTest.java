/*
 * Tests of HomeActivity on a fresh install in English. The first test checks the lesson rows and
 * their progress images, and that tapping a lesson starts WordActivity with that Lesson while
 * stepping the lesson ad counter modulo 3. It also checks that pause and resume redraw progress
 * from the database, and that the like button opens LikeActivity. The second test picks Persian in
 * the language dialog and checks the stored value and the Persian texts.
 */
package com.vallelio.azmonzaban;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Activities.HomeActivity;
import com.vallelio.azmonzaban.Activities.LikeActivity;
import com.vallelio.azmonzaban.Activities.WordActivity;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Lesson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.vallelio.azmonzaban.TestSupport.idle;
import static com.vallelio.azmonzaban.TestSupport.row;
import static com.vallelio.azmonzaban.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        Utils.savePreferencesStr(RuntimeEnvironment.getApplication(), SharedKeys.CURRENT_LANGUAGE, "en");
    }

    /**
     * Returns the drawable resource id that Robolectric recorded for the row's progress image.
     */
    private static int progressImage(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.mProgress)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheLessonsAndOpensTheTappedOne() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.mRecycler_lesson);
        // Row 1 is the second lesson: its title, its word count and the label after the count.
        assertEquals(Arrays.asList("Lesson 2", "12", "words"), texts(row(list, 1)));
        // A lesson with no progress shows flow_lesson_0. After one updateLessonProgress it shows
        // flow_lesson_1, so the image follows the lesson's progress.
        assertEquals(R.drawable.flow_lesson_0, progressImage(row(list, 0)));

        // The three taps trace the counter through 1, 2 and then 0.
        for (int tap = 1; tap <= 3; tap++) {
            row(list, 1).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(WordActivity.class.getName(), next.getComponent().getClassName());
            // getNextStartedActivity removes the intent it returns, so each tap checks only the
            // activity that tap started.
            assertEquals(2, ((Lesson) next.getSerializableExtra("lesson")).getId());
            // The third tap asks for the interstitial and starts the count again.
            assertEquals(tap % 3, Utils.loadPreferencesInt(home, SharedKeys.SPLASH_AD_COUNT_LESSON));
        }

        DBAdapter db = DBAdapter.getInstance(home);
        db.updateLessonProgress(db.getLatestLesson(1));
        // The pause and resume is what brings the list up to date with the progress just written
        // to the database.
        controller.pause().resume();
        assertEquals(R.drawable.flow_lesson_1, progressImage(row(list, 0)));

        home.findViewById(R.id.mLayout_like).performClick();
        assertEquals(LikeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguageDialogShowsTheScreenAgainInTheChosenLanguage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // mLayout_language opens the language dialog, and mLayout_fa is its Persian choice.
        controller.get().findViewById(R.id.mLayout_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mLayout_fa).performClick();
        idle();
        // Idling the main looper lets the dialog's dismissal finish before it is checked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("fa", Utils.loadPreferencesStr(controller.get(), SharedKeys.CURRENT_LANGUAGE));

        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.mRecycler_lesson);
        // Both the list row and the string resources now give the Persian texts, so the whole
        // screen follows the stored language.
        assertEquals("درس 1", texts(row(list, 0)).get(0));
        assertEquals(home.getString(R.string.lessons), "درس‌ها");
    }
}
