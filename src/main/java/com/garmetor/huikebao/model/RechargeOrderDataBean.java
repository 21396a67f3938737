/*
 * Holds the parsed 1041 reply: data wraps the recharge entry, whose order_id names the new order,
 * and the list of pay types offered for it. Nothing here sets the fields, so any getter returns
 * null when the reply lacked that part.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * Reply of 1041: the recharge order and the pay types it can be paid with.
 */
public class RechargeOrderDataBean {
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private RechargeBean recharge;
		/**
		 * One entry per pay type offered for this order; callers choose by each entry's id.
		 */
		private ArrayList<RechargePayTypeBean> pay_type;

		public RechargeBean getRecharge() {
			return recharge;
		}

		public ArrayList<RechargePayTypeBean> getPay_type() {
			return pay_type;
		}
	}

	public static class RechargeBean {
		private String order_id;

		public String getOrder_id() {
			return order_id;
		}
	}

	/**
	 * id is "alipay" or "wxpay".
	 */
	public static class RechargePayTypeBean {
		private String id;

		public String getId() {
			return id;
		}
	}
}
