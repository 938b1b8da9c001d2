package com.obnenex.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice clip at a time (a local path or a URL) through a shared MediaPlayer. Screens
 * pause and resume it with their lifecycle and release it when they are destroyed.
 */
public class MediaManager {
	private static final String TAG = "MediaManager";
	private static MediaPlayer mMediaPlayer;
	private static boolean isPause;

	/**
	 * Stops what is playing and plays the clip; the listener is told when it has played to the
	 * end.
	 */
	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "play error " + what + "/" + extra);
					mp.reset();
					return false;
				}
			});
		} else {
			mMediaPlayer.reset();
		}
		isPause = false;
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.setDataSource(filePath);
			// A URL is fetched on the player's own thread.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "playSound " + filePath, e);
		}
	}

	/**
	 * 暂停播放
	 */
	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	/**
	 * 继续播放 what pause() stopped.
	 */
	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	/**
	 * 释放资源
	 */
	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPause = false;
	}
}
