/*
 * startRecord and stopRecord work as a pair: startRecord creates a MediaRecorder writing AMR
 * narrow-band audio to a fixed cache file and notes the start time, and stopRecord measures the
 * wall-clock length, then stops and releases the recorder. filePath is static and set by each
 * constructor, so every instance and deleteAudioFile share the latest path.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/**
 * Records the voice message with MediaRecorder into one file in the cache folder; each recording
 * overwrites the last one.
 */
public class AudioRecoderUtils {
	private static String filePath;
	private MediaRecorder mMediaRecorder;
	private long startTime;

	public AudioRecoderUtils(Context context) {
		// Every instance uses the same file name.
		filePath = new File(context.getCacheDir(), "voice_message.amr").getAbsolutePath();
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Returns false when the recorder cannot start (for example the microphone is refused).
	 */
	public boolean startRecord() {
		mMediaRecorder = new MediaRecorder();
		try {
			// These setters must come in this order (source, format, encoder, file) before
			// prepare, or MediaRecorder throws.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(filePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			startTime = System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
			return false;
		}
	}

	/**
	 * Ends the recording and returns its length in ms: 0 when nothing is recording, -1 when the
	 * recorder failed (the file is then deleted).
	 */
	public long stopRecord() {
		if (mMediaRecorder == null) {
			return 0;
		}
		// Measured before stop, so the time stop takes is not counted; e.g. started at 1000 and
		// stopped at 4200 gives 3200 ms.
		long duration = System.currentTimeMillis() - startTime;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no audio was captured, e.g. a release right after the press.
			deleteAudioFile();
			duration = -1;
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
		return duration;
	}

	public static void deleteAudioFile() {
		if (filePath != null) {
			new File(filePath).delete();
		}
	}
}
