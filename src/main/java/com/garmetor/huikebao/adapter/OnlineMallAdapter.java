/*
 * Shows shop goods as RecyclerView cards, each with two actions. Add to cart posts request 3004,
 * then refreshes the local cart and the badge on the hosting screen. Buy now opens
 * OnlineMallConfirmOrderActivity with only that item. Cart state lives in the ToShopCarUtils
 * singleton, which supplies the current count and stores the server's answer.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.BaseActivity;
import com.garmetor.huikebao.activity.OnlineMallConfirmOrderActivity;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.model.ToGoodesBean;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商城商品卡片：图片、名称、价格，加入购物车与立即购买
 */
public class OnlineMallAdapter extends RecyclerView.Adapter<OnlineMallAdapter.MyViewHolder> {
	private ArrayList<ToGoodesBean> list;
	private BaseActivity context;

	public OnlineMallAdapter(ArrayList<ToGoodesBean> list, Context context) {
		this.list = list;
		// The cast throws ClassCastException unless a BaseActivity is passed; the adapter needs
		// one for toasts, the badge lookup and starting activities.
		this.context = (BaseActivity) context;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_online_mall, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		final ToGoodesBean bean = list.get(position);
		PicasooUtil.setpicBackground3(context, bean.getGoods_img(), R.drawable.default_bg, holder.iv_pic);
		holder.tv_name.setText(bean.getGoods_name());
		// need_money is shown as given after the yuan sign, for example "12.5" becomes "¥12.5".
		holder.tv_price.setText("¥" + bean.getNeed_money());
		holder.tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToShopCar(bean);
			}
		});
		holder.tv_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buy now leaves the cart untouched and sends a one-item list, type 1 and count 1
				// straight to order confirmation.
				ArrayList<ToGoodesBean> goodsList = new ArrayList<>();
				goodsList.add(bean);
				Intent intent = new Intent(context, OnlineMallConfirmOrderActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("goodsList", goodsList);
				intent.putExtra("count", 1);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 3004 把购物车里该商品的数量设为现有数量+1，成功后更新本地购物车和角标
	 */
	private void addToShopCar(ToGoodesBean bean) {
		// The new quantity is the cart's count plus one, so "2" becomes 3. The stored count must
		// be a numeric string, or parseInt throws before any request is sent.
		int count = Integer.parseInt(ToShopCarUtils.getInstance().getOnlineMallShopCarItemCount(bean.getId())) + 1;
		Map<String, String> map = new HashMap<>();
		map.put("action", "3004");
		// "1111" is sent for the user id and the token when none are stored.
		map.put("user_id", SPUtil.getSPUser(context).getString(SPUtil.id, "1111"));
		map.put("token", SPUtil.getSPUser(context).getString(SPUtil.token, "1111"));
		map.put("exchange_id", bean.getId());
		map.put("count", count + "");
		HttpRequestUtils.httpRequestData(3004, map, context, new HttpRequestUtils.HttpResponseListener() {
			@Override
			public void onResponse(Message msg) {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// The local cart is replaced with the server's ShopCarBean only on success,
					// which keeps the local and server counts in step. A failure reply shows the
					// server's msg and changes nothing.
					if (json.getInt("success") == 1) {
						ShopCarBean car = new Gson().fromJson(json.getString("data"), new TypeToken<ShopCarBean>() {
						}.getType());
						ToShopCarUtils.getInstance().modifyOnlineMallShopCar(car);
						// The badge is looked up in the hosting activity, so this works only on a
						// screen whose layout contains om_shopcar_num.
						TextView numText = (TextView) context.findViewById(R.id.om_shopcar_num);
						numText.setText(ToShopCarUtils.getInstance().getOnlineMallGoodsCount() + "");
						context.showToast("已加入购物车");
					} else {
						context.showToast(json.getString("msg"));
					}
				} catch (Exception e) {
					// Bad JSON and parse errors are only printed, and the user sees no toast in
					// that case.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMsg) {
				context.showToast("请求失败");
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_pic;
		TextView tv_name, tv_price, tv_add, tv_buy;

		public MyViewHolder(View view) {
			super(view);
			iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_add = (TextView) view.findViewById(R.id.tv_add);
			tv_buy = (TextView) view.findViewById(R.id.tv_buy);
		}
	}
}
