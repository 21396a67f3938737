/*
 * Drives the account screens end to end against the in-process server: each test types into the
 * real forms, waits for replies on the main looper, and checks toasts, prompts, started screens,
 * the stored login state and the server's user records. The helpers at the end read toasts,
 * dialogs, popup windows and seeded users; the tests rely on NEW_PHONE being a number the seed
 * does not hold.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.utils.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The account jobs: guide, login, registration, forgotten password, change of password. */
public class AccountJobsTest extends ServerTest {
	static final String NEW_PHONE = "13900139000";

	@Test
	public void loginFromGuideChecksTheFormAndAnswersEachReply() {
		GuideActivity guide = open(GuideActivity.class);
		click(guide, R.id.btn_login);
		LoginActivity login = open(LoginActivity.class, waitForStart(guide, LoginActivity.class));
		// Each row holds a phone, a password and the toast the form check must show: an empty
		// phone, a phone the check rejects, and a five-character password.
		String[][] bad = {{"", PASSWORD, "手机号不能为空"}, {"12345678901", PASSWORD, "请输入有效的手机号码"},
				{PHONE, "a1234", "请输入6-18位的有效密码"}};
		for (String[] b : bad) {
			type(login, R.id.et_phone, b[0]);
			type(login, R.id.et_password, b[1]);
			click(login, R.id.btn_login);
			assertEquals(b[2], toast());
			assertFalse("nothing is sent", login.mProgressDialog.isShowing());
		}

		tryLogin(login, PHONE, "a999999");
		// A known phone with a wrong password gets the server's refusal as a toast.
		waitForToast("密码错误");

		tryLogin(login, NEW_PHONE, PASSWORD);
		// An unknown phone brings a prompt; answering yes opens registration with the phone
		// carried over.
		assertEquals("该手机号码未注册，是否立即注册？", answer(waitForPrompt()));
		assertEquals(NEW_PHONE, waitForStart(login, VerificationActivity.class).getStringExtra("phone"));

		tryLogin(login, PHONE, PASSWORD);
		assertNotNull(waitForStart(login, MainActivity.class));
		// A successful login finishes the login screen and stores isLogin, the phone and the
		// server's token for this user.
		assertTrue(login.isFinishing());
		SharedPreferences sp = SPUtil.getSPUser(login);
		assertTrue(sp.getBoolean(SPUtil.isLogin, false));
		assertEquals(PHONE, sp.getString(SPUtil.username, ""));
		assertEquals(user(PHONE).get("token").getAsString(), sp.getString(SPUtil.token, ""));
	}

