/*
 * Shrinks pages by their distance from the centre.
 */
package com.garmetor.huikebao.recyclerview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播图切换效果：两侧的页面缩小
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;

	@Override
	public void transformPage(View page, float position) {
		float scale = MIN_SCALE;
		if (position > -1 && position < 1) {
			// Scale falls linearly from 1 at the centre to 0.85 one page away; e.g. position 0.5
			// gives 0.85 + 0.15 × 0.5 = 0.925.
			scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
		}
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
