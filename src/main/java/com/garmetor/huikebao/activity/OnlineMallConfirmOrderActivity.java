/*
 * Confirms an order, either for one good (type 1, from the goodsList and count extras) or for
 * shopping-cart items. onCreate turns either source into the string maps in mList that OMCOAdapter
 * renders, sums the price, and adds the freight saved by the mall screen. It also requests the
 * address list (4032): handleMsg picks the default address, onActivityResult replaces it with one
 * chosen in MyAddressActivity, and refreshAddressInfo switches between the address panel and the
 * add button. Pressing pay sends 3017 or 3016 by mType, and on success the payment screen opens
 * with the returned order info.
 */
package com.garmetor.huikebao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.LYAddress;
import com.garmetor.huikebao.model.LYAddressListBean;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.model.ToGoodesBean;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城---确认订单
 * 
 */

public class OnlineMallConfirmOrderActivity extends BaseActivity {

	/**
	 * Purchase mode from the "type" extra, default 0; onCreate treats any value other than 1 as a
	 * cart purchase, but the pay button submits only for 1 or 2.
	 */
	private int mType;
	private List<ToGoodesBean> mGoodsList;
	/**
	 * Quantity for a single purchase; defaults to 1 when the "count" extra is absent.
	 */
	private int mGoodsCount;
	private List<ShopCarBean> mShopCarItemList;
	/**
	 * Chosen shipping address. It stays null until a default is found or the user picks one, and
	 * both submit methods stop with a toast while it is null.
	 */
	private LYAddress mAddress;
	/**
	 * One map per order line, keyed goodsImg, goodsName, goodsPrice and goodsCount; shared by
	 * reference with mAdapter.
	 */
	private List<Map> mList;

	// ListView
	private OMCOAdapter mAdapter;
	public ListView mListview;

