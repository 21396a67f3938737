/*
 * Feeds the home carousel by telling the pager it has Integer.MAX_VALUE pages and folding each
 * page index onto the image list with a modulo, so swiping never reaches an end. Each page is a
 * new full-size ImageView loaded through PicasooUtil, added to the container and removed again in
 * destroyItem. Tapping a page opens HtmlShowActivity with the detail URL and the image URL.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.model.HomePageInfoRollDiagramDetailBean;
import com.garmetor.huikebao.utils.PicasooUtil;

import java.util.ArrayList;

/**
 * 首页无限循环轮播图，点击打开图片详情页（baseUrl + "?id=" + 图片id）
 */
public class ImageCirculationAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<HomePageInfoRollDiagramDetailBean> list;
	/**
	 * Read only inside the click handler, so setBaseUrl must have been called before any page is
	 * tapped.
	 */
	private String baseUrl;

	public ImageCirculationAdapter(Context context, ArrayList<HomePageInfoRollDiagramDetailBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself, so checking identity is enough to match a
		// page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 images, page 7 shows image 7 % 3 = 1. The list must hold at least one
		// image, because the modulo divides by its size.
		final HomePageInfoRollDiagramDetailBean bean = list.get(position % list.size());
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		PicasooUtil.setpicBackground3(context, bean.getPic(), R.drawable.default_bg, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HtmlShowActivity.class);
				intent.putExtra("HTML_URL", baseUrl + "?id=" + bean.getId());
				intent.putExtra("imgUrl", bean.getPic());
				context.startActivity(intent);
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
