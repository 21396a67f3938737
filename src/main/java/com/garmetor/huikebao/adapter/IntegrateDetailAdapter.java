/*
 * Lists point records in a ListView, and each row built from item_integrate_detail shows a
 * record's title, creation time and score change. Recycled rows are reused as they are, but all
 * three text views are looked up and set on every call, so no value from an earlier row survives.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.IntegrateDetailInfoDetailBean;

import java.util.ArrayList;

/**
 * 积分明细：名称、时间、积分变动
 */
public class IntegrateDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<IntegrateDetailInfoDetailBean> list;

	public IntegrateDetailAdapter(Context context, ArrayList<IntegrateDetailInfoDetailBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IntegrateDetailInfoDetailBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the ListView has none to recycle.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_integrate_detail, parent, false);
		}
		IntegrateDetailInfoDetailBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.getCreate_time());
		((TextView) convertView.findViewById(R.id.tv_score)).setText(bean.getScore());
		return convertView;
	}
}
