/*
 * Lets the user build a takeaway order for one store. The store id from the intent loads that
 * store's categories and goods with action 2002; the left list shows category names and the right
 * list shows the goods of the chosen category. The add and minus buttons change the per-store cart
 * kept in ToShopCarUtils, and refreshShopCar redraws the row counts and totals from it. Ordering
 * sends the store's cart as action 2003; on success the store's cart is emptied and HKBPayActivity
 * opens with the returned order.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.GoodsListBean;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 外卖商品列表：左边分类，右边该分类的商品
 */
public class TOGoodsListActivity extends BaseActivity {

	private String mStoreId;
	/**
	 * Replaced as a whole by each successful 2002 reply; the category adapter holds only names, so
	 * it is refilled separately.
	 */
	private List<GoodsListBean.DataEntity.GoodscatrgoryEntity> mCategoryList = new ArrayList<GoodsListBean.DataEntity.GoodscatrgoryEntity>();
	/**
	 * The backing list of mGoodsAdapter. It is only cleared and refilled, never reassigned,
	 * because the adapter would not see a new list.
	 */
	private ArrayList<GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity> mGoodsList = new ArrayList<GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity>();
	private ListView categoryListView;
	private ArrayAdapter<String> mCategoryAdapter;
	private GoodsAdapter mGoodsAdapter;
	private TextView totalText;
	private TextView boxPriceText;
	private TextView orderText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_togoods_list);
		// Read before setTitle and the request, since both use it.
		mStoreId = getIntent().getStringExtra("store_id");
		setTitle();
		findId();
		setListener();
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "2002");
		map.put("user_id", id);
		map.put("token", token);
		map.put("store_id", mStoreId);
		getData(2002, map, mProgressDialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 下单后购物车已清空，返回时刷新
		refreshShopCar();
	}

	@Override
	protected void findId() {
		categoryListView = (ListView) findViewById(R.id.to_category_list);
		// Single choice mode together with the activated item layout keeps the selected category
		// highlighted.
		categoryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1);
		categoryListView.setAdapter(mCategoryAdapter);
		ListView goodsListView = (ListView) findViewById(R.id.to_goods_list);
		mGoodsAdapter = new GoodsAdapter(this, mGoodsList);
		goodsListView.setAdapter(mGoodsAdapter);
		totalText = (TextView) findViewById(R.id.to_goods_total);
		boxPriceText = (TextView) findViewById(R.id.to_goods_box_price);
		orderText = (TextView) findViewById(R.id.to_goods_order);
	}

	@Override
	protected void setListener() {
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCategory(position);
			}
		});
		orderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		// getStore must return a store for mStoreId here, because getName is called directly on
		// the result.
		txt_title.setText(ToShopCarUtils.getInstance().getStore(mStoreId).getName());
	}

	private void showCategory(int position) {
		// Marking the row as checked keeps the highlight in step when the selection is made from
		// code, as with the first category after loading.
		categoryListView.setItemChecked(position, true);
		mGoodsList.clear();
		mGoodsList.addAll(mCategoryList.get(position).getGoodsitem());
		mGoodsAdapter.notifyDataSetChanged();
	}

	private void refreshShopCar() {
		// Notifying the goods adapter rereads each row's count from the cart, so the counts change
		// after add, after minus, or after an order has emptied the cart.
		mGoodsAdapter.notifyDataSetChanged();
		// The price total is read from key "p" of the map returned for this store.
		totalText.setText("合计：¥" + ToShopCarUtils.getInstance().getTotalGoodsPriceByStoreId(mStoreId).get("p"));
		boxPriceText.setText("包装费：¥" + ToShopCarUtils.getInstance().getTotalGoodsBoxPriceByStoreId(mStoreId));
	}

	private void submitOrder() {
		// The request is built from the cart, not from the visible goods, so items picked in other
		// categories are included.
		ArrayList<ShopCarBean> items = ToShopCarUtils.getInstance().getShopCarItems(mStoreId);
		if (items.size() == 0) {
			showToast("请先选择商品");
			return;
		}
		// 格式：商品id-数量，以逗号分隔，如 "5-2,8-1"
		String ids = "";
		for (int i = 0; i < items.size(); i++) {
			ids += items.get(i).getExchange_id() + "-" + items.get(i).getCount();
			// The comma goes only between entries, so a single item gives one pair with no
			// separator.
			if (i != items.size() - 1) {
				ids += ",";
			}
		}
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "2003");
		map.put("user_id", id);
		map.put("token", token);
		map.put("store_id", mStoreId);
		map.put("ids", ids);
		getData(2003, map, mProgressDialog);
	}

	@Override
	public void handleMsg(Message msg) {
		try {
			if (msg.what == 2002) {
				JSONObject json = new JSONObject((String) msg.obj);
				if (json.getInt("success") == 1) {
					GoodsListBean bean = new Gson().fromJson((String) msg.obj, GoodsListBean.class);
					mCategoryList = bean.getData().getGoodscatrgory();
					mCategoryAdapter.clear();
					for (GoodsListBean.DataEntity.GoodscatrgoryEntity category : mCategoryList) {
						mCategoryAdapter.add(category.getName());
					}
					// Guarded because showCategory(0) calls get(0), which would throw on an empty
					// list.
					if (mCategoryList.size() > 0) {
						showCategory(0);
					}
				} else {
					showToast(json.getString("msg"));
				}
			} else if (msg.what == 2003) {
				JSONObject json = new JSONObject((String) msg.obj);
				if (json.getInt("success") == 1) {
					// 已下单的商品移出购物车
					ToShopCarUtils.getInstance().removeAllItems(mStoreId);
					// The reply's "data" becomes the OrderInfoBean that the payment screen
					// receives as "payment".
					OrderInfoBean order = new Gson().fromJson(json.getString("data"), OrderInfoBean.class);
					Intent intent = new Intent(this, HKBPayActivity.class);
					intent.putExtra("payment", order);
					intent.putExtra("buyType", "1");
					startActivity(intent);
				} else {
					showToast(json.getString("msg"));
				}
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

	class GoodsAdapter extends ArrayAdapter<GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity> {

		public GoodsAdapter(@NonNull Context context, @NonNull List<GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity> objects) {
			super(context, R.layout.shop_car_goods_item, objects);
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_car_goods_item, parent, false);
			}
			final GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity goods = getItem(position);
			PicasooUtil.setpicBackground3(getContext(), goods.getGoods_img(), R.drawable.default_bg, (ImageView) convertView.findViewById(R.id.scg_img));
			((TextView) convertView.findViewById(R.id.scg_name)).setText(goods.getGoods_name());
			((TextView) convertView.findViewById(R.id.scg_price)).setText("¥" + goods.getNeed_money());
			((TextView) convertView.findViewById(R.id.scg_count)).setText(ToShopCarUtils.getInstance().getStoreGoodsCountByGoodsId(goods.getId(), mStoreId) + "");
			// The buttons call ToShopCarUtils directly and then refreshShopCar. Listeners are
			// reset on every bind, so a recycled row acts on its current goods.
			convertView.findViewById(R.id.scg_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToShopCarUtils.getInstance().addGoodsToShopCar(goods, mStoreId);
					refreshShopCar();
				}
			});
			convertView.findViewById(R.id.scg_minus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToShopCarUtils.getInstance().removeFromShopCar(goods, mStoreId);
					refreshShopCar();
				}
			});
			return convertView;
		}
	}
}
