/*
 * Has no layout of its own. It reads order_id from the scanned URL, then either opens
 * QRSureOrderActivity with it or shows an error, and it always finishes so it never stays on the
 * back stack.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

/**
 * 扫码结果 "url" 中取 order_id（及 needInviteCode），转到确认买单；不含 order_id 的提示后关闭
 */
public class QROrderInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = Uri.parse(getIntent().getStringExtra("url"));
		String orderId = uri.isHierarchical() ? uri.getQueryParameter("order_id") : null;
		if (orderId == null || orderId.length() == 0) {
			showToast("无效的二维码");
		} else {
			Intent intent = new Intent(this, QRSureOrderActivity.class);
			intent.putExtra("order_id", orderId);
			// needInviteCode is passed on as found and is null when the URL lacks it.
			intent.putExtra("needInviteCode", uri.getQueryParameter("needInviteCode"));
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void findId() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void setTitle() {
	}

	@Override
	public void handleMsg(Message msg) {
	}
}
