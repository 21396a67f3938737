package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.PromotionTiketInfoBean;

import java.util.ArrayList;

/**
 * 实物券列表：名称、有效期（不显示金额与使用条件）
 */
public class PromotionTicketAdapter2 extends PromotionTicketAdapter1 {

	public PromotionTicketAdapter2(Context context, ArrayList<PromotionTiketInfoBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.tv_money).setVisibility(View.GONE);
		view.findViewById(R.id.tv_need_consume).setVisibility(View.GONE);
		return view;
	}
}
