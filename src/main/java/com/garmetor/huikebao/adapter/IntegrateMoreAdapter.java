/*
 * Shows the ways to earn points as RecyclerView rows built from item_integrate_more, each with an
 * icon, a name and a description. Row taps go to an optional MyOnItemClickListener. The holder
 * looks up the three child views once, and onBindViewHolder fills them from the shared list and
 * attaches a new click handler on every bind.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.IntegrateMoreBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;

import java.util.ArrayList;

/**
 * 更多积分（赚积分的途径）：图标、名称、说明
 */
public class IntegrateMoreAdapter extends RecyclerView.Adapter<IntegrateMoreAdapter.MyViewHolder> {
	private Context context;
	private ArrayList<IntegrateMoreBean> list;
	/**
	 * Stays null until setOnItemClickListener is called; taps are dropped while it is null.
	 */
	private MyOnItemClickListener itemClickListener;

	public IntegrateMoreAdapter(Context context, ArrayList<IntegrateMoreBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_integrate_more, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		IntegrateMoreBean bean = list.get(position);
		// The icon is applied as a drawable resource id, not loaded from a URL.
		holder.iv_icon.setImageResource(bean.getIcon());
		holder.tv_name.setText(bean.getName());
		holder.tv_content.setText(bean.getContent());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The position is read at tap time, so it reflects the row's current place in
					// the layout.
					itemClickListener.OnItemClickListener(holder.itemView, holder.getLayoutPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_icon;
		TextView tv_name, tv_content;

		public MyViewHolder(View view) {
			super(view);
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
		}
	}
}
