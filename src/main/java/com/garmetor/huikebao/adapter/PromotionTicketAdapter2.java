package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.PromotionTiketInfoBean;

import java.util.ArrayList;

/**
 * 实物券列表：名称、有效期
 */
public class PromotionTicketAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PromotionTiketInfoBean> list;

	public PromotionTicketAdapter2(Context context, ArrayList<PromotionTiketInfoBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ticket, parent, false);
			convertView.findViewById(R.id.tv_money).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_need_consume).setVisibility(View.GONE);
		}
		PromotionTiketInfoBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.tv_end_time)).setText("有效期至：" + bean.getEnd_time());
		return convertView;
	}
}
