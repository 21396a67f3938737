/*
 * Serves the launch page images to a ViewPager, one page per list entry. Each page is a new
 * full-size ImageView loaded through PicasooUtil with default_bg as the fallback. It is added to
 * the container in instantiateItem and removed in destroyItem. instantiateItem returns the view
 * itself, which is why isViewFromObject compares by identity. Nothing is cached, so a page
 * revisited after being destroyed is loaded again.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.StartInfoBean;
import com.garmetor.huikebao.utils.PicasooUtil;

import java.util.ArrayList;

/**
 * 启动页图片
 */
public class StartViewPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<StartInfoBean> list;

	public StartViewPagerAdapter(Context context, ArrayList<StartInfoBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		PicasooUtil.setpicBackground3(context, list.get(position).getPic(), R.drawable.default_bg, imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
