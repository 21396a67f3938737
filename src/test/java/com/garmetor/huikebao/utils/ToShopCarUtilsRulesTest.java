/*
 * Exercises the ToShopCarUtils singleton on the plain JVM. Each test resets the static instance so
 * carts don't carry over, builds goods with lenient Gson JSON (unquoted keys, single quotes), and
 * checks counts and totals. Takeout entries are keyed by goods and store; online-mall entries are
 * keyed by exchange id.
 */
package com.garmetor.huikebao.utils;

import static org.junit.Assert.assertEquals;

import com.garmetor.huikebao.adapter.GoodsListBean.DataEntity.GoodscatrgoryEntity.GoodsitemEntity;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.model.ToGoodesBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** The carts' rules: takeout entries by goods and store with their totals, online-mall entries by goods. */
public class ToShopCarUtilsRulesTest {
	private ToShopCarUtils car;

	@Before
	public void freshCart() {
		// Clearing the static instance before getInstance gives empty carts; without it, entries
		// from an earlier test would change every count.
		ToShopCarUtils.instance = null;
		car = ToShopCarUtils.getInstance();
	}

	private static <T> T json(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	@Test
	public void takeoutCartCountsByGoodsCategoryAndStoreAndSumsPricesAndBoxes() {
		GoodsitemEntity rice = json("{id:'1',category_id:'c1',need_money:'10.5',original_price:'12',box_num:'2',box_price:'0.5'}",
				GoodsitemEntity.class);
		GoodsitemEntity tea = json("{id:'2',category_id:'c2',need_money:'3',original_price:'3.333',box_num:'1',box_price:'1'}",
				GoodsitemEntity.class);
		// Returns the new count of that goods in that store; the same rice in s2 is a separate
		// entry starting at 1.
		assertEquals(1, car.addGoodsToShopCar(rice, "s1"));
		assertEquals(2, car.addGoodsToShopCar(rice, "s1"));
		assertEquals(1, car.addGoodsToShopCar(rice, "s2"));
		assertEquals(1, car.addGoodsToShopCar(tea, "s1"));
		assertEquals(2, car.getStoreGoodsCountByGoodsId("1", "s1"));
		assertEquals(2, car.getStoreGoodsCountByCategoryId("c1", "s1"));
		assertEquals(3, car.getStoreGoodsCountByStoreId("s1"));
		// s1 holds 2 rice plus 1 tea, so 3.
		assertEquals(3, car.getShopCarItemsCount("s1"));
		Map<String, String> total = car.getTotalGoodsPriceByStoreId("s1");
		// p sums need_money times count: 2 × 10.5 + 3 = 24; o sums original_price: 2 × 12 + 3.333
		// = 27.333, shown as 27.33.
		assertEquals("24", total.get("p"));
		assertEquals("27.33", total.get("o"));
		// count × box price × box number: 2 × 0.5 × 2 + 1 × 1 × 1
		assertEquals("3", car.getTotalGoodsBoxPriceByStoreId("s1"));

		// Adding by id raises rice in s1 to 3; tea has no entry in s2, so the answer is 0.
		assertEquals(3, car.addItemToShop("1", "s1"));
		assertEquals(0, car.addItemToShop("2", "s2"));
		// Removing counts down; tea goes from 1 to 0 and leaves the cart, and removing it again
		// stays at 0.
		assertEquals(2, car.removeFromShopCar(rice, "s1"));
		assertEquals(0, car.removeFromShopCar(tea, "s1"));
		assertEquals(0, car.removeFromShopCar(tea, "s1"));
		assertEquals(1, car.getShopCarItems("s1").size());
		// Rice in s1 goes 3, 2, 1 across addItemToShop, removeFromShopCar and this call.
		assertEquals(1, car.removeItemFromShopCar("1", "s1"));
		car.removeAllItems("s1");
		assertEquals(0, car.getShopCarItemsCount("s1"));
		assertEquals(1, car.getShopCarItemsCount("s2"));
		// After s1 is emptied, the rice entry left is the one in s2.
		assertEquals("s2", car.getShopCarBean("1").getStoreId());

		// An unparseable box_num makes the store's whole box total 0, while the goods total still
		// counts it: 1 + 3 = 4.
		car.addGoodsToShopCar(json("{id:'3',category_id:'c1',need_money:'1',box_num:'x',box_price:'1'}", GoodsitemEntity.class), "s3");
		car.addGoodsToShopCar(tea, "s3");
		assertEquals("0", car.getTotalGoodsBoxPriceByStoreId("s3"));
		assertEquals("4", car.getTotalGoodsPriceByStoreId("s3").get("p"));
	}

	@Test
	public void onlineMallCartSetsCountsByGoodsAndDropsAnEntryAtZero() {
		ShopCarBean nougat = json("{exchange_id:'1',count:'2'}", ShopCarBean.class);
		// A second entry with the same exchange_id updates the existing object in place, so nougat
		// itself now reads 5 and the list keeps one entry.
		car.modifyOnlineMallShopCar(nougat);
		car.modifyOnlineMallShopCar(json("{exchange_id:'1',count:'5'}", ShopCarBean.class));
		assertEquals(1, car.mOnlineMallGoodsShopCarList.size());
		assertEquals("5", nougat.getCount());
		car.modifyOnlineMallShopCar(json("{id:'2',goods_name:'茶'}", ToGoodesBean.class), "1");
		assertEquals("1", car.getOnlineMallShopCarItemCount("2"));
		assertEquals("0", car.getOnlineMallShopCarItemCount("3"));
		// 5 of exchange 1 plus 1 of goods 2 gives 6.
		assertEquals(6, (int) car.getOnlineMallGoodsCount());
		// Each removal takes one off; goods 2 drops from 1 to nothing, and exchange 1 goes from 5
		// to 4.
		car.removeOnlineMallShopCar("2");
		car.removeOnlineMallShopCar("1");
		assertEquals(1, car.mOnlineMallGoodsShopCarList.size());
		assertEquals("4", car.getOnlineMallShopCarItemCount("1"));
		// An entry whose count isn't a number is skipped in the total.
		car.mOnlineMallGoodsShopCarList.add(json("{exchange_id:'9',count:'x'}", ShopCarBean.class));
		assertEquals(4, (int) car.getOnlineMallGoodsCount());
		car.removeAllOnlineMallShopCar("1");
		assertEquals("0", car.getOnlineMallShopCarItemCount("1"));
	}
}
