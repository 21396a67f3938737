/*
 * Hosts HomePageFrag in a bare FragmentActivity against the local server and checks what its grid
 * and header show: the function names, the cards with their values, the sign-in mark, the subtitle
 * and the carousel that turns by itself. The last steps tap functions and the bell, then wait for
 * the screens they start.
 */
package com.garmetor.huikebao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.MessageCenterActivity;
import com.garmetor.huikebao.activity.MessageRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** HomePageFrag, the other home page, hosted in a plain FragmentActivity. */
public class HomePageFragTest extends ServerTest {

	/**
	 * Joins the given TextViews of each child from position from onward, with | between fields and
	 * ; after each child; a hidden view counts as empty text, so two fields give, for example,
	 * 储值卡|500.00; for one card.
	 */
	static String texts(RecyclerView list, int from, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int i = from; i < list.getChildCount(); i++) {
			for (int id : ids) {
				TextView t = (TextView) list.getChildAt(i).findViewById(id);
				b.append(t.getVisibility() == View.VISIBLE ? t.getText() : "").append(id == ids[ids.length - 1] ? ";" : "|");
			}
		}
		return b.toString();
	}

	@Test
	@Config(qualifiers = "h800dp") // a screen tall enough for the header and both rows of functions
	public void homeDataShowsAndLeadsOn() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		// A last_sign of today is what makes the header show the signed-in mark.
		restartServer(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("last_sign", today));
		logIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomePageFrag()).commitNow();
		RecyclerView grid = (RecyclerView) host.findViewById(R.id.id_recyclerview_game);
		// Child 0 is the header, so the functions start at child 1.
		waitFor(() -> grid.getChildCount() == 7); // the header and six functions
		assertEquals("幸运转盘;刮刮乐;外卖;商城;门店活动;留言;", texts(grid, 1, R.id.tv_name));

		View header = grid.getChildAt(0);
		RecyclerView cards = (RecyclerView) header.findViewById(R.id.id_recyclerview_card);
		// signed in today (1003, asked once the header exists); the unread counts (1030) race with 1002
		// and are lost when they come first, as the cards and the bell are made from the 1002 reply
		View signIn = header.findViewById(R.id.iv_qiandao);
		waitFor(() -> cards.getChildCount() == 3 && shadowOf(signIn.getBackground()).getCreatedFromResId() == R.drawable.yiqiandao);
		assertEquals("储值卡|500.00;优惠券|4;积分卡|200;", texts(cards, 0, R.id.tv_name, R.id.tv_count));
		TextSwitcher subtitles = (TextSwitcher) header.findViewById(R.id.vst_text);
		assertEquals("新会员注册即送10元抵扣券", ((TextView) subtitles.getCurrentView()).getText().toString());

		// the carousel turns by itself every 4 s, round the seed's two pictures
		ViewPager pager = (ViewPager) header.findViewById(R.id.id_viewpager);
		int first = pager.getCurrentItem();
		// At 4 s a turn, 13 s allows three turns; only two are required, so exactly when the timer
		// started does not matter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertTrue(pager.getCurrentItem() >= first + 2);

		// Child 5 is entry 4 of function_list, one lower because of the header, and its
		// operation_path is opened as an HTML page.
		grid.getChildAt(5).performClick();
		assertEquals(server.data().getAsJsonObject("home").getAsJsonArray("function_list").get(4).getAsJsonObject()
				.get("operation_path").getAsString(), waitForStart(host, HtmlShowActivity.class).getStringExtra("HTML_URL"));
		// Child 6, the last function, opens the message records, and the bell in the header opens
		// the message center.
		grid.getChildAt(6).performClick();
		waitForStart(host, MessageRecordActivity.class);
		header.findViewById(R.id.ll_notification).performClick();
		waitForStart(host, MessageCenterActivity.class);
	}
}
