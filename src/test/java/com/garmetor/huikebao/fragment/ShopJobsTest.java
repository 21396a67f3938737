/*
 * Checks the shops tab. The test opens main, grants the location request through allow(), switches
 * to the shops tab and reads each row as name|address|distance. The search box filters by address,
 * a simulated location fix re-sorts the rows by distance, and taps on rows start the dialer or the
 * shop page. The third seeded store's phone is set to JSON null to reach the no-phone toast.
 */
package com.garmetor.huikebao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.MainActivity;
import com.garmetor.huikebao.model.ShopInfoDetailBean;
import com.garmetor.huikebao.utils.Constant;
import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The shops tab (ShopFrag, 3001) of the main screen. */
public class ShopJobsTest extends ServerTest {

	/** The rows on screen as "name|address|distance". */
	static List<String> rows(RecyclerView list) {
		// Reads only the rows laid out as child views, not every adapter item; with three stores
		// these are the same.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i).findViewById(R.id.tv_name)) + "|"
					+ text(list.getChildAt(i).findViewById(R.id.tv_address)) + "|"
					+ text(list.getChildAt(i).findViewById(R.id.tv_distance)));
		}
		return rows;
	}

	static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** The person allows what the screen asks for; the host hands the answer back. */
	static void allow(Activity activity) {
		// Grants everything the last request asked for, then delivers the reply through the
		// activity-result path requestPermissions answers use; a new int array is all zeros, so
		// every permission reads as granted.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]); // 0: granted
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
				Activity.RESULT_OK, answer);
	}

	@Test
	public void shopsListFilterSortByFixOpenPagesAndPhoneToast() throws IOException {
		restartServer(seed -> seed.getAsJsonArray("stores").get(2).getAsJsonObject().add("phone", JsonNull.INSTANCE));
		MainActivity main = open(MainActivity.class, logIn());
		allow(main); // the location
		click(main, R.id.re_call_board);
		RecyclerView list = (RecyclerView) main.findViewById(R.id.mRecyclerView);
		waitFor(() -> list.getChildCount() == 3);
		// Distances are empty until a location fix arrives.
		assertEquals("[惠客宝人民路店|北京市东城区人民路18号|, 惠客宝中山路店|北京市西城区中山路66号|, 惠客宝望京店|北京市朝阳区望京街9号|]",
				rows(list).toString());

		// Only the third store's address contains this district.
		type(main, R.id.et_search, "朝阳区");
		waitFor(() -> list.getChildCount() == 1);
		assertTrue(rows(list).get(0).startsWith("惠客宝望京店|"));
		type(main, R.id.et_search, "");
		waitFor(() -> list.getChildCount() == 3);

		// the host's location device reports a fix near 望京: nearest first, with distances
		BDLocation fix = new BDLocation();
		fix.setLatitude(39.99);
		fix.setLongitude(116.47);
		// Calls the screen's location listener directly with a fix, as the location client would;
		// the rows then sort nearest first.
		main.myListener.onReceiveLocation(fix);
		waitFor(() -> rows(list).get(0).startsWith("惠客宝望京店"));
		assertEquals("[惠客宝望京店|北京市朝阳区望京街9号|1.15km, 惠客宝人民路店|北京市东城区人民路18号|9.92km, "
				+ "惠客宝中山路店|北京市西城区中山路66号|12.40km]", rows(list).toString());

		// no phone: its toast; a phone: the dialer
		list.getChildAt(0).findViewById(R.id.iv_phone).performClick();
		waitFor(() -> "暂无联系电话".equals(ShadowToast.getTextOfLatestToast()));
		list.getChildAt(1).findViewById(R.id.iv_phone).performClick();
		Intent[] dial = new Intent[1];
		// Other starts may come first, so this polls until a dial intent appears; the array
		// carries it out of the lambda, which may capture only effectively final locals.
		waitFor(() -> (dial[0] = nextStarted(main)) != null && Intent.ACTION_DIAL.equals(dial[0].getAction()));
		allow(main); // the phone state
		assertEquals("tel:010-61234567", dial[0].getDataString());

		// a tap opens the shop's page with the shop
		waitFor(() -> !Constant.getStore_details_url().isEmpty());
		// After sorting, child 1 is the store with id 1.
		list.getChildAt(1).performClick();
		Intent page = waitForStart(main, HtmlShowActivity.class);
		assertEquals(Constant.getStore_details_url() + "?id=1", page.getStringExtra("HTML_URL"));
		assertEquals("惠客宝人民路店", ((ShopInfoDetailBean) page.getSerializableExtra("bean")).getName());

		click(main, R.id.btn_story);
		assertEquals(Constant.getBrand_story_url(), waitForStart(main, HtmlShowActivity.class).getStringExtra("HTML_URL"));
	}
}
