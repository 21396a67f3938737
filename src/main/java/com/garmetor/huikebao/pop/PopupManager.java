/*
 * A lazy singleton that requests new coupons for the logged-in user and shows them in one popup.
 * getInstance(activity, view) binds the screen used for the request and the popup; httpGetPopData
 * uses that bound activity to read the user's id and token from its store. The reply is ignored
 * unless success is 1 and data holds at least one coupon. All coupon lines go into one text, and
 * the popup takes the type of the first coupon.
 */
package com.garmetor.huikebao.pop;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.RedPaketUtil;
import com.garmetor.huikebao.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for newly received coupons (action 4050, each one is returned once) and shows
 * them in a popup over the home page whose button opens PromotionTicketActivity. The home page
 * hands over its activity and view while it lives and clears them when destroyed; a reply that
 * arrives after that is dropped.
 */
public class PopupManager {
	private static PopupManager instance;
	private Activity activity;
	private View view;

	public static PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}

	public static PopupManager getInstance(Activity activity, View view) {
		PopupManager manager = getInstance();
		// Replaces any earlier binding, so the latest screen to call wins.
		manager.activity = activity;
		manager.view = view;
		return manager;
	}

	public void clearActivityAndView() {
		activity = null;
		view = null;
	}

	public void httpGetPopData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "4050");
		map.put("user_id", SPUtil.getSPUser(activity).getString(SPUtil.id, "1111"));
		map.put("token", SPUtil.getSPUser(activity).getString(SPUtil.token, "1111"));
		map.put("company_id", "1");
		HttpRequestUtils.httpRequestData(4050, map, activity, new HttpRequestUtils.HttpResponseListener() {
			@Override
			public void onResponse(Message msg) {
				if (activity == null) {
					return;
				}
				try {
					// Any parse error or missing key ends in the catch below, and nothing is
					// shown.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getInt("success") != 1) {
						return;
					}
					JSONArray array = jsonObject.getJSONArray("data");
					if (array.length() == 0) {
						return;
					}
					StringBuilder text = new StringBuilder();
					// Builds one line per coupon; e.g. two coupons give "A（kind）\nB（kind）", with
					// each kind from RedPaketUtil.couponKind.
					for (int i = 0; i < array.length(); i++) {
						JSONObject coupon = array.getJSONObject(i);
						if (i > 0) {
							text.append("\n");
						}
						text.append(coupon.getString("title")).append("（")
								.append(RedPaketUtil.couponKind(coupon.getString("type"))).append("）");
					}
					// Only the first coupon's type reaches the popup, even when the coupons
					// differ.
					String type = array.getJSONObject(0).getString("type");
					RedPaketUtil.showCouponPopup(activity, view, activity.getWindow(), "您获得了新的优惠券", text.toString(), type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMsg) {
			}
		});
	}
}