	@Test
	public void registrationVerifiesTheSmsCodeAndLogsInWithTheGiftCoupon() {
		GuideActivity guide = open(GuideActivity.class);
		click(guide, R.id.btn_register);
		VerificationActivity verify = open(VerificationActivity.class, waitForStart(guide, VerificationActivity.class));
		// an already registered phone gets no code but an offer to log in
		type(verify, R.id.et_phone, PHONE);
		click(verify, R.id.btn_get_verification);
		assertEquals("该手机号码已经注册，是否立即登录？", answer(waitForPrompt()));
		assertEquals(PHONE, waitForStart(verify, LoginActivity.class).getStringExtra("phone"));
		// No code is stored for the registered phone, showing that the request never went out.
		assertNull(server.lastCode(PHONE));

		type(verify, R.id.et_phone, NEW_PHONE);
		click(verify, R.id.btn_get_verification);
		waitFor(() -> server.lastCode(NEW_PHONE) != null);
		// The code button turns disabled once the code is sent.
		waitFor(() -> !verify.findViewById(R.id.btn_get_verification).isEnabled());
		String code = server.lastCode(NEW_PHONE);
		// Picks whichever of the two fixed codes differs from the real one, so this entry is
		// always wrong.
		type(verify, R.id.et_verification, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.btn_next);
		waitForToast("验证码错误");
		type(verify, R.id.et_verification, code);
		click(verify, R.id.btn_next);
		CompleteInfoActivity complete = open(CompleteInfoActivity.class, waitForStart(verify, CompleteInfoActivity.class));

		type(complete, R.id.et_password, "b654321");
		type(complete, R.id.et_password_sure, "b654322");
		click(complete, R.id.btn_commit);
		assertEquals("两次输入的密码不一致", toast());
		// Mismatched passwords are caught on the form, before any request.
		assertFalse(complete.mProgressDialog.isShowing());
		type(complete, R.id.et_password_sure, "b654321");
		click(complete, R.id.btn_commit);
		Intent main = waitForStart(complete, MainActivity.class);
		JsonObject user = user(NEW_PHONE);
		// The server keeps the password from the form, and the stored token matches the new
		// user's.
		assertEquals("b654321", user.get("password").getAsString());
		SharedPreferences sp = SPUtil.getSPUser(complete);
		assertTrue(sp.getBoolean(SPUtil.isLogin, false));
		assertEquals(user.get("token").getAsString(), sp.getString(SPUtil.token, ""));

		// the window gains focus once shown, as the device reports it
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().windowFocusChanged(true).get();
		// The gift coupon shows in a popup window, found by its head view among the activity's
		// windows.
		waitFor(() -> popup(mainActivity) != null);
		View popup = popup(mainActivity);
		assertEquals("注册成功，送您一张优惠券", text(popup, R.id.tv_coupon_head));
		assertEquals("新人10元抵扣券\n抵扣券", text(popup, R.id.tv_coupon_text));
		assertTrue(popup.findViewById(R.id.btn_coupon_look).performClick());
		// Its look button opens the coupons screen with type "2".
		assertEquals("2", waitForStart(mainActivity, PromotionTicketActivity.class).getStringExtra("type"));
	}

