/*
 * Tests of LikeActivity's list of liked words. Each test marks the first two words of lesson 1 as
 * liked through DBAdapter before opening the screen. The answer helper checks that the latest
 * dialog is the unlike confirmation and presses one of its buttons. The first test covers cancel,
 * confirm, a tap on a row being removed, a LearnActivity result that unlikes the last word, and
 * the empty state. The second delivers a result after the activity was recreated with a list that
 * already lacks the word.
 */
package com.vallelio.azmonzaban;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Activities.LearnActivity;
import com.vallelio.azmonzaban.Activities.LikeActivity;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.vallelio.azmonzaban.TestSupport.idle;
import static com.vallelio.azmonzaban.TestSupport.row;
import static com.vallelio.azmonzaban.TestSupport.start;
import static com.vallelio.azmonzaban.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        Utils.savePreferencesStr(RuntimeEnvironment.getApplication(), SharedKeys.CURRENT_LANGUAGE, "en");
    }

    /**
     * Asserts the confirmation text, presses the button named by its DialogInterface constant, and
     * idles the looper so the list change is applied before the caller checks it.
     */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Remove this word from your liked words?"));
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void unlikingAsksFirstDropsTheRowAndEndsInTheEmptyState() {
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        List<Word> words = db.getLessonWords(db.getLatestLesson(1));
        // Each word's isLiked is set on the entity and written with updateWordLike. The list then
        // starts with "big", then "small".
        for (Word word : words.subList(0, 2)) {
            word.setIsLiked(1);
            db.updateWordLike(word);
        }
        LikeActivity like = start(LikeActivity.class);
        RecyclerView list = like.findViewById(R.id.mRecycler_like);
        assertEquals("big", texts(row(list, 0)).get(0));

        row(list, 0).findViewById(R.id.mLike).performClick();
        // Cancelling the confirmation leaves both rows in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row view is kept so that it can still be clicked after its item has been removed.
        View big = row(list, 0);
        big.findViewById(R.id.mLike).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        // A tap on the row on its way out has no position and opens nothing.
        big.performClick();
        assertNull(shadowOf(like).getNextStartedActivity());
        // The database matches the list: only "small" is still liked.
        assertEquals("small", db.getLikedWords().get(0).getWord());
        assertEquals(1, db.getLikedWords().size());

        // The word goes to LearnActivity as a Serializable extra. A result carrying a copy with
        // isLiked 0 removes it from the list, and the screen then shows mLayout_noData in place of
        // mLayout_recycler.
        row(list, 0).performClick();
        Intent opened = shadowOf(like).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), opened.getComponent().getClassName());
        Word small = (Word) opened.getSerializableExtra("word");
        small.setIsLiked(0);
        shadowOf(like).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("word", small));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, like.findViewById(R.id.mLayout_noData).getVisibility());
        assertEquals(View.GONE, like.findViewById(R.id.mLayout_recycler).getVisibility());
    }

    @Test
    public void aWordUnlikedWhileTheListWasRecreatedLeavesTheOtherRows() {
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        for (Word word : db.getLessonWords(db.getLatestLesson(1)).subList(0, 2)) {
            word.setIsLiked(1);
            db.updateWordLike(word);
        }
        ActivityController<LikeActivity> controller = Robolectric.buildActivity(LikeActivity.class).setup();
        row(controller.get().findViewById(R.id.mRecycler_like), 1).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        Word small = (Word) opened.getSerializableExtra("word");
        small.setIsLiked(0);
        // Here the unlike is also written to the database before recreation, so the recreated list
        // loads only "big".
        db.updateWordLike(small);

        LikeActivity like = controller.recreate().get();
        // The result names a word the new list no longer holds. The count stays 1 and "big" stays,
        // so the result removes no other row.
        shadowOf(like).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("word", small));
        RecyclerView list = like.findViewById(R.id.mRecycler_like);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("big", texts(row(list, 0)).get(0));
    }
}
