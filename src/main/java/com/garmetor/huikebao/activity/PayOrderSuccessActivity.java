/*
 * Shows the paid amount and the remaining balance from the JSON string in the "data" extra. It
 * closes through done(), which both the finish button and the back action call, so a subclass can
 * change where the user goes afterwards.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;

import org.json.JSONObject;

/**
 * 买单支付成功，"data" 为 1022 的返回
 */
public class PayOrderSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order_success);
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void findId() {
		TextView payMoneyText = (TextView) findViewById(R.id.pos_pay_money);
		TextView balanceText = (TextView) findViewById(R.id.pos_balance);
		try {
			// Reads the inner "data" object, which must carry pay_money and money. If the extra is
			// missing or malformed, the exception is logged and both texts stay as the layout left
			// them.
			JSONObject data = new JSONObject(getIntent().getStringExtra("data")).getJSONObject("data");
			payMoneyText.setText(data.getString("pay_money") + "元");
			balanceText.setText(data.getString("money") + "元");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.pos_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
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

	/** 完成 */
	protected void done() {
		finish();
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		done();
	}
}
