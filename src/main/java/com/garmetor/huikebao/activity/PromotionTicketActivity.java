/*
 * Shows the user's held coupons in two tabs, each with its own list, adapter, page counter and
 * pending flag: coupon_type "2" (抵扣券) uses listview1, list1, adapter1 and page1, and "1" (实物券)
 * uses listview2, list2, adapter2 and page2. Pulls, resumes, tab switches and a successful order
 * result all lead to updateData, which sends action 1006 for the shown tab's current page through
 * getData. handleMsg parses the reply and merges it only into the tab that is still shown and
 * still waiting. Page 1 replaces that tab's list and later pages append to it, until an empty
 * later page marks the end.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.PromotionTicketAdapter1;
import com.garmetor.huikebao.adapter.PromotionTicketAdapter2;
import com.garmetor.huikebao.model.PromotionTiketBean;
import com.garmetor.huikebao.model.PromotionTiketInfoBean;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.SPUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 持有的特价券
 */
public class PromotionTicketActivity extends BaseActivity {

	private ListView listview1,listview2;
	/**
	 * Next page to request for each tab: page1 belongs to the 抵扣券 tab and page2 to the 实物券 tab; a
	 * value of 1 means the next reply replaces the list instead of appending.
	 */
	private int page1 = 1, page2 = 1;
	private PromotionTicketAdapter1 adapter1;
	private PromotionTicketAdapter2 adapter2;
	private String id, token;
	/**
	 * Every request, pull and reply check applies to the tab this value selects.
	 */
	private String coupon_type = "1";// 1.实物券 2.抵扣券
	private TextView tv_no_data;
	private RadioGroup radiogroup;
	private PullToRefreshScrollView scrollview;
	private ArrayList<PromotionTiketInfoBean> list1 = new ArrayList<>();
	private ArrayList<PromotionTiketInfoBean> list2 = new ArrayList<>();
	/**
	 * Shared by both tabs and reset on every pull-down, resume and tab switch, so a last-page
	 * state does not carry over to the other tab.
	 */
	private boolean isLastPage = false;
	/**
	 * Set when a request for that tab is sent, and cleared when its reply is applied or the user
	 * leaves the tab; handleMsg drops replies for a tab whose flag is not set.
	 */
	private boolean page1IsSend = false, page2IsSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_ticket);
		String type = null;
		Bundle bandle = getIntent().getExtras();
		if (bandle!= null) {
			type = bandle.getString("type", null);
		}
		// A missing or different "type" extra keeps the default "1", so the 实物券 tab opens.
		if ("1".equals(type)) {
			coupon_type = "1";
		}else if ("2".equals(type)) {
			coupon_type = "2";
		}
		// Read once here; if nothing is stored, the "1111" fallbacks are sent as user_id and
		// token.
		id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		setTitle();
		// findId checks the starting radio button before setListener attaches the change listener,
		// so that first check does not run the tab-switch logic.
		findId();
		setListener();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data!=null) {
			String result = data.getExtras().getString("result",null);
			// Reloads the shown tab at its current page counter, not at page 1.
			if (result!=null&&result.equals(Constant.xiadanSuccess)) {
				//有订单提交成功，就需要刷新界面
				updateData();
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The shown tab restarts at page 1 on every resume, so its next reply replaces its list
		// instead of appending; the other tab keeps its list and the page that goes with it.
		if (coupon_type.equals("2")) {
			page1 = 1;
		} else {
			page2 = 1;
		}
		doRefresh();
		resetScrollView();
	}

	public void doRefresh() {
		// Puts the scroll view into its refreshing state after 500 ms, so loading goes through the
		// same refresh listener as a manual pull and the indicator shows.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollview.setRefreshing();
			}
		}, 500);
	}

	@Override
	protected void findId() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Any value other than "1" checks the second button, which is the 抵扣券 tab.
		if ("1".equals(coupon_type)) {
			((RadioButton) radiogroup.getChildAt(0)).setChecked(true);
		}else {
			((RadioButton) radiogroup.getChildAt(1)).setChecked(true);
		}
		scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		scrollview.setMode(Mode.BOTH);
		scrollview.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				resetScrollView();
				if (coupon_type.equals("2")) {//抵扣券
					page1 = 1;
				}else {//实物券
					page2 = 1;
				}
				updateData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Once a reply has flagged the last page, a pull-up only shows the end marker and
				// turns pull-up off; no request is sent.
				if (isLastPage) {// 最后一页
					scrollview.onRefreshComplete();
					findViewById(R.id.tv_lastPage).setVisibility(
							View.VISIBLE);
					scrollview
							.setMode(Mode.PULL_FROM_START);
				} else {
					if (coupon_type.equals("2")) {//抵扣券
						// Example: with page 2 of 抵扣券 loaded, a pull-up sets page1 to 3 and asks
						// for page 3, whose items are then appended to list1.
						page1++;
					}else {//实物券
						page2++;
					}
					updateData();
				}
			}
		});
		listview1 = (ListView) findViewById(R.id.listview1);
		listview2 = (ListView) findViewById(R.id.listview2);
		adapter1 = new PromotionTicketAdapter1(this, list1);
		adapter2 = new PromotionTicketAdapter2(this, list2);
		listview1.setAdapter(adapter1);
		listview2.setAdapter(adapter2);
		listview1.setOnItemClickListener(new OnItemClickListener() {
			// 抵扣券
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the coupon's detail page in HtmlShowActivity, with the tapped item's id
				// added as the "id" query parameter.
				Intent intent = new Intent(PromotionTicketActivity.this,
						HtmlShowActivity.class);
				intent.putExtra(
						"HTML_URL",
						Constant.getCouponDetails()
								+ "?id="
								+ adapter1.getItem(position)
										.getId());
				startActivity(intent);
			}
		});
		listview2.setOnItemClickListener(new OnItemClickListener() {
			// 实物券
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PromotionTicketActivity.this,
						HtmlShowActivity.class);
				intent.putExtra(
						"HTML_URL",
						Constant.getCouponDetails()
								+ "?id="
								+ adapter2.getItem(position)
										.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Clears the last-page state shared by both tabs and allows both pull directions again.
	 */
	private void resetScrollView() {
		isLastPage = false;
		findViewById(R.id.tv_lastPage).setVisibility(View.GONE);
		scrollview.setMode(Mode.BOTH);
	}

	/**
	 * Only the shown tab's list view is made visible when its list has items; an empty list hides
	 * both views and shows tv_no_data instead.
	 */
	private void setNoData(ArrayList<PromotionTiketInfoBean> list) {
		if (coupon_type.equals("2")) {// 抵扣券
			if (list.size() > 0) {
				tv_no_data.setVisibility(View.GONE);
				listview1.setVisibility(View.VISIBLE);
				listview2.setVisibility(View.GONE);
			} else {
				tv_no_data.setVisibility(View.VISIBLE);
				listview1.setVisibility(View.GONE);
				listview2.setVisibility(View.GONE);
			}
		}else {// 实物券 
			if (list.size() > 0) {
				tv_no_data.setVisibility(View.GONE);
				listview2.setVisibility(View.VISIBLE);
				listview1.setVisibility(View.GONE);
			} else {
				tv_no_data.setVisibility(View.VISIBLE);
				listview2.setVisibility(View.GONE);
				listview1.setVisibility(View.GONE);
			}
		}
	}

	public void updateData() {
		Map<String, String> map = new HashMap<>();
		map.put("action", "1006");
		map.put("user_id", id);
		// This value is always replaced below by the shown tab's page counter.
		map.put("pageNo", "1");
		if (coupon_type.equals("2")) {// 抵扣券
			map.put("pageNo", String.valueOf(page1));
			page1IsSend = true;
		}else {// 实物券
			map.put("pageNo", String.valueOf(page2));
			page2IsSend = true;
		}
		// Each request asks for 10 items; the last page is detected only by an empty reply, not by
		// a short one.
		map.put("pageSize", "10");
		map.put("company_id", "1");
		map.put("token", token);
		map.put("coupon_type", coupon_type);
		// The reply comes back later through handleMsg.
		getData(1006, map, null);
	}

	@Override
	protected void setListener() {
		radiogroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
						// Stops any running refresh indicator first, since a reply for the old tab
						// will be dropped.
						scrollview.onRefreshComplete();
						tv_no_data.setVisibility(View.GONE);
						resetScrollView();
						switch (checkedId) {
						case R.id.rb_ticket_1:// 抵扣券
							tv_no_data.setText("暂无抵扣券");
							// A next page of the tab left, still on its way, is dropped, so it is
							// asked for again on the next pull-up there.
							if (page2IsSend && page2 > 1) {
								page2--;
							}
							page2IsSend = false;
							coupon_type = "2";
							// A tab that already has items is shown as it is, without a new
							// request.
							if (list1 == null || list1.size() <= 0)
								doRefresh();
							listview1.setVisibility(View.VISIBLE);
							listview2.setVisibility(View.GONE);
							break;
						case R.id.rb_ticket_2:// 实物券
							tv_no_data.setText("暂无实物券");
							if (page1IsSend && page1 > 1) {
								page1--;
							}
							page1IsSend = false;
							coupon_type = "1";
							if (list2 == null || list2.size() <= 0)
								doRefresh();
							listview2.setVisibility(View.VISIBLE);
							listview1.setVisibility(View.GONE);
							break;
						}
					}
				});
	}

	@Override
	protected void setTitle() {
		((RelativeLayout) findViewById(R.id.rl_left))
				.setVisibility(View.VISIBLE);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PromotionTicketActivity.this,GuoqiPromotionTicketActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void handleMsg(Message msg) {
		try {
			if (msg.what == 101) {
				// A message with what 101 only stops the refresh indicator; nothing is parsed.
				scrollview.onRefreshComplete();
			}else {
				String data = (String) msg.obj;
				// The indicator stops before parsing, so it also ends when the body fails to parse
				// and the catch below takes the error.
				scrollview.onRefreshComplete();
				Type type = new TypeToken<PromotionTiketBean>() {}.getType();
				PromotionTiketBean bean = new Gson().fromJson(data, type);
				if (bean.getSuccess() == 1) {
					// The reply is applied only if arg1 is 2, a request for this tab is pending
					// and this tab is still shown; otherwise it is dropped, so a late reply cannot
					// fill the tab the user switched to.
					if (msg.arg1 == 2 && page1IsSend && coupon_type.equals("2")) {//抵扣券
						// Example: page1 is 3 and the reply is empty, so the end marker is placed
						// under listview1, pull-up is turned off and list1 keeps its earlier
						// items; an empty page 1 only leads to tv_no_data through setNoData.
						if (bean.getData().size() < 1 && page1 != 1 && !isLastPage) {
							isLastPage = true;
							scrollview.setMode(Mode.PULL_FROM_START);
							findViewById(R.id.tv_lastPage).setVisibility(View.VISIBLE);
							LayoutParams params = (LayoutParams) findViewById(R.id.tv_lastPage).getLayoutParams();
							params.addRule(RelativeLayout.BELOW,R.id.listview1);
							findViewById(R.id.tv_lastPage).setLayoutParams(params);
						}
						if (page1 == 1) {
							list1.clear();//下拉刷新
						}
						if (bean.getData().size() > 0) {
							list1.addAll(bean.getData());
						}
						page1IsSend = false;//这里并没有重置page2IsSend
						adapter1.notifyDataSetChanged();
						setNoData(list1);
					}else if (msg.arg1 == 1 && page2IsSend && coupon_type.equals("1")) {//实物券
						if (bean.getData().size() < 1 && page2 != 1
								&& !isLastPage) {
							isLastPage = true;
							scrollview.setMode(Mode.PULL_FROM_START);
							findViewById(R.id.tv_lastPage).setVisibility(View.VISIBLE);
							LayoutParams params = (LayoutParams) findViewById(R.id.tv_lastPage).getLayoutParams();
							params.addRule(RelativeLayout.BELOW, R.id.listview2);
							findViewById(R.id.tv_lastPage).setLayoutParams(params);
						}
						if (page2 == 1)
							list2.clear();// 下拉刷新
						if (bean.getData().size() > 0) {
							list2.addAll(bean.getData());
						}
						page2IsSend = false;//这里并没有重置page1IsSend
						adapter2.notifyDataSetChanged();
						setNoData(list2);
					}
				}else if (bean.getSuccess() == 2) {//登陆过期
					Intent intent = new Intent(this,LoginActivity.class);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
