/*
 * Builds each adapter directly on beans parsed from JSON and checks the views it produces, with no
 * server or screen flow involved. Plain adapters are asked for getView, often handing back an
 * earlier row so that nothing left from the previous bean survives; RecyclerView adapters go
 * through bind(), which reuses one holder the same way. Clicks that adapters report through a
 * Handler are captured in sent once idle() has run the main looper, and clicks that start screens
 * are read from a HostActivity's shadow.
 */
package com.garmetor.huikebao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.BaseActivity;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.OnlineMallConfirmOrderActivity;
import com.garmetor.huikebao.model.*;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** What each adapter's rows show for a bean (beans read from JSON, as the screens get them). */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

	/**
	 * A BaseActivity with every hook left empty, built only to give adapters a real activity to
	 * start screens from.
	 */
	public static class HostActivity extends BaseActivity {
		protected void findId() {}
		protected void setListener() {}
		protected void setTitle() {}
		public void handleMsg(Message msg) {}
	}

	/**
	 * Rows are built on the application context; only the adapters that start screens are given a
	 * HostActivity.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ViewGroup parent = new FrameLayout(ctx);
	/**
	 * The messages the adapters send to handler, in the order they were handled.
	 */
	private final List<Message> sent = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> {
		// A copy is kept because the looper recycles the original Message once the callback
		// returns, which would clear its what and obj.
		sent.add(Message.obtain(m));
		return true;
	});

	private static <T> ArrayList<T> list(String json, Class<T> c) {
		// Gson's fromJson on a String reads leniently, so the tests' JSON can use bare names and
		// single quotes; the parameterized type gives ArrayList<c>, so the elements become beans
		// rather than maps.
		return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, c).getType());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/** Binds one holder to each position in turn, as a scrolled list reuses its rows. */
	private <VH extends RecyclerView.ViewHolder> View bind(RecyclerView.Adapter<VH> a, int... positions) {
		// The holder is made for the view type of the first position only, so every later position
		// must share that type.
		VH holder = a.onCreateViewHolder(parent, a.getItemViewType(positions[0]));
		for (int position : positions) {
			// Binding each position in turn into one holder leaves the view as the last bean shows
			// it after reuse; for example, bind(a, 0, 1) shows bean 1 drawn over bean 0's row.
			a.onBindViewHolder(holder, position);
		}
		return holder.itemView;
	}

	private void idle() {
		// Runs the main looper's queued messages so that sends from click handlers reach sent
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mallRowPriceNameAndSoldOutMark() {
		// An end time one day ahead, in the format the beans carry, so the first item has not
		// ended.
		String future = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS));
		MallAdapter a = new MallAdapter(ctx, list("[{goods_name:'茶杯',need_money:'10',need_score:'100',"
				+ "surplus_num:'5',end_time:'" + future + "'},{need_money:'0',need_score:'50',surplus_num:'0'},"
				+ "{need_score:'30'},{},{surplus_num:'5',end_time:'2023-10-01 00:00:00'}]", MallInfoDetailBean.class));
		View r = a.getView(0, null, parent);
		assertEquals("茶杯", text(r, R.id.tv_name));
		// Money and points are joined when money is set, so 10 and 100 give 10元+100积分; a money of
		// 0, or none at all, shows only the points, and a bean with no points shows 0积分.
		assertEquals("10元+100积分", text(r, R.id.tv_price));
		assertEquals(View.GONE, shown(r, R.id.iv_no_goods));
		// Reusing row 0 for an item with no name and none left checks that the name is cleared and
		// that the sold-out mark turns on.
		r = a.getView(1, r, parent);
		assertEquals("", text(r, R.id.tv_name));
		assertEquals("50积分", text(r, R.id.tv_price));
		assertEquals(View.VISIBLE, shown(r, R.id.iv_no_goods));
		assertEquals("30积分", text(a.getView(2, null, parent), R.id.tv_price));
		assertEquals("0积分", text(a.getView(3, null, parent), R.id.tv_price));
		// ended, though some are left
		assertEquals(View.VISIBLE, shown(a.getView(4, a.getView(0, null, parent), parent), R.id.iv_no_goods));
	}

	private static final String ORDERS = "[{code:'A123',status:'1',paymentCode:'wx',tatal:'30',store_name:'一号店',"
			+ "item_list:[{goodsname:'奶茶',count:'2',readyMoney:'12.5'},{goodsname:'蛋糕',count:'1'}]},"
			+ "{code:'B1',status:'4',tatal:'8',store_name:'二号店',item_list:[{goodsname:'水',count:'4'}]}]";

	@Test
	public void takeoutRowContentStatusAndCancel() {
		List<OrderInfoBean> orders = list(ORDERS, OrderInfoBean.class);
		OrderTakeoutAdapter a = new OrderTakeoutAdapter(ctx, R.layout.order_takeout_item, orders);
		OrderInfoBean[] cancelled = new OrderInfoBean[1];
		a.setOnOrderListener(new OrderTakeoutAdapter.OTOListener() {
			public void cancelOrderClick(OrderInfoBean o) { cancelled[0] = o; }
			public void payOrderClick(OrderInfoBean o) {}
			public void finishOrderClick(OrderInfoBean o) {}
		});
		View r = a.getView(0, null, parent);
		assertEquals("一号店", text(r, R.id.oi_store_name));
		// Each item becomes its name, three spaces, x and its count on a line of its own, followed
		// by the total and the summed count: 2 + 1 gives 共3件商品 at ¥30.
		assertEquals("奶茶   x2\n蛋糕   x1\n¥30  共3件商品", text(r, R.id.oi_content));
		// Status 1 shows as awaiting the shop's confirmation, with a cancel button; status 4 shows
		// as done, without one.
		assertEquals("待商家确认", text(r, R.id.oi_store_pay_status));
		assertEquals(View.VISIBLE, shown(r, R.id.oi_cancel));
		// The cancel listener receives the row's own bean, the same instance that is in the list.
		r.findViewById(R.id.oi_cancel).performClick();
		assertSame(orders.get(0), cancelled[0]);
		r = a.getView(1, r, parent);
		assertEquals("水   x4\n¥8  共4件商品", text(r, R.id.oi_content));
		assertEquals("已完成", text(r, R.id.oi_store_pay_status));
		assertEquals(View.GONE, shown(r, R.id.oi_cancel));
	}

	@Test
	public void onlineMallOrderHeaderGoodsAndFooterRows() {
		List<OrderInfoBean> orders = list(ORDERS, OrderInfoBean.class);
		List<OrderOnlineMallAdapter.OnlineMallOrderItem> rows = new ArrayList<>();
		// Types 1, 2 and 3 are the header, goods and footer rows, all built from the first order
		// and its first item.
		for (int type = 1; type <= 3; type++) {
			OrderOnlineMallAdapter.OnlineMallOrderItem item = new OrderOnlineMallAdapter.OnlineMallOrderItem();
			item.type = type;
			item.order = orders.get(0);
			item.bean = orders.get(0).getItem_list().get(0);
			rows.add(item);
		}
		OrderOnlineMallAdapter a = new OrderOnlineMallAdapter(ctx, rows);
		OrderInfoBean[] cancelled = new OrderInfoBean[1];
		a.setListener(new OrderOnlineMallAdapter.OrderOnlineMallListener() {
			public void cancelOrderClick(OrderInfoBean o) { cancelled[0] = o; }
			public void payOrderClick(OrderInfoBean o) {}
			public void finishOrderClick(OrderInfoBean o) {}
		});
		View r = a.getView(0, null, parent);
		assertEquals("订单号：A123", text(r, R.id.order_om_top_no));
		assertEquals("待商家确认", text(r, R.id.order_om_top_status));
		r = a.getView(1, null, parent);
		assertEquals("奶茶", text(r, R.id.om_oc_goods_name));
		// A goods row shows the item's readyMoney as its price and its count after an x.
		assertEquals("¥12.5", text(r, R.id.om_oc_goods_price));
		assertEquals("x2", text(r, R.id.om_oc_goods_count));
		r = a.getView(2, null, parent);
		assertEquals("¥30   共3件商品", text(r, R.id.order_om_bom_price));
		assertEquals(View.VISIBLE, shown(r, R.id.order_om_bom_cancel));
		r.findViewById(R.id.order_om_bom_cancel).performClick();
		assertSame(orders.get(0), cancelled[0]);
		// Swapping the footer's order and reusing its view checks that the price, the count and
		// the cancel button follow the new order.
		rows.get(2).order = orders.get(1);
		r = a.getView(2, r, parent);
		assertEquals("¥8   共4件商品", text(r, R.id.order_om_bom_price));
		assertEquals(View.GONE, shown(r, R.id.order_om_bom_cancel));
	}

	@Test
	public void addressRowsInListAndSelectMode() {
		ArrayList<LYAddress> l = list("[{id:'5',contact:'张三',tel:'13800000000',province:'广东省',city:'深圳市',"
				+ "country:'南山区',detail_address:'科技路1号',a_default:'0'}]", LYAddress.class);
		// false is list mode: name, phone and the joined address sit in separate fields, and the
		// row has a set-default control.
		View r = bind(new MyAddressAdapter(ctx, l, handler, false), 0);
		assertEquals("张三", text(r, R.id.tv_name));
		assertEquals("13800000000", text(r, R.id.tv_phone));
		assertEquals("广东省深圳市南山区科技路1号", text(r, R.id.tv_address));
		// Tapping set-default on an address that is not the default sends what 103 with the
		// address id as obj.
		r.findViewById(R.id.ll_set).performClick();
		idle();
		assertEquals(103, sent.get(0).what);
		assertEquals("5", sent.get(0).obj);
		// that row reused for the default address sets nothing
		l.add(list("[{id:'6',a_default:'1'}]", LYAddress.class).get(0));
		// Binding row 0 and then row 1 into one holder leaves it showing the default address; its
		// tap must send nothing, so sent stays at one message.
		r = bind(new MyAddressAdapter(ctx, l, handler, false), 0, 1);
		r.findViewById(R.id.ll_set).performClick();
		idle();
		assertEquals(1, sent.size());
		l.remove(1);
		// true is select mode: name and phone share one field, and the select control sends what
		// 108 with the address bean itself.
		r = bind(new MyAddressAdapter(ctx, l, handler, true), 0);
		assertEquals("张三 13800000000", text(r, R.id.tv_name));
		assertEquals("广东省深圳市南山区科技路1号", text(r, R.id.tv_address));
		r.findViewById(R.id.sel_my_addr).performClick();
		idle();
		assertEquals(108, sent.get(1).what);
		assertSame(l.get(0), sent.get(1).obj);
	}

	@Test
	public void onlineMallGoodsCardAndBuyNow() {
		// setup() takes the host through create, start and resume, so it can start activities and
		// record them in its shadow.
		Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		ArrayList<ToGoodesBean> goods = list("[{id:'g1',goods_name:'保温杯',need_money:'9.9'}]", ToGoodesBean.class);
		View r = bind(new OnlineMallAdapter(goods, host), 0);
		assertEquals("保温杯", text(r, R.id.tv_name));
		assertEquals("¥9.9", text(r, R.id.tv_price));
		// Buy now starts the confirm-order screen for this one item, with type 1, count 1 and a
		// goodsList holding the bean.
		r.findViewById(R.id.tv_buy).performClick();
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(OnlineMallConfirmOrderActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("type", 0));
		assertEquals(1, i.getIntExtra("count", 0));
		assertEquals("g1", ((ArrayList<ToGoodesBean>) i.getSerializableExtra("goodsList")).get(0).getId());
	}

	@Test
	public void ticketRowsShowMoneyConditionTitleAndEnd() {
		ArrayList<PromotionTiketInfoBean> l = list("[{title:'满减券',money:'20',need_consume:'100',end_time:'2030-01-01'},"
				+ "{title:'赠品券',end_time:'2030-02-01'},{title:'实物券',coupon_type:'1',money:'0',need_consume:'0'}]",
				PromotionTiketInfoBean.class);
		PromotionTicketAdapter1 a = new PromotionTicketAdapter1(ctx, l);
		View r = a.getView(0, null, parent);
		assertEquals("¥20", text(r, R.id.tv_money));
		assertEquals("满100元可用", text(r, R.id.tv_need_consume));
		assertEquals("满减券", text(r, R.id.tv_title));
		assertEquals("有效期至：2030-01-01", text(r, R.id.tv_end_time));
		r = a.getView(1, r, parent);
		// A coupon with no money or need_consume leaves both fields empty but still shown.
		assertEquals("", text(r, R.id.tv_money));
		assertEquals("", text(r, R.id.tv_need_consume));
		r = a.getView(2, r, parent);
		// coupon_type 1 hides both fields outright.
		assertEquals(View.GONE, shown(r, R.id.tv_money));
		assertEquals(View.GONE, shown(r, R.id.tv_need_consume));
		// a reused row shows them again for a money coupon
		r = a.getView(0, r, parent);
		assertEquals(View.VISIBLE, shown(r, R.id.tv_money));
		assertEquals(View.VISIBLE, shown(r, R.id.tv_need_consume));
	}

	@Test
	public void shopRowShowsDistanceOnceLocated() {
		ShopAdapter a = new ShopAdapter(ctx, list("[{name:'一号店',address:'科技路',coor_x:'120',coor_y:'30.005'},"
				+ "{name:'二号店'}]", ShopInfoDetailBean.class), handler);
		View r = bind(a, 0);
		assertEquals("一号店", text(r, R.id.tv_name));
		assertEquals("科技路", text(r, R.id.tv_address));
		assertEquals("", text(r, R.id.tv_distance));
		// Until a location is set the distance stays empty; setLocation then posts what 2 to the
		// handler.
		a.setLocation(30, 120);
		idle();
		assertEquals(2, sent.get(0).what);
		// Rows bound after setLocation show the distance: the shop's coordinates differ from the
		// location only by 0.005 degree, which the row shows as 555m, while a shop with no
		// coordinates still shows nothing.
		assertEquals("555m", text(bind(a, 0), R.id.tv_distance));
		assertEquals("", text(bind(a, 1), R.id.tv_distance));
	}

	@Test
	public void systemMessageTitleFollowsType() {
		SystemMsgAdapter a = new SystemMsgAdapter(ctx, list("[{type:'consumption',title:'x',content:'奖励10积分',"
				+ "create_time:'2024-05-01'},{type:'notice',title:'公告'}]", SystemMsgInfoBean.class));
		View r = bind(a, 0);
		// A consumption message gets a fixed title in place of its own, while other types, such as
		// notice, keep theirs.
		assertEquals("现金消费奖励", text(r, R.id.tv_title));
		assertEquals("奖励10积分", text(r, R.id.tv_content));
		assertEquals("2024-05-01", text(r, R.id.tv_time));
		assertEquals("公告", text(bind(a, 1), R.id.tv_title));
	}

	@Test
	public void messageRecordRowRepliesVoiceAndReplySend() {
		MessageRecordAdapter a = new MessageRecordAdapter(ctx, list("[{id:'9',store_name:'一号店',create_time:'2024-01-01',"
				+ "content:'你好',voice:'/v.amr',audioTime:'12',reply:[{type:'user',content:'在吗'},"
				+ "{type:'store',content:'在'}]},{id:'10',content:''}]", MessageRecordInfoBean.class), handler);
		View r = a.getView(0, null, parent);
		assertEquals("一号店", text(r, R.id.tv_store_name));
		assertEquals("2024-01-01", text(r, R.id.tv_time));
		assertEquals("你好", text(r, R.id.tv_content));
		// A voice message shows its audioTime followed by a ″ mark; each reply is prefixed by who
		// wrote it, the user or the store.
		assertEquals("语音 12″", text(r, R.id.tv_voice));
		LinearLayout replies = (LinearLayout) r.findViewById(R.id.ll_reply);
		assertEquals(Arrays.asList("我：在吗", "商家回复：在"), Arrays.asList(
				((TextView) replies.getChildAt(0)).getText().toString(),
				((TextView) replies.getChildAt(1)).getText().toString()));
		((EditText) r.findViewById(R.id.et_reply)).setText(" 谢谢 ");
		// The reply is trimmed before it is sent: what 1016 carries a Bundle holding the record id
		// and the trimmed content, and delete sends what 1017 with the id.
		r.findViewById(R.id.tv_reply).performClick();
		r.findViewById(R.id.tv_delete).performClick();
		idle();
		assertEquals(1016, sent.get(0).what);
		assertEquals("9", ((Bundle) sent.get(0).obj).getString("id"));
		assertEquals("谢谢", ((Bundle) sent.get(0).obj).getString("content"));
		assertEquals(1017, sent.get(1).what);
		assertEquals("9", sent.get(1).obj);
		// Reusing the row for a record with empty content and no voice hides both, and clears the
		// earlier replies from the same container.
		r = a.getView(1, r, parent);
		assertEquals(View.GONE, shown(r, R.id.tv_content));
		assertEquals(View.GONE, shown(r, R.id.tv_voice));
		assertEquals(0, replies.getChildCount());
	}

	@Test
	public void pointsCardAndSignInRows() {
		BaseAdapter detail = new IntegrateDetailAdapter(ctx, list("[{title:'签到',create_time:'2024-01-02',score:'+5'}]",
				IntegrateDetailInfoDetailBean.class));
		View r = detail.getView(0, null, parent);
		assertEquals("签到", text(r, R.id.tv_title));
		assertEquals("2024-01-02", text(r, R.id.tv_time));
		assertEquals("+5", text(r, R.id.tv_score));

		ArrayList<IntegrateMoreBean> more = list("[{name:'消费',content:'每消费1元得1积分'}]", IntegrateMoreBean.class);
		more.get(0).setIcon(R.drawable.default_bg);
		// The icon is a resource id that the JSON does not carry, so it is set on each bean before
		// binding.
		r = bind(new IntegrateMoreAdapter(ctx, more), 0);
		assertEquals("消费", text(r, R.id.tv_name));
		assertEquals("每消费1元得1积分", text(r, R.id.tv_content));

		ArrayList<CardBean> cards = list("[{name:'优惠券',count:'3张',num:2},{name:'积分',count:'100',num:0}]", CardBean.class);
		for (CardBean c : cards) c.setPic(R.drawable.default_bg);
		CardAdapter ca = new CardAdapter(ctx, cards);
		r = bind(ca, 0);
		assertEquals("优惠券", text(r, R.id.tv_name));
		assertEquals("3张", text(r, R.id.tv_count));
		assertEquals("2", text(r, R.id.tv_num));
		assertEquals(View.VISIBLE, shown(r, R.id.tv_num));
		// A card with num 0 hides its number instead of showing 0.
		assertEquals(View.GONE, shown(bind(ca, 1), R.id.tv_num));

		SignInAdapter sa = new SignInAdapter(ctx, list("[{title:'第1天',sign:true},{title:'第2天',sign:false}]", SignInBean.class));
		TextView day = (TextView) bind(sa, 0).findViewById(R.id.tv_title);
		assertEquals("第1天", day.getText().toString());
		// Days already signed are drawn in white text, and the others in #888888.
		assertEquals(Color.WHITE, day.getCurrentTextColor());
		day = (TextView) bind(sa, 1).findViewById(R.id.tv_title);
		assertEquals(Color.parseColor("#888888"), day.getCurrentTextColor());
	}

	@Test
	public void bannerPageWrapsAroundAndOpensItsDetail() {
		Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		ImageCirculationAdapter a = new ImageCirculationAdapter(host, list("[{id:'a',pic:''},{id:'b',pic:''}]",
				HomePageInfoRollDiagramDetailBean.class));
		a.setBaseUrl("http://h/roll.jspx");
		((View) a.instantiateItem(new FrameLayout(host), 5)).performClick();
		// Position 5 with two pictures wraps to 5 % 2 = 1, so the page is picture b, and its
		// detail address is the base URL with ?id=b.
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(HtmlShowActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://h/roll.jspx?id=b", i.getStringExtra("HTML_URL"));
	}
}
