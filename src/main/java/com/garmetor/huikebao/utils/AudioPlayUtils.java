/*
 * A singleton around one MediaPlayer: playAudio first stops any current playback, which sends the
 * old listener onStop, then prepares the new file synchronously and starts it. On natural
 * completion the player is released before onComplete, so isPlaying is already false inside that
 * callback. If the file cannot be opened, the player is released and the listener gets onStop.
 */
package com.garmetor.huikebao.utils;

import android.media.MediaPlayer;

/**
 * Plays one voice file at a time with MediaPlayer.
 */
public class AudioPlayUtils {
	private static AudioPlayUtils instance;
	private MediaPlayer mediaPlayer;
	private OnPlayingListener playingListener;

	public static AudioPlayUtils getInstance() {
		if (instance == null) {
			instance = new AudioPlayUtils();
		}
		return instance;
	}

	/**
	 * The length of the file in ms, 0 when it cannot be read.
	 */
	public static int getDuration(String path) {
		// A separate player, released in finally even on failure, so measuring a file never
		// touches the one that is playing.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			player.release();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void playAudio(String path, OnPlayingListener listener) {
		// Runs before the listener is replaced, so the old listener, not the new one, receives
		// onStop.
		stopAudio();
		playingListener = listener;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				if (playingListener != null) {
					playingListener.onComplete();
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			listener.onStart();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			listener.onStop();
		}
	}

	/**
	 * Stops what is playing and tells its listener; does nothing when nothing plays.
	 */
	public void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			release();
			if (playingListener != null) {
				playingListener.onStop();
			}
		}
	}

	private void release() {
		mediaPlayer.release();
		mediaPlayer = null;
	}

	public interface OnPlayingListener {
		void onStart();

		void onStop();

		void onComplete();
	}
}
