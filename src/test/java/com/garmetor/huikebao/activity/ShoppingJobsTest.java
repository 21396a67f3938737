/*
 * Drives the app's shopping screens under Robolectric against the local test server inherited from
 * ServerTest, then checks both what the screens show and the JSON the server holds afterwards.
 * Each test logs in, opens screens through intents captured with waitForStart, and taps views or
 * adapter rows. Small static helpers read texts, toasts and dialogs, bind list rows, fake a
 * pull-up gesture and type into the pay-password popup. Balances and points are read back from
 * server.data(), and several asserts depend on the server changing the same JsonObject in place. A
 * result from a picker screen is handed back by hand with receiveResult.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.adapter.MyAddressAdapter;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.ToShopCarUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The shopping jobs: points mall, online mall, cart and order, addresses, my orders, takeout. */
public class ShoppingJobsTest extends ServerTest {

	/** A fresh app start has no carts yet. */
	@Before
	public void freshCarts() {
		// ToShopCarUtils keeps its carts in a static instance, and static fields outlive a single
		// test. Clearing it here stops goods counts from one test showing up as the badge or
		// totals of the next.
		ToShopCarUtils.instance = null;
	}

	static String text(View root, int id) {
		// Casts to TextView, so an id that names some other kind of view throws ClassCastException
		// instead of failing an assert.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// Searches the whole window through the decor view, so ids inside included layouts are
		// found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	static String toast() {
		// Throws if no toast has been shown yet. Otherwise it returns the newest one, so an older
		// toast with the same text can make an assert pass.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static Dialog dialog() {
		// The newest dialog built in this test. Earlier dialogs are not returned, even while they
		// are still open.
		return ShadowDialog.getLatestDialog();
	}

