/*
 * Tests of the lesson, level and word rules that DBAdapter keeps on a fresh install's seeded data,
 * plus TestManager's answer options and a few Utils helpers. setUp takes the DBAdapter singleton
 * and lesson 1. The assertions pin the seed's shape: two lessons, a count of "12" on the second,
 * and lesson 1's levels in groups of three starting with "big", "small" and "fast". Changes are
 * written to the database, so the tests re-read lessons and words to see them.
 */
package com.vallelio.azmonzaban;

import android.content.Context;

import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.Entities.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private Context context;
    private DBAdapter db;
    /**
     * Lesson 1 as read in setUp. Methods such as updateLessonLearned write to the database, so
     * values checked afterwards are read back with getLatestLesson.
     */
    private Lesson lesson;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        context = RuntimeEnvironment.getApplication();
        db = DBAdapter.getInstance(context);
        lesson = db.getLatestLesson(1);
    }

    /**
     * Maps words to their text so that lists can be compared in order against List.of.
     */
    private static List<String> names(List<Word> words) {
        return words.stream().map(Word::getWord).collect(Collectors.toList());
    }

    @Test
    public void levelsTeachThreeWordsEachUntilTheyAreLearned() {
        List<Lesson> lessons = db.getLessons();
        assertEquals(2, lessons.size());
        assertEquals("12", lessons.get(1).getCount());
        assertEquals(List.of("big", "small", "fast"), names(db.getLevelWords(lesson)));

        Word big = db.getLevelWords(lesson).get(0);
        // Five progress updates take "big" out of the level words and into the lesson's learned
        // words, as the next two checks show.
        for (int i = 0; i < 5; i++) {
            db.updateWordProgress(big);
        }
        assertEquals(List.of("small", "fast"), names(db.getLevelWords(lesson)));
        assertEquals(List.of("big"), names(db.getLessonLearnedWords(lesson)));

        // setLearnedLevel moves the lesson to level 2 even though "small" and "fast" were never
        // learned. The level words become that level's three.
        db.setLearnedLevel(lesson);
        assertEquals(List.of("happy", "begin", "answer"), names(db.getLevelWords(lesson)));
        // Three more calls take the lesson from level 2 past level 4, after which getLevelWords
        // returns an empty list.
        for (int level = 2; level <= 4; level++) {
            db.setLearnedLevel(lesson);
        }
        assertTrue(db.getLevelWords(lesson).isEmpty());
    }

    @Test
    public void deadlinesRiseOneAtATimeAndALevelEndClearsOnlyItsLesson() {
        Word big = db.getLessonWords(lesson).get(0);
        Word bright = db.getLessonWords(db.getLatestLesson(2)).get(0);
        // Each updateTestDeadline adds one. Two calls give "big" a deadline of 2; one call gives
        // "bright", the first word of lesson 2, a deadline of 1.
        db.updateTestDeadline(big);
        db.updateTestDeadline(big);
        db.updateTestDeadline(bright);
        assertEquals(2, db.getLessonWords(lesson).get(0).getTestDeadline());

        // updateWordDeadline resets only the words of the lesson passed to 0, so lesson 2's
        // deadline of 1 stays.
        db.updateWordDeadline(lesson);
        assertEquals(0, db.getLessonWords(lesson).get(0).getTestDeadline());
        assertEquals(1, db.getLessonWords(db.getLatestLesson(2)).get(0).getTestDeadline());
    }

    @Test
    public void theDefaultLessonIsTheFirstUnfinishedOne() {
        // Four progress updates finish lesson 1, and the default becomes lesson 2. Once lesson 2
        // is finished too, the default goes back to lesson 1.
        for (int level = 1; level <= 4; level++) {
            db.updateLessonProgress(lesson);
        }
        assertEquals(2, db.getDefaultLesson().getId());
        for (int level = 1; level <= 4; level++) {
            db.updateLessonProgress(db.getLatestLesson(2));
        }
        assertEquals(1, db.getDefaultLesson().getId());
        // updateLessonLearned stores the count it is given, here 9, which a fresh read returns.
        db.updateLessonLearned(lesson, 9);
        assertEquals(9, db.getLatestLesson(1).getLearned());
    }

    @Test
    public void testsOfferTheAnswerAmongThreeThenFiveOthers() {
        Word word = db.getLessonWords(lesson).get(4);
        TestManager manager = new TestManager(word, context);
        // Successive calls to getOptionalTest give 4, then 6, then 4 options. The answer is always
        // among them, so there are 3, 5 and again 3 others.
        for (int size : new int[]{4, 6, 4}) {
            List<Word> options = manager.getOptionalTest();
            // Collecting the ids into a set means a repeated option would shrink the set and fail
            // the size check.
            Set<Integer> ids = options.stream().map(Word::getId).collect(Collectors.toCollection(HashSet::new));
            assertEquals(size, ids.size());
            assertTrue(ids.contains(word.getId()));
        }
        assertTrue(manager.isCorrectAnswer(word.getId()));
        // Any id other than the word's own, here the next one up, counts as a wrong answer.
        assertFalse(manager.isCorrectAnswer(word.getId() + 1));
    }

    @Test
    public void utilsKeepTheirEdgesAndDefaults() {
        // Missing keys read as "", 0 and false, and getAdObj returns null when no ad is saved.
        assertEquals("", Utils.loadPreferencesStr(context, "absent"));
        assertEquals(0, Utils.loadPreferencesInt(context, "absent"));
        assertFalse(Utils.loadPreferencesBool(context, "absent"));
        assertNull(Utils.getAdObj(context));

        Set<Integer> drawn = new HashSet<>();
        // 200 draws from getRandom(1, 2) must produce both values, so both bounds are inclusive.
        for (int i = 0; i < 200; i++) {
            drawn.add(Utils.getRandom(1, 2));
        }
        assertEquals(Set.of(1, 2), drawn);

        // Each helper drops the given character only when it sits at that end. ", large," loses
        // both commas but keeps its leading space, "large, huge" is unchanged, and "" stays empty.
        assertEquals(" large", Utils.removeFirstChar(Utils.removeLastChar(", large,", ','), ','));
        assertEquals("large, huge", Utils.removeFirstChar(Utils.removeLastChar("large, huge", ','), ','));
        assertEquals("", Utils.removeLastChar("", ','));
        // decodeBase64 is an instance method, hence the new Utils(). The expected text holds a
        // non-ASCII character.
        assertEquals("héllo", new Utils().decodeBase64("aMOpbGxv"));
    }
}
