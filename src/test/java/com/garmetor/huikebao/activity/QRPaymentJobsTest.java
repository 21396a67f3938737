/*
 * Covers paying a scanned table order, the scanner's failure paths, recharges started from an
 * order's recommendation or from the stored-value card, and WeChat's result reaching
 * WXPayEntryActivity. openScanner logs in, waits for the QR toggle, taps the scan icon and grants
 * the camera; scan renders a real QR bitmap with ZXing and feeds it to the capture fragment.
 * scanOrder follows QROrderInfoActivity, which finishes itself, to QRSureOrderActivity. Recharge
 * state is read from QRRechargePopUtil's static popup and the server's recharges array.
 * wechatReply builds the intent that the payment SDK's entry activity reads.
 */
package com.garmetor.huikebao.activity;

import static com.garmetor.huikebao.fragment.PayOrderJobsTest.tab;
import static com.garmetor.huikebao.fragment.PayOrderJobsTest.text;
import static com.garmetor.huikebao.fragment.PayOrderJobsTest.typePayPassword;
import static com.garmetor.huikebao.fragment.PayOrderJobsTest.user;
import static com.garmetor.huikebao.fragment.PayOrderJobsTest.waitForPrompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirenix.bxs.wxapi.WXPayEntryActivity;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.PayPasswordUtil;
import com.garmetor.huikebao.utils.QRRechargePopUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** QR order (QRCodeActivity → QROrderInfoActivity → QRSureOrderActivity), recharge and the stored-value card. */
public class QRPaymentJobsTest extends ServerTest {
	/**
	 * The scanned order address; scanOrder appends a query such as "&needInviteCode=1".
	 */
	static final String ORDER_URL = Constant.PARENT_URL + "/app/qr_order.jspx?order_id=Q20240301001";

