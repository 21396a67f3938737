/*
 * Shows the user's pending bill-pay order and pays it with a payment password. Pulling to refresh,
 * the retry button, the hint area or a return from another screen calls update, which posts action
 * 1009 through getData. getData signs the form and forwards the raw reply to handler, using the
 * action code as the message type; handler fills the order card and keeps order_number. The
 * confirm button opens the password popup, and the password it takes goes to pay, which posts
 * action 1022 with that order_number. Replies to 1022 open the success screen, the login screen, a
 * retry dialog, or a low-balance dialog that can reopen the popup to pay from the stored balance.
 */
package com.garmetor.huikebao.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.LoginActivity;
import com.garmetor.huikebao.activity.PayOrderSuccessActivity;
import com.garmetor.huikebao.activity.QRCodeActivity;
import com.garmetor.huikebao.utils.AES128Util;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.CustomDialog;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PayErrorDialog;
import com.garmetor.huikebao.utils.PayPasswordUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.QRPayDialog;
import com.garmetor.huikebao.utils.SPUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class PayOrderFrag extends BaseFragment {

	private static final int CAMERA_OK = 1;
	
	private View parentView;
	// 背景
	private LinearLayout ll_info;
	private RelativeLayout rl_ticket;
	private TextView tv_shop_name, tv_desk_num, tv_before_money, tv_ticket, tv_money;
	private RelativeLayout btn_getOrder, btn_qrcode, rl_hint;
	private ImageView qr_icon;
	/**
	 * Shared by all instances because it is static. It is created in onActivityCreated, so it is
	 * null before that. It is the dialog every payment request shows while in flight.
	 */
	public static CustomDialog mProgressDialog;
	private SwipeRefreshLayout swipe_container;
	/**
	 * order_number comes from the latest successful 1009 reply and is what pay submits. userMoney
	 * and notEnoughPay come from a 1022 reply with success 4 and feed isOpenNotEnoughPay.
	 */
	private String order_number, userMoney, notEnoughPay;

	@Override
	protected int getLayoutResource() {
		return R.layout.frag_pay_order;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mProgressDialog = new CustomDialog(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The null check makes view lookup and listener wiring run once per fragment instance, on
		// the first resume, although onResume fires on every return to the screen.
		if (parentView == null) {
			parentView = view;
			findId();
			setListener();
		}
	}
	
	/**
	 * Starts a reload, then shows or hides both scan entry points from the stored QR_TOGGLE_KEY.
	 * Only the exact value "1" shows them; a missing key reads as "0", which hides them.
	 */
	public void updateInfo() {
		// 获取买单信息
		swipeRefesh(true);
		String qrToggle = BaseData.getSPData(getActivity()).getString("QR_TOGGLE_KEY", "0");
		if ("1".equals(qrToggle)) {
			qr_icon.setVisibility(View.VISIBLE);
			btn_qrcode.setVisibility(View.VISIBLE);
		} else {
			qr_icon.setVisibility(View.GONE);
			btn_qrcode.setVisibility(View.GONE);
		}
	}
	
	// 各个控件
	protected void findId() {
		// 背景
		ll_info = (LinearLayout) parentView.findViewById(R.id.ll_info);
		rl_ticket = (RelativeLayout) parentView.findViewById(R.id.rl_ticket);
		// 商户名称,桌号,金额信息
		tv_shop_name = (TextView) parentView.findViewById(R.id.tv_shop_name);
		tv_desk_num = (TextView) parentView.findViewById(R.id.tv_desk_num);
		tv_before_money = (TextView) parentView.findViewById(R.id.tv_before_money);
		tv_ticket = (TextView) parentView.findViewById(R.id.tv_ticket);
		tv_money = (TextView) parentView.findViewById(R.id.tv_money);
		btn_getOrder = (RelativeLayout) parentView.findViewById(R.id.btn_getOrder);
		// 扫一扫获取
		btn_qrcode = (RelativeLayout) parentView.findViewById(R.id.btn_qrcode);
		rl_hint = (RelativeLayout) parentView.findViewById(R.id.rl_hint);
		swipe_container = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(android.R.color.holo_blue_light, 
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// A user pull already shows the spinner, so the listener only starts the 1009 request;
		// handler later stops the spinner.
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				update(null);
			}
		});
		qr_icon = (ImageView) parentView.findViewById(R.id.qr_icon);
		
		rl_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update(mProgressDialog);
			}
		});
		qr_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 进入扫描页面
				Intent intent = new Intent(getActivity(), QRCodeActivity.class);
				getActivity().startActivity(intent);
			}
		});
		btn_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), QRCodeActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * true shows the spinner at once and starts a 1009 request; false hides it after a one-second
	 * delay. The 1009 reply, error message 101 and any exception in handler call it with false.
	 */
	public void swipeRefesh(final boolean refreshing) {
		int time = 1000;
		if (refreshing) {
			time = 0;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				swipe_container.setRefreshing(refreshing);
			}
		}, time);
		if (refreshing) {
			update(null);
		}
	}
	
	/**
	 * Hands the host activity's window to PayPasswordUtil along with the popup.
	 */
	public Window configWindowAlpha() {
		return getActivity().getWindow();
	}
	
	protected void setListener() {
		parentView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayPop(v);
			}
		});
		// 重新获取
		btn_getOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeRefesh(true);
			}
		});
	}
	
	/**
	 * Opens the password popup and routes the entered password to pay. v is null only when the
	 * low-balance dialog calls this; then, if paying from the balance is still allowed, the
	 * request carries surePay. The confirm button and the password-error dialog pass a real view,
	 * so they never set it.
	 */
	private void showPayPop(final View v) {
		PayPasswordUtil.initPopupWindow(getActivity(), parentView, this.configWindowAlpha());
		PayPasswordUtil.setOnClickListener(new PayPasswordUtil.MyOnClickListener() {
			@Override
			public void OnClickListener(String data) {
				boolean isSurePay = false;
				if (v == null && isOpenNotEnoughPay()) {
					isSurePay = true;
				}
				pay(mProgressDialog, data, isSurePay);
			}
		});
	}
	
	/***
	 * 支付
	 */
	private void pay(ProgressDialog customDialog, String pay_password, boolean isSure) {
		PayPasswordUtil.popupWindow4.dismiss();
		// 获取存贮数据并转换成String
		String id = SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111");
		// Missing stored values fall back to "1111", so the request is still sent with that value.
		String token = SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111");
		String mobile = SPUtil.getSPUser(getActivity()).getString(SPUtil.username, "1111");
		Map<String, String> map = new HashMap<>();
		map.put("action", "1022");
		map.put("user_id", id);
		map.put("company_id", "1");
		map.put("token", token);
		// Relies on order_number from an earlier successful 1009 reply.
		map.put("order_number", order_number);
		if (isSure) {
			map.put("surePay", "sure");
		}
		// If encryption throws, the stack trace is printed and aesPassword is left out, but the
		// request still goes out.
		try {
			map.put("aesPassword", AES128Util.encrypt(pay_password, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("mobile", mobile);
		// The dialog passed here is always the static mProgressDialog, not the customDialog
		// argument.
		getData(1022, map, mProgressDialog);
	}
	
	/**
	 * 获取支付订单
	 */
	private void update(ProgressDialog customDialog) {
		// 获取存贮数据并转换成String
		String id = SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<>();
		map.put("action", "1009");
		map.put("user_id", id);
		map.put("company_id", "1");
		map.put("token", token);
		// Sent with no progress dialog, whatever customDialog holds, so the refresh spinner is the
		// only feedback.
		getData(1009, map, null);
	}
	
	/**
	 * Posts map as a signed form to Constant.BASE_URL and hands the reply to handler. message.what
	 * is set to what (1009 or 1022) on success and to 101 on any error. When offline it returns
	 * with no request, no message and no spinner change. A non-null customDialog is shown before
	 * sending and dismissed on either outcome.
	 */
	public void getData(final int what, Map<String, String> map, final CustomDialog customDialog) {
		if (!isConnected()) {
			return;
		}
		// These timeouts are set on the shared OkHttpUtils instance, so they apply to every later
		// request made through it.
		OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
		PostFormBuilder builder = OkHttpUtils.post();
		String canshu = "";
		Map<String, String> param = new HashMap<>();
		// The nonce is Unix time in whole seconds, e.g. 1700000000123 ms gives "1700000000". It is
		// put into the caller's map before signing so the signature covers it.
		String nonce_str = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("nonce_str", nonce_str);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			System.out.println(entry.getKey() + "--->");
			builder.addParams(entry.getKey(), entry.getValue());
			canshu = canshu + "&" + entry.getKey() + "=" + entry.getValue();
			param.put(entry.getKey(), entry.getValue());
		}
		// The signature covers every form field, nonce_str included, but not sign itself, which is
		// appended after.
		String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");
		builder.addParams("sign", sign);
		canshu = canshu + "&sign=" + sign;
		builder
			.url(Constant.BASE_URL)
			.build()
			.execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					super.onBefore(request);
					if (customDialog != null) {
						customDialog.show();
					}
				}
				@Override
				public void onResponse(String arg0) {
					if (customDialog != null) {
						customDialog.dismiss();
					}
					Message message = new Message();
					message.what = what;
					message.obj = arg0;
					handler.sendMessage(message);
				}
				@Override
				public void onError(Call arg0, Exception arg1) {
					if (customDialog != null) {
						customDialog.dismiss();
					}
					handler.sendEmptyMessage(101);
				}
			});
	}
	
	/**
	 * Everything runs inside the try: a malformed reply or a missing JSON key throws, and the
	 * catch only stops the spinner, leaving the screen as it was.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what == 101) {
					swipeRefesh(false);
				} else {
					String data = (String) msg.obj;
					switch (msg.what) {
					/**
					 * 获取买单支付的数据
					 */
						case 1009:
							JSONObject jsonObject = new JSONObject(data);
							int success = jsonObject.getInt("success");
							String message = jsonObject.getString("msg");
							String data1 = jsonObject.getString("data");
							if (success == 1) {
								// org.json's getString turns a JSON null into the text "null", so
								// that string means there is no pending order. The break leaves
								// the switch early, after the spinner has already been stopped.
								if ("null".equals(data1) || "".equals(data1) || data1 == null) {
									ll_info.setVisibility(View.GONE);
									rl_hint.setVisibility(View.VISIBLE);
									swipeRefesh(false);
									showToast("暂无消费订单");
									break;
								} else {
									ll_info.setVisibility(View.VISIBLE);
									rl_hint.setVisibility(View.GONE);
									JSONObject obj = jsonObject.getJSONObject("data");
									String consume_moeny = obj.getString("consume_moeny");
									String desk_name = obj.getString("desk_name");
									String real_consume_money = obj.getString("real_consume_money");
									String store_name = obj.getString("store_name");
									String coupon_name = obj.getString("coupon_name");
									// Kept for the next pay call.
									order_number = obj.getString("order_number");
									// final so the coupon click listener below can read it.
									final String coupon_id = obj.getString("coupon_id");
									if (JudgeValueUtil.isTrue(store_name)) {
										tv_shop_name.setText(store_name);
									} else {
										tv_shop_name.setText("");
									}
									if (JudgeValueUtil.isTrue(desk_name)) {
										tv_desk_num.setText(desk_name);
									} else {
										tv_desk_num.setText("");
									}
									if (JudgeValueUtil.isTrue(consume_moeny)) {
										tv_before_money.setText(consume_moeny);
									} else {
										tv_before_money.setText("");
									}
									if (JudgeValueUtil.isTrue(coupon_name)) {
										rl_ticket.setVisibility(View.VISIBLE);
										tv_ticket.setText(coupon_name);
										rl_ticket.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(getActivity(), HtmlShowActivity.class);
												intent.putExtra("HTML_URL", Constant.getCouponDetails() + "?id=" + coupon_id);
												startActivity(intent);
											}
										});
									} else {
										rl_ticket.setVisibility(View.GONE);
										tv_ticket.setText("");
									}
									if (JudgeValueUtil.isTrue(real_consume_money)) {
										tv_money.setText(real_consume_money);
									} else {
										tv_money.setText("");
									}
								}
							} else if (success == 2) {
								// Code 2 sends the user to log in and leaves the order card as it
								// was.
								showToast(message);
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
							} else {
								ll_info.setVisibility(View.GONE);
								rl_hint.setVisibility(View.VISIBLE);
								showToast(message);
							}
							swipeRefesh(false);
						break;
						case 1022:
							JSONObject jsonObject1 = new JSONObject(data);
							String message1 = jsonObject1.getString("msg");
							int success1 = jsonObject1.getInt("success");
							if (success1 == 1) {
								// On success the whole reply goes to the success screen. Its
								// return lands in onActivityResult, which reloads the order.
								Intent intent = new Intent(getActivity(), PayOrderSuccessActivity.class);
								intent.putExtra("data", data);
								startActivityForResult(intent, 0);
							} else if (success1 == 2) {
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
							} else if (success1 == 3) {
								// Code 3 offers the password popup again through the error dialog.
								PayErrorDialog.showDialog1(getActivity());
								PayErrorDialog.setOnClickListener(new PayErrorDialog.MyOnClickListener() {
									@Override
									public void OnClickListener(View view) {
										showPayPop(view);
									}
								});
							} else if (success1 == 4) {
								// Code 4 stores the balance and the flag before the dialog, so
								// isOpenNotEnoughPay sees them here and in the later click.
								// Example: notEnoughPay "1" with money "20.5" labels the second
								// button 使用余额(20.5元) and passes true for isShowCancel; otherwise
								// the label stays 取消 and false is passed.
								userMoney = jsonObject1.getString("money");
								notEnoughPay = jsonObject1.getString("notEnoughPay");
								String noText = "取消";
								boolean isShowCancel = false;
								if (isOpenNotEnoughPay()) {
									noText = "使用余额(" + userMoney + "元)"; 
									isShowCancel = true;
								}
								QRPayDialog.showDialog1(getActivity(), "余额不足", "储值卡余额不足，请先充值！", "取消", noText, isShowCancel);
								QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
									@Override
									public void onClickListener(boolean isYes) {
										// Only the second button, and only while paying from the
										// balance is allowed, reopens the popup with a null view,
										// which is how showPayPop marks the payment as surePay.
										if (!isYes && isOpenNotEnoughPay()) {
											showPayPop(null);
										}
									}
								});
							} else {
								showToast(message1);
							}
						break;
					}
				}
			} catch (Exception e) {
				swipeRefesh(false);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * True only when notEnoughPay is exactly "1" and userMoney parses to more than zero, e.g.
	 * "12.5" gives true while "0" or "-3" give false. Non-numeric text makes Double.valueOf throw
	 * NumberFormatException.
	 */
	private boolean isOpenNotEnoughPay() {
		return "1".equals(notEnoughPay) && !StringUtils.isEmpty(userMoney) && Double.valueOf(userMoney) > 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code, so coming back from the success screen reloads the order and
		// the scan-button visibility.
		updateInfo();
	}
	
}
