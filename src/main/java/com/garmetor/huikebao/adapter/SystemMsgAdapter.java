/*
 * Shows system messages as RecyclerView rows with a title, content and time, and passes taps to an
 * optional MyOnItemClickListener. Holders look up the three text views once. Each bind fills them
 * from the shared list and attaches a click handler that reads the position when the tap happens.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.SystemMsgInfoBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;

import java.util.ArrayList;

/**
 * 系统消息：标题、内容、时间
 */
public class SystemMsgAdapter extends RecyclerView.Adapter<SystemMsgAdapter.MyViewHolder> {
	private Context context;
	private ArrayList<SystemMsgInfoBean> list;
	/**
	 * Stays null until setOnItemClickListener is called; taps do nothing while it is null.
	 */
	private MyOnItemClickListener itemClickListener;

	public SystemMsgAdapter(Context context, ArrayList<SystemMsgInfoBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_system_msg, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		// For type "consumption" a fixed title replaces the bean's title, and every other type,
		// null included, shows the bean's own title.
		SystemMsgInfoBean bean = list.get(position);
		// 与打开详情时的标题一致
		holder.tv_title.setText("consumption".equals(bean.getType()) ? "现金消费奖励" : bean.getTitle());
		holder.tv_content.setText(bean.getContent());
		holder.tv_time.setText(bean.getCreate_time());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// getLayoutPosition is read at tap time, so the index matches the row's
					// current place even if items moved after binding.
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
		TextView tv_title, tv_content, tv_time;

		public MyViewHolder(View view) {
			super(view);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
		}
	}
}
