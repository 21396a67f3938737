package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.QROrder;

import org.json.JSONObject;

/**
 * 扫码买单支付成功，"data" 为 1022 的返回，"order" 为所付订单
 */
public class QRPaySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrpay_success);
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void findId() {
		QROrder order = (QROrder) getIntent().getSerializableExtra("order");
		((TextView) findViewById(R.id.qps_store)).setText(order.getStoreName());
		((TextView) findViewById(R.id.qps_pay_money)).setText(order.getPayMoney() + "元");
		try {
			JSONObject data = new JSONObject(getIntent().getStringExtra("data")).getJSONObject("data");
			((TextView) findViewById(R.id.qps_balance)).setText(data.getString("money") + "元");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.qps_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().goHomeActivity();
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("支付成功");
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		MyApplication.getInstance().goHomeActivity();
	}
}
