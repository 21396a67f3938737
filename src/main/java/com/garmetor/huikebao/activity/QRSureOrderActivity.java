/*
 * Shows a scanned-QR order for confirmation and pays it from the stored-value balance, with a
 * recharge path when the balance runs short. The order arrives either as a serialized intent extra
 * or is fetched by id, and only then are the views filled and the pay button wired. Every server
 * call goes through getData with an action number, and handleMsg dispatches the reply on that same
 * number (1022 pay, 1041 create recharge, 1039 submit recharge, 6003 load order). A finished
 * recharge, reported by Alipay's callback or a WeChat response posted on EventBus, leads back to
 * the password popup so the original order can be paid.
 */
package com.garmetor.huikebao.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.alipay.PayManager;
import com.garmetor.huikebao.model.QROrder;
import com.garmetor.huikebao.model.RechargeOrderDataBean;
import com.garmetor.huikebao.utils.AES128Util;
import com.garmetor.huikebao.utils.PayErrorDialog;
import com.garmetor.huikebao.utils.PayPasswordUtil;
import com.garmetor.huikebao.utils.QRPayDialog;
import com.garmetor.huikebao.utils.QRRechargePopUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.WXPayUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class QRSureOrderActivity extends BaseActivity {

    /**
     * Anchor view for the password and recharge popups; it is only assigned in findId, so no popup
     * may open before the order is loaded.
     */
    private View parentView;
    /**
     * Order being paid; its fields drive the screen, and its order id and recommend money are sent
     * in the pay and recharge requests.
     */
    private QROrder mOrder = null;
    /**
     * Used only when no order object was passed, as the id for the 6003 lookup.
     */
    private String mOrderId = null;
    private TextView payBtn;
    private String needInviteCode; //是否显示邀请码输入框
    /**
     * Cached reply from the 1041 recharge request; while non-null, a repeat recharge tap reopens
     * the payment-type popup instead of creating another recharge order.
     */
    private RechargeOrderDataBean mRechargeOrder = null;
    private String rechargeInfo; // 充值推荐金额文案
    /**
     * Last invite code sent with a recharge request, compared on the next attempt to tell whether
     * the cached recharge order still applies.
     */
    private String inputInviteCode; // 输入邀请码
    /**
     * Both come from a 1022 reply with success 4 and stay null until then; isOpenNotEnoughPay
     * reads them to decide whether partial payment from the balance is offered.
     */
    private String userMoney, notEnoughPay; // 余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrsure_order);

        // Registration makes this activity receive the WeChat BaseResp in onResp; the guard avoids
        // registering twice and onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mOrder = (QROrder) getIntent().getSerializableExtra("order");
        mOrderId = getIntent().getStringExtra("order_id");
        needInviteCode = getIntent().getStringExtra("needInviteCode");
        // With neither extra present nothing is loaded, the views stay unfilled and the pay button
        // is never wired.
        if (mOrder != null) {
            loadData();
        } else {
            if (mOrderId != null) {
                httpGetOrderInfo();
            }
        }

    }

    /**
     * Order matters: findId assigns payBtn and parentView, which setListener and the popups use,
     * so the binding steps must follow it.
     */
    private void loadData() {
        setTitle();
        findId();
        setListener();
    }

    @Override
    protected void findId() {
        // 初始化内容
        TextView storeText = (TextView) findViewById(R.id.qr_so_store);
        TextView deskText = (TextView) findViewById(R.id.qr_so_desk);
        TextView inviteText = (TextView) findViewById(R.id.qr_so_invite);
        LinearLayout inviteLL = (LinearLayout) findViewById(R.id.qr_so_invite_ll);
        TextView totalMoneyText = (TextView) findViewById(R.id.qr_so_total_money);
        TextView notDisMoneyText = (TextView) findViewById(R.id.qr_so_notdis_money);
        TextView couponText = (TextView) findViewById(R.id.qr_so_coupon);
        TextView payMoneyText = (TextView) findViewById(R.id.qr_so_pay_money);
        LinearLayout recommendLL = (LinearLayout) findViewById(R.id.qr_so_recommend_ll);
        TextView recommendText = (TextView) findViewById(R.id.qr_so_recommend_content);
        payBtn = (TextView) findViewById(R.id.qr_so_pay_btn);
        parentView = findViewById(R.id.qr_so_parent);
        payBtn.setVisibility(View.VISIBLE);

        storeText.setText(mOrder.getStoreName());
        deskText.setText(mOrder.getDeskName());
        // The invite row shows only for a non-empty code, rendered as name followed by the code in
        // parentheses.
        if (mOrder.getInviteCode() != null && mOrder.getInviteCode().length() != 0) {
            inviteLL.setVisibility(View.VISIBLE);
            inviteText.setText(mOrder.getInviteName() + "(" + mOrder.getInviteCode() + ")");
        } else {
            inviteLL.setVisibility(View.GONE);
        }
        totalMoneyText.setText(mOrder.getTotalMoney() + "元");
        // A null amount not eligible for discount is shown as 0元 rather than "null元".
        String notDisMoney = mOrder.getNotDisMoney() == null ? "0元" : mOrder.getNotDisMoney() + "元";
        notDisMoneyText.setText(notDisMoney);
        String coupon = mOrder.getCouponName();
        if (coupon == null || coupon.length() == 0) {
            coupon = "无";
        }
        couponText.setText(coupon);
        payMoneyText.setText(mOrder.getPayMoney() + "元");
        // 是否开启充值，并设置推荐充值所需金额
        if ("1".equals(mOrder.getRecommendToggle())) {
            recommendLL.setVisibility(View.VISIBLE);
            String text = "充值" + mOrder.getRecommendMoney() + "元";
            if (mOrder.getRecommendGift() != null && mOrder.getRecommendGift().length() > 0) {
                text += "，送" + mOrder.getRecommendGift() + "元";
            }
            recommendText.setText(text);
            // rechargeInfo is filled in both branches, so the recharge popup always has a caption,
            // even when rechargeAction is reached from the insufficient-balance dialog while this
            // row is hidden.
            rechargeInfo = text;
            recommendLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rechargeAction();
                }
            });
        } else {
            rechargeInfo = "充值" + mOrder.getRecommendMoney() + "元";
            recommendLL.setVisibility(View.GONE);
        }
    }

    private void rechargeAction() {
        // When needInviteCode is "1", every recharge asks for a code first; otherwise a recharge
        // order is created once and reused.
        boolean isOpenCode = "1".equals(needInviteCode);
        if (isOpenCode) {
            final EditText inviteCodeInput = new EditText(this);
            inviteCodeInput.setText(inputInviteCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请输入邀请码（必填）").setIcon(android.R.drawable.ic_dialog_info).setView(inviteCodeInput).setNegativeButton("取消", null);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String code = inviteCodeInput.getText().toString();
                    if (StringUtils.isEmpty(code)) {
                        showToast("邀请码不能为空");
                    } else {
                        // Reuse needs a previous code, a cached recharge order and the same code
                        // typed again; a new code replaces the cached request by asking the server
                        // again.
                        boolean isRepeatReq = !StringUtils.isEmpty(inputInviteCode)
                                && mRechargeOrder != null && code.equals(inputInviteCode);
                        if (isRepeatReq) {
                            showRechargeTypeView();
                        } else {
                            inputInviteCode = code;
                            httpRecharge();
                        }
                    }
                }
            });
            builder.show();
        } else {
            // Without the invite step the first tap creates the recharge order and later taps
            // reuse it.
            if (mRechargeOrder == null) {
                httpRecharge();
            } else {
                showRechargeTypeView();
            }
        }
    }

    /**
     * Precondition: mRechargeOrder must be set, because isOpen reads its pay-type list; both
     * callers call it only after that holds.
     */
    private void showRechargeTypeView() {
        boolean isOpenAlipay = isOpen("alipay");
        boolean isOpenWxPay = isOpen("wxpay");
        QRRechargePopUtil.initPopupWindow(this, parentView, getWindow(), rechargeInfo, isOpenAlipay, isOpenWxPay, false);
        QRRechargePopUtil.setOnClickListener(new QRRechargePopUtil.MyOnClickListener() {
            @Override
            public void OnClickListener(String data, String code) {
                // Only the two known channel ids submit the recharge; any other value from the
                // popup is ignored.
                if ("wxpay".equals(data) || "alipay".equals(data)) {
                    httpCommiteRecharge(data);
                }
            }
        });
    }

    /**
     * True when the server's pay_type list for the recharge order has an entry with this id, which
     * decides whether the popup offers that channel.
     */
    boolean isOpen(String pay) {
        for (RechargeOrderDataBean.RechargePayTypeBean payType : mRechargeOrder.getData().getPay_type()) {
            if (pay.equals(payType.getId()))
                return true;
        }
        return false;
    }

    @Override
    protected void setListener() {
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The real button view is passed, which makes showPayPop send a normal payment
                // without the surePay flag.
                showPayPop(view);
            }
        });
    }

    @Override
    protected void setTitle() {
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("确认买单");

    }

    /**
     * A null view marks the calls from the use-balance choice and from the recharge-success
     * dialog; only then, and only if isOpenNotEnoughPay holds, is the payment sent as surePay.
     */
    private void showPayPop(final View v) {
        PayPasswordUtil.initPopupWindow(this, parentView, getWindow());
        PayPasswordUtil.setOnClickListener(new PayPasswordUtil.MyOnClickListener() {
            @Override
            public void OnClickListener(String data) {
                boolean isSurePay = false;
                // Example: after a 1022 reply with notEnoughPay "1" and money "12.5", choosing the
                // balance button calls showPayPop(null) and the request carries surePay=sure.
                if (v == null && isOpenNotEnoughPay()) {
                    isSurePay = true;
                }
                pay(mProgressDialog, data, isSurePay);
            }
        });
    }

    private void pay(ProgressDialog customDialog, String pay_password, boolean isSure) {
        // The password popup is closed before the request, so a failed reply that reopens it
        // starts from a fresh popup.
        PayPasswordUtil.popupWindow4.dismiss();
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        String mobile = SPUtil.getSPUser(this).getString(SPUtil.username, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1022");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        map.put("order_number", mOrder.getOrderId());
        if (isSure) {
            map.put("surePay", "sure");
        }
        // If encryption throws, the trace is printed and the request is still sent, without
        // aesPassword.
        try {
            map.put("aesPassword", AES128Util.encrypt(pay_password, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("mobile", mobile);
        getData(1022, map, mProgressDialog);
    }

    private void httpRecharge() {
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1041");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        // The recharge amount is always the order's recommended amount, the same figure shown in
        // rechargeInfo.
        map.put("money", mOrder.getRecommendMoney());
        map.put("requireCode", "ture");
        // recommend_code is sent only when a code was entered in the invite dialog.
        if (!StringUtils.isEmpty(inputInviteCode)) {
            map.put("recommend_code", inputInviteCode);
        }
        getData(1041, map, mProgressDialog);
    }

    private void httpCommiteRecharge(String payType) {
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1039");
        map.put("user_id", id);
        map.put("token", token);
        // Needs the order id from the 1041 reply, so this runs only from the payment-type popup
        // opened after that reply.
        map.put("order_id", mRechargeOrder.getData().getRecharge().getOrder_id());
        map.put("pay_type", payType);
        getData(1039, map, mProgressDialog);
    }

    private void httpGetOrderInfo() {
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "6003");
        map.put("user_id", id);
        map.put("token", token);
        map.put("order_id", mOrderId);
        getData(6003, map, mProgressDialog);
    }

    @Override
    public void handleMsg(Message msg) {
        // Reply codes for payment: 1 paid, 2 goes to login, 3 shows the wrong-password dialog, 4
        // means the balance is short; any other code shows the server message.
        if (msg.what == 1022) {
            try {
                String data = (String) msg.obj;
                JSONObject jsonObject = new JSONObject(data);
                final String message = jsonObject.getString("msg");
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    // The raw reply and the order go to the success screen, which does its own
                    // parsing.
                    Intent intent = new Intent(this,
                            QRPaySuccessActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("order", mOrder);
                    startActivity(intent);
                } else if (success == 2) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else if (success == 3) {
                    PayErrorDialog.showDialog1(this);
                    PayErrorDialog.setOnClickListener(new PayErrorDialog.MyOnClickListener() {
                        @Override
                        public void OnClickListener(View view) {
                            // The retry gets the dialog's view, so it is a normal payment, not a
                            // surePay.
                            showPayPop(view);
                        }
                    });
                } else if (success == 4) {
                    // Both values are stored first so isOpenNotEnoughPay can read them now and
                    // when the dialog is answered.
                    userMoney = jsonObject.getString("money");
                    notEnoughPay = jsonObject.getString("notEnoughPay");
                    String noText = "取消";
                    // Example: money "12.5" with notEnoughPay "1" labels the second button
                    // 使用余额(12.5元); money "0" keeps it 取消.
                    if(isOpenNotEnoughPay()){
                        noText = "使用余额(" + userMoney + "元)";
                    }
                    QRPayDialog.showDialog1(this, "余额不足", "储值卡余额不足，是否立即充值？", "立即充值", noText, true);
                    QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
                        @Override
                        public void onClickListener(boolean isYes) {
                            if (isYes) {
                                rechargeAction();
                            } else {
                                // Declining when partial payment is not offered just closes the
                                // dialog.
                                if(isOpenNotEnoughPay()){
                                    showPayPop(null);
                                }
                            }
                        }
                    });
                } else {
                    showToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("支付失败");
            }
        } else if (msg.what == 1041) {
            String data = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(data);
                int success = jsonObject.getInt("success");
                final String message = jsonObject.getString("msg");
                Type type = new TypeToken<RechargeOrderDataBean>() {
                }.getType();
                if (success == 1) {
                    Gson gson = new Gson();
                    // The whole reply, not just its data field, is mapped, because isOpen and
                    // httpCommiteRecharge read through getData().
                    mRechargeOrder = gson.fromJson(data, type);
                    showRechargeTypeView();
                } else {
                    showToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("操作失败");
            }

        } else if (msg.what == 1039) {
            try {
                String data = (String) msg.obj;
                JSONObject jsonObject = new JSONObject(data);
                int success = jsonObject.getInt("success");
                final String message = jsonObject.getString("msg");
                // data and pay_type are read before success is checked, so a reply without them
                // goes to the catch and shows the generic failure toast instead of the server
                // message.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                String pay_type = jsonData.getString("pay_type");
                if (success == 1) {
                    // The channel popup is closed before the payment SDK takes over the screen.
                    QRRechargePopUtil.popupWindow4.dismiss();
                    if ("wxpay".equals(pay_type)) {
                        JSONObject json = jsonData.getJSONObject("wxpay_data").getJSONObject("msg");
                        wxPay(json);
                    } else if ("alipay".equals(pay_type)) {
                        zfbPay(jsonData.getString("alipay_data"));
                    }
                } else {
                    showToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("充值失败");
            }
        } else if (msg.what == 6003) {
            // The order sits as a JSON string under data and is mapped into QROrder before the
            // screen is built.
            final String data = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(data);
                int success = jsonObject.getInt("success");
                // The value is discarded; the call only makes a reply lacking msg fail into the
                // catch below.
                jsonObject.getString("msg");
                Type type = new TypeToken<QROrder>() {
                }.getType();
                if (success == 1) {
                    Gson gson = new Gson();
                    mOrder = gson.fromJson(jsonObject.getString("data"), type);
                    loadData();
                } else {
                    // A failed lookup leaves nothing to show, so confirming the dialog closes the
                    // activity; the catch below does the same for unreadable replies.
                    QRPayDialog.showDialog1(this, "提示", "      获取订单信息失败      ", "确认", null, false);
                    QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
                        @Override
                        public void onClickListener(boolean isYes) {
                            if (isYes) {
                                finish();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                QRPayDialog.showDialog1(this, "提示", "      获取订单信息失败      ", "确认", null, false);
                QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
                    @Override
                    public void onClickListener(boolean isYes) {
                        if (isYes) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Short-circuit order keeps Double.valueOf away from null or empty money; a non-numeric money
     * throws NumberFormatException, which handleMsg's catch absorbs. Example: "1" with "0.00"
     * gives false, "1" with "3" gives true.
     */
    private boolean isOpenNotEnoughPay() {
        return "1".equals(notEnoughPay) && !StringUtils.isEmpty(userMoney) && Double.valueOf(userMoney) > 0;
    }

    private void zfbPay(String alipay_data) {
        Log.i("支付宝支付:", alipay_data);
        // The PayManager callbacks are moved onto the UI thread with runOnUiThread before touching
        // views or toasts.
        PayManager.play(this, alipay_data, new PayManager.PayResultLinstener() {
            @Override
            public void onPaySuccess(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //在这里调用UI端进行修改
                        showPaySucess("支付宝支付");
                    }
                });

            }

            @Override
            public void onPayFailed(String msg) {
                showMessage(msg);
            }

            @Override
            public void onPayCancel() {
                showMessage("未支付");
            }
        });
    }

    /**
     * Lets the Alipay failure and cancel callbacks show a toast from whatever thread they run on.
     */
    private void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * Only starts the WeChat payment; the result comes back through EventBus to onResp.
     */
    private void wxPay(JSONObject json) {
        WXPayUtil wxPayUtil = new WXPayUtil();
        wxPayUtil.wxPay(this, json);
    }

    @Subscribe
    public void onResp(BaseResp resp) {
        if (String.valueOf(resp.errCode).equals("0")) {
            showToast("支付成功");
            showPaySucess("微信支付");
        } else if (String.valueOf(resp.errCode).equals("-2")) {
            showToast("未支付");
        } else {
            showToast("支付失败");
        }
    }

    /**
     * Whichever button is pressed reopens the password popup with a null view, so the order can be
     * paid right after the recharge.
     */
    private void showPaySucess(String payWay) {
        QRPayDialog.showDialog1(this, "充值成功", "充值成功，请继续完成买单！", "立即买单", null, false);
        QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
            @Override
            public void onClickListener(boolean isYes) {
                showPayPop(null);
            }
        });
    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops a WeChat result from reaching this activity after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
