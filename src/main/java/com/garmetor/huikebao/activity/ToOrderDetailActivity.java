/*
 * Shows one order's details from the OrderInfoBean passed as the "bean" extra: the store and item
 * rows, then fixed rows for packaging fee, freight and a contact-the-store row with the total,
 * then the delivery address and the order number, time and payment. initTopView sets the title
 * from the order status and shows a cancel button when OrderStatusUtil reports status code 2.
 * While the status code is 1, a countdown timer made in onResume writes the time left into the pay
 * text each second and is cancelled in onPause and onDestroy. Cancelling (action 3019) or
 * finishing (action 3018) an order posts a request and, on success, changes the bean's status and
 * rebuilds the top area.
 */
package com.garmetor.huikebao.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.OrderStatusUtil;
import com.garmetor.huikebao.utils.PhoneUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every view is filled from mBean, so the "bean" extra must be present before findId runs.
 */
public class ToOrderDetailActivity extends BaseActivity {
    private OrderInfoBean mBean;
    private TextView mPayText;
    private TextView mCancelText;
    private TextView msubTitle;
    private TextView mTitleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_order_detail);
        // Read before findId and setTitle, because each init method reads it.
        mBean = (OrderInfoBean)getIntent().getSerializableExtra("bean");
        findId();
        setTitle();
    }
    
    @Override
    protected void findId() {
        initGoodsInfoView();
        initDistributionView();
        initOrderInfoView();
        
        initTopView();
    }

    private void initTopView() {
        TextView orderPay = (TextView)findViewById(R.id.od_order_pay);
        TextView orderCancel = (TextView)findViewById(R.id.od_order_cancel);
        mCancelText = orderCancel;
        mPayText = orderPay;
        
        // Only status code 2 shows the cancel button; for any other status both buttons are
        // hidden.
        if(OrderStatusUtil.orderStatusCode(mBean) == 2){
            orderCancel.setVisibility(View.VISIBLE);
            orderPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder();
                }
            });
            orderPay.setVisibility(View.GONE);
        }else{
            orderCancel.setVisibility(View.GONE);
            orderPay.setVisibility(View.GONE);
        }
        // Set for every status, but only reachable when the branch above made the button visible.
        orderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
        TextView titleView = (TextView)findViewById(R.id.od_title);
        // The title and subtitle get the same status text, and the subtitle is hidden just below.
        titleView.setText(OrderStatusUtil.payTextWithOrder(mBean));
        
        TextView subTitle = (TextView)findViewById(R.id.od_sub_title);
        subTitle.setText(OrderStatusUtil.payTextWithOrder(mBean));
        
        mTitleText = titleView;
        msubTitle = subTitle;
        
        // Hidden in every case; since initTopView runs again after each status change, both views
        // stay hidden after a rebuild.
        mPayText.setVisibility(View.GONE);
        msubTitle.setVisibility(View.GONE);
        
    }

    private void initOrderInfoView() {
        TextView orderNoText = (TextView)findViewById(R.id.od_order_no);
        TextView payWayText = (TextView)findViewById(R.id.od_order_pay_way);
        TextView orderTimeText = (TextView)findViewById(R.id.od_order_time);
        
        orderNoText.setText(mBean.getCode());
        orderTimeText.setText(mBean.getCreate_time());
        String paymentCode = mBean.getPaymentCode();
        // A null or empty payment code is shown as "--".
        if(TextUtils.isEmpty(paymentCode)){
            paymentCode = "--";
        }
        payWayText.setText(paymentCode);
    }
    private void initDistributionView() {
        TextView textView = (TextView)findViewById(R.id.od_address);
        // The address goes on the first line; the name and phone go on the second, separated by
        // three spaces.
        textView.setText(mBean.getReceiveAddress()+"\n"+mBean.getReceiveName()+"   "+mBean.getReceivePhone());
    }

    private void initGoodsInfoView(){
        TextView storeName = (TextView)findViewById(R.id.od_store_name);
        storeName.setText(mBean.getStore_name());
        LinearLayout ordet_detail_ll = (LinearLayout)this.findViewById(R.id.ordet_detail_ll);
 
        // One inflated row per item, added to the list in item order.
        for (int i = 0; i < mBean.getItem_list().size(); i++) {
            ShopCarBean car = mBean.getItem_list().get(i);

            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
            ordet_detail_ll.addView(view);

            TextView nameText = (TextView) view.findViewById(R.id.order_detail_goods_name);
            TextView numText = (TextView) view.findViewById(R.id.order_detail_goods_count);
            TextView priceText = (TextView) view.findViewById(R.id.order_detail_goods_price);

            nameText.setText(car.getGoodsname());
            // The count gets an "x" in front, so a count of 3 shows "x3".
            numText.setText("x"+car.getCount());
            priceText.setText(car.getReadyMoney());
        }
        
        // After the items come three fixed rows: packaging fee, freight, and the contact row that
        // also shows the total.
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
        ordet_detail_ll.addView(view);
        TextView nameText = (TextView) view.findViewById(R.id.order_detail_goods_name);
        TextView numText = (TextView) view.findViewById(R.id.order_detail_goods_count);
        TextView priceText = (TextView) view.findViewById(R.id.order_detail_goods_price);

        nameText.setText("包装费");
        // Fee rows show no count.
        numText.setText("");
        priceText.setText(mBean.getBoxprice());
        
        LinearLayout view1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
        ordet_detail_ll.addView(view1);
        TextView nameText1 = (TextView) view1.findViewById(R.id.order_detail_goods_name);
        TextView numText1 = (TextView) view1.findViewById(R.id.order_detail_goods_count);
        TextView priceText1 = (TextView) view1.findViewById(R.id.order_detail_goods_price);

        nameText1.setText("运费");
        numText1.setText("");
        priceText1.setText(mBean.getFreight());
        
        LinearLayout view2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
        ordet_detail_ll.addView(view2);
        TextView nameText2 = (TextView) view2.findViewById(R.id.order_detail_goods_name);
        TextView numText2 = (TextView) view2.findViewById(R.id.order_detail_goods_count);
        TextView priceText2 = (TextView) view2.findViewById(R.id.order_detail_goods_price);

        nameText2.setText("联系商家");
        numText2.setVisibility(View.INVISIBLE);
        // The total is shown with "¥" in front of the bean's value.
        priceText2.setText("¥"+mBean.getTatal());
        priceText2.setTextColor(Color.parseColor("#333333"));
        priceText2.setTextSize(16F);
               
        nameText2.setTextColor(Color.parseColor("#fffd8c2d"));
        // Tapping the contact label calls the store phone, or shows a toast when no number is set.
        nameText2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phonestr = mBean.getStore_phone();
				if (phonestr.isEmpty()) {
					showToast("暂无联系电话");
					
				} else {
					String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE };
					// The permission check is made right before the call is placed.
					checkPermissions(PERMISSIONS);
					PhoneUtil.callPhone(ToOrderDetailActivity.this, phonestr);
				}
			}
		});
      
        
    }
    
    /**
     * 去支付
     */
    private void payOrder(){
        // Opens the pay screen with the whole order under "payment" and buyType "3".
        Intent intent = new Intent(this,HKBPayActivity.class);
        intent.putExtra("payment", mBean);
        intent.putExtra("buyType", "3");
        this.startActivity(intent);
    }
    
    /**
     * 完成订单
     */
    private void finishOrder(){
        // A missing user id or token is sent as "1111".
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<>();
        map.put("action", "3018");
        map.put("user_id", id);
        map.put("token", token);
        map.put("order_id", mBean.getId());
        // Action 3018 finishes the order; on success the local status becomes "4" and the top area
        // is rebuilt from it.
        HttpRequestUtils.httpRequestData(3018, map, this, new HttpRequestUtils.HttpResponseListener() {
            @Override
            public void onResponse(Message msg) {
                try {
                    String data = (String)msg.obj;
                    JSONObject json = new JSONObject(data);
                    if(json.getInt("success") == 1){
                        mBean.setStatus("4");
                        initTopView();
                    }else{
                        // Any success value other than 1 shows the server's msg text; an
                        // unreadable reply is only printed.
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
    
    /**
     * 取消订单
     */
    private void cancelOrder(){
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<>();
        map.put("action", "3019");
        map.put("user_id", id);
        map.put("token", token);
        map.put("order_id", mBean.getId());
        // Action 3019 cancels the order; on success the local status becomes "3" and the top area
        // is rebuilt.
        HttpRequestUtils.httpRequestData(3019, map, this, new HttpRequestUtils.HttpResponseListener() {
            @Override
            public void onResponse(Message msg) {
                try {
                    String data = (String)msg.obj;
                    JSONObject json = new JSONObject(data);
                    if(json.getInt("success") == 1){
                        mBean.setStatus("3");
                        initTopView();
                    }else{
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
    protected void setListener() {
        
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
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only status code 1 starts a countdown, for the time left that TimeUtils works out from
        // the remaining time, ticking each 1000 ms.
        if(OrderStatusUtil.orderStatusCode(mBean) == 1){
            long time = TimeUtils.getIntervalTimeForNow(mBean.getRemaining_time());
            // A new timer is made on every resume, replacing the one that onPause cancelled.
            mTimer = new MyCountDownTimer(time, 1000l);
            mTimer.start();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticks while the screen is not in front.
        if(mTimer != null){
            mTimer.cancel();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTimer != null){
            // Clearing the field means a later onPause finds no timer to cancel.
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * 倒计时
     */
    MyCountDownTimer mTimer;
    /**
     * Drives the pay button text from the remaining time until it runs out.
     */
    public class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture-倒计时的总的时间
         * @param countDownInterval-倒计时的单位时间间隔
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Writes the pay prompt with the time left, formatted by TimeUtils.timeString.
            if(mPayText != null)
                mPayText.setText("去支付，支付剩余" + TimeUtils.timeString(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // Waits one second after the end, then rebuilds the top area so it reads the order
            // status again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initTopView();
                }
            }, 1000);
        }
    }
    /**
     * getView returns either the reused row or a newly inflated order_detail_item row, without
     * putting any item data in it.
     */
    public class ODAdapter extends ArrayAdapter<ShopCarBean>{

        public ODAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ShopCarBean> objects) {
            super(context, resource, objects);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return convertView == null?LayoutInflater.from(getContext()).inflate(R.layout.order_detail_item,parent,false):convertView;
        }
    }
}
