package com.tw.ixnovia.manager;

import android.media.MediaPlayer;

import com.tw.ixnovia.common.DVRApplication;

/**
 * Plays the ADAS warning clips from res/raw with the application context. One clip plays at a
 * time: a new one stops the one still playing.
 */
public class SoundManager {
    private static SoundManager sInstance;
    private MediaPlayer mPlayer;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    /**
     * MediaPlayer.create gives null when the clip cannot be opened; then nothing plays.
     */
    public synchronized void playSound(int rawResId) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        MediaPlayer player = MediaPlayer.create(DVRApplication.getInstance(), rawResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (SoundManager.this) {
                    if (mPlayer == mp) {
                        mPlayer = null;
                    }
                }
                mp.release();
            }
        });
        mPlayer = player;
        player.start();
    }
}
