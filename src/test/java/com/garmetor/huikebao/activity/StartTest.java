/*
 * Drives the start screen against the local API server: its picture pager and dots, the skip
 * button, a fling past the last picture, and the route taken when there are no pictures or the
 * replies carry no data. Each test opens a fresh StartActvity and waits for the Intent it starts,
 * so what is asserted depends on the start requests having answered first.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.server.ApiServer;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The app's start: StartActvity launched with MyApplication, as Android does. */
public class StartTest extends ServerTest {

	@Test
	public void startImagesShowWithDotsAndLeadOnBySkipOrLastPageFling() {
		StartActvity start = open(StartActvity.class);
		ViewPager pager = (ViewPager) start.findViewById(R.id.vp_activity_start_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// The seed's start images give two pages, and the RadioGroup holds one dot per page; the
		// first dot is checked before any swipe.
		assertEquals(2, pager.getAdapter().getCount());
		RadioGroup dots = (RadioGroup) start.findViewById(R.id.rg);
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		// the 1011 reply fills Constant's page addresses
		waitFor(() -> !Constant.getCouponDetails().isEmpty());
		assertTrue(Constant.getStore_details_url().startsWith(Constant.PARENT_URL));
		assertEquals(Constant.PARENT_URL + "/api", Constant.BASE_URL);

		// The skip button leads on at once, without paging to the last picture, and closes the
		// start screen.
		click(start, R.id.btn_activity_start_tiaoguo);
		assertNotNull(waitForStart(start, GuideActivity.class));
		assertTrue(start.isFinishing());

		StartActvity again = open(StartActvity.class);
		ViewPager pager2 = (ViewPager) again.findViewById(R.id.vp_activity_start_viewpager);
		waitFor(() -> pager2.getAdapter() != null);
		// Moving to page 1, the last of two, must move the check to the second dot.
		pager2.setCurrentItem(1);
		RadioGroup dots2 = (RadioGroup) again.findViewById(R.id.rg);
		assertTrue(((RadioButton) dots2.getChildAt(1)).isChecked());
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 600 to x 300 within 40 ms while on the last page; flinging past
		// that page is what leads to GuideActivity here.
		again.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
		again.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 450, 500, 0));
		again.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 500, 0));
		assertNotNull(waitForStart(again, GuideActivity.class));
	}

	@Test
	public void withoutStartImagesGoesStraightOnByLoginState() throws IOException {
		// An empty start_images array leaves nothing to page through, so with no stored login the
		// screen goes straight to GuideActivity.
		restartServer(seed -> seed.add("start_images", new JsonArray()));
		StartActvity start = open(StartActvity.class);
		assertNotNull(waitForStart(start, GuideActivity.class));

		// Storing isLogin true with user id 1 and a token the server never issued switches the
		// route to MainActivity; apply() updates the in-memory preferences at once, so the next
		// open already sees them.
		SPUtil.getSPUser(start).edit().putBoolean(SPUtil.isLogin, true).putString(SPUtil.id, "1")
				.putString(SPUtil.token, "stale").apply();
		StartActvity loggedIn = open(StartActvity.class);
		Intent main = waitForStart(loggedIn, MainActivity.class);
		// MainActivity's 1025 check with a token the server does not know opens LoginActivity
		MainActivity mainActivity = open(MainActivity.class, main);
		assertNotNull(waitForStart(mainActivity, LoginActivity.class));
		assertTrue(mainActivity.isFinishing());
	}

	@Test
	public void repliesWithoutTheirDataStillLeadOn() throws IOException {
		// a server that answers every request with success and nothing more
		server.stop();
		// Stopping the usual server first frees the port, so the bare server can bind the same
		// loopback address and port that ApiServer uses.
		HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ApiServer.DEFAULT_PORT), 0);
		bare.createContext("/", exchange -> {
			byte[] body = "{\"success\":1,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
			// The length is the byte count of the UTF-8 body, sent as a fixed Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		bare.start();
		try {
			assertNotNull(waitForStart(open(StartActvity.class), GuideActivity.class));
		} finally {
			// Whether the assertion passes or fails, the bare server is stopped and a new
			// ApiServer replaces the field, so later tests find one on the usual port.
			bare.stop(0);
			server = ApiServer.start(ApiServer.DEFAULT_PORT);
		}
	}
}