	/** Logs in and taps the pay tab's scan icon, the camera allowed; returns the scanner's controller. */
	static ActivityController<QRCodeActivity> openScanner() {
		MainActivity main = open(MainActivity.class, logIn());
		// The scan icon is shown only once QR_TOGGLE_KEY reads "1" (default "0"), which the next
		// lines rely on.
		waitFor(() -> "1".equals(BaseData.getSPData(main).getString("QR_TOGGLE_KEY", "0")));
		click(main, R.id.iv_round);
		View icon = tab(main).findViewById(R.id.qr_icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(icon.performClick());
		// Granting the camera before the scanner is built lets it start scanning; opening it
		// without this shows the refusal dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return Robolectric.buildActivity(QRCodeActivity.class, waitForStart(main, QRCodeActivity.class)).setup();
	}

	/** Hands the capture fragment a camera frame showing a QR code of the text. */
	static void scan(QRCodeActivity qr, String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int[] pixels = new int[240 * 240];
		for (int i = 0; i < pixels.length; i++) {
			// Pixels are row-major: index i maps to x = i % 240, y = i / 240, so i = 241 is x 1, y
			// 1.
			pixels[i] = m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
		}
		((CaptureFragment) qr.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
				.decodeFrame(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888));
	}

	/** Scans the order address (plus query) and follows it to the shown order. */
	static QRSureOrderActivity scanOrder(QRCodeActivity qr, String query) throws Exception {
		scan(qr, ORDER_URL + query);
		QROrderInfoActivity info = open(QROrderInfoActivity.class, waitForStart(qr, QROrderInfoActivity.class));
		// The info screen forwards to the order screen and finishes.
		assertTrue(info.isFinishing());
		QRSureOrderActivity sure = open(QRSureOrderActivity.class, waitForStart(info, QRSureOrderActivity.class));
		// A non-empty store name marks that the order has loaded.
		waitFor(() -> sure.findViewById(R.id.qr_so_store) != null && !text(sure, R.id.qr_so_store).isEmpty());
		return sure;
	}

	/** The latest toast's text (the app's toasts are a TextView, WXPayUtil's a plain one). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast was shown, the TextView's text when the toast has a view, and
		// otherwise the shadow's recorded text.
		return t == null ? null : t.getView() != null ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static View rechargePopup() {
		// popupWindow4 is static, so wait until it exists and is showing before reading its
		// content.
		waitFor(() -> QRRechargePopUtil.popupWindow4 != null && QRRechargePopUtil.popupWindow4.isShowing());
		return QRRechargePopUtil.popupWindow4.getContentView();
	}

	static JsonArray recharges() {
		return server.data().getAsJsonArray("recharges");
	}

	/** What WeChat sends back after a payment, through the SDK's own intent channel. */
	static Intent wechatReply(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		// toBundle writes the response, including errCode, into the extras; the content, SDK
		// version and package strings also feed the CHECK_SUM extra's call, so they must stay the
		// same across all four extras.
		resp.toBundle(extras);
		String content = "weixin://pay", wechat = "com.tencent.mm";
		int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
		return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra(ConstantsAPI.CONTENT, content)
				.putExtra(ConstantsAPI.SDK_VERSION, sdk).putExtra(ConstantsAPI.APP_PACKAGE, wechat)
				.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wechat));
	}

	@Test
	public void scannedOrderShowsAndPaysThenDoneGoesHome() throws Exception {
		restartServer(seed -> {
			JsonObject o = seed.getAsJsonArray("qr_orders").get(0).getAsJsonObject();
			o.addProperty("inviteCode", "HKB001");
			o.addProperty("inviteName", "小惠");
			o.addProperty("couponName", "满50减10抵扣券");
		});
		QRCodeActivity qr = openScanner().get();
		QRSureOrderActivity sure = scanOrder(qr, "");
		assertEquals("惠客宝中山路店", text(sure, R.id.qr_so_store));
		assertEquals("B02桌", text(sure, R.id.qr_so_desk));
		assertEquals("小惠(HKB001)", text(sure, R.id.qr_so_invite));
		assertEquals("86.00元", text(sure, R.id.qr_so_total_money));
		assertEquals("6.00元", text(sure, R.id.qr_so_notdis_money));
		assertEquals("满50减10抵扣券", text(sure, R.id.qr_so_coupon));
		assertEquals("86.00元", text(sure, R.id.qr_so_pay_money));
		assertEquals("充值100元，送10元", text(sure, R.id.qr_so_recommend_content));

		click(sure, R.id.qr_so_pay_btn);
		typePayPassword(PAY_PASSWORD);
		QRPaySuccessActivity done = open(QRPaySuccessActivity.class, waitForStart(sure, QRPaySuccessActivity.class));
		assertEquals("惠客宝中山路店", text(done, R.id.pos_store));
		assertEquals("86.00元", text(done, R.id.pos_pay_money));
		// The seeded balance of 500.00 minus the 86.00 paid leaves 414.00.
		assertEquals("414.00元", text(done, R.id.pos_balance));
		assertTrue(server.data().getAsJsonArray("qr_orders").get(0).getAsJsonObject().get("paid").getAsBoolean());

		click(done, R.id.pos_finish);
		// Finishing the success screen closes the whole scan chain, while the main screen stays
		// open.
		assertTrue(done.isFinishing() && sure.isFinishing() && qr.isFinishing());
		assertFalse(MainActivity.mainActivity.isFinishing());
	}

	@Test
	public void cameraRefusedTorchAndTextWithoutOrder() throws Exception {
		QRCodeActivity refused = open(QRCodeActivity.class);
		// Opened without the camera permission, the scanner shows this dialog; its right button
		// opens the app's settings screen.
		assertEquals("你的相机访问权限未开启，请去设置中开启", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick());
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", nextStarted(refused).getAction());

		ActivityController<QRCodeActivity> scanner = openScanner();
		QRCodeActivity qr = scanner.get();
		ImageView light = (ImageView) qr.findViewById(R.id.light_img);
		assertTrue(light.performClick());
		// Each tap toggles the torch, and the icon's source drawable shows which state it is in.
		assertEquals(R.drawable.qr_light_open, shadowOf(light.getDrawable()).getCreatedFromResId());
		assertTrue(light.performClick());
		assertEquals(R.drawable.qr_light_close, shadowOf(light.getDrawable()).getCreatedFromResId());

		scan(qr, "欢迎光临");
		QROrderInfoActivity info = open(QROrderInfoActivity.class, waitForStart(qr, QROrderInfoActivity.class));
		// Text that is not an order address is refused with a toast; the info screen finishes and
		// starts nothing.
		assertEquals("无效的二维码", toast());
		assertTrue(info.isFinishing());
		assertNull(nextStarted(info));
		// back on the scanner, the next code is read again
		scanner.pause().resume();
		scanOrder(qr, "");
	}

	@Test
	public void unknownOrderClosesAndLowBalanceOffersRecharge() throws Exception {
		restartServer(seed -> {
			JsonObject u = seed.getAsJsonArray("users").get(0).getAsJsonObject();
			// Cash 30 + gift 20 = 50, below the 86.00 order, which brings the low-balance prompt
			// with 50.00 on its left button.
			u.addProperty("cash_money", "30.00");
			u.addProperty("gift_money", "20.00");
		});
		ActivityController<QRCodeActivity> scanner = openScanner();
		scan(scanner.get(), Constant.PARENT_URL + "/app/qr_order.jspx?order_id=Q404");
		QROrderInfoActivity info = open(QROrderInfoActivity.class, waitForStart(scanner.get(), QROrderInfoActivity.class));
		QRSureOrderActivity unknown = open(QRSureOrderActivity.class, waitForStart(info, QRSureOrderActivity.class));
		// Q404 matches no order; the prompt text must match exactly, including its padding spaces.
		assertTrue(waitForPrompt("      获取订单信息失败      ").findViewById(R.id.buttonRight).performClick());
		assertTrue(unknown.isFinishing());

		scanner.pause().resume();
		QRSureOrderActivity sure = scanOrder(scanner.get(), "");
		click(sure, R.id.qr_so_pay_btn);
		typePayPassword(PAY_PASSWORD);
		Dialog low = waitForPrompt("储值卡余额不足，是否立即充值？");
		assertEquals("使用余额(50.00元)", text(low.findViewById(R.id.buttonLeft), 0));
		assertTrue(low.findViewById(R.id.buttonRight).performClick());
		assertEquals("充值100元，送10元", text(rechargePopup(), R.id.qr_recharge_info));
		// Accepting the recharge creates exactly one recharge record on the server.
		assertEquals(1, recharges().size());
	}

	@Test
	public void rechargeFromOrderRecommendation() throws Exception {
		// With needInviteCode=1, the recommendation asks for an invite code; confirming it empty
		// gives a toast and creates no record.
		QRSureOrderActivity sure = scanOrder(openScanner().get(), "&needInviteCode=1");
		click(sure, R.id.qr_so_recommend_ll);
		AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		waitFor(() -> "邀请码不能为空".equals(toast()));
		assertEquals(0, recharges().size());

		click(sure, R.id.qr_so_recommend_ll);
		AlertDialog codeDialog2 = (AlertDialog) ShadowDialog.getLatestDialog();
		findEdit(codeDialog2.getWindow().getDecorView()).setText("HKB001");
		assertTrue(codeDialog2.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		View pop = rechargePopup();
		assertEquals("充值100元，送10元", text(pop, R.id.qr_recharge_info));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.qr_alipay).getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.qr_wx_pay).getVisibility());
		JsonObject order = recharges().get(0).getAsJsonObject();
		assertEquals("HKB001", order.get("recommend_code").getAsString());

		assertTrue(pop.findViewById(R.id.qr_alipay).performClick());
		// The Alipay attempt ends with an unpaid toast. Waiting until no thread's stack contains
		// showMessage makes sure the payment thread has closed the popup before it is checked.
		waitFor(() -> "未支付".equals(toast()));
		// the payment's own thread ends once the answer is shown
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("showMessage")));
		assertFalse(QRRechargePopUtil.popupWindow4.isShowing());
		assertEquals("alipay", order.get("pay_type").getAsString());

		// the same code again: the order made is offered again, WeChat is not installed
		click(sure, R.id.qr_so_recommend_ll);
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue(rechargePopup().findViewById(R.id.qr_wx_pay).performClick());
		waitFor(() -> "请先安装微信".equals(toast()));
		// Confirming the same code reuses the existing order rather than adding one: still one
		// record, now wxpay, unpaid, with cash untouched at 400.00.
		assertEquals(1, recharges().size());
		assertEquals("wxpay", order.get("pay_type").getAsString());
		assertFalse(order.get("paid").getAsBoolean());
		assertEquals("400.00", user().get("cash_money").getAsString());

		// WeChat's reply reaches onResp: paid, so the bill is paid next
		WXPayEntryActivity entry = open(WXPayEntryActivity.class, wechatReply(0));
		assertTrue(entry.isFinishing());
		// A success reply (errCode 0) closes the entry screen at once; confirming the prompt opens
		// the pay-password popup so the bill can be paid.
		assertTrue(waitForPrompt("充值成功，请继续完成买单！").findViewById(R.id.buttonRight).performClick());
		assertTrue(PayPasswordUtil.popupWindow4.isShowing());
	}

	static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		// Depth-first search that returns the first EditText found, or null; the instanceof test
		// keeps the loop from running for views that are not ViewGroups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
			if (edit != null) {
				return edit;
			}
		}
		return null;
	}

	@Test
	public void storedValueCardShowsBalanceDetailAndRecharges() throws Exception {
		restartServer(seed -> {
			JsonArray alipayOnly = new JsonArray();
			alipayOnly.add("alipay");
			// With Alipay as the only pay type, the recharge popup hides the WeChat button.
			seed.getAsJsonObject("company").add("pay_type", alipayOnly);
		});
		MainActivity main = open(MainActivity.class, logIn());
		RecyclerView cards = (RecyclerView) main.findViewById(R.id.id_recyclerview_card);
		// Waits for the three cards and for the first one to be bound, so its item view exists to
		// click.
		waitFor(() -> cards.getAdapter().getItemCount() == 3 && cards.findViewHolderForAdapterPosition(0) != null);
		assertTrue(cards.findViewHolderForAdapterPosition(0).itemView.performClick());
		SaveMoneyCardActivity card = open(SaveMoneyCardActivity.class, waitForStart(main, SaveMoneyCardActivity.class));
		assertEquals("500.00元", text(card, R.id.smc_balance));

		click(card, R.id.smc_detail);
		String token = SPUtil.getSPUser(card).getString(SPUtil.token, "");
		// The detail page URL carries user_id 1 and the token saved at login.
		assertEquals(Constant.getMoneyDetail() + "?user_id=1&token=" + token,
				waitForStart(card, HtmlShowActivity.class).getStringExtra("HTML_URL"));

		click(card, R.id.smc_recharge);
		// An empty amount is refused with a toast; after typing 200, the popup shows 200 and the
		// record stores "200.00".
		assertEquals("请输入充值金额", toast());
		type(card, R.id.smc_recharge_money, "200");
		click(card, R.id.smc_recharge);
		View pop = rechargePopup();
		assertEquals("充值200元", text(pop, R.id.qr_recharge_info));
		assertEquals(View.GONE, pop.findViewById(R.id.qr_wx_pay).getVisibility());
		assertTrue(pop.findViewById(R.id.qr_alipay).performClick());
		waitFor(() -> "未支付".equals(toast()));
		assertEquals("200.00", recharges().get(0).getAsJsonObject().get("money").getAsString());

		open(WXPayEntryActivity.class, wechatReply(0));
		assertEquals("充值成功", toast());
		// A WeChat success reply on this path shows the recharge-success toast and closes the card
		// screen.
		assertTrue(card.isFinishing());
	}
}
