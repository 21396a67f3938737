/*
 * Measures the grid's rows one by one and writes their total into its layout params, so an
 * enclosing scroll view does the scrolling instead of the grid.
 */
package com.garmetor.huikebao.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class Utility {

	/**
	 * Sets the grid's height to the sum of its rows, so it shows whole inside a scrolling parent.
	 * An empty grid keeps the height its layout gives it.
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		// Before the first layout the column count may still be AUTO_FIT (-1).
		int columns = Math.max(1, gridView.getNumColumns());
		int height = 0;
		// Only the first item of each row is measured: 7 items in 3 columns visit positions 0, 3
		// and 6, giving three rows.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			// Zero specs are UNSPECIFIED, so each item takes the height it wants.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		if (height > 0) {
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = height + gridView.getPaddingTop() + gridView.getPaddingBottom();
			gridView.setLayoutParams(params);
		}
	}
}
