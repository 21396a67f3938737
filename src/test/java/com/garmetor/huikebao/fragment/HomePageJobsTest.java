/*
 * Drives the logged-in main screen against the test server from ServerTest. Each test may reseed
 * the server's JSON with restartServer, then opens MainActivity through home(), which waits until
 * the card row and the function grid have rendered. The test then clicks views and checks rendered
 * text, started intents and the user record the server stores. user() reads that record live, so
 * checks on integral see what the request handlers wrote. The sign-in test depends on order: the
 * first popup signs in, and the later popups reuse that server state and edit last_sign directly
 * to stand in for a second phone.
 */
package com.garmetor.huikebao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garmetor.huikebao.activity.PointsJobsTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.activity.GameGuaGuaLeActivity;
import com.garmetor.huikebao.activity.GameTurnableActivity;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.IntegrateActivity;
import com.garmetor.huikebao.activity.MainActivity;
import com.garmetor.huikebao.activity.MessageRecordActivity;
import com.garmetor.huikebao.activity.OnlineMallActivity;
import com.garmetor.huikebao.activity.PromotionTicketActivity;
import com.garmetor.huikebao.activity.SaveMoneyCardActivity;
import com.garmetor.huikebao.activity.TOStoreListActivity;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.view.AutoScrollTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The home page (HomePage1Frag) of the main screen, its sign-in popup and new-coupon popup. */
public class HomePageJobsTest extends ServerTest {

	/**
	 * Reads the server's live data rather than a snapshot, so changes written by handlers and by
	 * the test show up at once; it always takes the first seeded user.
	 */
	private static JsonObject user() {
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/**
	 * Formats a timestamp as yyyy-MM-dd in the CHINA locale, the form written into the seed's
	 * last_sign; for example, now minus DAY_IN_MILLIS gives yesterday's date.
	 */
	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
	}

	/** Logs in and waits until the home page shows its three cards and its function grid. */
	private static MainActivity home() {
		MainActivity main = open(MainActivity.class, logIn());
		// Both conditions must hold before any click: three cards match the three asserted below,
		// and a non-empty grid means the function list has loaded.
		waitFor(() -> rows(main, R.id.id_recyclerview_card).getChildCount() == 3
				&& rows(main, R.id.id_recyclerview_game).getChildCount() > 0);
		return main;
	}

