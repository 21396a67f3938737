/*
 * Full-screen popup built from voice_pop over a half-dark background. Touch events on the record
 * button drive audioRecoderUtils, and every outcome is reported to the listener given through
 * setListener, so the listener has to be set before the button is pressed. The cancel button only
 * dismisses the popup.
 */
package com.garmetor.huikebao.game;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.AudioRecoderUtils;

/**
 * Hold-to-record popup: pressing the button starts the recorder, releasing it ends the recording
 * and hands the file to the listener. A recording under one second is dropped and may be redone.
 * failureRecord gets 1 when the microphone permission is missing, 2 when the recorder fails.
 */
public class VoicePopupWindow extends PopupWindow {
	public AudioRecoderUtils audioRecoderUtils;
	private AudioRecordFinishListener listener;

	public VoicePopupWindow(final Context context) {
		// Both sizes fill the screen, and the last argument makes the popup focusable.
		super(LayoutInflater.from(context).inflate(R.layout.voice_pop, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new ColorDrawable(0x88000000));
		audioRecoderUtils = new AudioRecoderUtils(context);
		View view = getContentView();
		final TextView tv_state = (TextView) view.findViewById(R.id.tv_voice_state);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_voice_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button btn_record = (Button) view.findViewById(R.id.btn_voice_record);
		btn_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The permission is checked on every press. When it is missing, the
						// recorder is not started.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
								!= PackageManager.PERMISSION_GRANTED) {
							listener.failureRecord(1);
						} else if (audioRecoderUtils.startRecord()) {
							tv_state.setText("松开 结束录音");
						} else {
							listener.failureRecord(2);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// The result is read as milliseconds. A negative value reports failure 2.
						// 800 deletes the file and asks for a new recording. 1500 hands the file
						// path on and closes the popup.
						long duration = audioRecoderUtils.stopRecord();
						if (duration < 0) {
							listener.failureRecord(2);
						} else if (duration < 1000) {
							// The popup stays open so the user can press and record again.
							AudioRecoderUtils.deleteAudioFile();
							tv_state.setText("录音时间太短，请重新录音");
						} else {
							listener.recordFinish(audioRecoderUtils.getFilePath());
							dismiss();
						}
						break;
				}
				// Returning true for every event, the down press included, keeps the button
				// receiving the later up and cancel events.
				return true;
			}
		});
	}

	public void setListener(AudioRecordFinishListener listener) {
		this.listener = listener;
	}

	public interface AudioRecordFinishListener {
		void recordFinish(String filePath);

		void failureRecord(int reason);
	}
}
