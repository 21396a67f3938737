/*
 * Fills ticket rows for a ListView from item_ticket through a tagged ViewHolder. The money and
 * spending threshold are formatted only when JudgeValueUtil accepts the value, and both are then
 * hidden for coupon_type "1" and shown for every other type. The title and end date are always
 * set. Every field and both visibilities are written on each call, so recycled rows carry nothing
 * over from earlier rows.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.PromotionTiketInfoBean;
import com.garmetor.huikebao.utils.JudgeValueUtil;

import java.util.ArrayList;

/**
 * 抵扣券（及过期券）列表：金额、使用条件、名称、有效期；实物券（coupon_type "1"）不显示金额与使用条件
 */
public class PromotionTicketAdapter1 extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PromotionTiketInfoBean> list;

	public PromotionTicketAdapter1(Context context, ArrayList<PromotionTiketInfoBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PromotionTiketInfoBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ticket, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PromotionTiketInfoBean bean = list.get(position);
		// When a value is rejected the text is set to empty rather than left alone, which clears
		// whatever a recycled row showed before.
		holder.tv_money.setText(JudgeValueUtil.isTrue(bean.getMoney()) ? "¥" + bean.getMoney() : "");
		// 例：need_consume "100" 显示 "满100元可用"
		holder.tv_need_consume.setText(JudgeValueUtil.isTrue(bean.getNeed_consume()) ? "满" + bean.getNeed_consume() + "元可用" : "");
		// One visibility applies to both money fields, so they appear or vanish together. A null
		// coupon_type counts as not "1", so the fields are shown.
		int moneyVisibility = "1".equals(bean.getCoupon_type()) ? View.GONE : View.VISIBLE;
		holder.tv_money.setVisibility(moneyVisibility);
		holder.tv_need_consume.setVisibility(moneyVisibility);
		holder.tv_title.setText(bean.getTitle());
		holder.tv_end_time.setText("有效期至：" + bean.getEnd_time());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_money, tv_need_consume, tv_title, tv_end_time;

		ViewHolder(View view) {
			tv_money = (TextView) view.findViewById(R.id.tv_money);
			tv_need_consume = (TextView) view.findViewById(R.id.tv_need_consume);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
		}
	}
}
