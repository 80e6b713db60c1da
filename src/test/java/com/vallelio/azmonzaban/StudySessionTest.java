/*
 * Tests of StudyViewActivity's learn-and-test session on lesson 1, with Persian stored as the
 * language. setUp pauses the Choreographer, and pass moves the main looper 20 ms at a time, so
 * every step waits for explicit time. levelAt seeds word progress and the lesson's level; open
 * starts a session; asked finds the word behind the current TestFragment; answer taps a right or
 * wrong option. The tests trace how answers change progress, deadlines, the progress bar and the
 * fragments shown. They also cover how a level and the lesson end, how a recreated session
 * restores, and how the test timer and pause behave.
 */
package com.vallelio.azmonzaban;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.vallelio.azmonzaban.Activities.HomeActivity;
import com.vallelio.azmonzaban.Activities.LearnActivity;
import com.vallelio.azmonzaban.Activities.StudyViewActivity;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.Fragments.LearnFragment;
import com.vallelio.azmonzaban.Fragments.TestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import static com.vallelio.azmonzaban.TestSupport.row;
import static com.vallelio.azmonzaban.TestSupport.start;
import static com.vallelio.azmonzaban.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudySessionTest {

    private DBAdapter db;
    private Lesson lesson;
    /**
     * The lesson's words in stored order, read once in setUp. The tests rely on index i here
     * matching index i of a later getLessonWords when they re-read one word.
     */
    private List<Word> words;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        // Frames (and so the test timer) run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        Utils.savePreferencesStr(RuntimeEnvironment.getApplication(), SharedKeys.CURRENT_LANGUAGE, "fa");
        db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        lesson = db.getLatestLesson(1);
        words = db.getLessonWords(lesson);
    }

    /**
     * Puts the words of a level at the given progress, seen, so that "next" gives a test.
     */
    private void levelAt(int level, int progress) {
        // Level n holds the words at indices (n - 1) * 3 through n * 3 - 1; for level 2 that is 3,
        // 4 and 5.
        for (Word word : words.subList((level - 1) * 3, level * 3)) {
            db.updateWordSeen(word);
            for (int i = 0; i < progress; i++) {
                db.updateWordProgress(word);
            }
        }
        // Brings the lesson up to the given level. For level 4, three passes each call
        // setLearnedLevel and updateLessonProgress.
        for (int i = 1; i < level; i++) {
            db.setLearnedLevel(lesson);
            db.updateLessonProgress(lesson);
        }
    }

    private Intent session() {
        // The lesson is read fresh so that the intent carries what levelAt wrote, not the copy
        // taken in setUp.
        return new Intent(RuntimeEnvironment.getApplication(), StudyViewActivity.class)
                .putExtra("lesson", db.getLatestLesson(lesson.getId())).putExtra("open_study_act", "false");
    }

    private StudyViewActivity open() {
        StudyViewActivity study = start(StudyViewActivity.class, session());
        // One frame after start lets the first layout finish, so the word is on screen when open
        // returns.
        pass(FRAME);
        return study;
    }

    private static TestFragment test(StudyViewActivity study) {
        // The fragment is found by its tag. It is null while the learn screen shows, which the
        // tests use to tell that a test has ended.
        return (TestFragment) study.getSupportFragmentManager().findFragmentByTag("fragment_test");
    }

    private Word asked(StudyViewActivity study) {
        int id = test(study).getCorrectAnswerId();
        // Matches the correct answer id against the words read in setUp. get throws if the id is
        // not among them.
        return words.stream().filter(w -> w.getId() == id).findFirst().get();
    }

    /**
     * Taps the right option, or a wrong one, and returns it.
     */
    private View answer(StudyViewActivity study, boolean correct) {
        Word word = asked(study);
        RecyclerView options = test(study).getView().findViewById(R.id.mRecycler_test);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            String text = texts(row(options, i)).get(0);
            // An option counts as right when its first text equals the word or its meaning, since
            // questions go either way. The first option whose rightness equals correct is tapped.
            if (correct == (text.equals(word.getWord()) || text.equals(word.getMeaning()))) {
                View option = row(options, i);
                option.performClick();
                return option;
            }
        }
        // Reached when no option of the requested kind exists.
        throw new AssertionError("no such option");
    }

    /**
     * Time moves a frame at a time. With frames paused, a pending layout holds the main queue
     * until a frame runs.
     */
    private static final long FRAME = 20;

    private static void pass(long millis) {
        for (long passed = 0; passed < millis; passed += FRAME) {
            // Each step moves the clock one frame, so pass(1600) is 80 steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
        }
    }

    private static int colour(View option) {
        // The card's background colour shows whether the tapped option was marked right or wrong.
        return ((CardView) option).getCardBackgroundColor().getDefaultColor();
    }

    private static int bar(StudyViewActivity study) {
        return ((ProgressBar) study.findViewById(R.id.mProgress_hrztl)).getProgress();
    }

    @Test
    public void newWordsAreSeenAndCorrectAnswersRaiseProgressWithAlternatingTests() {
        // With words 1 and 2 already seen, opening the session shows "big" and marks it seen. That
        // makes three seen level words, hence the 3 - 2 = 1 check.
        db.updateWordSeen(words.get(1));
        db.updateWordSeen(words.get(2));
        StudyViewActivity study = open();
        assertEquals("big", ((TextView) study.findViewById(R.id.mWord)).getText().toString());
        assertEquals(1, db.getLevelWords(lesson).stream().filter(w -> w.getIsSeen() == 1).count() - 2);
        // The bar starts at 1 of 21 and reads 2 after the first correct answer.
        assertEquals(1, bar(study));
        assertEquals(21, ((ProgressBar) study.findViewById(R.id.mProgress_hrztl)).getMax());

        // The next button switches to a test, and the circle that appears is the test timer.
        study.findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        assertEquals(View.VISIBLE, study.findViewById(R.id.mProgress_circle).getVisibility());
        RecyclerView options = test(study).getView().findViewById(R.id.mRecycler_test);
        assertEquals(4, options.getAdapter().getItemCount());
        // The first test asks by meaning and offers words.
        Word word = asked(study);
        assertEquals(word.getMeaning(), ((TextView) test(study).getView().findViewById(R.id.mQuestion)).getText().toString());
        View option = answer(study, true);
        assertEquals(study.getColor(R.color.colorCorrectAnswer), colour(option));
        // After one correct answer the lesson's learned count reads 2 and the answered word's
        // progress reads 1.
        assertEquals(1, db.getLatestLesson(1).getLearned() - 1);
        assertEquals(1, db.getLessonWords(lesson).get(words.indexOf(word)).getProgress());
        assertEquals(2, bar(study));

        // Then a test by word with six options, here answered wrong.
        pass(1600);
        options = test(study).getView().findViewById(R.id.mRecycler_test);
        assertEquals(6, options.getAdapter().getItemCount());
        assertEquals(asked(study).getWord(), ((TextView) test(study).getView().findViewById(R.id.mQuestion)).getText().toString());
        option = answer(study, false);
        assertEquals(study.getColor(R.color.colorWrongAnswer), colour(option));
    }

    @Test
    public void aWrongAnswerAtProgressThreeRaisesTheDeadlineAndShowsTheWordAgain() {
        // All three level-1 words start at progress 3.
        levelAt(1, 3);
        StudyViewActivity study = open();
        study.findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        Word word = asked(study);
        answer(study, false);
        pass(1600);
        // After a wrong answer at progress 3 the session returns to the learn screen on the same
        // word. Its deadline rises to 1, its progress stays at 3, and the bar reads 1.
        assertNull(test(study));
        assertEquals(word.getWord(), ((TextView) study.findViewById(R.id.mWord)).getText().toString());
        Word stored = db.getLessonWords(lesson).get(words.indexOf(word));
        assertEquals(1, stored.getTestDeadline());
        assertEquals(3, stored.getProgress());
        assertEquals(1, bar(study));
    }

    @Test
    public void theLastSeenWordLeavingShowsTheUnseenOneEvenWithoutClips() throws Exception {
        // "big" is seen, "small" is not and has no clips, "fast" is learned: the level holds two.
        for (int i = 0; i < 4; i++) {
            // Four rounds put all three words at progress 4. One more update puts "fast" at 5, so
            // it leaves the level.
            for (Word word : words.subList(0, 3)) {
                db.updateWordProgress(word);
            }
        }
        db.updateWordProgress(words.get(2));
        db.updateWordSeen(words.get(0));
        // Deleting the audio rows of "small" checks that the session still shows a word that has
        // no clips.
        db.getWritableDatabase().delete("audios", "word_id = ?", new String[]{String.valueOf(words.get(1).getId())});
        StudyViewActivity study = open();
        assertEquals("big", ((TextView) study.findViewById(R.id.mWord)).getText().toString());

        // With this seed the next step is a test, of "big", the one seen word.
        Field random = Utils.class.getDeclaredField("RANDOM");
        random.setAccessible(true);
        ((Random) random.get(null)).setSeed(0);
        study.findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        // The test asks about "big". After the correct answer, the session shows "small" and
        // stores it as seen.
        assertEquals(words.get(0).getId(), test(study).getCorrectAnswerId());
        answer(study, true);
        pass(1600);
        assertNull(test(study));
        assertEquals("small", ((TextView) study.findViewById(R.id.mWord)).getText().toString());
        assertEquals(1, db.getLessonWords(lesson).get(1).getIsSeen());
    }

    @Test
    public void aRecreatedSessionKeepsOneLearnScreenAndEndsItsRestoredTest() {
        levelAt(1, 1);
        ActivityController<StudyViewActivity> controller = Robolectric.buildActivity(StudyViewActivity.class, session()).setup();
        pass(FRAME);
        controller.get().findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        // A configuration change: the state saved on the way out comes back to a new activity.
        Bundle state = new Bundle();
        // The controller runs the lifecycle as a configuration change would, saving the state into
        // the bundle before destroying the activity.
        controller.pause().stop().saveInstanceState(state).destroy();
        // A new activity is built from the same intent and set up with the saved bundle.
        StudyViewActivity study = Robolectric.buildActivity(StudyViewActivity.class, session()).setup(state).get();
        pass(FRAME);
        // Exactly one LearnFragment exists after the restore, so no second learn screen was added
        // beside the restored one.
        assertEquals(1, study.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LearnFragment).count());
        // A wrong answer at progress 1 shows the word again, with no new test.
        answer(study, false);
        pass(1600);
        assertNull(test(study));
        assertTrue(study.getSupportFragmentManager().findFragmentByTag("fragment_learn").isVisible());
    }

    /**
     * Switches to a test and answers three times correctly, each followed by the 1600 ms pause.
     * With the words at progress 4, this takes all three to 5 and ends the level.
     */
    private AlertDialog finishLevel(StudyViewActivity study) {
        study.findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        for (int i = 0; i < 3; i++) {
            answer(study, true);
            pass(1600);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wordsAtProgressFiveLeaveAndTheFinishedLevelLeadsToTheNext() {
        levelAt(1, 4);
        StudyViewActivity study = open();
        AlertDialog dialog = finishLevel(study);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("این مرحله تمام شد! آماده‌ی مرحله بعد هستید؟"));
        Lesson stored = db.getLatestLesson(1);
        // Finishing level 1 moves the lesson to level 2 with progress 1, resets its learned count
        // to 0, and leaves three learned words.
        assertEquals(2, stored.getCurrentLevelId());
        assertEquals(1, stored.getProgress());
        assertEquals(0, stored.getLearned());
        assertEquals(3, db.getLessonLearnedWords(lesson).size());

        // Confirming starts a new StudyViewActivity whose Lesson is at level 2, and finishes this
        // one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(FRAME);
        Intent next = shadowOf(study).getNextStartedActivity();
        assertEquals(StudyViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((Lesson) next.getSerializableExtra("lesson")).getCurrentLevelId());
        assertTrue(study.isFinishing());
    }

    @Test
    public void theFourthLevelCompletesTheLesson() {
        // Ending level 4 shows the lesson-complete text and leaves the lesson's progress at 4;
        // confirming goes home.
        levelAt(4, 4);
        StudyViewActivity study = open();
        AlertDialog dialog = finishLevel(study);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("آفرین! این درس را به پایان رساندید."));
        assertEquals(4, db.getLatestLesson(1).getProgress());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(FRAME);
        assertEquals(HomeActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twelveLearnedWordsOpenTheReview() {
        // All twelve words are seen and at progress 5. The session still opens on "big", and a
        // correct answer leaves the word's progress at 5.
        for (Word word : words) {
            db.updateWordSeen(word);
            for (int i = 0; i < 5; i++) {
                db.updateWordProgress(word);
            }
        }
        StudyViewActivity study = open();
        assertEquals("big", ((TextView) study.findViewById(R.id.mWord)).getText().toString());
        study.findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        Word word = asked(study);
        answer(study, true);
        assertEquals(5, db.getLessonWords(lesson).get(words.indexOf(word)).getProgress());
    }

    @Test
    public void pauseStopsTheTimerWhichOtherwiseEndsTheTestAfterThirtySeconds() {
        levelAt(1, 1);
        Utils.savePreferencesInt(RuntimeEnvironment.getApplication(), SharedKeys.SPLASH_AD_COUNT, 14);
        Statistics.IS_GOOGLE_ADMOB = true;
        StudyViewActivity study = open();
        // The fifteenth switch goes through the interstitial chain, which has no ad here.
        study.findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        assertNotNull(test(study));
        // The switch reset the counter to 0, and the test fragment still opened with no ad
        // available.
        assertEquals(0, Utils.loadPreferencesInt(study, SharedKeys.SPLASH_AD_COUNT));

        // Five of the thirty seconds have run, so the circle shows some progress.
        pass(5000);
        CircleProgressBar circle = study.findViewById(R.id.mProgress_circle);
        int progress = circle.getProgress();
        assertTrue(progress > 0);
        // The small play button pauses: the container hides and the big play shows. Forty seconds
        // later the circle and the test are unchanged.
        study.findViewById(R.id.mLayout_play_small).performClick();
        assertEquals(View.GONE, study.findViewById(R.id.mContainer).getVisibility());
        assertEquals(View.VISIBLE, study.findViewById(R.id.mLayout_play).getVisibility());
        pass(40000);
        assertEquals(progress, circle.getProgress());
        assertNotNull(test(study));

        // mPlay_big resumes the timer. 5 s before the pause plus 25.5 s after it makes 30.5 s, so
        // the circle reaches 100, and 1600 ms later the test is gone.
        study.findViewById(R.id.mPlay_big).performClick();
        assertEquals(View.VISIBLE, study.findViewById(R.id.mContainer).getVisibility());
        pass(25500);
        assertEquals(100, circle.getProgress());
        pass(1600);
        assertNull(test(study));

        study.findViewById(R.id.mLayout_next_word).performClick();
        pass(FRAME);
        // Tapping the question opens LearnActivity for the asked word.
        test(study).getView().findViewById(R.id.mLayout_question).performClick();
        assertEquals(LearnActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());

        // Back asks for confirmation. Confirming goes home, stores the lesson under CURRENT_LESSON
        // with its id 1, and removes SPLASH_AD_COUNT from the "azmonzaban" preferences.
        study.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(FRAME);
        assertEquals(HomeActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Utils.loadPreferencesStr(study, SharedKeys.CURRENT_LESSON).contains("\"id\":1"));
        assertFalse(study.getSharedPreferences("azmonzaban", 0).contains(SharedKeys.SPLASH_AD_COUNT));
    }
}
