/*
 * Holds the goods-by-category reply as nested read-only types: the data entity holds a list of
 * categories, and each category holds its name and a list of goods items. There are no setters or
 * constructors, so the fields are filled only by reflection, and their names must match the
 * reply's keys.
 */
package com.garmetor.huikebao.adapter;

import java.util.ArrayList;

/**
 * Reply of 2002: a takeout store's goods by category.
 */
public class GoodsListBean {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		/**
		 * Stays null if the reply has no such key, so callers must check before iterating.
		 */
		private ArrayList<GoodscatrgoryEntity> goodscatrgory;

		public ArrayList<GoodscatrgoryEntity> getGoodscatrgory() {
			return goodscatrgory;
		}

		public static class GoodscatrgoryEntity {
			private String name;
			private ArrayList<GoodsitemEntity> goodsitem;

			public String getName() {
				return name;
			}

			public ArrayList<GoodsitemEntity> getGoodsitem() {
				return goodsitem;
			}

			public static class GoodsitemEntity {
				private String id;
				private String category_id;
				private String goods_name;
				private String goods_img;
				/**
				 * Prices and box figures are kept as strings, so callers must parse them before
				 * doing arithmetic.
				 */
				private String need_money;
				private String original_price;
				private String box_num;
				private String box_price;

				public String getId() {
					return id;
				}

				public String getCategory_id() {
					return category_id;
				}

				public String getGoods_name() {
					return goods_name;
				}

				public String getGoods_img() {
					return goods_img;
				}

				public String getNeed_money() {
					return need_money;
				}

				public String getOriginal_price() {
					return original_price;
				}

				public String getBox_num() {
					return box_num;
				}

				public String getBox_price() {
					return box_price;
				}
			}
		}
	}
}
