/*
 * Resets the app's static state and drives Robolectric activities for the tests. freshInstall
 * reads and nulls static singletons and ad fields by reflection, closing any previous DBAdapter,
 * so the next getInstance call builds new objects; tests call it in setup before anything else.
 * start creates an activity through its whole setup lifecycle and then drains the main looper, and
 * waitFor alternates that draining with real sleeps so background threads can finish. row and
 * texts lay out a RecyclerView and collect visible text so assertions can read what a row shows.
 */
package com.vallelio.azmonzaban;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Activities.MyActivity;
import com.vallelio.azmonzaban.AdManager.AdMobManager;
import com.vallelio.azmonzaban.AdManager.AppBrainManager;
import com.vallelio.azmonzaban.Cache.DBAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: the app's singletons and static flags outlive a Robolectric test, so
 * each test starts from a fresh install.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void freshInstall() throws Exception {
        // The old database instance, when one exists, is closed before its field is nulled. Both
        // Statistics flags are then set false, so a test that turns one on, as WordListTest does,
        // does not carry it into the next test.
        DBAdapter db = (DBAdapter) clear(DBAdapter.class, "mInstance");
        if (db != null) {
            db.close();
        }
        clear(AdMobManager.class, "mInstance");
        clear(AppBrainManager.class, "mInstance");
        clear(MyActivity.class, "adMobManager");
        clear(MyActivity.class, "appBrainManager");
        clear(MyActivity.class, "adObj");
        Statistics.IS_GOOGLE_ADMOB = false;
        Statistics.IS_GOOGLE_APPBRAIN = false;
    }

    /**
     * Works only on static fields, since the receiver passed to get and set is null.
     * getDeclaredField sees only fields declared on the given class itself, and throws
     * NoSuchFieldException for a missing name, which fails the test rather than skipping the
     * reset.
     */
    private static Object clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; idle then runs the tasks
        // those steps posted, so views are filled before the caller asserts.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static void idle() {
        // Runs every task currently queued and due on the main looper, such as Handler posts and
        // AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, giving background threads (network, audio
     * download) real time to finish.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with 20 ms sleeps give roughly ten seconds of waiting, plus the time spent
        // idling, before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives threads off the main looper time to progress, since idle alone
            // only runs main-looper work.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Lays a list out so that its rows exist, and returns the row at position.
     */
    public static View row(RecyclerView list, int position) {
        // Exact specs of 1080 by 20000 pixels make the list tall enough to bind many rows at once.
        // A position beyond those that fit yields no view holder, and the call below then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The texts of the visible TextViews under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children, even ones marked
        // visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Any TextView subclass, such as a Button, counts too. Because a view's own text is added
        // before its children are walked, the result is in depth-first, parent-first order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
