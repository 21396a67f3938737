/*
 * Drives the main screen under Robolectric against the ServerTest server. A location fix, fed
 * straight into the activity's listener, must reach the server's user record. Each bottom tab must
 * leave exactly one fragment visible and light only its own icon and label. Back must ask before
 * exiting, and a recreate must rebuild the five pages and drop the old instance from the
 * application's tracked list. The single test runs these steps in order, so the shop tab's
 * distance check depends on the fix sent earlier.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.fragment.HomePage1Frag;
import com.garmetor.huikebao.fragment.MallFrag;
import com.garmetor.huikebao.fragment.MineFrag;
import com.garmetor.huikebao.fragment.PayOrderFrag;
import com.garmetor.huikebao.fragment.ShopFrag;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The main screen: its five tabs, Back, and a location fix from the Baidu stand-in. */
public class MainJobsTest extends ServerTest {

	/** The one fragment shown in the tab frame. */
	private static Class<?> shown(MainActivity main) {
		// Null is returned when every fragment is hidden; the first visible fragment found is
		// kept.
		Class<?> shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				// A second visible fragment fails here, because shown is no longer null, so this
				// enforces exactly one visible page.
				assertEquals(null, shown);
				shown = f.getClass();
			}
		}
		return shown;
	}

	/** Taps a tab and checks the fragment shown and the icons and labels lit. */
	private static void tab(MainActivity main, int tab, Class<?> fragment, int... selected) {
		click(main, tab);
		waitFor(() -> true);
		assertEquals(fragment, shown(main));
		// These are the eight views of the four lit tabs. The centre pay tab owns none of them, so
		// calling tab with no selected ids demands that all eight are unselected.
		int[] all = {R.id.iv_home_page, R.id.tv_home_page, R.id.iv_mall, R.id.tv_mall, R.id.iv_call_board,
				R.id.tv_call_board, R.id.iv_mine, R.id.tv_mine};
		for (int id : all) {
			// want becomes true only when id appears among the selected ids; mall passes iv_mall
			// and tv_mall, so those two must be selected and the other six not.
			boolean want = false;
			for (int s : selected) {
				want |= s == id;
			}
			// The view's resource entry name is the assertion message, so a failure names the view
			// that was wrong.
			assertEquals(main.getResources().getResourceEntryName(id), want, main.findViewById(id).isSelected());
		}
	}

	@Test
	public void tabsSwitchAndHighlightBackAsksToExitAndAFixReachesPushAndShops() throws Exception {
		// setup() runs create, start and resume; the controller is kept so pause, resume and
		// recreate can be driven later on the same screen.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn()).setup();
		MainActivity main = screen.get();
		JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
		// the home data's reply makes MainActivity send 4030, with no position before a fix
		waitFor(() -> user.has("coorX"));
		assertEquals("", user.get("coorX").getAsString());
		// the host's location device reports a fix; back on the app, 4030 carries it
		BDLocation fix = new BDLocation();
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// The listener is called directly with latitude 39.9 and longitude 116.4, and the pause
		// and resume are what trigger the resend.
		main.myListener.onReceiveLocation(fix);
		screen.pause().resume();
		waitFor(() -> "116.4".equals(user.get("coorX").getAsString()));
		// coorX carries the longitude (116.4) and coorY the latitude (39.9).
		assertEquals("39.9", user.get("coorY").getAsString());
		assertEquals(HomePage1Frag.class, shown(main));
		assertTrue(main.findViewById(R.id.iv_home_page).isSelected());

		tab(main, R.id.re_mall, MallFrag.class, R.id.iv_mall, R.id.tv_mall);
		tab(main, R.id.iv_round, PayOrderFrag.class);
		tab(main, R.id.re_call_board, ShopFrag.class, R.id.iv_call_board, R.id.tv_call_board);
		// ShopFrag got the fix: its rows show their distance
		RecyclerView shops = (RecyclerView) main.findViewById(R.id.mRecyclerView);
		// Shop rows are filled asynchronously, so wait for at least one before reading it.
		waitFor(() -> shops.getChildCount() > 0);
		TextView distance = (TextView) shops.getChildAt(0).findViewById(R.id.tv_distance);
		// A non-empty distance is the evidence that ShopFrag received the earlier fix.
		assertFalse(distance.getText().toString().isEmpty());
		tab(main, R.id.re_mine, MineFrag.class, R.id.iv_mine, R.id.tv_mine);
		tab(main, R.id.re_home_page, HomePage1Frag.class, R.id.iv_home_page, R.id.tv_home_page);

		// Back asks first; 取消 keeps the app open
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// The negative button is the cancel choice, so the activity must not be finishing
		// afterwards.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertFalse(main.isFinishing());

		// turned: the screen is made again with its five pages, and the old one is let go
		screen.recreate();
		// After recreate the controller returns the new instance, and main still refers to the
		// destroyed one.
		MainActivity turned = screen.get();
		assertEquals(5, turned.getSupportFragmentManager().getFragments().size());
		tab(turned, R.id.re_mall, MallFrag.class, R.id.iv_mall, R.id.tv_mall);
		// Reflection reads MyApplication's private mList; the destroyed instance must no longer be
		// in it.
		Field tracked = MyApplication.class.getDeclaredField("mList");
		tracked.setAccessible(true);
		assertFalse(((List<?>) tracked.get(MyApplication.getInstance())).contains(main));
	}
}
