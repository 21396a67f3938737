/*
 * Pays an order from the account balance. It shows the code and total of the OrderInfoBean passed
 * as "payment". The pay button opens the PayPasswordUtil popup, and the entered password goes to
 * pay, which sends action 3020 with the password encrypted by AES128Util. handleMsg then acts on
 * success: 1 leaves through MyApplication according to buyType, 3 opens a dialog that reopens the
 * popup, and anything else shows the server's msg.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.utils.AES128Util;
import com.garmetor.huikebao.utils.PayErrorDialog;
import com.garmetor.huikebao.utils.PayPasswordUtil;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单支付：用储值卡余额和支付密码支付
 * buyType 1 外卖，3 我的订单，其他为商城
 */
public class HKBPayActivity extends BaseActivity {

	private OrderInfoBean mOrder;
	/**
	 * Compared with "1" and "3"; null or any other value takes the mall branch.
	 */
	private String mBuyType;
	private TextView payBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hkbpay);
		mOrder = (OrderInfoBean) getIntent().getSerializableExtra("payment");
		mBuyType = getIntent().getStringExtra("buyType");
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void findId() {
		TextView orderNoText = (TextView) findViewById(R.id.hkb_order_no);
		TextView totalText = (TextView) findViewById(R.id.hkb_total);
		payBtn = (TextView) findViewById(R.id.hkb_pay);
		// mOrder is required; both lines dereference it.
		orderNoText.setText(mOrder.getCode());
		totalText.setText("¥" + mOrder.getTatal());
	}

	@Override
	protected void setListener() {
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayPop();
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("订单支付");
	}

	private void showPayPop() {
		PayPasswordUtil.initPopupWindow(this, payBtn, getWindow());
		// The listener is registered again each time the popup opens, and it passes the entered
		// password to pay.
		PayPasswordUtil.setOnClickListener(new PayPasswordUtil.MyOnClickListener() {
			@Override
			public void OnClickListener(String data) {
				pay(data);
			}
		});
	}

	private void pay(String pay_password) {
		// Dismisses the popup held in PayPasswordUtil, so showPayPop must have opened it first.
		PayPasswordUtil.popupWindow4.dismiss();
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3020");
		map.put("user_id", id);
		map.put("token", token);
		map.put("order_id", mOrder.getId());
		try {
			// If encryption throws, the error is only logged and the request still goes out
			// without aesPassword.
			map.put("aesPassword", AES128Util.encrypt(pay_password, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		getData(3020, map, mProgressDialog);
	}

	@Override
	public void handleMsg(Message msg) {
		if (msg.what == 3020) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				int success = json.getInt("success");
				if (success == 1) {
					showToast("支付成功");
					if ("1".equals(mBuyType)) {
						MyApplication.getInstance().toGoodsListActivity();
					} else if ("3".equals(mBuyType)) {
						MyApplication.getInstance().toMyOrderActivity();
					} else {
						MyApplication.getInstance().toOnlineMallActivity();
					}
				} else if (success == 3) { // 支付密码错误
					// Confirming the dialog reopens the password popup for another try.
					PayErrorDialog.showDialog1(this);
					PayErrorDialog.setOnClickListener(new PayErrorDialog.MyOnClickListener() {
						@Override
						public void OnClickListener(View view) {
							showPayPop();
						}
					});
				} else {
					showToast(json.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A reply that cannot be parsed is reported as a failed payment.
				showToast("支付失败");
			}
		}
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
