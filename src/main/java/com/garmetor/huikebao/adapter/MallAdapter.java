/*
 * Binds points-mall items into the mall_item row layout for a list view, reusing cached views
 * through a ViewHolder tag. Each row shows a sold-out marker when the end time is blank or fails
 * TimeUtil.isTrueDate, or when the remaining stock parses to zero or less. The price text combines
 * a cash part and a points part. setAdapterData swaps in a new list and triggers a redraw.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.MallInfoDetailBean;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.TimeUtil;

import java.util.ArrayList;

//积分商城适配器
public class MallAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MallInfoDetailBean> list;

	public MallAdapter(Context context, ArrayList<MallInfoDetailBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	/**
	 * Replaces the list reference that getCount and getView read directly, then asks the view to
	 * redraw.
	 */
	public void setAdapterData(ArrayList<MallInfoDetailBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MallInfoDetailBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout and stores its views in the tag; a recycled row reuses
		// that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mall_item, parent, false);
			viewHolder.iv_pic = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			viewHolder.iv_no_goods=(ImageView) convertView
					.findViewById(R.id.iv_no_goods);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tv_old_price=(TextView) convertView.findViewById(R.id.tv_old_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MallInfoDetailBean bean = list.get(position);
		// Every branch here sets the marker, so a recycled row never keeps the previous item's
		// state.
		if(JudgeValueUtil.isTrue(bean.getEnd_time())){
			//比较结束时间和当前时间
			if(TimeUtil.isTrueDate(bean.getEnd_time())){
				viewHolder.iv_no_goods.setVisibility(View.GONE);
			}else{
				viewHolder.iv_no_goods.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.iv_no_goods.setVisibility(View.VISIBLE);
		}
		//根据是否有库存判断是否为以抢光
		if(JudgeValueUtil.isTrue(bean.getSurplus_num())){
			// Can only turn the marker on; parseInt throws on a stock value that is not an
			// integer.
			if(Integer.parseInt(bean.getSurplus_num())<=0){
				viewHolder.iv_no_goods.setVisibility(View.VISIBLE);
			}
		}
		if (JudgeValueUtil.isTrue(bean.getGoods_name())) {
			viewHolder.tv_name.setText(bean.getGoods_name());
		} else {
			viewHolder.tv_name.setText("");
		}
		String nowPriceStr = "";
		// Money above 0 adds "元" and a "+" before the points: with need_money "10" and need_score
		// "200" both accepted, the text is "10元+200积分". Money of 0 or less adds nothing, and a
		// missing score becomes "0积分". parseDouble throws on a non-numeric value.
		if (JudgeValueUtil.isTrue(bean.getNeed_money())) {
			if (Double.parseDouble(bean.getNeed_money()) > 0) {
				nowPriceStr = bean.getNeed_money() + "元";
			}
			if (JudgeValueUtil.isTrue(bean.getNeed_score())) {
				if (JudgeValueUtil.isTrue(nowPriceStr)) {
					nowPriceStr = nowPriceStr + "+";
				}
				viewHolder.tv_price.setText(nowPriceStr + bean.getNeed_score()
						+ "积分");
			} else {
				viewHolder.tv_price.setText(nowPriceStr + "0积分");
			}
		} else {
			if (JudgeValueUtil.isTrue(bean.getNeed_score())) {
				viewHolder.tv_price.setText(nowPriceStr + bean.getNeed_score()
						+ "积分");
			} else {
				viewHolder.tv_price.setText("0积分");
			}
		}
		if (JudgeValueUtil.isTrue(bean.getGoods_img())) {
			PicasooUtil.mallSetpicBackground(context, bean.getGoods_img(), R.drawable.default_bg,
					viewHolder.iv_pic);
		} else {
			viewHolder.iv_pic.setBackgroundResource(R.drawable.default_bg);
		}
		// Only the strike-through style is applied to the old price view; its text is not set
		// here.
		viewHolder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;
		ImageView iv_no_goods;
		TextView tv_name;
		TextView tv_price;
		TextView tv_old_price;
	}
}
