/*
 * Shows one online-mall order passed in the intent as the "bean" extra: receiver address, order
 * number, amounts, order and shipping status, one inflated row per item, and a bottom bar with the
 * total and a cancel button. onCreate fills these in sequence, and setGoodsInfo ends by calling
 * setOptionView, which binds the cancelText and payText fields that the request callbacks later
 * hide. Cancelling posts action 3019 through HttpRequestUtils; on success it marks the local bean
 * cancelled and redraws the order texts.
 */
package com.garmetor.huikebao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.OrderStatusUtil;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.SPUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OMOrderDetailActivity extends BaseActivity {

    /**
     * The activity must be started with this extra. Every setter method dereferences it without a
     * null check, and only the request callbacks change it afterwards.
     */
    private OrderInfoBean mBean;
    /**
     * Bound in setOptionView; both fields must be set before either request callback runs.
     */
    private TextView cancelText;
    private TextView payText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omorder_detail);

        mBean = (OrderInfoBean) getIntent().getSerializableExtra("bean");
        setTitle();
        setAddressData();
        setOrderInfo();
        // This must come last among the setup calls, because it ends by calling setOptionView,
        // which binds the button fields.
        setGoodsInfo();

    }

    @Override
    protected void findId() {

    }

    private void setAddressData() {
        TextView nameTxt = (TextView) findViewById(R.id.om_od_contact_name);
        TextView phoneTxt = (TextView) findViewById(R.id.om_od_contact_phone);
        TextView adrsTxt = (TextView) findViewById(R.id.om_od_contact_adrs);

        nameTxt.setText(mBean.getReceiveName());
        phoneTxt.setText(mBean.getReceivePhone());
        adrsTxt.setText(mBean.getReceiveAddress());

    }

    private void setOrderInfo() {
        TextView orderNoTxt = (TextView) findViewById(R.id.om_od_info_no);
        TextView orderStatusTxt = (TextView) findViewById(R.id.om_od_info_status);
        TextView orderTimeTxt = (TextView) findViewById(R.id.om_od_info_time);
        TextView orderPriceTxt = (TextView) findViewById(R.id.om_od_info_price);
        TextView orderRealPriceTxt = (TextView) findViewById(R.id.om_od_info_real_price);
        TextView orderTransTxt = (TextView) findViewById(R.id.om_od_info_trans);
        TextView om_od_info_pay_way = (TextView) findViewById(R.id.om_od_info_pay_way);

        // The goods subtotal is the sum of readyMoney × count over the items. parseDouble and
        // parseInt throw on a non-numeric string, and nothing here catches that. Example: 12.5 × 2
        // plus 3 × 1 gives 28.0.
        Double price = 0.00;
        for (ShopCarBean bean:mBean.getItem_list()) {
            Double p = Double.parseDouble(bean.getReadyMoney());
            Integer c = Integer.parseInt(bean.getCount());
            price += p * c;
        }
        // The pattern drops trailing zeros and keeps at most two decimals, so 28.0 shows as "28"
        // and 10.456 as "10.46".
        DecimalFormat df = new DecimalFormat("#.##");

        String goodsPrice = df.format(price);

        orderNoTxt.setText(mBean.getCode());
        orderStatusTxt.setText(OrderStatusUtil.payTextWithOrder(mBean));
        orderTimeTxt.setText(mBean.getCreate_time());
        orderPriceTxt.setText("¥" + goodsPrice);
        // Freight and total are shown exactly as the bean holds them, without the formatting
        // applied to the subtotal.
        orderTransTxt.setText("¥" + mBean.getFreight());
        orderRealPriceTxt.setText("¥" + mBean.getTatal());

        String paymentCode = mBean.getPaymentCode();
        // TextUtils.isEmpty is also true for null, so a missing payment code shows "--" as well.
        if (TextUtils.isEmpty(paymentCode)) {
            paymentCode = "--";
        }
        om_od_info_pay_way.setText(paymentCode);

        //订单状态：1未确认，2已确认，3已取消，4已完成，其他已失效
        String orderStatus;
        // A null or unlisted status falls through to the last branch, whereas setOptionView treats
        // a null status as "1".
        if ("1".equals(mBean.getStatus())) {
            orderStatus = "未确认";
        } else if ("2".equals(mBean.getStatus())){
            orderStatus = "已确认";
        } else if ("3".equals(mBean.getStatus())) {
            orderStatus = "已取消";
        } else if ("4".equals(mBean.getStatus())) {
            orderStatus = "已完成";
        } else {
            orderStatus = "已失效";
        }
        TextView textView = (TextView) findViewById(R.id.om_order_status_text);
        textView.setText(orderStatus);

        //shippingStatus 发货状态(1未发货，2已发货，3已收货)
        String sendStatus;
        // A cancelled order shows "--" for shipping whatever shippingStatus holds;
        // cancelOrderAction's redraw lands in this branch.
        if ("3".equals(mBean.getStatus())) {
            sendStatus = "--";
        } else if ("1".equals(mBean.getShippingStatus())) {
            sendStatus = "未发货";
        } else if ("2".equals(mBean.getShippingStatus())) {
            sendStatus = "已发货";
        } else if ("3".equals(mBean.getShippingStatus())) {
            sendStatus = "已收货";
        } else {
            sendStatus = "--";
        }
        TextView textView1 = (TextView) findViewById(R.id.om_send_status_text);
        textView1.setText(sendStatus);

        TextView textView2 = (TextView) findViewById(R.id.om_express_company);
        textView2.setText(mBean.getExpressCompany());

        TextView textView3 = (TextView) findViewById(R.id.om_way_bill);
        textView3.setText(mBean.getWaybill());

    }

    private void setGoodsInfo() {
        LinearLayout goods = (LinearLayout) findViewById(R.id.om_od_goods);

        // Each call appends one row per item to om_od_goods without clearing it. It runs once,
        // from onCreate, whereas setOrderInfo is called again after a cancel.
        for (int i = 0; i < mBean.getItem_list().size(); i++) {
            ShopCarBean car = mBean.getItem_list().get(i);

            // Inflating with a null parent means the row root's layout_ attributes from XML are
            // not applied; addView then gives the row the container's default parameters.
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.om_oc_item, null);
            goods.addView(view);

            ImageView goodsImg  = (ImageView) view.findViewById(R.id.om_oc_goods_img);
            TextView goodsNameText  = (TextView) view.findViewById(R.id.om_oc_goods_name);
            TextView goodsPriceText  = (TextView) view.findViewById(R.id.om_oc_goods_price);
            TextView goodsNumText  = (TextView) view.findViewById(R.id.om_oc_goods_count);

            TextView bottomLineTxt  = (TextView) view.findViewById(R.id.bottom_line);
            // The bottom_line view is hidden in every row, the last one included.
            bottomLineTxt.setVisibility(View.GONE);

            PicasooUtil.setpicBackground3(OMOrderDetailActivity.this,car.getGoodsImg(),R.drawable.default_bg,goodsImg);
            goodsNameText.setText(car.getGoodsname());
            goodsPriceText.setText("¥"+car.getReadyMoney());
            goodsNumText.setText("x"+car.getCount());

        }


        setOptionView();

    }

    private void setOptionView() {
        cancelText = (TextView) findViewById(R.id.order_om_bom_cancel);
        cancelText.setOnClickListener(v -> cancelOrderAction());
        payText = (TextView) findViewById(R.id.order_om_bom_pay);
        TextView priceText = (TextView) findViewById(R.id.order_om_bom_price);

        // The bar text is the total followed by the item count. Example: "¥28" has length 3, so
        // after "   共3件商品" is appended, the grey 0.8-size spans cover index 3 to the end and only
        // the price keeps the default style.
        String price = "¥" + mBean.getTatal();
        int count = 0;
        // count is the sum of item quantities, not the number of rows: counts of 2 and 1 give 3.
        for (ShopCarBean b : mBean.getItem_list()) {
            count += Integer.parseInt(b.getCount());
        }

        String info = "   共" + count + "件商品";
        SpannableString spannableString = new SpannableString(price + info);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#888888"));
        spannableString.setSpan(colorSpan, price.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        spannableString.setSpan(sizeSpan, price.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        priceText.setText(spannableString);

        //订单状态为空时按未确认处理
        String orderStatus;
        if (mBean.getStatus() == null) {
            orderStatus = "1";
        } else {
            orderStatus = mBean.getStatus();
        }

        // The pay button is hidden here regardless of status; only the cancel button depends on
        // it, and it shows for status "1" alone.
        payText.setVisibility(View.GONE);

        if ("1".equals(orderStatus)) {
            cancelText.setVisibility(View.VISIBLE);
        } else {
            cancelText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {

    }

    /**
     * Posts action 3018 for this order with the stored user id and token ("1111" when absent). On
     * success it sets the local status to "4" and hides both buttons, but it does not call
     * setOrderInfo, so the status texts stay as they were drawn. A reply whose success is not 1
     * shows the server's msg; a parse failure is only printed.
     */
    private void finishOrderAction(){

        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");

        Map<String, String> map = new HashMap<>();
        map.put("action", "3018");
        map.put("user_id", id);
        map.put("token", token);
        map.put("order_id", mBean.getId());

        HttpRequestUtils.httpRequestData(3018, map, this, new HttpRequestUtils.HttpResponseListener() {
            @Override
            public void onResponse(Message msg) {
                try {

                    String data;
                    data = (String) msg.obj;
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("success") == 1) {
                        OMOrderDetailActivity.this.mBean.setStatus("4");

                        cancelText.setVisibility(View.GONE);
                        payText.setVisibility(View.GONE);

                    } else {
                        showToast(json.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // A transport failure shows a generic toast and leaves the bean and the buttons
                // unchanged.
                showToast("请求失败");
            }
        });
    }

    /**
     * Same as finishOrderAction with action 3019, setting the local status to "3" and redrawing
     * the order's texts from it.
     */
    private void cancelOrderAction(){

        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");

        Map<String, String> map = new HashMap<>();
        map.put("action", "3019");
        map.put("user_id", id);
        map.put("token", token);
        map.put("order_id", mBean.getId());

        HttpRequestUtils.httpRequestData(3019, map, this, new HttpRequestUtils.HttpResponseListener() {
            @Override
            public void onResponse(Message msg) {
                try {

                    String data;
                    data = (String) msg.obj;
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("success") == 1) {
                        OMOrderDetailActivity.this.mBean.setStatus("3");
                        // Status "3" makes setOrderInfo show the cancelled label and "--" for
                        // shipping. It only resets the text of existing views, so calling it again
                        // adds nothing to the layout.
                        setOrderInfo();

                        cancelText.setVisibility(View.GONE);
                        payText.setVisibility(View.GONE);

                    } else {
                        // The server's msg is shown as is; the bean and the buttons keep their
                        // state.
                        showToast(json.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showToast("请求失败");
            }
        });
    }

    @Override
    protected void setTitle() {
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("订单详情");
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
        // finish() runs after the base class has handled the back action.
        finish();
    }
}
