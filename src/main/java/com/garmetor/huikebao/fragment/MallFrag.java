/*
 * Shows the points-mall goods in a grid. It loads page 1 on every resume and the next page each
 * time the grid is scrolled to its last cell. updateData sends action 3002 for the current page
 * through getData, and handleMsg parses the reply into MallInfoDetailBean items that fill the list
 * shared with the adapter. isLoading keeps scroll events from stacking up requests, and isLastPage
 * stops paging once a page comes back empty.
 */
package com.garmetor.huikebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.MallHtmlShowActivity;
import com.garmetor.huikebao.adapter.MallAdapter;
import com.garmetor.huikebao.model.MallInfoDetailBean;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 积分商城：商品网格，滑到底部加载下一页
 */
public class MallFrag extends BaseFragment {
	private MallAdapter adapter;
	/**
	 * This list is shared with MallAdapter. It is changed in place and then followed by
	 * notifyDataSetChanged, so the grid always reads this same list.
	 */
	private ArrayList<MallInfoDetailBean> list = new ArrayList<>();
	/**
	 * Sent as pageNo. It starts at 1 and is reset to 1 on each resume.
	 */
	private int page = 1;
	/**
	 * True from updateData until handleMsg runs, so scrolling cannot start a second request
	 * meanwhile.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a page returns no items, which stops paging until the next resume.
	 */
	private boolean isLastPage = false;

	@Override
	protected int getLayoutResource() {
		return R.layout.frag_mall;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		// Shows the no-data view while the list is empty.
		gridview.setEmptyView(view.findViewById(R.id.tv_no_data));
		adapter = new MallAdapter(getActivity(), list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MallInfoDetailBean bean = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), MallHtmlShowActivity.class);
				intent.putExtra("bean", bean);
				// For an item with id 12, the page address is the details URL followed by ?id=12.
				intent.putExtra("HTML_URL", Constant.getExchange_commodity_details_url() + "?id=" + bean.getId());
				intent.putExtra("imgUrl", bean.getGoods_img());
				startActivity(intent);
			}
		});
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView v, int first, int visibleCount, int totalCount) {
				// Fires when the last cell is visible. With 10 items and cells 6 to 9 on screen, 6
				// plus 4 equals 10, so page goes from 1 to 2. onScroll keeps firing while the grid
				// sits at the bottom, and the two flags keep this to one request.
				if (totalCount > 0 && first + visibleCount == totalCount && !isLoading && !isLastPage) {
					page++;
					updateData();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting at page 1 reloads the data on each return to the fragment. The list itself is
		// cleared only when the page 1 reply arrives.
		page = 1;
		isLastPage = false;
		updateData();
	}

	public void updateData() {
		isLoading = true;
		Map<String, String> map = new HashMap<>();
		map.put("action", "3002");
		// The user id and token come from the user store, with a fixed default when either is
		// absent.
		map.put("user_id", SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111"));
		map.put("token", SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111"));
		map.put("company_id", "1");
		map.put("pageNo", String.valueOf(page));
		getData(3002, map, null);
	}

	@Override
	public void handleMsg(Message msg) {
		// Cleared before anything else, so a failed or rejected reply still lets later scrolls
		// load pages.
		isLoading = false;
		// 101 marks a failed request, which carries no reply to parse.
		if (msg.what == 101) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject((String) msg.obj);
			if (jsonObject.getInt("success") == 1) {
				ArrayList<MallInfoDetailBean> data = new Gson().fromJson(jsonObject.getJSONArray("data").toString(),
						new TypeToken<ArrayList<MallInfoDetailBean>>() {
						}.getType());
				// A page 1 reply replaces the list; later pages append to it.
				if (page == 1) {
					list.clear();
				}
				// Only an empty page marks the end. A page with any items, even a short one,
				// leaves paging open.
				isLastPage = data.size() == 0;
				list.addAll(data);
				adapter.notifyDataSetChanged();
			} else {
				showToast(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
