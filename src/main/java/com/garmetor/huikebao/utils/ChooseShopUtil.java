/*
 * Builds a new focusable bottom popup on every call, lists the shop names in list order and dims
 * the screen to half until the popup closes. The listener is static, set separately through
 * setOnItemClickListener, and stays set across popups; the position it receives indexes the list
 * passed in, so callers read the chosen shop from their own list. Any dismissal, whether by a tap,
 * an outside touch or Back, restores full brightness.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.AddMessageRecordShopInfoBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop chooser of the message screens: a bottom popup listing the shops by name. A tap hands
 * the row and its position in the list to the listener and closes the popup.
 */
public class ChooseShopUtil {
	private static PopupWindow popupWindow4;
	/**
	 * Static, so all screens share it, and the last one to set it receives the taps.
	 */
	static MyOnItemClickListener itemClickListener;

	public static void initPopupWindow4(Context context, List<AddMessageRecordShopInfoBean> list, View mView, final Window window) {
		View view = LayoutInflater.from(context).inflate(R.layout.choose_shop_pop, null);
		popupWindow4 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow4.setBackgroundDrawable(new BitmapDrawable());  //设置背景, 这个是为了click "返回Back" ,也可以响应popWindow消失并屏幕变亮的功能

		// Names keep list order, so a row's position maps back to list.get(position).
		List<String> names = new ArrayList<String>();
		for (AddMessageRecordShopInfoBean bean : list) {
			names.add(bean.getName());
		}
		ListView lv_shop = (ListView) view.findViewById(R.id.lv_choose_shop);
		lv_shop.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.OnItemClickListener(v, position);
				}
				// Closing fires the dismiss listener, which undims the window.
				popupWindow4.dismiss();
			}
		});

		popupWindow4.setOutsideTouchable(true);
		popupWindow4.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		//弹出后背景变暗
		SignInUtil.configWindowAlpha(window, 0.5f);
		popupWindow4.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SignInUtil.configWindowAlpha(window, 1f);
			}
		});
	}

	public static void setOnItemClickListener(MyOnItemClickListener listener) {
		itemClickListener = listener;
	}
}