	private static RecyclerView rows(Activity screen, int id) {
		return (RecyclerView) screen.findViewById(id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric records the most recently shown popup on the application's shadow; this is null
	 * until some popup has shown, which the coupon test waits on.
	 */
	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Whether the popup's day cell is lit. */
	private static boolean lit(RecyclerView days, int day) {
		// A cell counts as lit only when its title background is a ColorDrawable of exactly this
		// ARGB value; any other drawable type throws ClassCastException rather than returning
		// false.
		return ((ColorDrawable) row(days, day).findViewById(R.id.tv_title).getBackground()).getColor() == 0xfffd8c2d;
	}

	private static int backgroundRes(View view) {
		// Gives the resource id the background was inflated from, so it can be compared with
		// R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeShowsCardsCarouselSubtitlesAndUnreadAndOpensWhatEachEntrySays() {
		MainActivity main = home();
		RecyclerView cards = rows(main, R.id.id_recyclerview_card);
		// Expected name and count for each card position, as the screen formats the seeded
		// balances.
		String[][] card = {{"储值卡", "500.00"}, {"优惠券", "4"}, {"积分卡", "200"}};
		for (int i = 0; i < 3; i++) {
			assertEquals(card[i][0], text(row(cards, i), R.id.tv_name));
			assertEquals(card[i][1], text(row(cards, i), R.id.tv_count));
		}
		Class<?>[] opens = {SaveMoneyCardActivity.class, PromotionTicketActivity.class, IntegrateActivity.class};
		for (int i = 0; i < 3; i++) {
			row(cards, i).performClick();
			// Each card position must start its own screen; waitForStart waits for a start of that
			// class from main and returns its intent.
			assertNotNull(waitForStart(main, (Class<? extends Activity>) opens[i]));
		}

		// function ids 4, 5, 7, 8, then a web page (type 0) and the messages (type 1)
		RecyclerView grid = rows(main, R.id.id_recyclerview_game);
		assertEquals(6, grid.getAdapter().getItemCount());
		assertEquals("幸运转盘", text(row(grid, 0), R.id.tv_name));
		Class<?>[] functions = {GameTurnableActivity.class, GameGuaGuaLeActivity.class, TOStoreListActivity.class,
				OnlineMallActivity.class, HtmlShowActivity.class, MessageRecordActivity.class};
		// Grid positions map one to one onto functions; only the turntable (the points balance as
		// score) and the web entry (HTML_URL) carry extras that are checked.
		for (int i = 0; i < functions.length; i++) {
			row(grid, i).performClick();
			Intent started = waitForStart(main, (Class<? extends Activity>) functions[i]);
			if (i == 0) {
				assertEquals("200", started.getStringExtra("score"));
			} else if (i == 4) {
				// The token is read from server data at assertion time, so it matches whatever
				// login issued.
				assertEquals(Constant.PARENT_URL + "/app/activity.jspx?user_id=1&token=" + user().get("token").getAsString(),
						started.getStringExtra("HTML_URL"));
			}
		}

		// the carousel wraps its two pictures (last, 1, 2, first) and starts on the first; a tap opens its page
		ViewPager carousel = (ViewPager) main.findViewById(R.id.id_viewpager);
		// Four pages for two pictures: a copy of each end sits on the far side so swiping wraps,
		// and item 1 is the first real picture.
		assertEquals(4, carousel.getAdapter().getCount());
		assertEquals(1, carousel.getCurrentItem());
		carousel.getChildAt(1).performClick();
		assertEquals(Constant.getRolling_diagram_details_url() + "?id=1",
				waitForStart(main, HtmlShowActivity.class).getStringExtra("HTML_URL"));

		// the subtitles scroll every 3 seconds
		AutoScrollTextView subtitles = (AutoScrollTextView) main.findViewById(R.id.vst_text);
		assertEquals("新会员注册即送10元抵扣券", ((TextView) subtitles.getCurrentView()).getText().toString());
		// Advances the main looper's clock by 3 seconds, running the scroll callback queued on it;
		// without this the first subtitle stays current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("每日签到领积分，连续7天有惊喜", ((TextView) subtitles.getCurrentView()).getText().toString());

		// two unread system messages
		TextView unread = (TextView) main.findViewById(R.id.tv_num);
		// The unread count comes from its own request, so it is polled rather than read once.
		waitFor(() -> "2".equals(unread.getText().toString()));
		assertEquals(View.VISIBLE, unread.getVisibility());
	}

	@Test
	public void aboveNineUnreadShowsNinePlusAndASignInTodayShowsTheSignedIcon() throws IOException {
		restartServer(seed -> {
			JsonArray msgs = seed.getAsJsonArray("sysmsgs");
			// Eight copies of the first message plus the seeded two make ten, which is above nine,
			// so the badge caps at "9+".
			for (int i = 0; i < 8; i++) {
				msgs.add(msgs.get(0).deepCopy());
			}
			JsonObject u = seed.getAsJsonArray("users").get(0).getAsJsonObject();
			// A last_sign of today means already signed, so the icon shows the signed drawable
			// without opening the popup.
			u.addProperty("last_sign", day(System.currentTimeMillis()));
			u.addProperty("sign_count", "1");
		});
		MainActivity main = home();
		TextView unread = (TextView) main.findViewById(R.id.tv_num);
		waitFor(() -> "9+".equals(unread.getText().toString()));
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals(R.drawable.yiqiandao, backgroundRes(main.findViewById(R.id.iv_qiandao)));
	}

	@Test
	public void signInLightsTheSignedDaysAddsTheDaysPointsOnceAndRaisesTheCard() throws IOException {
		// signed the last six days: today is the seventh, which brings the 20 points reward
		restartServer(seed -> {
			JsonObject u = seed.getAsJsonArray("users").get(0).getAsJsonObject();
			// Yesterday with a count of 6 makes today the seventh day in a row.
			u.addProperty("last_sign", day(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
			u.addProperty("sign_count", "6");
			// Turns off this coupon's popup so latestPopup() returns the sign-in popup rather than
			// a coupon prompt.
			seed.getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("popup", false);
		});
		MainActivity main = home();
		// performClick returns true only when a click listener is set; homePageFrag is a static
		// field on MainActivity.
		assertTrue(MainActivity.homePageFrag.getView().findViewById(R.id.rl_left).performClick());
		View pop = latestPopup().getContentView();
		RecyclerView days = (RecyclerView) pop.findViewById(R.id.mRecyclerView);
		waitFor(() -> days.getChildCount() == 7);
		for (int i = 0; i < 7; i++) {
			// Days 1 to 6 (indexes 0 to 5) are lit as already signed; day 7 is not.
			assertEquals("day " + (i + 1), i < 6, lit(days, i));
		}
		assertEquals("七天礼包", text(row(days, 6), R.id.tv_title));
		assertEquals("20", text(pop, R.id.tv_integral));
		// the 1003 reward is the seventh day's extra, beside the day's own points
		ViewGroup reward = (ViewGroup) pop.findViewById(R.id.tv_integral).getParent();
		assertEquals("连续签到七天另得积分：", ((TextView) reward.getChildAt(0)).getText().toString());
		assertEquals("今日签到", text(pop, R.id.btn_sign_in));

		assertTrue(pop.findViewById(R.id.btn_sign_in).performClick());
		// 25 is the day's own 5 points plus the 20 seventh-day reward, so the stored integral goes
		// from 200 to 225.
		waitFor(() -> "25".equals(text(pop, R.id.tv_integral_success)));
		assertEquals("225", user().get("integral").getAsString());
		assertEquals(R.drawable.yiqiandao, backgroundRes(main.findViewById(R.id.iv_qiandao)));
		RecyclerView cards = rows(main, R.id.id_recyclerview_card);
		// Card 2 is the points card, refreshed after the sign-in.
		waitFor(() -> "225".equals(text(row(cards, 2), R.id.tv_count)));

		// 查看积分 opens the points
		assertTrue(pop.findViewById(R.id.btn_look_up).performClick());
		assertNotNull(waitForStart(main, IntegrateActivity.class));
		// The look-up button also dismisses the popup.
		assertFalse(latestPopup().isShowing());

		// the same account on another phone: the server refuses a second sign-in today
		FormBody form = new FormBody.Builder().add("action", "1004").add("user_id", "1").add("company_id", "1")
				.add("token", user().get("token").getAsString()).build();
		// Posts 1004 straight to BASE_URL with the same user and token, bypassing the app; success
		// 3 is the refusal, and the integral stays 225.
		try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(Constant.BASE_URL).post(form).build()).execute()) {
			assertEquals(3, JsonParser.parseString(reply.body().string()).getAsJsonObject().get("success").getAsInt());
		}
		assertEquals("225", user().get("integral").getAsString());

		// opened again, every day is lit and its button only closes it
		assertTrue(MainActivity.homePageFrag.getView().findViewById(R.id.rl_left).performClick());
		PopupWindow again = latestPopup();
		Button signed = (Button) again.getContentView().findViewById(R.id.btn_sign_in);
		// The button text is set only after the popup's data loads, so it is polled.
		waitFor(() -> "今日已签到".equals(signed.getText().toString()));
		assertTrue(lit((RecyclerView) again.getContentView().findViewById(R.id.mRecyclerView), 6));
		// When today is already signed, the button only dismisses the popup, adding no points.
		signed.performClick();
		assertFalse(again.isShowing());
		assertEquals("225", user().get("integral").getAsString());

		// the next day, signed on another phone while this popup is open: its answer, and it closes
		user().addProperty("last_sign", day(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
		// last_sign was set back to yesterday on the live data just above, so this popup offers
		// signing in again.
		assertTrue(MainActivity.homePageFrag.getView().findViewById(R.id.rl_left).performClick());
		PopupWindow third = latestPopup();
		Button sign = (Button) third.getContentView().findViewById(R.id.btn_sign_in);
		RecyclerView grid = (RecyclerView) third.getContentView().findViewById(R.id.mRecyclerView);
		waitFor(() -> grid.getChildCount() == 7);
		assertEquals("今日签到", sign.getText().toString());
		// Flips last_sign to today after the popup has loaded, so the click's sign-in is refused;
		// the popup closes and toasts the server's answer.
		user().addProperty("last_sign", day(System.currentTimeMillis()));
		sign.performClick();
		waitFor(() -> !third.isShowing());
		assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachNewCouponPopsUpOnceOverTheHomePageAndOpensItsTab() {
		MainActivity main = home();
		// The coupon popup opens by itself once the home page has loaded.
		waitFor(() -> latestPopup() != null);
		View pop = latestPopup().getContentView();
		assertEquals("您获得了新的优惠券", text(pop, R.id.tv_coupon_head));
		assertEquals("满50减10抵扣券（抵扣券）", text(pop, R.id.tv_coupon_text));
		assertTrue(pop.findViewById(R.id.btn_coupon_close).performClick());
		assertFalse(latestPopup().isShowing());

		// a shop hands out a 实物券; back on the home tab only that one pops up
		JsonObject gift = server.data().getAsJsonArray("coupons").get(2).getAsJsonObject().deepCopy();
		// A copy of the third coupon with a new id and popup true, so it counts as unseen.
		gift.addProperty("id", "7");
		gift.addProperty("title", "手工冰粉一碗");
		gift.addProperty("popup", true);
		server.data().getAsJsonArray("coupons").add(gift);
		// Switching to the mall tab and back makes the home page check coupons again; only the new
		// one pops, because the first was already shown once.
		click(main, R.id.re_mall);
		click(main, R.id.re_home_page);
		// Waits by identity for a content view different from the first popup's.
		waitFor(() -> latestPopup().getContentView() != pop);
		View next = latestPopup().getContentView();
		assertEquals("手工冰粉一碗（实物券）", text(next, R.id.tv_coupon_text));
		assertTrue(next.findViewById(R.id.btn_coupon_look).performClick());
		// The coupon popup's look button opens the coupon screen with type "1".
		assertEquals("1", waitForStart(main, PromotionTicketActivity.class).getStringExtra("type"));
	}
}
