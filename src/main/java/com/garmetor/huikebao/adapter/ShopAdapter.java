/*
 * Lists stores in a RecyclerView and reports user actions through a Handler and an item click
 * listener. Once a position is known, the screen calls setLocation, which stores it, redraws every
 * row so distances appear, and sends what 2. Until then latitude is 0 and every distance is blank.
 * Phone taps send what 1 with the store bean, and row taps pass the current layout position, which
 * getItem turns back into a bean.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.ShopInfoDetailBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.ShowDistance;

import java.util.ArrayList;

/**
 * 门店列表：图片、名称、地址、距离、电话
 * 点电话发 what 1（obj 为该门店），收到定位后发 what 2 让列表按距离排序
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.MyViewHolder> {
	private Context context;
	private ArrayList<ShopInfoDetailBean> list;
	private Handler handler;
	private MyOnItemClickListener itemClickListener;
	/**
	 * A latitude of exactly 0 is treated by onBindViewHolder as meaning no location yet.
	 */
	private double latitude = 0, longitude = 0;

	public ShopAdapter(Context context, ArrayList<ShopInfoDetailBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 定位结果，之后每行显示距离
	 */
	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		// Rows are redrawn first so they show distances, and then the screen is messaged, because
		// the screen owns the ordering of the list.
		notifyDataSetChanged();
		// handler must be non-null here and in the phone tap handler.
		handler.sendEmptyMessage(2);
	}

	public ShopInfoDetailBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final ShopInfoDetailBean bean = list.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_address.setText(bean.getAddress());
		PicasooUtil.setpicBackground3(context, bean.getImg(), R.drawable.default_bg, holder.iv_pic);
		// A distance appears only when the location is known and both store coordinates pass
		// JudgeValueUtil. The store's coor_y and coor_x go first, in that order, followed by the
		// stored latitude and longitude. Double.valueOf throws if a coordinate is not numeric.
		if (latitude != 0 && JudgeValueUtil.isTrue(bean.getCoor_x()) && JudgeValueUtil.isTrue(bean.getCoor_y())) {
			holder.tv_distance.setText(ShowDistance.getDistance(Double.valueOf(bean.getCoor_y()),
					Double.valueOf(bean.getCoor_x()), latitude, longitude));
		} else {
			// Cleared explicitly so that a recycled row does not keep another store's distance.
			holder.tv_distance.setText("");
		}
		holder.iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				// The whole bean is sent, so the screen can read the phone number from it.
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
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
		ImageView iv_pic, iv_phone;
		TextView tv_name, tv_address, tv_distance;

		public MyViewHolder(View view) {
			super(view);
			iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		}
	}
}
