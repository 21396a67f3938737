/*
 * Adds nothing to PromotionTicketAdapter1 and only forwards the constructor, so its rows render
 * exactly as the parent's, including the coupon_type "1" rule.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;

import com.garmetor.huikebao.model.PromotionTiketInfoBean;

import java.util.ArrayList;

/**
 * 实物券列表：名称、有效期（PromotionTicketAdapter1 不为实物券显示金额与使用条件）
 */
public class PromotionTicketAdapter2 extends PromotionTicketAdapter1 {

	public PromotionTicketAdapter2(Context context, ArrayList<PromotionTiketInfoBean> list) {
		super(context, list);
	}
}
