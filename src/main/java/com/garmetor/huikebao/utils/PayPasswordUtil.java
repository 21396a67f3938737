/*
 * Inflates the password popup, shows it at the bottom of the host view and dims the host window
 * while it is up. Call setOnClickListener before or while the popup shows, because the text
 * watcher reads the static listener at each keystroke. Every call to initPopupWindow replaces
 * popupWindow4, so a popup opened earlier can no longer be closed through it. Any dismissal
 * restores the window's full alpha through the dismiss listener.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.view.PwdEditText;

/**
 * The pay-password popup at the bottom of the screen. Once six digits are typed they go to the
 * listener; the callers close the popup through popupWindow4. Like QRRechargePopUtil, all state is
 * static and only the latest popup is wired.
 */
public class PayPasswordUtil {
	public static PopupWindow popupWindow4;
	static MyOnClickListener clickListener;

	public static void initPopupWindow(Context context, View mView, final Window window) {
		View view = LayoutInflater.from(context).inflate(R.layout.pay_password_pop, null);
		// The focusable flag (true) lets the password field take keyboard input and lets back
		// close the popup.
		popupWindow4 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow4.setBackgroundDrawable(new BitmapDrawable());  //设置背景, 这个是为了click "返回Back" ,也可以响应popWindow消失并屏幕变亮的功能
		// Keeps the keyboard up while the popup shows, so digits can be typed at once.
		popupWindow4.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_pay_pwd);
		TextView closeText = (TextView) view.findViewById(R.id.tv_pay_pwd_close);
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow4.dismiss();
			}
		});
		final PwdEditText pet_pwd = (PwdEditText) view.findViewById(R.id.pet_pay_pwd);
		pet_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires whenever the text becomes exactly six characters long, so deleting a digit
				// and typing another sends the password again.
				if (s.length() == 6 && clickListener != null) {
					clickListener.OnClickListener(s.toString());
				}
			}
		});
		// Focus goes to the field before the popup shows, so the keyboard kept visible types into
		// it.
		pet_pwd.requestFocus();

		popupWindow4.setOutsideTouchable(false);  //设置外部不可点击
		popupWindow4.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The slide-in animation runs on the inner layout, not on the popup window.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		//弹出后背景变暗
		SignInUtil.configWindowAlpha(window, 0.5f);
		// Covers every way of closing: the close text, back, or a caller's popupWindow4.dismiss().
		popupWindow4.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SignInUtil.configWindowAlpha(window, 1f);
			}
		});
	}

	/**设置点击事件*/
	public interface MyOnClickListener {
		/**
		 * data is the six-digit password as typed.
		 */
		void OnClickListener(String data);
	}

	public static void setOnClickListener(MyOnClickListener listener) {
		clickListener = listener;
	}
}
