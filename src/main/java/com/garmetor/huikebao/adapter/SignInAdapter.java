/*
 * Draws the day cells of the sign-in dialog in a RecyclerView from item_sign_in. Each cell shows
 * the day's title, with one background and text colour for signed days and another pair for
 * unsigned days. Binding is purely visual and attaches no click handlers.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.SignInBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;

import java.util.ArrayList;

/**
 * 签到弹窗的7天格子，已签到的点亮
 */
public class SignInAdapter extends RecyclerView.Adapter<SignInAdapter.MyViewHolder> {
	private Context context;
	private ArrayList<SignInBean> list;

	public SignInAdapter(Context context, ArrayList<SignInBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * SignInUtil only clears the listener (after signing in), so the days never take taps.
	 */
	public void setOnItemClickListener(MyOnItemClickListener listener) {
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sign_in, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		SignInBean bean = list.get(position);
		holder.tv_title.setText(bean.getTitle());
		// Both branches set the background and the text colour, because a recycled cell would
		// otherwise keep the previous day's look.
		if (bean.isSign()) {
			// Signed days get the highlight background and white text.
			holder.tv_title.setBackgroundColor(Color.parseColor("#fd8c2d"));
			holder.tv_title.setTextColor(Color.WHITE);
		} else {
			// Unsigned days get the plain background and the muted text colour.
			holder.tv_title.setBackgroundColor(Color.parseColor("#eeeeee"));
			holder.tv_title.setTextColor(Color.parseColor("#888888"));
		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_title;

		public MyViewHolder(View view) {
			super(view);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
		}
	}
}
