/*
 * Checks the coupons screen against a server whose seed is widened to twelve valid coupons of each
 * kind: each tab loads a page of ten, pulling up adds the rest and then shows the end marker, a
 * row opens the coupon's page, returning reloads only the shown tab, an extra picks the first tab,
 * and the right icon lists the expired coupons. loaded and text read a list through its adapter,
 * building its row views afresh.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.utils.Constant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

/** My coupons (PromotionTicketActivity): two tabs by kind, paging, a coupon's page, expired ones. */
public class CouponJobsTest extends ServerTest {

	/** Lets the screen's half-second refresh delay pass, then waits for the list to hold count rows. */
	private static void loaded(ListView list, int count) {
		// The looper's clock is paused, so the delay passes only when the clock is advanced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> list.getAdapter().getCount() == count);
	}

	private static String text(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, which is read without laying out
		// the list.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void bothTabsListTheirKindPageToTheEndAndOpenTheCouponsPage() throws IOException {
		// twelve valid coupons of each kind
		restartServer(seed -> {
			JsonArray coupons = seed.getAsJsonArray("coupons");
			for (int i = 0; i < 20; i++) {
				// Even rounds copy the seed's third coupon and odd rounds its first, giving ten of
				// each kind with ids 11 to 30.
				JsonObject c = coupons.get(i % 2 == 0 ? 2 : 0).deepCopy().getAsJsonObject();
				c.addProperty("id", String.valueOf(11 + i));
				coupons.add(c);
			}
		});
		logIn();
		ActivityController<PromotionTicketActivity> controller = Robolectric.buildActivity(PromotionTicketActivity.class).setup();
		PromotionTicketActivity screen = controller.get();
		// 实物券 first
		assertTrue(((RadioButton) screen.findViewById(R.id.rb_ticket_2)).isChecked());
		ListView things = (ListView) screen.findViewById(R.id.listview2);
		// The first page holds ten rows; a thing coupon shows no amount.
		loaded(things, 10);
		assertEquals(View.VISIBLE, things.getVisibility());
		assertEquals("招牌奶茶一杯", text(things, 0, R.id.tv_title));
		assertEquals(View.GONE, things.getAdapter().getView(0, null, things).findViewById(R.id.tv_money).getVisibility());
		View pull = screen.findViewById(R.id.scrollview);
		PointsJobsTest.pullUp(pull);
		// One pull up loads the remaining two; the next finds nothing more and shows the end
		// marker.
		waitFor(() -> things.getAdapter().getCount() == 12);
		View end = screen.findViewById(R.id.tv_lastPage);
		PointsJobsTest.pullUp(pull);
		waitFor(() -> end.getVisibility() == View.VISIBLE);

		// 抵扣券 tab
		screen.findViewById(R.id.rb_ticket_1).performClick();
		ListView money = (ListView) screen.findViewById(R.id.listview1);
		loaded(money, 10);
		// Switching tabs hides the other list and its end marker.
		assertEquals(View.GONE, things.getVisibility());
		assertEquals(View.GONE, end.getVisibility());
		assertEquals("满100减20抵扣券", text(money, 0, R.id.tv_title));
		assertEquals("¥20", text(money, 0, R.id.tv_money));
		assertEquals("满100元可用", text(money, 0, R.id.tv_need_consume));
		PointsJobsTest.pullUp(pull);
		waitFor(() -> money.getAdapter().getCount() == 12);
		// Position 1 is the second row, whose coupon id 2 goes into the page address.
		money.performItemClick(null, 1, 1);
		assertEquals(Constant.getCouponDetails() + "?id=2",
				waitForStart(screen, HtmlShowActivity.class).getStringExtra("HTML_URL"));
		// back from the coupon's page: the shown tab loads again, the other keeps its pages
		controller.pause().stop().restart().start().resume();
		loaded(money, 10);
		screen.findViewById(R.id.rb_ticket_2).performClick();
		// The things tab kept its twelve rows, so a pull up goes straight to the end marker.
		PointsJobsTest.pullUp(pull);
		waitFor(() -> end.getVisibility() == View.VISIBLE);
		assertEquals(12, things.getAdapter().getCount());

		// extra type 2 opens on the 抵扣券 tab
		PromotionTicketActivity second = open(PromotionTicketActivity.class, new Intent().putExtra("type", "2"));
		assertTrue(((RadioButton) second.findViewById(R.id.rb_ticket_1)).isChecked());
		loaded((ListView) second.findViewById(R.id.listview1), 10);

		// the right icon opens the expired ones
		click(screen, R.id.iv_right);
		GuoqiPromotionTicketActivity expired = open(GuoqiPromotionTicketActivity.class,
				waitForStart(screen, GuoqiPromotionTicketActivity.class));
		ListView old = (ListView) expired.findViewById(R.id.listview);
		// Two expired coupons: a money one first, with its amount, then a thing one with its
		// amount and condition hidden.
		waitFor(() -> old.getAdapter().getCount() == 2);
		assertEquals("满30减5抵扣券", text(old, 0, R.id.tv_title));
		assertEquals("¥5", text(old, 0, R.id.tv_money));
		assertEquals("冰淇淋一支", text(old, 1, R.id.tv_title));
		View thing = old.getAdapter().getView(1, null, old);
		assertEquals(View.GONE, thing.findViewById(R.id.tv_money).getVisibility());
		assertEquals(View.GONE, thing.findViewById(R.id.tv_need_consume).getVisibility());
	}
}
