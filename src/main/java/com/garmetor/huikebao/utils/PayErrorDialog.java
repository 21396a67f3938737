/*
 * Shows a fixed wrong-password alert built on the shared dialog_delete layout and reports the
 * retry choice through one static listener.
 */
package com.garmetor.huikebao.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmetor.huikebao.R;

/**
 * Tells that the pay password was wrong. 重新输入 closes it and hands its button to the listener
 * (the callers open the password popup again); 取消 only closes it.
 */
public class PayErrorDialog {
	/**
	 * Static and shared by every dialog shown, so only the listener last set answers, and it stays
	 * held until it is replaced.
	 */
	static MyOnClickListener clickListener;

	public static void showDialog1(Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.dialog_delete, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
		Button buttonRight = (Button) view.findViewById(R.id.buttonRight);
		title.setText("提示");
		message.setText("支付密码错误，请重新输入");
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		buttonRight.setText("重新输入");
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the listener runs, so whatever the listener opens does not sit
				// under this dialog.
				dialog.dismiss();
				if (clickListener != null) {
					clickListener.OnClickListener(v);
				}
			}
		});
		// Zero spacing lets the inflated layout fill the dialog without the default padding.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**设置点击事件*/
	public interface MyOnClickListener {
		/**
		 * Receives the 重新输入 button view that was tapped.
		 */
		void OnClickListener(View view);
	}

	public static void setOnClickListener(MyOnClickListener listener) {
		clickListener = listener;
	}
}
