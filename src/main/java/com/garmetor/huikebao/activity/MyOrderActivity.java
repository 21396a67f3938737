/*
 * Lists the user's orders in two tabs, takeout (exchang_type 2) and mall (3), which share one
 * ListView whose adapter is swapped on a tab change. Every load sends action 3015 with pageNo.
 * reload starts again from page 1 on each onResume and tab switch, and scrolling to the bottom
 * asks for the next page. Each request gets a new code from mRequest, and handleMsg drops replies
 * whose code is not the latest, so a slow reply for an old tab or page cannot land in the current
 * list. Cancelling sends action 3019 and reloads on success.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.OrderOnlineMallAdapter;
import com.garmetor.huikebao.adapter.OrderTakeoutAdapter;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的订单：外卖(exchang_type 2)、商城(exchang_type 3)
 */
public class MyOrderActivity extends BaseActivity implements OrderTakeoutAdapter.OTOListener, OrderOnlineMallAdapter.OrderOnlineMallListener {

	private TextView takeoutTab;
	private TextView mallTab;
	private ListView mListView;
	private ArrayList<OrderInfoBean> mTakeoutList = new ArrayList<OrderInfoBean>();
	private ArrayList<OrderOnlineMallAdapter.OnlineMallOrderItem> mMallList = new ArrayList<OrderOnlineMallAdapter.OnlineMallOrderItem>();
	private OrderTakeoutAdapter mTakeoutAdapter;
	private OrderOnlineMallAdapter mMallAdapter;
	/**
	 * 2 for takeout or 3 for mall; picks the list and adapter that handleMsg fills and that the
	 * row click opens.
	 */
	private int mType = 2;
	private int mPage = 1;
	/**
	 * Cleared by an empty page or a failed reply; reload sets it back.
	 */
	private boolean hasMore = true;
	/**
	 * Set by loadData and cleared only by the reply to the latest request or by a 101 reply.
	 */
	private boolean isLoading = false;
	/** 最近一次加载的请求编号：切换分类或重新加载后，之前请求的回复不再处理 */
	private int mRequest = 3015;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void onResume() {
		// This is also the first load, since onCreate does not call loadData.
		super.onResume();
		// 从详情、支付返回时订单状态可能已变，重新加载
		reload();
	}

	@Override
	protected void findId() {
		takeoutTab = (TextView) findViewById(R.id.my_order_tab_takeout);
		mallTab = (TextView) findViewById(R.id.my_order_tab_mall);
		mListView = (ListView) findViewById(R.id.my_order_list);
		mListView.setEmptyView(findViewById(R.id.my_order_empty));
		mTakeoutAdapter = new OrderTakeoutAdapter(this, R.layout.order_takeout_item, mTakeoutList);
		mTakeoutAdapter.setOnOrderListener(this);
		mMallAdapter = new OrderOnlineMallAdapter(this, mMallList);
		mMallAdapter.setListener(this);
		mListView.setAdapter(mTakeoutAdapter);
	}

