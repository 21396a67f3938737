/*
 * Shows a points-exchange result on the shared dialog_delete layout, picks its buttons by type and
 * reports 立即使用 through one static listener.
 */
package com.garmetor.huikebao.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmetor.huikebao.R;

/**
 * The result of a points exchange. Type 1 (exchanged) offers 立即使用, which calls the listener;
 * type 2 (failed) has one 确定 button. Every button closes the dialog.
 */
public class ShowDialog {
	/**
	 * Static and never cleared, so the listener set last answers for every dialog shown after it.
	 */
	static OnUseCouponListener useListener;

	public static void showDialog1(Context context, String title, String message, int type) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.dialog_delete, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView messageText = (TextView) view.findViewById(R.id.message);
		Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
		Button buttonRight = (Button) view.findViewById(R.id.buttonRight);
		titleText.setText(title);
		messageText.setText(message);
		// The left button closes the dialog in both forms; only its text changes with type.
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (type == 1) {
			buttonLeft.setText("取消");
			buttonRight.setText("立即使用");
			buttonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (useListener != null) {
						useListener.useCouponClick();
					}
				}
			});
		} else {
			// Any type other than 1, not just 2, takes this one-button form.
			buttonLeft.setText("确定");
			buttonRight.setVisibility(View.GONE);
		}
		// Zero spacing lets the custom layout fill the dialog without the default padding.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	public interface OnUseCouponListener {
		void useCouponClick();
	}

	public static void setListener(OnUseCouponListener listener) {
		useListener = listener;
	}
}
