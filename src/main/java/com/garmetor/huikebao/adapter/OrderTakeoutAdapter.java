/*
 * Binds each takeout order to one row. The row shows the store image and name, a text block
 * listing every goods line followed by the highlighted total and the item count, the payment text,
 * and a cancel button. Orders come from ArrayAdapter's own list, and the holder is kept as the
 * row's tag so recycled rows skip the lookups. Cancel clicks go to an optional OTOListener set
 * through setOnOrderListener.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.OrderStatusUtil;
import com.garmetor.huikebao.utils.PicasooUtil;

import java.util.List;

/**
 * 外卖
 */
public class OrderTakeoutAdapter extends ArrayAdapter<OrderInfoBean> {
    /**
     * May stay null, in which case cancel clicks do nothing.
     */
    private OTOListener onOrderListener;

    /**
     * resource goes to the superclass, but getView inflates order_takeout_item itself.
     */
    public OrderTakeoutAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<OrderInfoBean> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TOHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.order_takeout_item, parent, false);
            holder = new TOHolder(convertView);
            // The tag is set here rather than in TOHolder, so any recycled row reached the else
            // branch only after passing through this one.
            convertView.setTag(holder);
        } else {
            holder = (TOHolder) convertView.getTag();
        }
        OrderInfoBean bean = getItem(position);
        // A null or empty image path sets default_bg directly instead of calling PicasooUtil.
        if(TextUtils.isEmpty(bean.getStore_img())){
            holder.storeImg.setImageResource(R.drawable.default_bg);
        }else {
            PicasooUtil.setpicBackground3(getContext(), bean.getStore_img(),R.drawable.default_bg,holder.storeImg);
        }
        holder.storeNameText.setText(bean.getStore_name());
        String goods = "";
        int goodsNum = 0;
        // Builds one line per goods item, each ending in a newline, and sums the counts. A count
        // that is not an int string makes parseInt throw NumberFormatException.
        for (ShopCarBean b : bean.getItem_list()) {
            goods += b.getGoodsname() + "   x" + b.getCount() + "\n";
            goodsNum += Integer.parseInt(b.getCount());
        }
        String allText = "¥" + bean.getTatal() + "  ";
        String numberTxt = "共" + goodsNum + "件商品";
        SpannableString span = new SpannableString(goods + allText + numberTxt);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fffd8c2d"));
        // Example: goods line "Rice   x2" plus its newline is 10 characters, and total "8" gives
        // allText "¥8  ". The color and the 120% size then cover indexes 10 to 14, so only the
        // price part is styled.
        span.setSpan(colorSpan, goods.length(), goods.length() + allText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
        span.setSpan(sizeSpan, goods.length(), goods.length() + allText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.contentText.setText(span);

        // The payment status text is derived from the whole order.
        holder.payStatusText.setText(OrderStatusUtil.payTextWithOrder(bean));

        // Called on every bind so a recycled row's buttons match the current order.
        setBtnStatus(holder, bean);

        return convertView;
    }

    private void setBtnStatus(TOHolder holder, OrderInfoBean bean) {
        // Only status code 2 shows the cancel button; the pay button is hidden in both branches.
        int status = OrderStatusUtil.orderStatusCode(bean);
        if (status == 2) {
            holder.cancelText.setVisibility(View.VISIBLE);
            // Each bind installs a fresh lambda that captures this bean, replacing the listener
            // from the row's previous order.
            holder.cancelText.setOnClickListener(v -> {
                if (onOrderListener != null) {
                    onOrderListener.cancelOrderClick(bean);
                }
            });
            holder.payText.setVisibility(View.GONE);
        } else {
            holder.cancelText.setVisibility(View.GONE);
            holder.payText.setVisibility(View.GONE);
        }
    }

    public void setOnOrderListener(OTOListener l) {
        this.onOrderListener = l;
    }

    public class TOHolder {
        public TextView storeNameText;
        public TextView payStatusText;
        public TextView contentText;
        public TextView payText;
        public TextView cancelText;
        public ImageView storeImg;

        public TOHolder(View root) {
            storeNameText = (TextView) root.findViewById(R.id.oi_store_name);
            payStatusText = (TextView) root.findViewById(R.id.oi_store_pay_status);
            contentText = (TextView) root.findViewById(R.id.oi_content);
            payText = (TextView) root.findViewById(R.id.oi_pay);
            cancelText = (TextView) root.findViewById(R.id.oi_cancel);
            storeImg = (ImageView) root.findViewById(R.id.oi_store_img);

        }
    }

    /**
     * This adapter calls only cancelOrderClick.
     */
    public interface OTOListener {
        void cancelOrderClick(OrderInfoBean order);
        void payOrderClick(OrderInfoBean order);
        void finishOrderClick(OrderInfoBean order);
    }
}
