/*
 * Shows the cached stored-value balance and runs a recharge in two server steps. Action 1041
 * creates a recharge order for the typed amount; its reply fills mRechargeOrder and opens a popup
 * that offers only the payment methods it lists. The chosen method is then sent with that order id
 * as action 1039, and that reply starts either the WeChat or the Alipay payment. Alipay reports
 * through PayManager callbacks and WeChat through an EventBus event caught in onResp, and either
 * success ends in rechargeSuccess. Both server replies arrive in handleMsg, told apart by
 * msg.what.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.alipay.PayManager;
import com.garmetor.huikebao.model.RechargeOrderDataBean;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.QRRechargePopUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.WXPayUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 储值卡：余额、明细、充值
 */
public class SaveMoneyCardActivity extends BaseActivity {

	private View parentView;
	private EditText moneyEdit;
	/**
	 * The amount as typed, kept from the 1041 request to the popup title; only emptiness is
	 * checked before sending.
	 */
	private String mMoney;
	/**
	 * Set only by a successful 1041 reply; isOpen and httpCommiteRecharge read it, so they run
	 * only after that reply.
	 */
	private RechargeOrderDataBean mRechargeOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_money_card);
		// Registration lets onResp receive WeChat results; onDestroy undoes it.
		EventBus.getDefault().register(this);
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void findId() {
		parentView = findViewById(R.id.smc_parent);
		moneyEdit = (EditText) findViewById(R.id.smc_recharge_money);
		TextView balanceText = (TextView) findViewById(R.id.smc_balance);
		// The balance comes from the locally cached value, defaulting to "0", not from a request.
		balanceText.setText(BaseData.getSPData(this).getString(BaseData.money, "0") + "元");
	}

	@Override
	protected void setListener() {
		findViewById(R.id.smc_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = SPUtil.getSPUser(SaveMoneyCardActivity.this).getString(SPUtil.id, "1111");
				String token = SPUtil.getSPUser(SaveMoneyCardActivity.this).getString(SPUtil.token, "1111");
				Intent intent = new Intent(SaveMoneyCardActivity.this, HtmlShowActivity.class);
				// The detail page gets the user id and token as query parameters appended to
				// Constant.getMoneyDetail().
				intent.putExtra("HTML_URL", Constant.getMoneyDetail() + "?user_id=" + id + "&token=" + token);
				startActivity(intent);
			}
		});
		findViewById(R.id.smc_recharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoney = moneyEdit.getText().toString().trim();
				if (mMoney.equals("")) {
					showToast("请输入充值金额");
				} else {
					httpRecharge();
				}
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("储值卡");
	}

	private void httpRecharge() {
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "1041");
		map.put("user_id", id);
		map.put("company_id", "1");
		map.put("token", token);
		map.put("money", mMoney);
		getData(1041, map, mProgressDialog);
	}

	private void showRechargeTypeView() {
		QRRechargePopUtil.initPopupWindow(this, parentView, getWindow(), "充值" + mMoney + "元", isOpen("alipay"), isOpen("wxpay"), false);
		QRRechargePopUtil.setOnClickListener(new QRRechargePopUtil.MyOnClickListener() {
			@Override
			public void OnClickListener(String data, String code) {
				httpCommiteRecharge(data);
			}
		});
	}

	/**
	 * Returns true when any pay type in the 1041 reply has the given id, such as "alipay"; the
	 * popup uses this to show or hide each method.
	 */
	boolean isOpen(String pay) {
		for (RechargeOrderDataBean.RechargePayTypeBean payType : mRechargeOrder.getData().getPay_type()) {
			if (pay.equals(payType.getId()))
				return true;
		}
		return false;
	}

	private void httpCommiteRecharge(String payType) {
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "1039");
		map.put("user_id", id);
		map.put("token", token);
		map.put("order_id", mRechargeOrder.getData().getRecharge().getOrder_id());
		map.put("pay_type", payType);
		getData(1039, map, mProgressDialog);
	}

	@Override
	public void handleMsg(Message msg) {
		try {
			String data = (String) msg.obj;
			if (msg.what == 1041) {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.getInt("success") == 1) {
					mRechargeOrder = new Gson().fromJson(data, RechargeOrderDataBean.class);
					showRechargeTypeView();
				} else {
					showToast(jsonObject.getString("msg"));
				}
			} else if (msg.what == 1039) {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.getInt("success") == 1) {
					// The popup closes only once the order is accepted, so a failed 1039 leaves it
					// open for another choice.
					QRRechargePopUtil.popupWindow4.dismiss();
					JSONObject jsonData = jsonObject.getJSONObject("data");
					String pay_type = jsonData.getString("pay_type");
					if ("wxpay".equals(pay_type)) {
						new WXPayUtil().wxPay(this, jsonData.getJSONObject("wxpay_data").getJSONObject("msg"));
					} else if ("alipay".equals(pay_type)) {
						zfbPay(jsonData.getString("alipay_data"));
					}
				} else {
					showToast(jsonObject.getString("msg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or missing-field error in either reply ends here with a generic failure
			// toast.
			showToast("充值失败");
		}
	}

	private void zfbPay(String alipay_data) {
		PayManager.play(this, alipay_data, new PayManager.PayResultLinstener() {
			@Override
			public void onPaySuccess(String msg) {
				// Each callback is posted with runOnUiThread so the toast or finish runs on the
				// main thread, whatever thread PayManager calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rechargeSuccess();
					}
				});
			}

			@Override
			public void onPayFailed(final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(msg);
					}
				});
			}

			@Override
			public void onPayCancel() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("未支付");
					}
				});
			}
		});
	}

	@Subscribe
	public void onResp(BaseResp resp) {
		// 0 means success and -2 is the WeChat SDK's user-cancel code; any other code counts as a
		// failure.
		if (resp.errCode == 0) {
			rechargeSuccess();
		} else if (resp.errCode == -2) {
			showToast("未支付");
		} else {
			showToast("支付失败");
		}
	}

	/**
	 * 余额由首页刷新，充值成功后返回
	 */
	private void rechargeSuccess() {
		showToast("充值成功");
		finish();
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
