/*
 * Renders online-mall orders in a ListView, with each order spread over consecutive rows: a header
 * with the order code and payment text, one row per goods item, and a footer with the total, the
 * item count and a cancel button. The type of each OnlineMallOrderItem picks which of three
 * layouts and holders getView binds. Holders are stored as view tags, so recycled views skip the
 * findViewById lookups. Cancel clicks go to an optional OrderOnlineMallListener set through
 * setListener.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.OrderStatusUtil;
import com.garmetor.huikebao.utils.PicasooUtil;

import java.util.List;

public class OrderOnlineMallAdapter extends BaseAdapter {
    /**
     * Layouts for row types 1, 2 and 3, in that order.
     */
    private final int headerResId = R.layout.order_om_top;
    private final int contentResId = R.layout.om_oc_item;
    private final int footerResId = R.layout.order_om_bom_item;
    private Context mContext;
    /**
     * May stay null, in which case cancel clicks do nothing.
     */
    private OrderOnlineMallListener listener;

    /**
     * Holds the caller's list by reference, not a copy, so later changes to that list change the
     * count and the rows. It must not be null, because getCount calls size on it.
     */
    private List<OnlineMallOrderItem> mList;

    public OrderOnlineMallAdapter(@NonNull Context context, @NonNull List<OnlineMallOrderItem> objects) {
        mContext = context;
        mList = objects;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an order's rows get different ids when earlier rows are
        // added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring four view types makes the values 0 to 3 valid results of getItemViewType; only
        // 1, 2 and 3 get real layouts.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to type 2, the goods row.
        int type = 2;
        if (mList != null && position >= 0 && position < getCount()) {
            OnlineMallOrderItem item = (OnlineMallOrderItem) getItem(position);
            type = item.type;
        }
        return type;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycling relies on the framework passing a convertView that was inflated for the same
        // view type, so casting its tag to this type's holder matches.
        OnlineMallOrderItem item = (OnlineMallOrderItem) getItem(position);
        View view = null;
        switch (getItemViewType(position)) {
            case 1:
                // 订单号、支付状态
                Holder1 hoder = null;
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(headerResId, parent, false);
                    hoder = new Holder1(view);
                } else {
                    view = convertView;
                    hoder = (Holder1) view.getTag();
                }
                String orderText = "订单号：";
                String code = item.order.getCode();
                SpannableString spannableString = new SpannableString(orderText + code);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.85f);
                // Only the code is shrunk to 85%. For code "A123" the text is 8 characters long,
                // and the span covers indexes 4 to 8, after the 4-character label.
                spannableString.setSpan(sizeSpan,orderText.length(),spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                hoder.orderNoText.setText(spannableString);
                // The payment text is derived from the whole order, so every header item needs its
                // order field set.
                hoder.statusText.setText(OrderStatusUtil.payTextWithOrder(item.order));
                break;

            case 2:
                // 商品详情
                Holder2 holder2 = null;
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(contentResId, parent, false);
                    holder2 = new Holder2(view);
                } else {
                    view = convertView;
                    holder2 = (Holder2) view.getTag();
                }
                // This row reads only item.bean, never item.order.
                holder2.goodsNameText.setText(item.bean.getGoodsname());
                // Hands the goods image and the default_bg drawable to PicasooUtil for goodsImg.
                PicasooUtil.setpicBackground3(mContext,item.bean.getGoodsImg(),R.drawable.default_bg,holder2.goodsImg);
                holder2.goodsPriceText.setText("¥" + item.bean.getReadyMoney());
                holder2.goodsNumText.setText("x" + item.bean.getCount());
                break;

            case 3:
                // 订单金额、数量、操作按钮
                Holder3 holder = null;
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(footerResId, parent, false);
                    holder = new Holder3(view);
                } else {
                    view = convertView;
                    holder = (Holder3) view.getTag();
                }
                String allText = "¥" + item.order.getTatal();
                int num = 0;
                // Sums the count string of every goods line. Each count must parse as an int, or
                // parseInt throws NumberFormatException and the row fails to bind.
                for (ShopCarBean b : item.order.getItem_list()) {
                    num += Integer.parseInt(b.getCount());
                }
                // Example: total "12.5" with counts "2" and "3" gives "¥12.5   共5件商品". The color
                // #888888 and the 80% size cover index 5 to the end, so the price keeps the
                // default look.
                String numberText = "   共" + num + "件商品";
                SpannableString span = new SpannableString(allText + numberText);
                ForegroundColorSpan coloreSpan = new ForegroundColorSpan(Color.parseColor("#888888"));
                span.setSpan(coloreSpan, allText.length(), span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sizeSpan = new RelativeSizeSpan(0.8f);
                span.setSpan(sizeSpan, allText.length(), span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.priceText.setText(span);

                // Runs on every bind, because a recycled footer may still show the cancel button
                // of another order.
                setBtnStatus(holder, item.order);
                break;

            default:
                // Type 0 and any other unmatched type get an empty View with nothing bound.
                view = new View(mContext);
                break;
        }
        return view;
    }

    private void setBtnStatus(Holder3 holder, OrderInfoBean bean) {
        // A missing status is treated the same as "1", so it shows the cancel button.
        String status = bean.getStatus()==null?"1":bean.getStatus();

        // The pay button is hidden whatever the status.
        holder.payText.setVisibility(View.GONE);
        if("1".equals(status)){
            holder.cancelText.setVisibility(View.VISIBLE);
            // A new click listener replaces the one from any earlier binding, so a click reports
            // the order that is shown now.
            holder.cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){listener.cancelOrderClick(bean);}
                }
            });
        }else {
            // For every other status the button is gone, so the click listener left attached
            // cannot be tapped.
            holder.cancelText.setVisibility(View.GONE);
        }
    }



    public void setListener(OrderOnlineMallListener l) {
        this.listener = l;
    }

    /**
     * Of these callbacks, this adapter calls only cancelOrderClick.
     */
    public interface OrderOnlineMallListener {
        void cancelOrderClick(OrderInfoBean order);

        void payOrderClick(OrderInfoBean order);

        void finishOrderClick(OrderInfoBean order);

    }

    /**
     * Header row views. The constructor stores the holder as the view's tag so getView can reuse
     * it.
     */
    class Holder1 {
        TextView orderNoText;
        TextView statusText;

        public Holder1(View view) {
            orderNoText = (TextView) view.findViewById(R.id.order_om_top_no);
            statusText = (TextView) view.findViewById(R.id.order_om_top_status);
            view.setTag(this);
        }
    }

    class Holder2 {
        public ImageView goodsImg;
        public TextView goodsNameText;
        public TextView goodsPriceText;
        public TextView goodsNumText;

        public Holder2(View root) {
            goodsImg = (ImageView) root.findViewById(R.id.om_oc_goods_img);
            goodsNameText = (TextView) root.findViewById(R.id.om_oc_goods_name);
            goodsPriceText = (TextView) root.findViewById(R.id.om_oc_goods_price);
            goodsNumText = (TextView) root.findViewById(R.id.om_oc_goods_count);
            // The goods layout's bottom line is hidden in this list. om_oc_item must contain
            // bottom_line as a TextView, since it is cast and used without a null check.
            TextView view = (TextView) root.findViewById(R.id.bottom_line);
            view.setVisibility(View.GONE);
            root.setTag(this);
        }
    }

    class Holder3 {
        TextView cancelText;
        TextView payText;
        TextView priceText;

        public Holder3(View view) {
            cancelText = (TextView) view.findViewById(R.id.order_om_bom_cancel);
            payText = (TextView) view.findViewById(R.id.order_om_bom_pay);
            priceText = (TextView) view.findViewById(R.id.order_om_bom_price);
            view.setTag(this);
        }
    }

    /**
     * One row of the flattened list; which fields getView reads depends on type.
     */
    public static class OnlineMallOrderItem {
        /**
         * type = 1:订单号、支付状态
         * <p>
         * type = 2:商品详情
         * <p>
         * type = 3:订单金额、数量、操作按钮等
         */
        public int type;

        /**
         * Read for types 1 and 3; for the footer count, its item_list is summed.
         */
        public OrderInfoBean order;
        /**
         * Read only for type 2.
         */
        public ShopCarBean bean;
    }
}
