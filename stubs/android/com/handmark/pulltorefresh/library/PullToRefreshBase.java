// Working replacement of Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout that
// holds one refreshable view (children from the layout go into it). A drag that goes on past the
// top of that view calls onPullDownToRefresh, one past its bottom (Mode.BOTH) onPullUpToRefresh.
// Written from the callers, only called members.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownY;
	/** 1 while pulling down at the top, -1 while pulling up at the bottom, 0 otherwise. */
	private int mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = 64 * context.getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final void setRefreshing() {
		if (!mRefreshing) {
			refresh(1);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		track(event);
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		return true;
	}

	private void track(MotionEvent event) {
		float dy = event.getY() - mDownY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPull == 0 && !mRefreshing) {
				if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
					mPull = 1;
				} else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
					mPull = -1;
				}
			}
			if (mPull != 0) {
				mRefreshableView.setTranslationY(dy / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPull != 0 && dy * mPull > mPullDistance) {
				refresh(mPull);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mPull = 0;
			mRefreshableView.setTranslationY(0);
			break;
		}
	}

	private void refresh(int pull) {
		mRefreshing = true;
		if (pull > 0) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
