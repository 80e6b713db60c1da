/*
 * Plays audio from a URL through one shared static MediaPlayer. Each playAudio call first releases
 * any previous player, then creates a new one, sets its source, prepares it synchronously and
 * attaches listeners. Completion and error both go to killMediaPlayer, which releases the player
 * and clears the shared field.
 */
package com.vallelio.azmonzaban;

import android.media.MediaPlayer;
import android.util.Log;

public class PlayAudioManager {

    private static MediaPlayer mediaPlayer;
    public static final String TAG = PlayAudioManager.class.getSimpleName();

    public static void playAudio(String url) throws Exception {
        killMediaPlayer();
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setDataSource(url);
        mediaPlayer.prepare();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                killMediaPlayer();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                PlayAudioManager.mediaPlayer.start();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled.
                killMediaPlayer();
                return true;
            }
        });
    }

    /**
     * Does nothing when no player exists; if release throws, the message is logged and the field
     * stays set.
     */
    public static void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

}