	@Test
	public void forgottenPasswordSetsANewOneThatLogsIn() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, PHONE);
		click(login, R.id.tv_user_forget_password);
		VerificationActivity verify = open(VerificationActivity.class, waitForStart(login, VerificationActivity.class));
		// Opened from the forgotten-password link, the verification screen has the reset title and
		// the phone already typed.
		assertEquals("重置登录密码 1/2", text(verify.getWindow().getDecorView(), R.id.txt_title));
		assertEquals(PHONE, text(verify.getWindow().getDecorView(), R.id.et_phone));
		// forget mode asks the server for a registered phone
		type(verify, R.id.et_phone, NEW_PHONE);
		click(verify, R.id.btn_get_verification);
		// An unknown phone is refused with a toast.
		waitForToast("该手机号码未注册");
		type(verify, R.id.et_phone, PHONE);
		click(verify, R.id.btn_get_verification);
		waitFor(() -> server.lastCode(PHONE) != null);
		type(verify, R.id.et_verification, server.lastCode(PHONE));
		click(verify, R.id.btn_next);
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, waitForStart(verify, ForgetPasswordActivity.class));

		type(forget, R.id.et_password, "c112233");
		type(forget, R.id.et_password_sure, "c112233");
		click(forget, R.id.btn_commit);
		// Resetting returns to login with a toast and the phone filled in.
		Intent back = waitForStart(forget, LoginActivity.class);
		assertEquals("密码重置成功", toast());
		LoginActivity again = open(LoginActivity.class, back);
		assertEquals(PHONE, text(again.getWindow().getDecorView(), R.id.et_phone));
		// The old password no longer works; the new one reaches MainActivity.
		tryLogin(again, PHONE, PASSWORD);
		waitForToast("密码错误");
		tryLogin(again, PHONE, "c112233");
		assertNotNull(waitForStart(again, MainActivity.class));
	}

	@Test
	public void changeOfLoginPasswordFromMineChecksTheFormAndTheOldPassword() {
		MainActivity main = open(MainActivity.class, logIn());
		click(main, R.id.re_mine);
		// The phone shown on the mine tab marks that its data has loaded before the link is used.
		waitFor(() -> PHONE.equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
		click(main, R.id.tv_change_password);
		ChangeLoginPasswordActivity change = open(ChangeLoginPasswordActivity.class,
				waitForStart(main, ChangeLoginPasswordActivity.class));
		String[][] bad = {{"", "", "", "请输入原密码"}, {"a1234", "", "", "密码长度不能小于6位数"},
				{PASSWORD, "", "", "请设置登录密码"}, {PASSWORD, "b1234", "", "新密码长度不能小于6位数"},
				{PASSWORD, "b654321", "", "请确认登录密码"}, {PASSWORD, "b654321", "b654320", "两次输入的密码不一致"}};
		for (String[] b : bad) {
			fillChange(change, b[0], b[1], b[2]);
			assertEquals(b[3], toast());
			assertFalse("nothing is sent", change.mProgressDialog.isShowing());
		}
		fillChange(change, "a999999", "b654321", "b654321");
		waitForToast("原密码错误");
		// A wrong old password is refused by the server, and the screen stays open for another
		// try.
		assertFalse(change.isFinishing());
		fillChange(change, PASSWORD, "b654321", "b654321");
		waitFor(change::isFinishing);
		assertEquals("修改成功", toast());
		// On success the screen closes with a toast, and the server holds the new password.
		assertEquals("b654321", user(PHONE).get("password").getAsString());

		LoginActivity login = open(LoginActivity.class);
		tryLogin(login, PHONE, PASSWORD);
		waitForToast("密码错误");
		tryLogin(login, PHONE, "b654321");
		assertNotNull(waitForStart(login, MainActivity.class));
	}

	@Test
	public void backOnLoginReturnsToGuide() {
		LoginActivity login = open(LoginActivity.class);
		// A full back press, down then up, is sent as key events, as a device would send it.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNotNull(waitForStart(login, GuideActivity.class));
		assertTrue(login.isFinishing());

		LoginActivity byArrow = open(LoginActivity.class);
		// The title bar's left view does the same.
		click(byArrow, R.id.rl_left);
		assertNotNull(waitForStart(byArrow, GuideActivity.class));
		assertTrue(byArrow.isFinishing());
	}

	static void tryLogin(LoginActivity login, String phone, String password) {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
	}

	static void fillChange(Activity change, String old, String password, String sure) {
		type(change, R.id.et_old_password, old);
		type(change, R.id.et_password, password);
		type(change, R.id.et_password_sure, sure);
		click(change, R.id.btn_next);
	}

	/** The text of the latest (custom) toast. */
	static String toast() {
		// Reads the toast's own view as a TextView, so only toasts built with a TextView as their
		// view can be read; null when none was shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static void waitForToast(String text) {
		// A toast with the same text that is still the latest from an earlier step satisfies this
		// at once.
		waitFor(() -> text.equals(toast()));
	}

	/** Waits for QRPayDialog's prompt. */
	static Dialog waitForPrompt() {
		// Only a showing dialog with a buttonRight counts, which keeps other dialogs from
		// matching.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Presses the prompt's yes button; returns its message. */
	static String answer(Dialog prompt) {
		// The message is read before the press, which may close the dialog.
		String message = text(prompt.getWindow().getDecorView(), R.id.message);
		assertTrue(prompt.findViewById(R.id.buttonRight).performClick());
		return message;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shown coupon popup's view, or null. */
	static View popup(Activity activity) {
		// The shadow window manager lists every view added to this activity's windows, popups
		// included.
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			if (view.findViewById(R.id.tv_coupon_head) != null) {
				return view;
			}
		}
		return null;
	}

	static JsonObject user(String phone) {
		// A linear search of the server's live data by username; null for a phone with no user.
		for (JsonElement e : server.data().getAsJsonArray("users")) {
			if (phone.equals(e.getAsJsonObject().get("username").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
