/*
 * Shows the home page functions as icon-and-name cells on top of BaseRecyclerAdapter, which
 * handles the header and the position shift. onCreate inflates item_home_function into a MyHolder,
 * and onBind fills it from one HomePageInfoFunctionListBean. The context given to the constructor
 * is used both to inflate cells and to load icons.
 */
package com.garmetor.huikebao.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.HomePageInfoFunctionListBean;
import com.garmetor.huikebao.utils.PicasooUtil;

/**
 * 首页功能入口（图标+名称）
 */
public class MyAdapter extends BaseRecyclerAdapter<HomePageInfoFunctionListBean> {
	private Context context;

	public MyAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching it, so the parent's layout params apply.
		return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_home_function, parent, false));
	}

	@Override
	public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition, HomePageInfoFunctionListBean data) {
		MyHolder holder = (MyHolder) viewHolder;
		holder.tv_name.setText(data.getName());
		// The icon comes from the bean's pic address, with default_bg passed along with it.
		PicasooUtil.setpicBackground3(context, data.getPic(), R.drawable.default_bg, holder.iv_icon);
	}

	/**
	 * Finds the two views once per holder, so binding does not search the layout again.
	 */
	class MyHolder extends RecyclerView.ViewHolder {
		ImageView iv_icon;
		TextView tv_name;

		public MyHolder(View itemView) {
			super(itemView);
			iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
