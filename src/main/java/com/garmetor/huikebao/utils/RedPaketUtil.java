/*
 * Shows a centred coupon popup sized to the screen width less 80dp. Its 立即查看 button opens
 * PromotionTicketActivity and its close button only closes it. initPopupWindow4 only composes the
 * registration heading and text before passing them on to showCouponPopup. The host window is
 * dimmed to half alpha on show and restored on any dismissal.
 */
package com.garmetor.huikebao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.PromotionTicketActivity;

/**
 * Coupon popups: the registration gift (initPopupWindow4) and the new coupons of PopupManager.
 * The host window is dimmed while one shows, as SignInUtil does.
 */
public class RedPaketUtil {

	/**
	 * Shows the gift coupon's title and kind (type "1" 实物券, "2" 抵扣券). money and need_consume
	 * are not shown: the only caller passes them empty.
	 */
	public static void initPopupWindow4(Activity activity, Context context, View mView, Window window,
			String title, String type, String money, String need_consume) {
		// The text is the title and the coupon kind on two lines; for example, title T with type
		// "2" gives "T\n抵扣券".
		showCouponPopup(activity, mView, window, "注册成功，送您一张优惠券",
				title + "\n" + couponKind(type), type);
	}

	public static String couponKind(String type) {
		// Anything but "1", null included, counts as 抵扣券.
		return "1".equals(type) ? "实物券" : "抵扣券";
	}

	/**
	 * head is the popup's heading and text the coupon lines. 立即查看 opens PromotionTicketActivity
	 * on the tab of type.
	 */
	public static void showCouponPopup(final Activity activity, View mView, final Window window,
			String head, String text, final String type) {
		View view = LayoutInflater.from(activity).inflate(R.layout.coupon_pop, null);
		// For example, a 1080 px wide screen at density 3 gives 1080 - 240 = 840 px.
		int mwidth = activity.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dp2px(activity, 80);
		// The focusable flag (true) lets back close the popup.
		final PopupWindow popupWindow = new PopupWindow(view, mwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  //设置背景, 这个是为了click "返回Back" ,也可以响应popWindow消失并屏幕变亮的功能

		TextView tv_head = (TextView) view.findViewById(R.id.tv_coupon_head);
		tv_head.setText(head);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_coupon_text);
		tv_text.setText(text);
		Button btn_look = (Button) view.findViewById(R.id.btn_coupon_look);
		btn_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PromotionTicketActivity.class);
				// type is passed on unchanged as the String extra "type", so null stays null.
				intent.putExtra("type", type);
				activity.startActivity(intent);
				// Closed after the activity starts, and its dismiss listener then restores the
				// host window's alpha.
				popupWindow.dismiss();
			}
		});
		Button btn_close = (Button) view.findViewById(R.id.btn_coupon_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOutsideTouchable(false);  //设置不可以点击
		popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
		//背景变暗
		SignInUtil.configWindowAlpha(window, 0.5f);
		// Any close, by either button or back, restores full alpha through this listener.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SignInUtil.configWindowAlpha(window, 1f);
			}
		});
	}
}
