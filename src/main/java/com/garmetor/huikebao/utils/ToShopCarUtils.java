/*
 * Holds two in-memory shopping carts as shared state behind a lazily created singleton: a
 * same-city cart whose entries are matched by goods id plus store id, and an online-mall cart
 * matched by goods id only. Counts live on ShopCarBean as decimal strings and are parsed with
 * Integer.parseInt whenever they are read or changed. Adding goods creates an entry at count 1 or
 * raises an existing count, and removing goods lowers the count and drops the entry once it falls
 * below 1. Per-store queries filter the same-city cart by store id to sum counts, cash and
 * original prices, or box totals formatted with at most two decimals. Store details come from a
 * store list that is assigned from outside.
 */
package com.garmetor.huikebao.utils;

import com.garmetor.huikebao.adapter.GoodsListBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.model.TOStore;
import com.garmetor.huikebao.model.ToGoodesBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToShopCarUtils {
	/**
	 * Stays null until the first getInstance call.
	 */
	public static ToShopCarUtils instance;
	/**
	 * 同城，购物车列表
	 */
	private ArrayList<ShopCarBean> mToGoodsShopCarList = new ArrayList<ShopCarBean>();
	/**
	 * 同城，商家列表
	 */
	public ArrayList<TOStore> mToStoreList;
	/**
	 * 线上商城购物车数据
	 */
	public ArrayList<ShopCarBean> mOnlineMallGoodsShopCarList = new ArrayList<ShopCarBean>();

	private ToShopCarUtils() {
	}

	/**
	 * Creates the instance on the first call and returns the stored one after that, so every
	 * caller works on the same carts.
	 */
	public static ToShopCarUtils getInstance() {
		if (instance == null) {
			instance = new ToShopCarUtils();
		}
		return instance;
	}

	/**
	 * 重置购物车
	 *
	 * @param list
	 */
	public void resetShopCar(List<ShopCarBean> list) {
		// Clearing first keeps no entries from the previous cart; addAll copies references, so the
		// beans are shared with the caller's list and later count changes show in both.
		mToGoodsShopCarList.clear();
		mToGoodsShopCarList.addAll(list);
	}

	/**
	 * 添加一个商品到同城购物车
	 *
	 * @param goods
	 * @param storeId 商家id
	 * @return 购物车内该商品数量
	 */
	public int addGoodsToShopCar(
			GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity goods,
			String storeId) {
		boolean isExist = false;
		int count = 0;
		// A match needs both goods id and store id, so the same goods sold by two stores become
		// two separate entries.
		for (ShopCarBean bean : mToGoodsShopCarList) {
			if (goods.getId().equals(bean.getExchange_id()) && bean.getStoreId().equals(storeId)) {
				isExist = true;
				count = Integer.parseInt(bean.getCount());
				// The pre-increment stores and returns the new value, so a count of "3" becomes
				// "4" and 4 is returned.
				bean.setCount("" + ++count);
				break;
			}
		}
		if (!isExist) {
			// A new entry starts at count 1 and copies box, price and image fields from the goods
			// item so that the total methods below can work without it.
			ShopCarBean shopCarBean = new ShopCarBean();
			shopCarBean.setCount("1");
			shopCarBean.setCategoryId(goods.getCategory_id());
			shopCarBean.setGoodsname(goods.getGoods_name());
			shopCarBean.setExchange_id(goods.getId());
			shopCarBean.setExchange_type("2");
			shopCarBean.setBox_num(goods.getBox_num());// 箱规
			shopCarBean.setBox_price(goods.getBox_price());// 箱价
			shopCarBean.setGoodsImg(goods.getGoods_img()); // 商品图片

			shopCarBean.setPrice(goods.getOriginal_price()); // 原价
			shopCarBean.setReadyMoney(goods.getNeed_money()); // 现金价
			shopCarBean.setStoreId(storeId); // 商家id
			mToGoodsShopCarList.add(shopCarBean);
			count = 1;
		}
		return count;
	}

	/**
	 * 从同城购物车移除一个商品
	 *
	 * @param goods
	 * @param storeId
	 * @return
	 */
	public int removeFromShopCar(
			GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity goods,
			String storeId) {
		int i;
		// If no entry matches, the loop ends with i equal to size, and the check below treats that
		// as "not found".
		for (i = 0; i < mToGoodsShopCarList.size(); i++) {
			ShopCarBean bean = mToGoodsShopCarList.get(i);
			if (goods.getId().equals(bean.getExchange_id()) && bean.getStoreId().equals(storeId)) {
				break;
			}
		}
		if (i < mToGoodsShopCarList.size()) {
			ShopCarBean bean = mToGoodsShopCarList.get(i);
			int count = Integer.parseInt(bean.getCount());
			count--;
			bean.setCount("" + count);
			// A count of "1" drops to 0, the entry is removed and 0 is returned; goods that are
			// not in the cart also return 0.
			if (count < 1) {
				mToGoodsShopCarList.remove(bean);
				count = 0;
			}
			return count;
		}
		return 0;
	}

	/**
	 * 获取同城购物车中属于当前商家的某个商品的数量
	 *
	 * @param id
	 * @param storeId
	 * @return
	 */
	public int getStoreGoodsCountByGoodsId(String id, String storeId) {
		for (ShopCarBean bean : mToGoodsShopCarList) {
			if (bean.getExchange_id().equals(id) && bean.getStoreId().equals(storeId)) {
				return Integer.parseInt(bean.getCount());
			}
		}
		return 0;
	}

	/**
	 * 获取同城购物车中属于当前商家的某个类别的商品的数量
	 *
	 * @param categoryId
	 * @param storeId
	 * @return
	 */
	public int getStoreGoodsCountByCategoryId(String categoryId, String storeId) {
		int count = 0;
		for (ShopCarBean bean : mToGoodsShopCarList) {
			// Adds up the counts of all entries that share this category and store.
			if (bean.getCategoryId().equals(categoryId) && bean.getStoreId().equals(storeId)) {
				count += Integer.parseInt(bean.getCount());
			}
		}
		return count;
	}

	/**
	 * 获取购物车中属于当前商家的商品的数量
	 *
	 * @param storeId
	 * @return 该商家商品总数
	 */
	public int getStoreGoodsCountByStoreId(String storeId) {
		int count = 0;
		for (ShopCarBean bean : mToGoodsShopCarList) {
			if (bean.getStoreId().equals(storeId)) {
				count += Integer.parseInt(bean.getCount());
			}
		}
		return count;
	}

	/**
	 * 获取当前购物车里面商品的总价
	 *
	 * @param storeId
	 * @return
	 */
	public Map<String, String> getTotalGoodsPriceByStoreId(String storeId) {
		double priceDouble = 0;
		double originalPriceDouble = 0;
		// Each total adds count times the unit price string; an entry with a null cash or original
		// price adds nothing to that total.
		for (ShopCarBean bean : mToGoodsShopCarList) {
			if (bean.getStoreId().equals(storeId)) {
				int count = Integer.parseInt(bean.getCount());
				if (bean.getReadyMoney() != null) {
					priceDouble += count
							* Double.parseDouble(bean.getReadyMoney());
				} else {
					priceDouble += 0;
				}
				if (bean.getPrice() != null) {
					originalPriceDouble += count
							* Double.parseDouble(bean.getPrice());
				} else {
					originalPriceDouble += 0;
				}
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		// "#.##" keeps at most two decimals and drops trailing zeros, so 12.50 is formatted as
		// "12.5" and 3.0 as "3"; the key "p" holds the cash total and "o" the original total.
		DecimalFormat df = new DecimalFormat("#.##");
		map.put("p", "" + df.format(priceDouble));
		map.put("o", "" + df.format(originalPriceDouble));
		return map;
	}

	/**
	 * 获取某商家购物车商品的箱价总额，出错时为"0"
	 * @param storeId
	 * @return
	 */
	public String getTotalGoodsBoxPriceByStoreId(String storeId) {
		String boxPriceStr = "0";
		try {
			double boxPriceDouble = 0;

			for (ShopCarBean bean : mToGoodsShopCarList) {
				if (bean.getStoreId().equals(storeId)) {
					int count = Integer.parseInt(bean.getCount());
					if (bean.getBox_price() != null && bean.getBox_num() != null) {
						// Each entry adds count × box price × box number, so count 2, box price
						// "1.5" and box number "12" add 36.
						boxPriceDouble += count
								* Double.parseDouble(bean.getBox_price())* Integer.parseInt(bean.getBox_num());
					} else {
						boxPriceDouble += 0;
					}
				}
			}
			DecimalFormat df = new DecimalFormat("#.##");
			boxPriceStr = "" + df.format(boxPriceDouble);
		} catch (Exception e) {
			// The string is assigned only after the loop finishes, so any parse failure returns
			// "0" and never a partial sum.
			e.printStackTrace();
		}
		return boxPriceStr;
	}

	/**
	 * 获取某商家的购物车物品
	 * @param storeId
	 * @return
	 */
	public ArrayList<ShopCarBean> getShopCarItems(String storeId) {
		ArrayList<ShopCarBean> data = new ArrayList<ShopCarBean>();
		for (ShopCarBean bean : mToGoodsShopCarList) {
			// The call is made on the argument, so the argument must be non-null, while entries
			// with a null store id are simply skipped.
			if (storeId.equals(bean.getStoreId())) {
				data.add(bean);
			}
		}
		return data;
	}

	/**
	 * 获取某商家购物车中物品的数量
	 * @param storeId
	 * @return
	 */
	public int getShopCarItemsCount(String storeId) {
		int count = 0;
		for (ShopCarBean bean : mToGoodsShopCarList) {
			if (storeId.equals(bean.getStoreId())) {
				// Gives the same sum as getStoreGoodsCountByStoreId, but an entry with a null
				// store id does not throw here.
				count += Integer.parseInt(bean.getCount());
			}
		}
		return count;
	}

	/**
	 * 添加一个商品
	 *
	 * @param goodsId
	 * @param storeId
	 * @return 该商品数量
	 */
	public int addItemToShop(String goodsId, String storeId) {
		// Only raises an existing entry; when the goods is absent it returns 0 and adds nothing.
		int count = 0;
		for (ShopCarBean bean : mToGoodsShopCarList) {
			if (goodsId.equals(bean.getExchange_id()) && storeId.equals(bean.getStoreId())) {
				count = Integer.parseInt(bean.getCount());
				bean.setCount("" + ++count);
				break;
			}
		}
		return count;
	}

	/**
	 * 从购物车里移除一个商品
	 * @param goodsId
	 * @param storeId
	 */
	public int removeItemFromShopCar(String goodsId, String storeId) {
		int i;
		// Uses the same find-then-decrement steps as removeFromShopCar, but takes the ids directly
		// instead of a goods item.
		for (i = 0; i < mToGoodsShopCarList.size(); i++) {
			ShopCarBean bean = mToGoodsShopCarList.get(i);
			if (goodsId.equals(bean.getExchange_id()) && storeId.equals(bean.getStoreId())) {
				break;
			}
		}
		if (i < mToGoodsShopCarList.size()) {
			ShopCarBean bean = mToGoodsShopCarList.get(i);
			int count = Integer.parseInt(bean.getCount());
			count--;
			bean.setCount("" + count);
			if (count < 1) {
				mToGoodsShopCarList.remove(bean);
				count = 0;
			}
			return count;
		}
		return 0;
	}

	/**
	 * 删除某商家的所有购物车物品
	 * @param storeId
	 */
	public void removeAllItems(String storeId) {
		// The matches are collected first, because removing entries from the cart while iterating
		// over it would throw ConcurrentModificationException.
		ArrayList<ShopCarBean> data = getShopCarItems(storeId);
		for (ShopCarBean bean : data) {
			mToGoodsShopCarList.remove(bean);
		}
	}

	/**
	 * 根据商品Id获取购物车中的商品
	 * @param id
	 * @return
	 */
	public ShopCarBean getShopCarBean(String id) {
		// Matches on goods id alone, so it returns the first entry with that id from any store.
		for (ShopCarBean bean : mToGoodsShopCarList) {
			if (bean.getExchange_id().equals(id)) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * 根据商户Id获取商户信息
	 * @param storeId
	 * @return
	 */
	public TOStore getStore(String storeId) {
		// Returns null while the store list has not been assigned.
		if (mToStoreList != null) {
			for (TOStore store : mToStoreList) {
				if (store.getId().equals(storeId)) {
					return store;
				}
			}
		}
		return null;
	}

	/**
	 * 线上商城修改购物车
	 * @param bean
	 */
	public void modifyOnlineMallShopCar(ShopCarBean bean) {
		boolean isExist = false;
		for (ShopCarBean old : mOnlineMallGoodsShopCarList) {
			// An existing entry takes its count from the passed bean; otherwise the passed bean
			// itself is stored, not a copy.
			if (old.getExchange_id().equals(bean.getExchange_id())) {
				old.setCount(bean.getCount());
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			mOnlineMallGoodsShopCarList.add(bean);
		}
	}

	/**
	 * 线上商城设置某商品的数量，不存在时添加
	 * @param goods
	 * @param count
	 */
	public void modifyOnlineMallShopCar(ToGoodesBean goods, String count) {
		boolean isExist = false;
		for (ShopCarBean bean : mOnlineMallGoodsShopCarList) {
			if (bean.getExchange_id().equals(goods.getId())) {
				bean.setCount(count);
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			// New online entries carry only id, name, image and count, with no price fields.
			ShopCarBean shopCarBean = new ShopCarBean();
			shopCarBean.setExchange_id(goods.getId());
			shopCarBean.setGoodsname(goods.getGoods_name());
			shopCarBean.setGoodsImg(goods.getGoods_img());
			shopCarBean.setCount(count);
			mOnlineMallGoodsShopCarList.add(shopCarBean);
		}
	}

	/**
	 * 线上商城当前商品减少一个
	 * @param exchangeId
	 */
	public void removeOnlineMallShopCar(String exchangeId) {
		ShopCarBean target = null;
		for (ShopCarBean bean : mOnlineMallGoodsShopCarList) {
			if (bean.getExchange_id().equals(exchangeId)) {
				target = bean;
				int count = Integer.parseInt(target.getCount());
				count--;
				target.setCount("" + count);
				break;
			}
		}
		if (target != null) {
			// The entry is dropped only when the decremented string is exactly "0"; for example
			// "1" becomes "0" and is removed.
			if (target.getCount().equals("0")) {
				mOnlineMallGoodsShopCarList.remove(target);
			}
		}
	}

	/**
	 * 清空当前商品
	 * @param id
	 */
	public void removeAllOnlineMallShopCar(String id) {
		ShopCarBean target = null;
		for (ShopCarBean bean : mOnlineMallGoodsShopCarList) {
			if (bean.getExchange_id().equals(id)) {
				target = bean;
				break;
			}
		}
		// Removes the whole entry whatever its count is.
		if (target != null) {
			mOnlineMallGoodsShopCarList.remove(target);
		}
	}

	/**
	 * 获取线上商城中当前商品数量
	 * @param id
	 * @return
	 */
	public String getOnlineMallShopCarItemCount(String id) {
		// Returns the stored string as it is, or "0" when the goods is absent.
		String count = "0";
		for (ShopCarBean bean : mOnlineMallGoodsShopCarList) {
			if (bean.getExchange_id().equals(id)) {
				count = bean.getCount();
				break;
			}
		}
		return count;
	}

	/**
	 * 获取线上商城的商品总数
	 * @return
	 */
	public Integer getOnlineMallGoodsCount() {
		Integer count = 0;
		// The list is created with the instance, but the field is public and can be reassigned to
		// null.
		if (mOnlineMallGoodsShopCarList == null) {
			return 0;
		} else {
			for (ShopCarBean bean : mOnlineMallGoodsShopCarList) {
				try {
					// A count that cannot be parsed is skipped, and the sum goes on with the
					// remaining entries.
					count += Integer.parseInt(bean.getCount());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return count;
		}
	}
}