	@Override
	protected void setListener() {
		takeoutTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(2);
			}
		});
		mallTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(3);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// position indexes the list behind the current adapter. In the mall tab every row,
				// whether header, item or footer, carries its order, so any row opens that order's
				// detail.
				if (mType == 2) {
					intent = new Intent(MyOrderActivity.this, ToOrderDetailActivity.class);
					intent.putExtra("bean", mTakeoutList.get(position));
				} else {
					intent = new Intent(MyOrderActivity.this, OMOrderDetailActivity.class);
					intent.putExtra("bean", mMallList.get(position).order);
				}
				startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底部加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !isLoading) {
					// Uses >= and checks isLoading, so one page is asked for each time the bottom
					// is reached, e.g. 20 rows with the first visible at 15 and 5 visible gives 20
					// >= 20.
					mPage++;
					loadData(false);
				}
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("我的订单");
	}

	private void switchTab(int type) {
		// Tapping the selected tab does nothing, so paging is not reset.
		if (mType == type) {
			return;
		}
		mType = type;
		// The selected tab gets the highlight colour, the other #333333.
		takeoutTab.setTextColor(Color.parseColor(type == 2 ? "#fffd8c2d" : "#333333"));
		mallTab.setTextColor(Color.parseColor(type == 3 ? "#fffd8c2d" : "#333333"));
		// The adapter is swapped before reload so the new data lands in the list now shown.
		mListView.setAdapter(type == 2 ? mTakeoutAdapter : mMallAdapter);
		reload();
	}

	private void reload() {
		mPage = 1;
		hasMore = true;
		loadData(true);
	}

	private void loadData(boolean isShowDialog) {
		isLoading = true;
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3015");
		map.put("user_id", id);
		map.put("token", token);
		map.put("exchang_type", mType + "");
		map.put("pageNo", mPage + "");
		// Pre-increment gives every request a new code, 3016 for the first, which handleMsg
		// compares with mRequest; the progress dialog is shown only for reload, not for further
		// pages.
		getData(++mRequest, map, isShowDialog ? mProgressDialog : null);
	}

	@Override
	public void handleMsg(Message msg) {
		// Replies to older codes match neither branch and are dropped; isLoading stays set until
		// the latest reply arrives.
		if (msg.what == mRequest) {
			isLoading = false;
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				if (json.getInt("success") == 1) {
					List<OrderInfoBean> orders = new Gson().fromJson(json.getString("data"), new TypeToken<List<OrderInfoBean>>() {
					}.getType());
					// An empty page stops paging; any non-empty page allows the next.
					hasMore = orders.size() > 0;
					if (mType == 2) {
						// Page 1 replaces the list, so a reload never keeps old rows; later pages
						// append.
						if (mPage == 1) {
							mTakeoutList.clear();
						}
						mTakeoutList.addAll(orders);
						mTakeoutAdapter.notifyDataSetChanged();
					} else {
						if (mPage == 1) {
							mMallList.clear();
						}
						// 每个订单：订单号一行、每件商品一行、金额和操作一行
						for (OrderInfoBean order : orders) {
							// Example: an order with two items adds four rows, of types 1, 2, 2
							// and 3, all pointing at the same order.
							mMallList.add(newItem(1, order, null));
							for (ShopCarBean b : order.getItem_list()) {
								mMallList.add(newItem(2, order, b));
							}
							mMallList.add(newItem(3, order, null));
						}
						mMallAdapter.notifyDataSetChanged();
					}
				} else {
					// A failed reply stops paging until the next reload.
					hasMore = false;
					showToast(json.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.what == 101) {
			// Code 101 is taken as a network failure of whichever request is pending.
			isLoading = false;
			showToast("网络异常");
		}
	}

	/**
	 * Builds one mall row: type 1 is the header, 2 a goods line with its ShopCarBean, and 3 the
	 * footer; bean is null for 1 and 3.
	 */
	private OrderOnlineMallAdapter.OnlineMallOrderItem newItem(int type, OrderInfoBean order, ShopCarBean bean) {
		OrderOnlineMallAdapter.OnlineMallOrderItem item = new OrderOnlineMallAdapter.OnlineMallOrderItem();
		item.type = type;
		item.order = order;
		item.bean = bean;
		return item;
	}

	/**
	 * 取消订单
	 */
	@Override
	public void cancelOrderClick(OrderInfoBean order) {
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<>();
		map.put("action", "3019");
		map.put("user_id", id);
		map.put("token", token);
		map.put("order_id", order.getId());
		// Handled in its own listener, apart from the mRequest numbering; success reloads page 1
		// of the current tab, otherwise the server's msg is shown.
		HttpRequestUtils.httpRequestData(3019, map, this, new HttpRequestUtils.HttpResponseListener() {
			@Override
			public void onResponse(Message msg) {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getInt("success") == 1) {
						reload();
					} else {
						showToast(json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMsg) {
				showToast("请求失败");
			}
		});
	}

	@Override
	public void payOrderClick(OrderInfoBean order) {
	}

	@Override
	public void finishOrderClick(OrderInfoBean order) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