	// 收货地址相关
	private TextView addAddrs;
	private LinearLayout ll_change_addrs;
	private TextView ct_name; // 联系人
	private TextView ct_phone; // 联系号码
	private TextView ct_adrs; // 具体地址
	private EditText msg_Edit; // 留言
	private TextView to_oc_bottom_total;
	private TextView to_oc_bottom_pay;
	private TextView freight_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_online_mall_confirm_order);

		// 获取数据
		mType = getIntent().getIntExtra("type", 0);
		mList = new ArrayList<Map>();

		Double totalPrice = 0.0;

		if (mType == 1) { // 购买单个
			// The cast through a raw List reinterprets the extra's element type without a check,
			// so the stored objects must really be ToGoodesBean or the loop throws
			// ClassCastException.
			mGoodsList = (List<ToGoodesBean>) (List) getIntent().getCharSequenceArrayListExtra("goodsList");
			mGoodsCount = getIntent().getIntExtra("count", 1);
			for (ToGoodesBean goods : mGoodsList) {
				Map map = new HashMap();
				map.put("goodsImg", goods.getGoods_img());
				map.put("goodsName", goods.getGoods_name());
				map.put("goodsPrice", goods.getNeed_money());
				map.put("goodsCount", mGoodsCount + "");
				mList.add(map);
				// Example: need_money "12.5" with count 2 adds 25.0; a non-numeric price throws
				// NumberFormatException.
				totalPrice += (Double.parseDouble(goods.getNeed_money()) * mGoodsCount);
			}
		} else { // 从购物车购买
			mShopCarItemList = (List<ShopCarBean>) (List) getIntent().getCharSequenceArrayListExtra("shopCarItemList");
			for (ShopCarBean bean : mShopCarItemList) {
				Map map = new HashMap();
				map.put("goodsImg", bean.getGoodsImg());
				map.put("goodsName", bean.getGoodsname());
				map.put("goodsPrice", bean.getReadyMoney());
				map.put("goodsCount", bean.getCount() + "");
				mList.add(map);
				// Both price and count are strings here: readyMoney "3.00" with count "4" adds
				// 12.0 to the total.
				totalPrice += (Double.parseDouble(bean.getReadyMoney()) * Integer.parseInt(bean.getCount()));
			}
		}

		setTitle();// 加载标题栏
		findId();// 初始化控件
		setListener();// 初始化监听器
		httpRequestData();

		// "#.##" keeps at most two decimals and drops trailing zeros, so 25.0 shows as "¥25" and
		// 25.5 as "¥25.5". The freight label shows the stored string as is, or "0.00" when the
		// mall screen never saved one.
		DecimalFormat df = new DecimalFormat("#.##");
		SharedPreferences sp = BaseData.getSPData(this);
		String freight = sp.getString(BaseData.onlineMallFreight, "0.00");
		totalPrice += Double.parseDouble(freight);
		to_oc_bottom_total.setText("¥" + df.format(totalPrice));
		freight_price.setText("¥" + freight);

	}

	protected void findId() {
		ct_name = (TextView) findViewById(R.id.to_oc_name);
		ct_phone = (TextView) findViewById(R.id.to_oc_tel);
		ct_adrs = (TextView) findViewById(R.id.to_oc_adrs);
		addAddrs = (TextView) findViewById(R.id.to_oc_add_adrs);
		ll_change_addrs = (LinearLayout) findViewById(R.id.to_oc_info_adrs);
		mListview = (ListView) findViewById(R.id.om_co_listview);
		// The message box and freight label belong to this footer, so they are looked up on the
		// footer view, not on the activity.
		View footer = LayoutInflater.from(this).inflate(R.layout.om_oc_item_footer, null, false);
		// The footer is added before setAdapter, which ListView on older Android versions
		// requires.
		mListview.addFooterView(footer);
		mAdapter = new OMCOAdapter(this, R.layout.om_oc_item, mList);
		mListview.setAdapter(mAdapter);

		msg_Edit = (EditText) footer.findViewById(R.id.to_oc_msg);
		freight_price = (TextView) footer.findViewById(R.id.freight_price);
		to_oc_bottom_total = (TextView) findViewById(R.id.to_oc_bottom_total);
		to_oc_bottom_pay = (TextView) findViewById(R.id.to_oc_pay);
	}

	protected void setListener() {
		// 点击真实地址更换地址
		ll_change_addrs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OnlineMallConfirmOrderActivity.this, MyAddressActivity.class);
				intent.putExtra("flag", 2);
				// Request code 2 is the one onActivityResult checks to accept the chosen address.
				startActivityForResult(intent, 2);
			}
		});
		// 点击添加地址按钮添加地址
		addAddrs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(OnlineMallConfirmOrderActivity.this, MyAddressActivity.class);
				intent.putExtra("flag", 2);
				startActivityForResult(intent, 2);
			}
		});

		to_oc_bottom_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mType == 1) {
					httpBuySubmitOrder();
				} else if (mType == 2) {
					httpShopCarSubmitOrder();
				}

			}
		});
	}

	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("订单确认");
	}

	private void httpBuySubmitOrder() {
		if (mAddress == null) {
			showToast("请选择收货地址");
			return;
		}
		ToGoodesBean bean = null;
		if (mGoodsList != null && mGoodsList.size() > 0) {
			bean = mGoodsList.get(0);
		}
		if (bean == null || mGoodsCount == 0) {
			showToast("需要购买的商品不能为空");
			return;
		}

		String msg = msg_Edit.getText().toString();

		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3017");
		map.put("user_id", id);
		map.put("token", token);
		map.put("addressId", mAddress.getId());
		map.put("exchang_type", "3");

		// Sends "<goodsId>-<count>", for example id 15 with count 3 gives "15-3". Only the first
		// element of mGoodsList is ordered.
		map.put("ids", bean.getId() + "-" + mGoodsCount);
		if (!TextUtils.isEmpty(msg)) {
			map.put("comments", msg);
		}

		getData(3017, map, mProgressDialog);
	}

	private void httpShopCarSubmitOrder() {
		if (mAddress == null) {
			showToast("请选择收货地址");
			return;
		}
		String ids = "";
		if (mShopCarItemList == null || mShopCarItemList.size() == 0) {
			showToast("需要购买的商品不能为空");
			return;
		}
		// Joins the cart item IDs with commas and no trailing comma, for example IDs 4, 9 and 12
		// give "4,9,12".
		for (int i = 0; i < mShopCarItemList.size(); i++) {
			ShopCarBean bean = mShopCarItemList.get(i);
			ids += bean.getID();
			if (i != mShopCarItemList.size() - 1) {
				ids += ",";
			}
		}
		String msg = msg_Edit.getText().toString();

		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3016");
		map.put("user_id", id);
		map.put("token", token);
		map.put("addressId", mAddress.getId());
		map.put("exchang_type", "3");

		map.put("ids", ids);
		if (!TextUtils.isEmpty(msg)) {
			map.put("comments", msg);
		}

		getData(3016, map, mProgressDialog);
	}

	private void httpRequestData() {
		// 查询收货地址
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "4032");
		map.put("user_id", id);
		map.put("token", token);
		map.put("type", "0");

		getData(4032, map, null);
	}

	public void handleMsg(android.os.Message msg) {
		// The body is read once here and parsed per case below.
		String data = (String) msg.obj;

		switch (msg.what) {
		case 3016: // 购物车购买
			try {
				JSONObject json = new JSONObject(data);
				int success = json.getInt("success");
				String infoMsg = json.getString("msg");
				if (success == 1) { // 下单成功
					// 在购物车中移除这些商品
					for (ShopCarBean bean : mShopCarItemList) {
						ToShopCarUtils.getInstance().removeAllOnlineMallShopCar(bean.getExchange_id());
					}

					// 跳转到支付页面
					Type type = new TypeToken<OrderInfoBean>() {
					}.getType();
					Gson gson = new Gson();
					OrderInfoBean bean = gson.fromJson(json.getString("data"), type);
					Intent intent = new Intent(this, HKBPayActivity.class);
					intent.putExtra("payment", bean);
					startActivity(intent);

				} else if (success == 2) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					showToast(infoMsg);
				}
			} catch (JSONException e) {
				showToast("下单失败");
				e.printStackTrace();
			}
			break;
		case 3017: // 单个购买
			try {
				JSONObject json = new JSONObject(data);
				int success = json.getInt("success");
				String infoMsg = json.getString("msg");
				if (success == 1) {
					// 跳转到支付页面
					Type type = new TypeToken<OrderInfoBean>() {
					}.getType();
					Gson gson = new Gson();
					OrderInfoBean bean = gson.fromJson(json.getString("data"), type);
					Intent intent = new Intent(this, HKBPayActivity.class);
					intent.putExtra("payment", bean);
					// Only the single-purchase path adds buyType "2"; the cart path opens the
					// payment screen without it.
					intent.putExtra("buyType", "2");
					startActivity(intent);

				} else if (success == 2) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					showToast(infoMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("下单失败");
			}
			break;
		case 4032:
			// 查询收货地址
			Type type4032 = new TypeToken<LYAddressListBean>() {
			}.getType();
			Gson gson = new Gson();
			// This response is parsed whole by Gson into a bean, so success and msg come from the
			// bean and no JSONException can reach this case.
			LYAddressListBean bean = gson.fromJson(data, type4032);
			if (bean.getSuccess() == 1) { // 成功
				// If no address is flagged "1" or "true", mAddress keeps its current value, and
				// refreshAddressInfo then shows the add button while it is still null.
				if (bean.getAddressList().size() > 0) {
					// 如果有默认地址，则选择默认地址
					for (LYAddress adrs : bean.getAddressList()) {
						if (adrs.getA_default().equals("1") || adrs.getA_default().equals("true")) {
							mAddress = adrs;
							break;
						}
					}
					refreshAddressInfo();
				}
			} else if (bean.getSuccess() == 2) {
				// 未登录
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				showToast(bean.getMsg());
			}
			break;
		}

	};

	// 刷新地址
	private void refreshAddressInfo() {
		if (mAddress != null) {
			ll_change_addrs.setVisibility(View.VISIBLE);
			addAddrs.setVisibility(View.GONE);
			ct_name.setText(mAddress.getContact());
			ct_phone.setText(mAddress.getTel());
			// Province, city and country are joined without separators, and any that is null is
			// skipped, before the detail address is appended.
			String address = "";
			if (mAddress.getProvince() != null) {
				address += mAddress.getProvince();
			}
			if (mAddress.getCity() != null) {
				address += mAddress.getCity();
			}
			if (mAddress.getCountry() != null) {
				address += mAddress.getCountry();
			}
			address += mAddress.getDetail_address();
			ct_adrs.setText(address);
		} else {
			addAddrs.setVisibility(View.VISIBLE);
			ll_change_addrs.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 地址选择的结果处理
		if (requestCode == 2 && resultCode == RESULT_OK) {
			mAddress = (LYAddress) data.getSerializableExtra("address");
			refreshAddressInfo();
		}
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}

	/**
	 * Renders the mList maps as order rows, prefixing the price with "¥" and the count with "x".
	 */
	class OMCOAdapter extends ArrayAdapter<Map> {

		private int resId; // 资源文件ID

		public OMCOAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Map> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			// View holder pattern: a holder is built once per inflated row and kept as its tag, so
			// recycled rows skip findViewById.
			OMCOHolder hoder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resId, parent, false);
				hoder = new OMCOAdapter.OMCOHolder(convertView);
				convertView.setTag(hoder);
			} else {
				hoder = (OMCOAdapter.OMCOHolder) convertView.getTag();
			}
			// Items are raw Maps, read as String to String; onCreate stores the price and count
			// values as strings.
			Map<String, String> map = getItem(position);
			hoder.goodsNameText.setText(map.get("goodsName"));
			PicasooUtil.setpicBackground3(getContext(), map.get("goodsImg"), R.drawable.default_bg, hoder.goodsImg);
			hoder.goodsPriceText.setText("¥" + map.get("goodsPrice"));
			hoder.goodsNumText.setText("x" + map.get("goodsCount"));
			return convertView;
		}

		public class OMCOHolder {
			public ImageView goodsImg;
			public TextView goodsNameText;
			public TextView goodsPriceText;
			public TextView goodsNumText;

			public OMCOHolder(View root) {
				goodsImg = (ImageView) root.findViewById(R.id.om_oc_goods_img);
				goodsNameText = (TextView) root.findViewById(R.id.om_oc_goods_name);
				goodsPriceText = (TextView) root.findViewById(R.id.om_oc_goods_price);
				goodsNumText = (TextView) root.findViewById(R.id.om_oc_goods_count);
			}
		}
	}
}
