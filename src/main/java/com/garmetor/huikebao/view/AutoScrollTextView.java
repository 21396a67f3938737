/*
 * Cycles a list of lines through a TextSwitcher: startAutoScroll shows the first line and arms
 * scrollTask, which advances the index, swaps the text with the slide animations and re-posts
 * itself every three seconds until the view leaves the window.
 */
package com.garmetor.huikebao.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 垂直滚动的公告文字：每3秒向上换下一条
 */
public class AutoScrollTextView extends TextSwitcher {
	private static final long INTERVAL = 3000;
	private ArrayList<String> textList = new ArrayList<>();
	private int currentIndex = 0;

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with three lines the index runs 0, 1, 2, 0.
			currentIndex = (currentIndex + 1) % textList.size();
			setText(textList.get(currentIndex));
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				TextView textView = new TextView(getContext());
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setSingleLine(true);
				textView.setTextColor(Color.parseColor("#333333"));
				textView.setTextSize(14);
				return textView;
			}
		});
		setInAnimation(slide(1f, 0f));
		// The fractions are of the view's own height: the new line comes up from one height below,
		// and the old one leaves to one height above.
		setOutAnimation(slide(0f, -1f));
	}

	private Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		return animation;
	}

	public void setTextList(ArrayList<String> titles) {
		textList.clear();
		textList.addAll(titles);
		currentIndex = 0;
	}

	public void startAutoScroll() {
		// Cleared first, so repeated calls never run two loops at once.
		removeCallbacks(scrollTask);
		if (textList.size() > 0) {
			setCurrentText(textList.get(0));
			if (textList.size() > 1) {
				// A single line stays still; only two or more lines start the timer.
				postDelayed(scrollTask, INTERVAL);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
