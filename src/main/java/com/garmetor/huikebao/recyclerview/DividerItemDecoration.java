/*
 * getItemOffsets reserves dividerHeight pixels after every item, the last one included, and onDraw
 * paints exactly that gap in a fixed light grey, so the two have to use the same edges to keep the
 * bar off the item.
 */
package com.garmetor.huikebao.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：VERTICAL 时画在每项下方，HORIZONTAL 时画在每项右侧，宽度 dividerHeight 像素
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private int orientation;
	private int dividerHeight;
	private Paint paint = new Paint();

	public DividerItemDecoration(Context context, int orientation, int dividerHeight) {
		this.orientation = orientation;
		this.dividerHeight = dividerHeight;
		paint.setColor(Color.parseColor("#f0f0f0"));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Any orientation other than VERTICAL falls to the horizontal case.
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, dividerHeight);
		} else {
			outRect.set(0, 0, dividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (orientation == LinearLayoutManager.VERTICAL) {
				// The bar runs from the child's bottom to dividerHeight below it; e.g. bottom 300
				// and height 2 fill 300 to 302, the gap getItemOffsets left.
				c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + dividerHeight, paint);
			} else {
				c.drawRect(child.getRight(), child.getTop(), child.getRight() + dividerHeight, child.getBottom(), paint);
			}
		}
	}
}
