/*
 * Turns a JSON pay order into a WeChat PayReq and sends it through an IWXAPI made for the order's
 * appid, warning by toast when WeChat is missing or the order lacks a field.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a WeChat payment order (the 1039 reply's wxpay_data.msg) to WeChat. The result comes back
 * through WXPayEntryActivity. Without WeChat on the device nothing is paid.
 */
public class WXPayUtil {

	public void wxPay(Context context, JSONObject json) {
		try {
			String appid = json.getString("appid");
			IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
			// Registration with the order's appid comes before any request to WeChat.
			api.registerApp(appid);
			if (!api.isWXAppInstalled()) {
				Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
				return;
			}
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.packageValue = json.getString("package");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			// Every field is read before sendReq, so one missing key stops the whole request and
			// no partial order is sent.
			req.sign = json.getString("sign");
			api.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
