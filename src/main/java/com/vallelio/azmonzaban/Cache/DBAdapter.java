package com.vallelio.azmonzaban.Cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallelio.azmonzaban.Entities.Audio;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.Entities.Mem;
import com.vallelio.azmonzaban.Entities.Word;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's SQLite store: lessons, their words (3 a level, 4 levels a lesson), the words' mems and
 * audio clips. Schema and seed data are assets/database.sql, run when the database is created.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DB_NAME = "azmonzaban.db";
    private static final int DB_VERSION = 1;
    private static final String SCHEMA_ASSET = "database.sql";
    private static final int MAX_PROGRESS = 5;
    private static final int LESSON_COMPLETE = 4;
    private static final String LESSON_COLUMNS = "id, name, (SELECT COUNT(*) FROM words WHERE words.lesson_id = lessons.id), progress, learned, current_level_id";
    private static final String WORD_COLUMNS = "id, word, meaning, synonym, type, progress, is_liked, is_seen, test_deadline";

    private static DBAdapter mInstance;
    private final Context mContext;

    public static synchronized DBAdapter getInstance(Context context) {
        if (mInstance == null) mInstance = new DBAdapter(context.getApplicationContext());
        return mInstance;
    }

    private DBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = mContext.getAssets().open(SCHEMA_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            for (String statement : out.toString(StandardCharsets.UTF_8.name()).split(";\\s*\\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SCHEMA_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private ArrayList<Lesson> queryLessons(String where, String... args) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + LESSON_COLUMNS + " FROM lessons " + where, args)) {
            while (c.moveToNext()) {
                lessons.add(new Lesson(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5)));
            }
        }
        return lessons;
    }

    private ArrayList<Word> queryWords(String where, String... args) {
        ArrayList<Word> words = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + WORD_COLUMNS + " FROM words " + where, args)) {
            while (c.moveToNext()) {
                words.add(new Word(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8)));
            }
        }
        return words;
    }

    private void update(String sql, Object... values) {
        getWritableDatabase().execSQL(sql, values);
    }

    public ArrayList<Lesson> getLessons() {
        return queryLessons("ORDER BY id");
    }

    /**
     * The first lesson not finished, else the first lesson.
     */
    public Lesson getDefaultLesson() {
        ArrayList<Lesson> lessons = queryLessons("WHERE progress < ? ORDER BY id LIMIT 1", args(LESSON_COMPLETE));
        if (lessons.isEmpty()) {
            lessons = queryLessons("ORDER BY id LIMIT 1");
        }
        return lessons.get(0);
    }

    public Lesson getLatestLesson(int id) {
        return queryLessons("WHERE id = ?", args(id)).get(0);
    }

    public ArrayList<Word> getLessonWords(Lesson lesson) {
        return queryWords("WHERE lesson_id = ? ORDER BY id", args(lesson.getId()));
    }

    /**
     * The words of the lesson's current level still below progress 5.
     */
    public ArrayList<Word> getLevelWords(Lesson lesson) {
        return queryWords("WHERE lesson_id = ? AND level_id = (SELECT current_level_id FROM lessons WHERE id = ?) AND progress < ? ORDER BY id",
                args(lesson.getId(), lesson.getId(), MAX_PROGRESS));
    }

    public ArrayList<Word> getLessonLearnedWords(Lesson lesson) {
        return queryWords("WHERE lesson_id = ? AND progress = ? ORDER BY id", args(lesson.getId(), MAX_PROGRESS));
    }

    public ArrayList<Word> getLikedWords() {
        return queryWords("WHERE is_liked = 1 ORDER BY id");
    }

    /**
     * Exactly limit other words, picked at random.
     */
    public ArrayList<Word> getOptionsTest(Word word, int limit) {
        return queryWords("WHERE id != ? ORDER BY RANDOM() LIMIT ?", args(word.getId(), limit));
    }

    public ArrayList<Audio> getAudios(Word word, int limit) {
        ArrayList<Audio> audios = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT path FROM audios WHERE word_id = ? ORDER BY id LIMIT ?", args(word.getId(), limit))) {
            while (c.moveToNext()) {
                audios.add(new Audio(c.getString(0)));
            }
        }
        return audios;
    }

    public ArrayList<Mem> getMems(Word word) {
        ArrayList<Mem> mems = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT english, persian FROM mems WHERE word_id = ? ORDER BY id", args(word.getId()))) {
            while (c.moveToNext()) {
                mems.add(new Mem(c.getString(0), c.getString(1)));
            }
        }
        return mems;
    }

    public void updateWordLike(Word word) {
        update("UPDATE words SET is_liked = ? WHERE id = ?", word.getIsLiked(), word.getId());
    }

    public void updateWordSeen(Word word) {
        update("UPDATE words SET is_seen = 1 WHERE id = ?", word.getId());
    }

    public void updateWordProgress(Word word) {
        update("UPDATE words SET progress = progress + 1 WHERE id = ?", word.getId());
    }

    public void updateTestDeadline(Word word) {
        update("UPDATE words SET test_deadline = test_deadline + 1 WHERE id = ?", word.getId());
    }

    /**
     * Clears the test deadlines of the lesson's words when a level ends.
     */
    public void updateWordDeadline(Lesson lesson) {
        update("UPDATE words SET test_deadline = 0 WHERE lesson_id = ?", lesson.getId());
    }

    /**
     * Moves the lesson to its next level.
     */
    public void setLearnedLevel(Lesson lesson) {
        update("UPDATE lessons SET current_level_id = current_level_id + 1 WHERE id = ?", lesson.getId());
    }

    /**
     * One up per finished level: the fourth makes 4, lesson complete.
     */
    public void updateLessonProgress(Lesson lesson) {
        update("UPDATE lessons SET progress = progress + 1 WHERE id = ?", lesson.getId());
    }

    public void updateLessonLearned(Lesson lesson, int learned) {
        update("UPDATE lessons SET learned = ? WHERE id = ?", learned, lesson.getId());
    }
}
