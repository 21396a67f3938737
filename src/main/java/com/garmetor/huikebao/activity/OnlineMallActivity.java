/*
 * Shows a two-column grid of mall goods loaded page by page from the server. Pulling down reloads
 * from page one, and pulling up appends the next page. onCreate wires the views and listeners,
 * then requests page 1 and the shopping-cart list. Both responses arrive in handleMsg, which
 * branches on the code passed to getData: 3005 for goods and 3006 for the cart. mPage is shared
 * state: the listeners set or raise it before a request, and handleMsg reads it to choose between
 * replacing and appending, and lowers it when a later page fails.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.OnlineMallAdapter;
import com.garmetor.huikebao.model.OnlineMallGoodsListBean;
import com.garmetor.huikebao.model.ToGoodesBean;
import com.garmetor.huikebao.model.ToShopCarListBean;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城
 */
public class OnlineMallActivity extends BaseActivity {

	private RecyclerView mRecyclerView;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Shared by reference with the adapter; handleMsg changes it in place and then notifies the
	 * adapter, so it must not be reassigned after findId.
	 */
	private ArrayList<ToGoodesBean> mGoodsList;
	private OnlineMallAdapter mOnlineMallAdapter;
	private TextView mNoMoreText;
	private RelativeLayout shopcarBtn;
	private TextView shopcarNumText;
	/**
	 * One-based page number sent as pageNo; a response for page 1 replaces the list, and any
	 * higher page appends to it.
	 */
	private int mPage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_online_mall);
		mPage = 1;

		setTitle();// 加载标题栏
		findId();// 初始化控件
		setListener();// 初始化监听器
		getData(true);// 获取数据
		getShopCarData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is re-read from the ToShopCarUtils singleton on every return to this screen,
		// so cart changes made elsewhere show up here.
		if (shopcarNumText != null)
			shopcarNumText.setText(ToShopCarUtils.getInstance().getOnlineMallGoodsCount() + "");
	}

	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("商城");
	}

	protected void findId() {

		mRecyclerView = (RecyclerView) findViewById(R.id.mall_recyclerView);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mGoodsList = new ArrayList<ToGoodesBean>();
		mOnlineMallAdapter = new OnlineMallAdapter(mGoodsList, this);
		mRecyclerView.setAdapter(mOnlineMallAdapter);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		// Starts with both pull directions enabled; handleMsg narrows this to pull-down only once
		// a short page shows there is nothing more to load.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		mNoMoreText = (TextView) findViewById(R.id.om_no_more);

		shopcarBtn = (RelativeLayout) findViewById(R.id.om_shopcar_btn);

		shopcarNumText = (TextView) findViewById(R.id.om_shopcar_num);

	}

	protected void setListener() {

		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting to page 1 makes the response clear the list instead of appending to
				// it.
				mPage = 1;
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page number is raised before the request, which reads it; handleMsg lowers
				// it again when that page fails.
				mPage++;
				getData(false);
			}
		});

		shopcarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OnlineMallActivity.this, OnlineMallShocaCarActivity.class);
				startActivity(intent);
			}
		});

	}

	private void getData(boolean isShowDialog) {
		// User id and token come from the user preferences, falling back to "1111" when nothing is
		// stored.
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3005");
		map.put("user_id", id);
		map.put("token", token);
		map.put("pageNo", mPage + "");
		// The page size of 10 must match the threshold in handleMsg that detects the last page.
		map.put("pageSize", "10");

		// Only the first load passes the progress dialog; pull-to-refresh requests pass null.
		if (isShowDialog) {
			getData(3005, map, mProgressDialog);
		} else {
			getData(3005, map, null);
		}
	}

	private void getShopCarData() {
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3006");
		map.put("user_id", id);
		map.put("token", token);
		map.put("exchang_type", "3");
		getData(3006, map, null);
	}

	public void handleMsg(android.os.Message msg) {
		if (msg.what == 3005) {
			String data = (String) msg.obj;
			// The refresh indicator is stopped before parsing, so it also stops when the body is
			// not valid JSON.
			mRefreshScrollView.onRefreshComplete();
			try {
				JSONObject jsonObject = new JSONObject(data);
				int success = jsonObject.getInt("success");
				String message = jsonObject.getString("msg");
				if (success == 1) {
					Type type = new TypeToken<OnlineMallGoodsListBean>() {
					}.getType();
					Gson gson = new Gson();
					OnlineMallGoodsListBean bean = gson.fromJson(jsonObject.getString("data"), type);

					// Freight is saved under BaseData.onlineMallFreight, and the
					// order-confirmation screen reads that key to add freight to its total.
					SharedPreferences.Editor editor = BaseData.getSPData(this).edit();
					editor.putString(BaseData.onlineMallFreight, bean.getFreight());
					editor.commit();

					if (mPage == 1) {
						// On page 1 the old rows are dropped, so a pull-down replaces the grid
						// rather than duplicating it.
						mGoodsList.clear();
					}
					// Worked example: a page of 7 items disables pull-up and shows the no-more
					// label. A full page of 10 keeps pull-up on; if the next page then returns 0
					// items, it is caught here on that later call.
					if (bean.getExchange_list().size() < 10) { // 到底了，没有下一页，只允许下拉刷新
						mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mNoMoreText.setVisibility(View.VISIBLE);
					} else { // 还有下一页，设置为下拉刷新，上拉加载
						mRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
						mNoMoreText.setVisibility(View.GONE);
					}
					mGoodsList.addAll(bean.getExchange_list());
					mOnlineMallAdapter.notifyDataSetChanged();
				} else if (success == 2) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					showToast(message);
					// Undoes the increment made in onPullUpToRefresh so a retry asks for the same
					// page; page 1 is never lowered.
					if (mPage > 1) {
						mPage--;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mPage > 1) {
					mPage--;
				}
			}
		} else if (msg.what == 3006) {
			// 获取购物车列表
			String data = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(data);
				int success = jsonObject.getInt("success");
				String message = jsonObject.getString("msg");
				if (success == 1) {
					Type type = new TypeToken<ToShopCarListBean>() {
					}.getType();
					Gson gson = new Gson();
					ToShopCarListBean bean = gson.fromJson(jsonObject.getString("data"), type);
					// The singleton's cart list is replaced as a whole, so the badge count matches
					// the server's list.
					ToShopCarUtils.getInstance().mOnlineMallGoodsShopCarList.clear();
					ToShopCarUtils.getInstance().mOnlineMallGoodsShopCarList.addAll(bean.getItems_list());
					shopcarNumText.setText(ToShopCarUtils.getInstance().getOnlineMallGoodsCount() + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
