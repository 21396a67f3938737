/*
 * Exercises the web page screens by reading the page each WebView last loaded, from the assets or
 * the local server, and handing its title and links to the WebView's own clients, since the
 * Robolectric WebView fetches and renders nothing. One long test walks a shop page, its map link
 * and the offline page, a shared ad that earns points, the two games, and a session that has gone
 * out of date; points() reads the first user's score so each reward can be seen landing.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.model.ShopInfoDetailBean;
import com.garmetor.huikebao.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Web pages (HtmlShowActivity and its kin) and the links that NormalMyWebView acts on. */
public class WebPageJobsTest extends ServerTest {

	static WebView webView(Activity screen) {
		return (WebView) screen.findViewById(R.id.webview);
	}

	/** What the WebView shows: the page at its last loaded address (an asset or the server's). */
	static String page(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		String asset = "file:///android_asset/";
		try (InputStream in = url.startsWith(asset) ? view.getContext().getAssets().open(url.substring(asset.length()))
				: new URL(url).openStream()) {
			// Pages are read into a 64 KiB buffer (1 << 16 bytes); the loop stops at end of stream
			// or when the buffer is full, because a read of length 0 returns 0, so a longer page
			// is cut off.
			byte[] all = new byte[1 << 16];
			int n = 0;
			for (int r; (r = in.read(all, n, all.length - n)) > 0; ) {
				n += r;
			}
			String html = new String(all, 0, n, StandardCharsets.UTF_8);
			Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
			if (title.find()) {
				// Delivering the title as a real WebView would lets the screen set its own title
				// bar from it, which title() then reads.
				shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
			}
			return html;
		}
	}

	/** The person taps the link with this text on the page shown; the WebView asks its client. */
	static void tap(WebView view, String text) throws Exception {
		// Only a link written exactly as <a href="...">text</a> is found; the text is quoted so
		// its characters are not taken as regex syntax.
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page(view));
		assertTrue(text, link.find());
		// The href goes to the client as a tapped link, so the screen's own link handling decides
		// what happens next.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
	}

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.txt_title)).getText().toString();
	}

	static int points() {
		// The score of the first user in the server's live data, which the share and game rewards
		// raise.
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("integral").getAsInt();
	}

	@Test
	public void pagesMapOfflineAndRefreshSharesRewardMoreScoreAndLoginAgain() throws Exception {
		logIn();
		waitFor(() -> !Constant.getStore_details_url().isEmpty());
		// a shop's page (as ShopFrag opens it): its map link opens MapActivity with the shop
		String storeUrl = Constant.getStore_details_url() + "?id=1";
		JsonObject shop = server.data().getAsJsonArray("stores").get(0).getAsJsonObject();
		HtmlShowActivity store = open(HtmlShowActivity.class, new Intent().putExtra("HTML_URL", storeUrl)
				.putExtra("bean", new Gson().fromJson(shop, ShopInfoDetailBean.class)));
		WebView web = webView(store);
		// The URL extra is loaded unchanged, query included, and page() then reads that shop page
		// from the server.
		assertEquals(storeUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(page(web).contains("电话：010-61234567"));
		assertEquals("惠客宝人民路店", title(store));
		tap(web, "查看地图");
		// The map link starts MapActivity carrying the shop bean; opening it from that Intent
		// shows the bean's name and address.
		MapActivity map = open(MapActivity.class, waitForStart(store, MapActivity.class));
		assertEquals("惠客宝人民路店|北京市东城区人民路18号", ((TextView) map.findViewById(R.id.tv_name)).getText() + "|"
				+ ((TextView) map.findViewById(R.id.tv_address)).getText());
		// offline: the host lookup error loads the offline page, whose link reloads the shop's page
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", storeUrl);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		tap(web, "重新加载");
		assertEquals(storeUrl, shadowOf(web).getLastLoadedUrl());
		// A timeout keeps the page; only a host lookup failure, or an error whose description says
		// the connection is down, brings in error.html, as the next call shows.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT", storeUrl); // not offline: stays
		assertEquals(storeUrl, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_UNKNOWN, "net::ERR_INTERNET_DISCONNECTED", storeUrl);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());

		// an ad's page shares to WeChat through the share stand-in: 1029 rewards once a day
		HtmlShowActivity ad = open(HtmlShowActivity.class, new Intent()
				.putExtra("HTML_URL", Constant.getRolling_diagram_details_url() + "?com_id=1&id=1&user_id=1").putExtra("imgUrl", "p.png"));
		tap(webView(ad), "微信好友");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Each reward adds 10 to the user's points: 210 after this share, 220 after the game's
		// share.
		waitFor(() -> points() == 210);
		// Moving last_share back makes the next share count for a new day, so it is rewarded
		// again.
		server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("last_share", "2000-01-01"); // the next day

		// the turntable game: its share goes through the platform chooser; its more-points link
		GameTurnableActivity.startGameTurnableActivity(store, "210");
		GameTurnableActivity turntable = open(GameTurnableActivity.class, waitForStart(store, GameTurnableActivity.class));
		assertTrue(page(webView(turntable)).contains("当前积分：210"));
		assertEquals("幸运转盘", title(turntable));
		tap(webView(turntable), "分享游戏");
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("微信好友", chooser.getItems()[0].toString());
		// Item 0 of the chooser is the same share target as the ad page's link.
		chooser.clickOnItem(0);
		waitFor(() -> points() == 220);
		tap(webView(turntable), "积分不够？去赚积分");
		// The more-points link opens IntegrateActivity with morescore set to 1.
		assertEquals("1", waitForStart(turntable, IntegrateActivity.class).getStringExtra("morescore"));

		// the scratch game; after a login on another device its page asks to log in again
		GameGuaGuaLeActivity guaguale = open(GameGuaGuaLeActivity.class, new Intent());
		assertTrue(page(webView(guaguale)).contains("当前积分：220"));
		// A second logIn() replaces the session that the scratch page was opened with, so its link
		// now asks for a new login.
		logIn();
		tap(webView(guaguale), "请重新登录");
		assertEquals("您的账号已在另外一台设备上登录", ShadowToast.getTextOfLatestToast());
		assertTrue(waitForStart(guaguale, LoginActivity.class) != null);
	}
}
