/*
 * Lists expired coupons with endless paging. updateData sends action 1008 with the current page,
 * handleMsg appends the returned items to the list the adapter shows, and the scroll listener asks
 * for the next page once the last row is visible. isLoading blocks a second request while one is
 * in flight, and isLastPage stops paging after an empty page.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.PromotionTicketAdapter1;
import com.garmetor.huikebao.model.PromotionTiketBean;
import com.garmetor.huikebao.model.PromotionTiketInfoBean;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 过期的优惠券，滑到底部加载下一页
 */
public class GuoqiPromotionTicketActivity extends BaseActivity {
	private ListView listview;
	private PromotionTicketAdapter1 adapter;
	private ArrayList<PromotionTiketInfoBean> list = new ArrayList<>();
	/**
	 * 1-based; incremented before each follow-up request and never reset.
	 */
	private int page = 1;
	private boolean isLoading = false;
	private boolean isLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guoqi_promotion_ticket);
		setTitle();
		findId();
		setListener();
		updateData();
	}

	@Override
	protected void findId() {
		listview = (ListView) findViewById(R.id.listview);
		// The empty view shows until the first items arrive.
		listview.setEmptyView(findViewById(R.id.tv_no_data));
		adapter = new PromotionTicketAdapter1(this, list);
		listview.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				// Example: 10 rows with the first visible at 4 and 6 visible gives 4 + 6 == 10, so
				// page 2 is requested once; further callbacks are skipped until handleMsg clears
				// isLoading.
				if (totalCount > 0 && first + visibleCount == totalCount && !isLoading && !isLastPage) {
					page++;
					updateData();
				}
			}
		});
	}

	public void updateData() {
		isLoading = true;
		Map<String, String> map = new HashMap<>();
		map.put("action", "1008");
		map.put("user_id", SPUtil.getSPUser(this).getString(SPUtil.id, "1111"));
		map.put("token", SPUtil.getSPUser(this).getString(SPUtil.token, "1111"));
		map.put("company_id", "1");
		map.put("pageNo", String.valueOf(page));
		getData(1008, map, mProgressDialog);
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("过期券");
	}

	@Override
	public void handleMsg(Message msg) {
		// Cleared for every reply, failures included, so a later scroll can start another request.
		isLoading = false;
		if (msg.what == 101) {
			return;
		}
		try {
			PromotionTiketBean bean = new Gson().fromJson((String) msg.obj,
					new TypeToken<PromotionTiketBean>() {
					}.getType());
			if (bean.getSuccess() == 1) {
				// An empty page marks the end; a reply with success other than 1 leaves isLastPage
				// as it was.
				isLastPage = bean.getData().size() == 0;
				list.addAll(bean.getData());
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
