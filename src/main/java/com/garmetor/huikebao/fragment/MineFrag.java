/*
 * Shows the user's nickname and phone number, with links to orders, addresses and password change.
 * The text views are found in onActivityCreated and filled in onResume from the user store, so
 * changes saved elsewhere appear when the user comes back. All three rows share this fragment's
 * onClick, which maps each view id to the activity it opens.
 */
package com.garmetor.huikebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.ChangeLoginPasswordActivity;
import com.garmetor.huikebao.activity.MyAddressActivity;
import com.garmetor.huikebao.activity.MyOrderActivity;
import com.garmetor.huikebao.utils.SPUtil;

/**
 * 我的：昵称、手机号，我的订单、收货地址、修改登录密码
 */
public class MineFrag extends BaseFragment implements View.OnClickListener {
	private TextView tv_nickname, tv_phone;

	@Override
	protected int getLayoutResource() {
		return R.layout.frag_mine;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		view.findViewById(R.id.tv_my_order).setOnClickListener(this);
		view.findViewById(R.id.tv_my_address).setOnClickListener(this);
		view.findViewById(R.id.tv_change_password).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Empty text is shown when no nickname or username is stored. The stored username fills
		// the phone field.
		tv_nickname.setText(SPUtil.getSPUser(getActivity()).getString(SPUtil.nickname, ""));
		tv_phone.setText(SPUtil.getSPUser(getActivity()).getString(SPUtil.username, ""));
	}

	@Override
	public void onClick(View v) {
		// A view id with no matching case does nothing.
		switch (v.getId()) {
			case R.id.tv_my_order:
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
				break;
			case R.id.tv_my_address:
				startActivity(new Intent(getActivity(), MyAddressActivity.class));
				break;
			case R.id.tv_change_password:
				startActivity(new Intent(getActivity(), ChangeLoginPasswordActivity.class));
				break;
			default:
				break;
		}
	}
}
