/*
 * Tests the word detail screen, LearnActivity, against the seeded database and a local HTTP server
 * that serves files from stubs/audio-server on port 8765. Each test resets static state, then
 * opens one lesson word in English or Persian through the saved language preference. It checks the
 * fields shown, the audio download and playback through ShadowMediaPlayer, the expandable mem
 * list, and the like and back results. Every MediaPlayer created during a test is collected in
 * players, so the tests count playbacks by its size. The last test runs DownloadAudioTask directly
 * for a clip the server does not have.
 */
package com.vallelio.azmonzaban;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.vallelio.azmonzaban.Activities.LearnActivity;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Word;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vallelio.azmonzaban.TestSupport.row;
import static com.vallelio.azmonzaban.TestSupport.start;
import static com.vallelio.azmonzaban.TestSupport.texts;
import static com.vallelio.azmonzaban.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File CLIPS = new File("stubs/audio-server");
    private HttpServer audioServer;
    private final List<MediaPlayer> players = new ArrayList<>();
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        // The create listener records every MediaPlayer the app builds, in creation order, so
        // players.get(0) is the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // What the audio stand-in does: serve the clips folder on localhost:8765.
        audioServer = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        // A request path is mapped straight onto CLIPS, so /audio/answer_1.wav reads
        // stubs/audio-server/audio/answer_1.wav.
        audioServer.createContext("/", exchange -> {
            File clip = new File(CLIPS, exchange.getRequestURI().getPath());
            byte[] body = clip.isFile() ? Files.readAllBytes(clip.toPath()) : new byte[0];
            // A missing file gets 404, and an existing file gets 200. A length of -1 tells
            // HttpServer to send no body, which also applies to an existing but empty file, while
            // 0 would mean a chunked body.
            exchange.sendResponseHeaders(clip.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        audioServer.start();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees port 8765, so the next test's HttpServer.create can bind it
        // again.
        audioServer.stop(0);
    }

    private LearnActivity open(String language, int wordIndex) {
        // The language is saved before the activity starts, so it is already set when the activity
        // creates its views.
        Utils.savePreferencesStr(RuntimeEnvironment.getApplication(), SharedKeys.CURRENT_LANGUAGE, language);
        Word word = db.getLessonWords(db.getLatestLesson(1)).get(wordIndex);
        return start(LearnActivity.class, new Intent(RuntimeEnvironment.getApplication(), LearnActivity.class).putExtra("word", word));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void knowClip(android.content.Context activity, String path) {
        // MediaInfo(300, 0) tells the shadow player to treat this path under the app's files
        // directory as a 300 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getFilesDir() + "/" + path), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void englishDetailPlaysDownloadedClipsOneAtATimeAndExpandsTheMems() throws Exception {
        // Both clip paths are registered up front, because the activity plays the clips from the
        // files directory once they are downloaded.
        knowClip(RuntimeEnvironment.getApplication(), "audio/answer_1.wav");
        knowClip(RuntimeEnvironment.getApplication(), "audio/answer_2.wav");
        LearnActivity learn = open("en", 5);
        assertEquals("answer", text(learn, R.id.mWord));
        assertEquals("noun,verb", text(learn, R.id.mType));
        assertEquals(learn.getString(R.string.synonym), text(learn, R.id.title_meaning));
        assertEquals("reply, response", text(learn, R.id.mMeaning));
        // The assertion compares the drawable resource the progress image was created from, not
        // its pixels.
        assertEquals(R.drawable.en_flow_word_0, shadowOf(((ImageView) learn.findViewById(R.id.mProgress)).getDrawable()).getCreatedFromResId());
        for (int id : new int[]{R.id.mLayout_audio1, R.id.mLayout_audio2, R.id.mLayout_audio3}) {
            assertEquals(View.VISIBLE, learn.findViewById(id).getVisibility());
        }

        // The first clip is fetched from the audio server into the app's files, then played.
        waitFor(() -> players.size() == 1);
        // The downloaded copy must match the served file byte for byte.
        File clip = new File(learn.getFilesDir(), "audio/answer_1.wav");
        assertArrayEquals(Files.readAllBytes(new File(CLIPS, "audio/answer_1.wav").toPath()), Files.readAllBytes(clip.toPath()));
        assertEquals(DataSource.toDataSource(clip.getPath()), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(View.VISIBLE, learn.findViewById(R.id.mSound1).getVisibility());

        // Tapping the second sound creates a second player. The first player reaching END, meaning
        // it was released, shows that only one clip plays at a time.
        learn.findViewById(R.id.mSound2).performClick();
        waitFor(() -> players.size() == 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // The mem list starts with one row. Tapping it inserts a row at position 1 that shows the
        // example sentence, and tapping it again collapses the list back to one row.
        RecyclerView mems = learn.findViewById(R.id.mRecycler_mem);
        assertEquals(1, mems.getAdapter().getItemCount());
        row(mems, 0).performClick();
        assertEquals(Arrays.asList("Please answer the question."), texts(row(mems, 1)));
        row(mems, 0).performClick();
        assertEquals(1, mems.getAdapter().getItemCount());

        // Liking writes to the database. Back then returns RESULT_OK with the word extra, whose
        // isLiked is now 1.
        learn.findViewById(R.id.mLayout_like).performClick();
        assertEquals(1, db.getLikedWords().size());
        learn.findViewById(R.id.mLayout_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(learn).getResultCode());
        assertEquals(1, ((Word) shadowOf(learn).getResultIntent().getSerializableExtra("word")).getIsLiked());
    }

    @Test
    public void persianDetailShowsTheMeaningAndOfflineASnackbar() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the activity is treated as offline, so the test expects the
        // Persian snackbar text somewhere in the decor view, no downloaded file and no player.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LearnActivity learn = open("fa", 9);
        assertEquals("معنی فارسی", text(learn, R.id.title_meaning));
        assertEquals("به سرعت", text(learn, R.id.mMeaning));
        assertEquals("adverb", text(learn, R.id.mType));
        assertEquals(View.GONE, learn.findViewById(R.id.mLayout_audio2).getVisibility());
        assertTrue(texts(learn.getWindow().getDecorView()).contains("اتصال به اینترنت برقرار نیست"));
        assertFalse(new File(learn.getFilesDir(), "audio/quickly_1.wav").exists());
        assertTrue(players.isEmpty());
    }

    @Test
    public void aWordWithoutClipsOpensAndItsLikeIconLikesIt() {
        // Deleting this word's rows from the audios table leaves it with no clips, so tapping the
        // first sound must create no player.
        Word big = db.getLessonWords(db.getLatestLesson(1)).get(0);
        db.getWritableDatabase().delete("audios", "word_id = ?", new String[]{String.valueOf(big.getId())});
        LearnActivity learn = open("en", 0);
        assertEquals("big", text(learn, R.id.mWord));
        learn.findViewById(R.id.mSound1).performClick();
        assertTrue(players.isEmpty());

        // The like icon likes the word just as mLayout_like does, and its drawable switches to
        // ico_favorite.
        learn.findViewById(R.id.mLike_icon).performClick();
        assertEquals(1, db.getLikedWords().size());
        assertEquals(R.drawable.ico_favorite, shadowOf(((ImageView) learn.findViewById(R.id.mLike_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aClipTheServerLacksLeavesNoFileAndTheTaskStillFinishes() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A one-element array, because an anonymous class can only capture effectively final
        // locals but must still record that the callback ran.
        boolean[] finished = {false};
        new DownloadAudioTask(new DownloadAudioTask.AsyncDLResponse() {
            @Override
            public void processStart() {
            }

            @Override
            public void processFinish() {
                finished[0] = true;
            }
        }, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Arrays.asList(app.getString(R.string.url_audio) + "audio/none.wav", "audio/none.wav"));
        waitFor(() -> finished[0]);
        assertFalse(new File(app.getFilesDir(), "audio/none.wav").exists());
    }
}
