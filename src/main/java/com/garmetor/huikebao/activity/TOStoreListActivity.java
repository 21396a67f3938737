/*
 * Loads the takeaway store list with action 2001, saves it in ToShopCarUtils.mToStoreList and
 * shows the store names. Tapping a row opens TOGoodsListActivity with that store's id. The row
 * position doubles as the index into mToStoreList, so the adapter and the shared list must hold
 * the stores in the same order.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.TOStore;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 外卖商家列表
 */
public class TOStoreListActivity extends BaseActivity {

	private ListView mListView;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tostore_list);
		setTitle();
		findId();
		setListener();
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "2001");
		map.put("user_id", id);
		map.put("token", token);
		getData(2001, map, mProgressDialog);
	}

	@Override
	protected void findId() {
		mListView = (ListView) findViewById(R.id.to_store_list);
		// The empty view shows until the reply fills the adapter, and it stays if the list comes
		// back empty.
		mListView.setEmptyView(findViewById(R.id.to_store_empty));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TOStoreListActivity.this, TOGoodsListActivity.class);
				// The position maps straight into mToStoreList because handleMsg adds the names in
				// the list's own order.
				intent.putExtra("store_id", ToShopCarUtils.getInstance().mToStoreList.get(position).getId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("外卖");
	}

	@Override
	public void handleMsg(Message msg) {
		if (msg.what == 2001) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				if (json.getInt("success") == 1) {
					// A TypeToken keeps the element type, which a plain ArrayList class would lose
					// to erasure, so each entry becomes a TOStore.
					ArrayList<TOStore> stores = new Gson().fromJson(json.getString("data"), new TypeToken<ArrayList<TOStore>>() {
					}.getType());
					// Stored before the names are added, so every visible row has a matching entry
					// for the click handler.
					ToShopCarUtils.getInstance().mToStoreList = stores;
					mAdapter.clear();
					for (TOStore store : stores) {
						mAdapter.add(store.getName());
					}
				} else {
					showToast(json.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
