/*
 * Builds a configurable yes/no alert on the shared dialog_delete layout and reports the choice
 * through one static listener. Each call sets the title, message and button texts afresh.
 */
package com.garmetor.huikebao.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmetor.huikebao.R;

/**
 * A two-button prompt. The right button carries yesText and reports true; the left one carries
 * noText ("取消" when null), shows only when showNo is set and reports false. Either button closes
 * the dialog. The listener is static: the one set after showDialog1 answers.
 */
public class QRPayDialog {
	/**
	 * Shared by every dialog shown and never cleared, so a listener set by an earlier screen still
	 * answers until it is replaced.
	 */
	static QRPayClickListener clickListener;

	public static void showDialog1(Context context, String title, String message, String yesText, String noText, boolean showNo) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.dialog_delete, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView messageText = (TextView) view.findViewById(R.id.message);
		Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
		Button buttonRight = (Button) view.findViewById(R.id.buttonRight);
		titleText.setText(title);
		messageText.setText(message);
		buttonRight.setText(yesText);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (clickListener != null) {
					clickListener.onClickListener(true);
				}
			}
		});
		if (showNo) {
			// A null noText falls back to 取消, while an empty string shows an empty button.
			buttonLeft.setText(noText == null ? "取消" : noText);
			buttonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (clickListener != null) {
						clickListener.onClickListener(false);
					}
				}
			});
		} else {
			// GONE hides the no button and frees its space, leaving only the yes answer.
			buttonLeft.setVisibility(View.GONE);
		}
		// Back and taps outside do not close it, so the user has to choose a button.
		dialog.setCancelable(false);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	public interface QRPayClickListener {
		void onClickListener(boolean isYes);
	}

	public static void setOnClickListener(QRPayClickListener listener) {
		clickListener = listener;
	}
}
