/*
 * Shows the online-mall cart straight from the list shared through ToShopCarUtils, lets the user
 * change each item's quantity on the server, and hands a copy of the cart to
 * OnlineMallConfirmOrderActivity for checkout. onCreate wires the views through setTitle, findId
 * and setListener, and onResume then calls refresh, which redraws the rows and recomputes the
 * total. The quantity buttons in ShopCarAdapter call changeCount, whose server reply updates the
 * shared cart and calls refresh again, so the screen, the adapter and the shared cart all show the
 * same list object.
 */
package com.garmetor.huikebao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商城购物车，列表即 ToShopCarUtils 中的共享购物车
 */
public class OnlineMallShocaCarActivity extends BaseActivity {

	/**
	 * Holds the same list object as ToShopCarUtils, read once when the activity is constructed;
	 * edits made to that object through ToShopCarUtils appear here and in the adapter without any
	 * copying.
	 */
	private ArrayList<ShopCarBean> mList = ToShopCarUtils.getInstance().mOnlineMallGoodsShopCarList;
	private ShopCarAdapter mAdapter;
	private TextView totalText;
	private TextView payText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_mall_shoca_car);
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 下单后购物车会变，返回时刷新
		refresh();
	}

	@Override
	protected void findId() {
		ListView listView = (ListView) findViewById(R.id.om_car_list);
		listView.setEmptyView(findViewById(R.id.om_car_empty));
		// The adapter is given mList itself, so notifyDataSetChanged in refresh is enough to show
		// edits to the shared cart.
		mAdapter = new ShopCarAdapter(this, mList);
		listView.setAdapter(mAdapter);
		totalText = (TextView) findViewById(R.id.om_car_total);
		payText = (TextView) findViewById(R.id.om_car_pay);
	}

	@Override
	protected void setListener() {
		payText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mList.size() == 0) {
					showToast("购物车为空");
					return;
				}
				Intent intent = new Intent(OnlineMallShocaCarActivity.this, OnlineMallConfirmOrderActivity.class);
				intent.putExtra("type", 2);
				// A new ArrayList is passed so the confirm screen receives the cart's contents at
				// this moment rather than the live shared list.
				intent.putExtra("shopCarItemList", new ArrayList<ShopCarBean>(mList));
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
		txt_title.setText("购物车");
	}

	/**
	 * Must run after findId because it uses mAdapter and totalText; onResume meets this since it
	 * follows onCreate. Each item adds price times quantity: readyMoney "12.5" with count "2" plus
	 * "3.25" with count "1" gives 28.25. Both strings must parse as numbers, or the parse throws.
	 */
	private void refresh() {
		mAdapter.notifyDataSetChanged();
		double total = 0;
		for (ShopCarBean b : mList) {
			total += Double.parseDouble(b.getReadyMoney()) * Integer.parseInt(b.getCount());
		}
		// The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 28.25 shows
		// as 28.25 and 30.0 shows as 30.
		totalText.setText("合计：¥" + new DecimalFormat("#.##").format(total));
	}

	/**
	 * 修改购物车数量，count 为 0 时服务器移除该商品
	 */
	private void changeCount(final ShopCarBean bean, final boolean isAdd) {
		// The requested quantity is the current one plus or minus one, so count "3" becomes 4 on
		// add; the server applies it under action 3004.
		int count = Integer.parseInt(bean.getCount()) + (isAdd ? 1 : -1);
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3004");
		map.put("user_id", id);
		map.put("token", token);
		map.put("exchange_id", bean.getExchange_id());
		map.put("count", count + "");
		// The reply is handled in this listener, not in handleMsg, which stays empty for this
		// screen; a parse error is only logged.
		HttpRequestUtils.httpRequestData(3004, map, this, new HttpRequestUtils.HttpResponseListener() {
			@Override
			public void onResponse(Message msg) {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getInt("success") == 1) {
						if (isAdd) {
							// On add, the item bean from the reply's "data" goes to
							// modifyOnlineMallShopCar, so the shared cart takes the server's
							// version of that item.
							ToShopCarUtils.getInstance().modifyOnlineMallShopCar(new Gson().fromJson(json.getString("data"), ShopCarBean.class));
						} else {
							ToShopCarUtils.getInstance().removeOnlineMallShopCar(bean.getExchange_id());
						}
						refresh();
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
	public void handleMsg(Message msg) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}

	class ShopCarAdapter extends ArrayAdapter<ShopCarBean> {

		public ShopCarAdapter(@NonNull Context context, @NonNull List<ShopCarBean> objects) {
			super(context, R.layout.shop_car_goods_item, objects);
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_car_goods_item, parent, false);
			}
			final ShopCarBean bean = getItem(position);
			PicasooUtil.setpicBackground3(getContext(), bean.getGoodsImg(), R.drawable.default_bg, (ImageView) convertView.findViewById(R.id.scg_img));
			((TextView) convertView.findViewById(R.id.scg_name)).setText(bean.getGoodsname());
			((TextView) convertView.findViewById(R.id.scg_price)).setText("¥" + bean.getReadyMoney());
			((TextView) convertView.findViewById(R.id.scg_count)).setText(bean.getCount());
			// Listeners are set on every bind, not only when a row is inflated, so a recycled row
			// acts on the bean now at this position instead of the one it showed before.
			convertView.findViewById(R.id.scg_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeCount(bean, true);
				}
			});
			convertView.findViewById(R.id.scg_minus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeCount(bean, false);
				}
			});
			return convertView;
		}
	}
}
