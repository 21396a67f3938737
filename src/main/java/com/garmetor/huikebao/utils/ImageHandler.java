/*
 * Drives a banner's auto-scroll by posting delayed messages to itself. It reaches the fragment's
 * pager only through a weak reference, so a finished fragment is not kept alive by the queue.
 */
package com.garmetor.huikebao.utils;

import android.os.Handler;
import android.os.Message;

import com.garmetor.huikebao.fragment.HomePageFrag;

import java.lang.ref.WeakReference;

/**
 * Turns the home page banner every few seconds. Messages: 1 next page, 2 pause, 3 start,
 * 4 page changed to arg1.
 */
public class ImageHandler extends Handler {
	private static final long DELAY = 4000;
	private final WeakReference<HomePageFrag> weakReference;
	/**
	 * The index last shown. Message 1 moves one past it, and message 4 resyncs it after a manual
	 * swipe so the next tick continues from there.
	 */
	private int currentItem = 0;

	public ImageHandler(WeakReference<HomePageFrag> fragmentReference) {
		weakReference = fragmentReference;
	}

	@Override
	public void handleMessage(Message msg) {
		// Returns quietly once the fragment is gone, and because no new delay is queued here, the
		// cycle stops too.
		HomePageFrag frag = weakReference.get();
		if (frag == null) {
			return;
		}
		switch (msg.what) {
			case 1:
				// Removing pending 1s before queuing another keeps a single tick waiting, so
				// repeated starts or ticks do not speed up the scroll.
				removeMessages(1);
				currentItem++;
				frag.mViewPager.setCurrentItem(currentItem);
				sendEmptyMessageDelayed(1, DELAY);
				break;
			case 2:
				removeMessages(1);
				break;
			case 3:
				removeMessages(1);
				sendEmptyMessageDelayed(1, DELAY);
				break;
			case 4:
				currentItem = msg.arg1;
				break;
		}
	}
}
