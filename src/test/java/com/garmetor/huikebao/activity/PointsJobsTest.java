/*
 * Checks the points screen opened from the third home card. The total and the records load from
 * the server, and pull-up loads further pages until an empty one shows the end marker. The more
 * list opens sign-in, share, turntable and recharge. The start screen must fetch the share
 * settings before sharing can work, and points() reads the server's total to show that two shares
 * earn a single reward. A second screen opened with morescore reads the updated total.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.fragment.HomePageJobsTest;
import com.garmetor.huikebao.utils.Constant;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The points screen (IntegrateActivity): total, records by page, and the ways to earn more. */
public class PointsJobsTest extends ServerTest {

	/** Scrolls to the end of the list, then drags upwards past it, as a person pulls up for more. */
	static void pullUp(View view) {
		View scroll = ((PullToRefreshScrollView) view).getRefreshableView();
		// The content height is known only after layout, so scrolling earlier could stop short of
		// the end.
		waitFor(() -> !scroll.isLayoutRequested());
		// ScrollView clamps scrollTo to its content, so MAX_VALUE lands at the bottom.
		scroll.scrollTo(0, Integer.MAX_VALUE);
		long t = SystemClock.uptimeMillis();
		// A drag from y 300 to y 100 over 40 ms pulls past the end.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The row at the position, scrolled into view as a person would. */
	public static View row(RecyclerView list, int position) {
		// RecyclerView binds rows lazily, so a holder exists only after scrolling brings the
		// position into the layout.
		list.scrollToPosition(position);
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static int points() {
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("integral").getAsInt();
	}

	@Test
	public void pointsShowPageByPullUpToTheEndAndTheMoreListOpensEachWayToEarn() throws IOException {
		restartServer(seed -> {
			JsonArray log = seed.getAsJsonArray("integral_log");
			// Nine copies of record 1, titled 1 to 9, make twelve records in all; the last one
			// added is shown first.
			for (int i = 1; i <= 9; i++) {
				JsonObject record = log.get(1).deepCopy().getAsJsonObject();
				record.addProperty("title", "消费获得积分" + i);
				log.add(record);
			}
		});
		// the app starts at its start screen, which fetches the share settings (1027)
		open(StartActvity.class);
		// Sharing later needs these settings, so wait until they are loaded.
		waitFor(() -> Constant.getMyShare() != null);
		MainActivity main = open(MainActivity.class, logIn());
		RecyclerView cards = (RecyclerView) main.findViewById(R.id.id_recyclerview_card);
		waitFor(() -> cards.getChildCount() == 3);
		cards.getChildAt(2).performClick();
		IntegrateActivity screen = open(IntegrateActivity.class, waitForStart(main, IntegrateActivity.class));

		ListView records = (ListView) screen.findViewById(R.id.listview);
		// Ten rows are the first page.
		waitFor(() -> records.getAdapter().getCount() == 10);
		assertEquals("200", ((TextView) screen.findViewById(R.id.tv_integrate)).getText().toString());
		View newest = records.getAdapter().getView(0, null, records);
		assertEquals("消费获得积分9", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
		// The newest row is a copy of record 1, so it shows that record's +80.
		assertEquals("+80", ((TextView) newest.findViewById(R.id.tv_score)).getText().toString());
		View pull = screen.findViewById(R.id.scrollview);
		pullUp(pull);
		// The second page adds the remaining two records, making 12; the next pull gets an empty
		// page and shows the end marker.
		waitFor(() -> records.getAdapter().getCount() == 12);
		View end = screen.findViewById(R.id.tv_lastPage);
		assertEquals(View.GONE, end.getVisibility());
		pullUp(pull);
		waitFor(() -> end.getVisibility() == View.VISIBLE);
		assertEquals(12, records.getAdapter().getCount());

		// 更多: sign-in popup, share, turntable, recharge
		click(screen, R.id.tv_more_integrate);
		RecyclerView more = (RecyclerView) screen.findViewById(R.id.recyclerView_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.GONE, pull.getVisibility());
		row(more, 0).performClick();
		PopupWindow signIn = HomePageJobsTest.latestPopup();
		assertNotNull(signIn.getContentView().findViewById(R.id.btn_sign_in));
		signIn.dismiss();

		// a completed share earns 10 points, once a day
		for (int share = 0; share < 2; share++) {
			row(more, 1).performClick();
			// Item 0 is the first share target in the chooser dialog.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals("分享成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
			waitFor(() -> points() == 210);
		}
		// the home page offered the turntable (function 4); it gets the points shown
		row(more, 2).performClick();
		// The turntable gets "200", the total the screen displayed, although the server already
		// holds 210.
		assertEquals("200", waitForStart(screen, GameTurnableActivity.class).getStringExtra("score"));
		row(more, 3).performClick();
		assertNotNull(waitForStart(screen, SaveMoneyCardActivity.class));

		// morescore 1 opens straight on the more list; the total has the one share reward
		IntegrateActivity direct = open(IntegrateActivity.class, new Intent().putExtra("morescore", "1"));
		assertEquals(View.VISIBLE, direct.findViewById(R.id.recyclerView_more).getVisibility());
		assertEquals(View.GONE, direct.findViewById(R.id.scrollview).getVisibility());
		TextView total = (TextView) direct.findViewById(R.id.tv_integrate);
		waitFor(() -> "210".equals(total.getText().toString()));
		assertEquals(210, points());
	}
}
