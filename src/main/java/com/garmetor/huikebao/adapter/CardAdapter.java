/*
 * Binds the home page cards (picture, name, count and an unread badge) into RecyclerView rows
 * built from item_card, and passes row taps to an optional MyOnItemClickListener.
 * onCreateViewHolder builds each row, and its holder looks up the four child views once.
 * onBindViewHolder then fills them from the shared list, which the adapter reads but never
 * changes.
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
import com.garmetor.huikebao.model.CardBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;

import java.util.ArrayList;

/**
 * 首页卡片：储值卡、优惠券、积分卡
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder> {
	private Context context;
	private ArrayList<CardBean> list;
	/**
	 * Stays null until setOnItemClickListener is called; taps are ignored while it is null.
	 */
	private MyOnItemClickListener itemClickListener;

	public CardAdapter(Context context, ArrayList<CardBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		CardBean bean = list.get(position);
		holder.iv_pic.setImageResource(bean.getPic());
		holder.tv_name.setText(bean.getName());
		holder.tv_count.setText(bean.getCount());
		// 未读的新优惠券数
		if (bean.getNum() > 0) {
			holder.tv_num.setText(String.valueOf(bean.getNum()));
			holder.tv_num.setVisibility(View.VISIBLE);
		} else {
			// Hiding is needed as well as showing, because a recycled holder may still show the
			// badge of an earlier row.
			holder.tv_num.setVisibility(View.GONE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The position is read when the tap happens rather than taken from the bind
					// argument, so it stays correct after items move without a rebind.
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
		ImageView iv_pic;
		TextView tv_name, tv_count, tv_num;

		public MyViewHolder(View view) {
			super(view);
			iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
			tv_num = (TextView) view.findViewById(R.id.tv_num);
		}
	}
}
