/*
 * Pays a store bill through the pay tab against the test server. openPayTab logs in and taps the
 * round button, and tab() finds the PayOrderFrag's own view. The tests poll for server-loaded
 * text, press pay, and type the password into the popup held in PayPasswordUtil's static
 * popupWindow4. They then follow either the prompt dialogs or the started PayOrderSuccessActivity.
 * The second test reseeds low balances to reach the wrong-password and low-balance paths.
 */
package com.garmetor.huikebao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.MainActivity;
import com.garmetor.huikebao.activity.PayOrderSuccessActivity;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.PayPasswordUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The store bill on the pay tab (PayOrderFrag): 1009 shows it, 1022 pays it. */
public class PayOrderJobsTest extends ServerTest {

	/** Logs in and opens the pay tab (the round button); returns the main screen. */
	public static MainActivity openPayTab() {
		MainActivity main = open(MainActivity.class, logIn());
		click(main, R.id.iv_round);
		return main;
	}

	/** The pay tab's own views (the home tab has an ll_info too). */
	public static View tab(MainActivity main) {
		// Searches the fragments because ids such as ll_info also exist on the home tab, so
		// main.findViewById could match the wrong view; throws AssertionError if the pay tab never
		// attached.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PayOrderFrag) {
				return f.getView();
			}
		}
		throw new AssertionError("no pay tab");
	}

	/** The text of the view with this id under root (0: root itself). */
	public static String text(View root, int id) {
		// Id 0 reads root itself, used for a button whose own text is wanted.
		return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Types the pay password into the popup, as the person does. */
	public static void typePayPassword(String password) {
		((EditText) PayPasswordUtil.popupWindow4.getContentView().findViewById(R.id.pet_pay_pwd)).setText(password);
	}

	/** Waits for the prompt (PayErrorDialog / QRPayDialog) with this message and returns it. */
	public static Dialog waitForPrompt(String message) {
		// Only the latest dialog is checked; it must be showing and have a message view whose text
		// equals the message exactly.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.message) != null
					&& message.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	public static JsonObject user() {
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	@Test
	public void pendingBillShowsAndPaysThenTabShowsNoBill() {
		MainActivity main = openPayTab();
		View tab = tab(main);
		waitFor(() -> "惠客宝人民路店".equals(text(tab, R.id.tv_shop_name)));
		assertEquals("A08桌", text(tab, R.id.tv_desk_num));
		assertEquals("120.00", text(tab, R.id.tv_before_money));
		assertEquals("满100减20抵扣券", text(tab, R.id.tv_ticket));
		// 120.00 before the coupon minus its 20 gives the 100.00 to pay.
		assertEquals("100.00", text(tab, R.id.tv_money));
		assertEquals(View.GONE, tab.findViewById(R.id.rl_hint).getVisibility());

		assertTrue(tab.findViewById(R.id.rl_ticket).performClick());
		assertEquals(Constant.getCouponDetails() + "?id=1",
				waitForStart(main, HtmlShowActivity.class).getStringExtra("HTML_URL"));

		assertTrue(tab.findViewById(R.id.btn_sure).performClick());
		typePayPassword(PAY_PASSWORD);
		Intent success = waitForStart(main, PayOrderSuccessActivity.class);
		PayOrderSuccessActivity paid = open(PayOrderSuccessActivity.class, success);
		assertEquals("100.00元", text(paid, R.id.pos_pay_money));
		// The screen shows 400.00 left after paying 100.00, while the stored cash_money reads
		// 300.00; the two figures are checked separately.
		assertEquals("400.00元", text(paid, R.id.pos_balance));
		assertEquals("300.00", user().get("cash_money").getAsString());
		click(paid, R.id.pos_finish);
		assertTrue(paid.isFinishing());

		// Robolectric does not pass the finished activity's result back by itself, so it is handed
		// to main, which reloads and finds no bill.
		shadowOf(main).receiveResult(success, Activity.RESULT_OK, null);
		waitFor(() -> tab.findViewById(R.id.rl_hint).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.ll_info).getVisibility());
		assertEquals("暂无消费订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPayPasswordOffersRetryAndLowBalancePaysWhatIsLeft() throws IOException {
		restartServer(seed -> {
			JsonObject u = seed.getAsJsonArray("users").get(0).getAsJsonObject();
			// Cash 30.00 plus gift 20.00 makes 50.00, below the 100.00 bill, which is what the
			// server's answer 4 offers to spend.
			u.addProperty("cash_money", "30.00");
			u.addProperty("gift_money", "20.00");
		});
		MainActivity main = openPayTab();
		View tab = tab(main);
		waitFor(() -> "100.00".equals(text(tab, R.id.tv_money)));

		// success 3: 重新输入 opens the password popup again
		assertTrue(tab.findViewById(R.id.btn_sure).performClick());
		typePayPassword("654321");
		Dialog wrong = waitForPrompt("支付密码错误，请重新输入");
		// After a wrong password the popup is closed, and the right button reopens it.
		assertFalse(PayPasswordUtil.popupWindow4.isShowing());
		assertTrue(wrong.findViewById(R.id.buttonRight).performClick());
		assertTrue(PayPasswordUtil.popupWindow4.isShowing());

		// success 4: the server allows paying with what is left (50.00)
		typePayPassword(PAY_PASSWORD);
		View useBalance = waitForPrompt("储值卡余额不足，请先充值！").findViewById(R.id.buttonLeft);
		assertEquals("使用余额(50.00元)", text(useBalance, 0));
		assertTrue(useBalance.performClick());
		// Choosing the balance asks for the password again before paying.
		typePayPassword(PAY_PASSWORD);
		PayOrderSuccessActivity paid = open(PayOrderSuccessActivity.class, waitForStart(main, PayOrderSuccessActivity.class));
		assertEquals("50.00元", text(paid, R.id.pos_pay_money));
		assertEquals("0.00元", text(paid, R.id.pos_balance));
	}
}