	/** A text of the latest dialog built on dialog_delete, or null. */
	static String dialogText(int id) {
		// Returns null, not an exception, when no dialog exists yet or the id is absent from it.
		// This lets waitFor poll for a dialog that an async server reply has yet to open.
		View view = dialog() == null ? null : dialog().findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible. The
		// controller is returned so a test can call pause().resume() later and make the screen
		// reload in onResume.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A bound row of a RecyclerView's adapter, as the list shows it. */
	static <VH extends RecyclerView.ViewHolder> View row(RecyclerView list, int position) {
		// Unchecked cast, because the holder type of the adapter is not known here.
		RecyclerView.Adapter<VH> adapter = (RecyclerView.Adapter<VH>) list.getAdapter();
		// A new holder is created and bound on every call, so the view belongs to no list. Clicks
		// on it still run the adapter's listeners, but to see a change the test must call row
		// again.
		VH holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}

	static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter inflate a new view each time, so reading after a
		// change needs a new call.
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls to the end and drags on upwards, as a person pulls for the next page. */
	static void pullUp(View pull) {
		// The cast throws unless the view passed in is a PullToRefreshScrollView.
		ScrollView scroll = ((PullToRefreshScrollView) pull).getRefreshableView();
		// Scrolling by the full child height puts the inner ScrollView at its end, so the drag is
		// taken as a pull from the bottom and not as a scroll.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400 and moves to 300 and then 100, 20 ms apart, which is 300
		// px upwards in all. It then lifts at 100, and the widget sees a pull that is far enough
		// to release.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static JsonObject lastOrder() {
		JsonArray orders = server.data().getAsJsonArray("orders");
		// Orders are appended to the server's list, so the last element is the one just placed. An
		// empty list makes get(-1) throw.
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	static JsonArray serverList(String name) {
		// Returns the live array, so sizes and fields read later show changes the server has made
		// since.
		return server.data().getAsJsonArray(name);
	}

	/** Types into the pay-password popup that is showing. */
	static void payWith(String password) {
		// The latest popup window of the application, which is the pay-password popup when a pay
		// button was tapped just before.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.pet_pay_pwd)).setText(password);
	}

	static JsonObject user() {
		// The first seeded user. The tests read cash_money and integral from it after each payment
		// or refund.
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** Logs in and opens the main screen once its home cards (balance, points) have loaded. */
	static MainActivity openMain() {
		MainActivity main = open(MainActivity.class, logIn());
		// The integral key is stored in shared preferences only once the home data has arrived.
		// Waiting for it stops later clicks from racing that load.
		waitFor(() -> BaseData.getSPData(main).contains(BaseData.integral));
		return main;
	}

	/** points mall goods, quantity, redeeming with the pay password. */
	@Test
	public void pointsMallRedeemsWithPayPassword() {
		MainActivity main = openMain();
		click(main, R.id.re_mall);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The first page of points goods holds 10 items.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals("19.9元+100积分", text(grid.getAdapter().getView(1, null, grid), R.id.tv_price));
		// The iv_no_goods marker is shown on row 3 and hidden on row 1, which proves the adapter
		// sets it per item and not once for the whole grid.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.iv_no_goods).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_no_goods).getVisibility());
		// performItemClick with a null view still reaches the grid's OnItemClickListener with
		// position 1.
		grid.performItemClick(null, 1, 1);
		MallHtmlShowActivity goods = open(MallHtmlShowActivity.class, waitForStart(main, MallHtmlShowActivity.class));
		assertEquals("19.9元+100积分", text(goods, R.id.tv_price));
		click(goods, R.id.btn_add);
		assertEquals("2", text(goods, R.id.tv_count));
		// One tap on btn_add takes the count from 1 to 2, and the price line doubles both parts: 2
		// × 19.9 = 39.8 and 2 × 100 = 200 points.
		assertEquals("39.8元+200积分", text(goods, R.id.tv_price));
		click(goods, R.id.btn_commit);
		payWith(PAY_PASSWORD);
		waitFor(() -> "兑换成功".equals(dialogText(R.id.title)));
		// The 200 points just spent leave 0, so the seed user starts with 200 points, the value
		// the next test also checks.
		assertEquals("0", user().get("integral").getAsString());
		// 400.00 − 39.80 = 360.20, so cash is taken from the cash_money balance the other tests
		// also start from, 400.00.
		assertEquals("360.20", user().get("cash_money").getAsString());
		dialog().findViewById(R.id.buttonRight).performClick();
		// The right button of the success dialog goes on to the coupon list, with the type extra
		// set to "1".
		Intent coupons = waitForStart(goods, PromotionTicketActivity.class);
		assertEquals("1", coupons.getStringExtra("type"));
	}

	/** Points mall: too little balance or points opens its dialog first; a wrong pay password offers a retry. */
	@Test
	public void pointsMallShortBalanceShortPointsAndWrongPassword() throws IOException {
		// The seed is changed before the server restarts. Zero cash with a gift_money of 10.00
		// cannot pay 19.9, so the balance check fails even though some gift money is there.
		restartServer(seed -> {
			JsonObject u = seed.getAsJsonArray("users").get(0).getAsJsonObject();
			u.addProperty("cash_money", "0.00");
			u.addProperty("gift_money", "10.00");
		});
		MainActivity main = openMain();
		click(main, R.id.re_mall);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		grid.performItemClick(null, 1, 1);
		MallHtmlShowActivity goods = open(MallHtmlShowActivity.class, waitForStart(main, MallHtmlShowActivity.class));
		click(goods, R.id.btn_commit);
		// The balance check runs before the pay popup is shown, so no popup appears and the dialog
		// opens at once.
		assertEquals("储值卡余额不足", dialogText(R.id.message));
		dialog().findViewById(R.id.buttonLeft).performClick();
		// The dialog's left button leads to the stored-value card screen to top up.
		assertNotNull(waitForStart(goods, SaveMoneyCardActivity.class));

		grid.performItemClick(null, 0, 0);
		MallHtmlShowActivity tea = open(MallHtmlShowActivity.class, waitForStart(main, MallHtmlShowActivity.class));
		// Four taps make the count 5. 5 × 50 = 250 points, which is more than the seeded 200, so
		// the points check fails next.
		for (int n = 0; n < 4; n++) {
			click(tea, R.id.btn_add);
		}
		assertEquals("250积分", text(tea, R.id.tv_price));
		click(tea, R.id.btn_commit);
		assertEquals("积分不足", dialogText(R.id.message));
		dialog().findViewById(R.id.buttonLeft).performClick();
		assertNotNull(waitForStart(tea, IntegrateActivity.class));
		// Five taps on reduce from 5 leave 1, not 0, because the count stops at 1.
		for (int n = 0; n < 5; n++) {
			click(tea, R.id.btn_reduce);
		}
		assertEquals("1", text(tea, R.id.tv_count));
		click(tea, R.id.btn_commit);
		payWith("111111");
		// A wrong password does not spend anything, so the points stay at 200 while the retry
		// dialog shows.
		waitFor(() -> "支付密码错误，请重新输入".equals(dialogText(R.id.message)));
		assertEquals("200", user().get("integral").getAsString());
		// The right button of the retry dialog shows the popup again, so payWith finds it showing.
		dialog().findViewById(R.id.buttonRight).performClick();
		payWith(PAY_PASSWORD);
		waitFor(() -> "兑换成功".equals(dialogText(R.id.title)));
		// 200 − 50 = 150 points for a single tea.
		assertEquals("150", user().get("integral").getAsString());
	}

	/** goods page by 10, the last page ends pull-up; the badge counts the server cart; 加入购物车 adds. */
	@Test
	public void onlineMallPagesGoodsAndAddsToTheCart() {
		logIn();
		OnlineMallActivity mall = open(OnlineMallActivity.class);
		RecyclerView goods = (RecyclerView) mall.findViewById(R.id.mall_recyclerView);
		TextView badge = (TextView) mall.findViewById(R.id.om_shopcar_num);
		// The badge shows the server cart, whose one entry has a count of 2. It is waited for
		// together with the first page, since the two loads can finish in either order.
		waitFor(() -> goods.getAdapter().getItemCount() == 10 && "2".equals(badge.getText().toString()));
		View noMore = mall.findViewById(R.id.om_no_more);
		assertEquals(View.GONE, noMore.getVisibility());
		assertEquals("¥88.00", text(row(goods, 1), R.id.tv_price));
		pullUp(mall.findViewById(R.id.scrollview));
		// The second page adds only 2 goods, 12 in all. A page shorter than 10 is treated as the
		// last one, so the no-more label is shown.
		waitFor(() -> goods.getAdapter().getItemCount() == 12);
		assertEquals(View.VISIBLE, noMore.getVisibility());

		row(goods, 2).findViewById(R.id.tv_add).performClick();
		// Row 2 is the goods already in the server cart, so its entry grows from 2 to 3 and no
		// second line is added.
		waitFor(() -> "3".equals(badge.getText().toString()));
		assertEquals("已加入购物车", toast());
		row(goods, 0).findViewById(R.id.tv_add).performClick();
		waitFor(() -> "4".equals(badge.getText().toString()));
		JsonArray cart = serverList("cart");
		assertEquals(2, cart.size());
		// Row 0 is new and becomes a second entry with a count of 1, which makes the badge 3 + 1 =
		// 4.
		assertEquals("3", cart.get(0).getAsJsonObject().get("count").getAsString());
		assertEquals("1", cart.get(1).getAsJsonObject().get("count").getAsString());
	}

	/** cart +/−, the default or a picked address, the order with freight, paying from the balance. */
	@Test
	public void cartOrderToAPickedAddressIsPaidFromTheBalance() {
		logIn();
		// Built with a controller so that the screen can be resumed at the end and its badge
		// refreshed.
		ActivityController<OnlineMallActivity> mallScreen = start(OnlineMallActivity.class, null);
		OnlineMallActivity mall = mallScreen.get();
		TextView badge = (TextView) mall.findViewById(R.id.om_shopcar_num);
		waitFor(() -> "2".equals(badge.getText().toString()));
		click(mall, R.id.om_shopcar_btn);
		OnlineMallShocaCarActivity cart = open(OnlineMallShocaCarActivity.class, waitForStart(mall, OnlineMallShocaCarActivity.class));
		ListView items = (ListView) cart.findViewById(R.id.om_car_list);
		TextView total = (TextView) cart.findViewById(R.id.om_car_total);
		assertEquals(1, items.getAdapter().getCount());
		// The single cart line has a count of 2 at ¥25 each: 2 × 25 = 50.
		assertEquals("合计：¥50", total.getText().toString());
		row(items, 0).findViewById(R.id.scg_add).performClick();
		// Adding one makes 3 × 25 = 75. The total is awaited because the change goes through the
		// server first.
		waitFor(() -> "合计：¥75".equals(total.getText().toString()));
		assertEquals("3", text(row(items, 0), R.id.scg_count));
		row(items, 0).findViewById(R.id.scg_minus).performClick();
		waitFor(() -> "合计：¥50".equals(total.getText().toString()));
		// After the minus tap the server holds the count of 2 again, so both taps were saved on
		// the server and not just shown.
		assertEquals("2", serverList("cart").get(0).getAsJsonObject().get("count").getAsString());

		click(cart, R.id.om_car_pay);
		OnlineMallConfirmOrderActivity confirm = open(OnlineMallConfirmOrderActivity.class,
				waitForStart(cart, OnlineMallConfirmOrderActivity.class));
		waitFor(() -> "张三".equals(text(confirm, R.id.to_oc_name)));
		// ¥58 is the ¥50 of goods plus a freight of 8, the same ¥8.00 the completed order shows in
		// the orders test.
		assertEquals("¥58", text(confirm, R.id.to_oc_bottom_total));
		click(confirm, R.id.to_oc_info_adrs);
		Intent pick = waitForStart(confirm, MyAddressActivity.class);
		MyAddressActivity addresses = open(MyAddressActivity.class, pick);
		RecyclerView list = (RecyclerView) addresses.findViewById(R.id.mRecyclerView);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		row(list, 1).findViewById(R.id.sel_my_addr).performClick();
		waitFor(addresses::isFinishing);
		// Robolectric does not send a finished activity's result back to the caller on its own.
		// The picker's result intent is delivered here to the intent that started it, as
		// onActivityResult would get it.
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		assertEquals("李四", text(confirm, R.id.to_oc_name));

		click(confirm, R.id.to_oc_pay);
		HKBPayActivity pay = open(HKBPayActivity.class, waitForStart(confirm, HKBPayActivity.class));
		// The order is created on the server when pay is tapped on the confirm screen, before
		// anything is paid. The server cart and the local goods count are both empty by now.
		JsonObject order = lastOrder();
		assertEquals("58.00", order.get("tatal").getAsString());
		assertEquals("李四", order.get("receiveName").getAsString());
		assertEquals(0, serverList("cart").size());
		assertEquals(0, (int) ToShopCarUtils.getInstance().getOnlineMallGoodsCount());
		assertEquals(order.get("code").getAsString(), text(pay, R.id.hkb_order_no));
		assertEquals("¥58.00", text(pay, R.id.hkb_total));
		click(pay, R.id.hkb_pay);
		payWith("111111");
		waitFor(() -> "支付密码错误，请重新输入".equals(dialogText(R.id.message)));
		// The paymentCode of this same order is still empty after the wrong password. The assert
		// after the right one reads the same object, so it depends on the server updating it in
		// place.
		assertEquals("", order.get("paymentCode").getAsString());
		dialog().findViewById(R.id.buttonRight).performClick();
		payWith(PAY_PASSWORD);
		waitFor(pay::isFinishing);
		assertEquals("支付成功", toast());
		assertEquals("储值卡", order.get("paymentCode").getAsString());
		// 400.00 − 58.00 = 342.00.
		assertEquals("342.00", user().get("cash_money").getAsString());
		// After payment the cart and confirm screens are closed, but the mall below them stays.
		assertTrue(cart.isFinishing() && confirm.isFinishing());
		assertFalse(mall.isFinishing());
		// The badge shows 0 only after onResume reloads it from the now empty cart.
		mallScreen.pause().resume();
		assertEquals("0", badge.getText().toString());
	}

	/** 立即购买 without an address gives its toast; with one added and picked, one item is ordered and paid. */
	@Test
	public void buyNowNeedsAnAddressThenOrdersOneItem() throws IOException {
		// An empty address list means the confirm screen has no default to fill in.
		restartServer(seed -> seed.add("addresses", new JsonArray()));
		logIn();
		OnlineMallActivity mall = open(OnlineMallActivity.class);
		RecyclerView goods = (RecyclerView) mall.findViewById(R.id.mall_recyclerView);
		waitFor(() -> goods.getAdapter().getItemCount() == 10);
		row(goods, 1).findViewById(R.id.tv_buy).performClick();
		OnlineMallConfirmOrderActivity confirm = open(OnlineMallConfirmOrderActivity.class,
				waitForStart(mall, OnlineMallConfirmOrderActivity.class));
		// ¥96 is the ¥88.00 price of row 1 plus the freight of 8, for a single item.
		assertEquals("¥96", text(confirm, R.id.to_oc_bottom_total));
		click(confirm, R.id.to_oc_pay);
		// The pay tap checks for an address before any order is sent, so only the toast appears.
		assertEquals("请选择收货地址", toast());

		click(confirm, R.id.to_oc_add_adrs);
		Intent pick = waitForStart(confirm, MyAddressActivity.class);
		ActivityController<MyAddressActivity> addressScreen = start(MyAddressActivity.class, pick);
		MyAddressActivity addresses = addressScreen.get();
		click(addresses, R.id.btn_add);
		EditAddressActivity edit = open(EditAddressActivity.class, waitForStart(addresses, EditAddressActivity.class));
		type(edit, R.id.ea_contact, "王五");
		type(edit, R.id.ea_tel, "13700137000");
		type(edit, R.id.ea_detail, "解放路1号");
		click(edit, R.id.ea_save);
		waitFor(edit::isFinishing);
		// The address list reloads in onResume, so a pause and resume shows the address just
		// saved.
		addressScreen.pause().resume();
		RecyclerView list = (RecyclerView) addresses.findViewById(R.id.mRecyclerView);
		waitFor(() -> list.getAdapter().getItemCount() == 1);
		row(list, 0).findViewById(R.id.sel_my_addr).performClick();
		waitFor(addresses::isFinishing);
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());

		click(confirm, R.id.to_oc_pay);
		Intent payment = waitForStart(confirm, HKBPayActivity.class);
		// buyType "2" marks an online-mall order. The takeout order gets "1".
		assertEquals("2", payment.getStringExtra("buyType"));
		JsonObject order = lastOrder();
		assertEquals("96.00", order.get("tatal").getAsString());
		assertEquals("王五", order.get("receiveName").getAsString());
		JsonObject item = order.getAsJsonArray("item_list").get(0).getAsJsonObject();
		assertEquals("坚果礼盒", item.get("goodsname").getAsString());
		assertEquals("1", item.get("count").getAsString());
		HKBPayActivity pay = open(HKBPayActivity.class, payment);
		click(pay, R.id.hkb_pay);
		payWith(PAY_PASSWORD);
		waitFor(pay::isFinishing);
		assertEquals("储值卡", order.get("paymentCode").getAsString());
		// The confirm screen closes once payment is done, while the mall it was opened from stays.
		assertTrue(confirm.isFinishing());
		assertFalse(mall.isFinishing());
	}

	/** from the mine tab add (a bad phone first), edit, set default, delete after confirming. */
	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() {
		MainActivity main = open(MainActivity.class, logIn());
		click(main, R.id.re_mine);
		click(main, R.id.tv_my_address);
		ActivityController<MyAddressActivity> screen = start(MyAddressActivity.class, waitForStart(main, MyAddressActivity.class));
		MyAddressActivity addresses = screen.get();
		RecyclerView list = (RecyclerView) addresses.findViewById(R.id.mRecyclerView);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		// The address line joins the province, city, district and detail fields with no separator.
		assertEquals("北京市北京市东城区人民路18号3单元501", text(row(list, 0), R.id.tv_address));

		click(addresses, R.id.btn_add);
		EditAddressActivity add = open(EditAddressActivity.class, waitForStart(addresses, EditAddressActivity.class));
		type(add, R.id.ea_contact, "王五");
		type(add, R.id.ea_tel, "1370013");
		type(add, R.id.ea_detail, "解放路1号");
		click(add, R.id.ea_save);
		// A 7-digit number is refused on the client, before anything is sent. The 11-digit one is
		// then accepted.
		assertEquals("请输入正确的手机号", toast());
		type(add, R.id.ea_tel, "13700137000");
		click(add, R.id.ea_save);
		waitFor(add::isFinishing);
		screen.pause().resume();
		waitFor(() -> list.getAdapter().getItemCount() == 3);

		row(list, 1).findViewById(R.id.tv_edit).performClick();
		EditAddressActivity edit = open(EditAddressActivity.class, waitForStart(addresses, EditAddressActivity.class));
		assertEquals("李四", ((EditText) edit.findViewById(R.id.ea_contact)).getText().toString());
		type(edit, R.id.ea_detail, "中山东路200号");
		click(edit, R.id.ea_save);
		waitFor(edit::isFinishing);
		JsonObject second = serverList("addresses").get(1).getAsJsonObject();
		assertEquals("中山东路200号", second.get("detail_address").getAsString());
		// The first seeded address is the default before the change.
		assertEquals("1", serverList("addresses").get(0).getAsJsonObject().get("a_default").getAsString());

		row(list, 1).findViewById(R.id.ll_set).performClick();
		// the list reloads with the new default
		waitFor(() -> "1".equals(((MyAddressAdapter) list.getAdapter()).getItem(1).getA_default()));
		// The second address, read before the tap, has become the default in place, and the old
		// default has been set back to "0". One default is kept.
		assertEquals("1", second.get("a_default").getAsString());
		assertEquals("0", serverList("addresses").get(0).getAsJsonObject().get("a_default").getAsString());

		row(list, 0).findViewById(R.id.tv_delete).performClick();
		assertEquals("确定删除这条地址吗", dialogText(R.id.message));
		dialog().findViewById(R.id.buttonLeft).performClick();
		// The left button of the confirm dialog cancels, so the server still holds all 3
		// addresses.
		assertEquals(3, serverList("addresses").size());
		row(list, 0).findViewById(R.id.tv_delete).performClick();
		dialog().findViewById(R.id.buttonRight).performClick();
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals("删除成功", toast());
		// Address "2" moves up to the front after the first one is deleted.
		assertEquals("2", serverList("addresses").get(0).getAsJsonObject().get("id").getAsString());
	}

	/** both tabs list their orders, a tap opens the detail, cancelling from the list and the detail. */
	@Test
	public void myOrdersListDetailsAndCancel() throws IOException {
		restartServer(seed -> {
			// A deep copy of the first seeded order, changed to be still open, gives the mall tab
			// an order that can be cancelled. The seed order itself is left as it was.
			JsonObject open = seed.getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
			open.addProperty("id", "3");
			open.addProperty("code", "M20240304001");
			open.addProperty("status", "1");
			open.addProperty("shippingStatus", "1");
			seed.getAsJsonArray("orders").add(open);
		});
		MainActivity main = open(MainActivity.class, logIn());
		click(main, R.id.re_mine);
		click(main, R.id.tv_my_order);
		MyOrderActivity orders = open(MyOrderActivity.class, waitForStart(main, MyOrderActivity.class));
		ListView list = (ListView) orders.findViewById(R.id.my_order_list);
		// The takeout tab is shown first, with its single order.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View takeout = row(list, 0);
		assertEquals("惠客宝人民路店", text(takeout, R.id.oi_store_name));
		assertEquals("待商家确认", text(takeout, R.id.oi_store_pay_status));
		list.performItemClick(takeout, 0, 0);
		ToOrderDetailActivity detail = open(ToOrderDetailActivity.class, waitForStart(orders, ToOrderDetailActivity.class));
		assertEquals("待商家确认", text(detail, R.id.od_title));
		assertEquals("T20240303001", text(detail, R.id.od_order_no));
		LinearLayout lines = (LinearLayout) detail.findViewById(R.id.ordet_detail_ll);
		// The detail lists five lines. The first is a goods name and the last holds the ¥42.00
		// total.
		assertEquals(5, lines.getChildCount());
		assertEquals("红烧牛肉饭", text(lines.getChildAt(0), R.id.order_detail_goods_name));
		assertEquals("¥42.00", text(lines.getChildAt(4), R.id.order_detail_goods_price));

		// The row view bound earlier still has the adapter's cancel listener. A new row is bound
		// afterwards to read the new status.
		takeout.findViewById(R.id.oi_cancel).performClick();
		waitFor(() -> "已取消".equals(text(row(list, 0), R.id.oi_store_pay_status)));
		assertEquals("3", serverList("orders").get(1).getAsJsonObject().get("status").getAsString());
		// Cancelling refunds the 42.00: 400.00 + 42.00 = 442.00.
		assertEquals("442.00", user().get("cash_money").getAsString());

		click(orders, R.id.my_order_tab_mall);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("订单号：M20240304001", text(row(list, 0), R.id.order_om_top_no));
		// The order added to the seed is listed first, in row 0, and a completed order is in row
		// 3.
		assertEquals("订单号：M20240302001", text(row(list, 3), R.id.order_om_top_no));
		assertEquals("已完成", text(row(list, 3), R.id.order_om_top_status));
		list.performItemClick(row(list, 4), 4, 4);
		OMOrderDetailActivity done = open(OMOrderDetailActivity.class, waitForStart(orders, OMOrderDetailActivity.class));
		assertEquals("已完成", text(done, R.id.om_order_status_text));
		assertEquals("¥50", text(done, R.id.om_od_info_price));
		assertEquals("¥8.00", text(done, R.id.om_od_info_trans));
		assertEquals("¥58.00", text(done, R.id.om_od_info_real_price));
		assertEquals("手工牛轧糖", text(((LinearLayout) done.findViewById(R.id.om_od_goods)).getChildAt(0), R.id.om_oc_goods_name));
		// A completed order has no cancel button.
		assertEquals(View.GONE, done.findViewById(R.id.order_om_bom_cancel).getVisibility());

		list.performItemClick(row(list, 0), 0, 0);
		OMOrderDetailActivity open = open(OMOrderDetailActivity.class, waitForStart(orders, OMOrderDetailActivity.class));
		assertEquals("未确认", text(open, R.id.om_order_status_text));
		click(open, R.id.order_om_bom_cancel);
		// The button hides once the server reply has come back, and the three status fields change
		// then too.
		waitFor(() -> open.findViewById(R.id.order_om_bom_cancel).getVisibility() == View.GONE);
		assertEquals("已取消|已取消|--", text(open, R.id.om_order_status_text) + "|" + text(open, R.id.om_od_info_status)
				+ "|" + text(open, R.id.om_send_status_text));
		assertEquals("3", serverList("orders").get(2).getAsJsonObject().get("status").getAsString());
		// The refund of 58.00 is added to the 442.00 left by the takeout refund: 442.00 + 58.00 =
		// 500.00.
		assertEquals("500.00", user().get("cash_money").getAsString());
	}

	/** stores, +/− on goods through ToShopCarUtils, the order paid, back to the goods list. */
	@Test
	public void takeoutOrderIsPaidAndReturnsToTheGoodsList() {
		logIn();
		TOStoreListActivity stores = open(TOStoreListActivity.class);
		ListView storeList = (ListView) stores.findViewById(R.id.to_store_list);
		waitFor(() -> storeList.getAdapter().getCount() == 2);
		storeList.performItemClick(row(storeList, 0), 0, 0);
		// Built with a controller so that a resume after payment can reset the totals.
		ActivityController<TOGoodsListActivity> screen = start(TOGoodsListActivity.class, waitForStart(stores, TOGoodsListActivity.class));
		TOGoodsListActivity goods = screen.get();
		assertEquals("惠客宝人民路店", text(goods, R.id.txt_title));
		ListView categories = (ListView) goods.findViewById(R.id.to_category_list);
		ListView list = (ListView) goods.findViewById(R.id.to_goods_list);
		waitFor(() -> categories.getAdapter().getCount() == 2 && list.getAdapter().getCount() == 2);
		TextView total = (TextView) goods.findViewById(R.id.to_goods_total);
		TextView box = (TextView) goods.findViewById(R.id.to_goods_box_price);
		View rice = row(list, 0);
		rice.findViewById(R.id.scg_add).performClick();
		rice.findViewById(R.id.scg_add).performClick();
		row(list, 1).findViewById(R.id.scg_add).performClick();
		assertEquals("2", text(row(list, 0), R.id.scg_count));
		// Two of the rice and one of the second dish give ¥74 in goods and a packaging fee of ¥3.
		assertEquals("合计：¥74", total.getText().toString());
		assertEquals("包装费：¥3", box.getText().toString());
		row(list, 1).findViewById(R.id.scg_minus).performClick();
		assertEquals("0", text(row(list, 1), R.id.scg_count));
		// Removing the second dish takes ¥18 off: 74 − 18 = 56. Its count stops at 0.
		assertEquals("合计：¥56", total.getText().toString());
		categories.performItemClick(row(categories, 1), 1, 1);
		// Picking the second category replaces the goods list, so row 0 is now a different item.
		assertEquals("柠檬茶", text(row(list, 0), R.id.scg_name));
		row(list, 0).findViewById(R.id.scg_add).performClick();
		// The tea adds 12: 56 + 12 = 68. Goods from both categories count together in one cart
		// held by ToShopCarUtils.
		assertEquals("合计：¥68", total.getText().toString());
		assertEquals("包装费：¥3", box.getText().toString());

		click(goods, R.id.to_goods_order);
		Intent payment = waitForStart(goods, HKBPayActivity.class);
		assertEquals("1", payment.getStringExtra("buyType"));
		JsonObject order = lastOrder();
		// 71.00 is the ¥68 of goods plus the ¥3 packaging fee, over two item lines.
		assertEquals("71.00", order.get("tatal").getAsString());
		assertEquals(2, order.getAsJsonArray("item_list").size());
		HKBPayActivity pay = open(HKBPayActivity.class, payment);
		assertEquals("¥71.00", text(pay, R.id.hkb_total));
		click(pay, R.id.hkb_pay);
		payWith(PAY_PASSWORD);
		waitFor(pay::isFinishing);
		assertFalse(goods.isFinishing());
		assertEquals("储值卡", order.get("paymentCode").getAsString());
		// 400.00 − 71.00 = 329.00.
		assertEquals("329.00", user().get("cash_money").getAsString());
		screen.pause().resume();
		// After payment the goods screen stays open, and its totals go back to 0 only when
		// onResume runs.
		assertEquals("合计：¥0", total.getText().toString());
		assertEquals("包装费：¥0", box.getText().toString());
	}

	/** each back-stack helper finishes the screens above the newest of its kind, goHome all but the main screen. */
	@Test
	public void backStackHelpersFinishDownToTheirScreen() {
		MainActivity main = open(MainActivity.class, logIn());
		MyOrderActivity older = open(MyOrderActivity.class);
		EditAddressActivity a = open(EditAddressActivity.class);
		MyOrderActivity newer = open(MyOrderActivity.class);
		EditAddressActivity b = open(EditAddressActivity.class);
		OnlineMallShocaCarActivity c = open(OnlineMallShocaCarActivity.class);
		// The stack is main, older, a, newer, b, c. The helper finishes everything above the
		// newest MyOrderActivity, which is b and c.
		MyApplication.getInstance().toMyOrderActivity();
		assertTrue(b.isFinishing() && c.isFinishing());
		assertFalse(newer.isFinishing() || a.isFinishing());
		MyApplication.getInstance().goHomeActivity();
		// goHomeActivity finishes every screen left above main. The older order screen goes too,
		// since it is not the one the helper looks for.
		assertTrue(older.isFinishing() && a.isFinishing() && newer.isFinishing());
		assertFalse(main.isFinishing());
		// without a goods list in the stack every screen but the first is finished
		MyApplication.getInstance().toGoodsListActivity();
		assertTrue(main.isFinishing());
	}
}
