/*
 * Reuses the parent's payment summary and adds the store name from the QROrder in the "order"
 * extra. It overrides done, so both the finish button and back return to the home screen instead
 * of only closing this one.
 */
package com.garmetor.huikebao.activity;

import android.view.View;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.QROrder;

/**
 * 扫码买单支付成功，"data" 为 1022 的返回，"order" 为所付订单；完成后回到首页
 */
public class QRPaySuccessActivity extends PayOrderSuccessActivity {

	@Override
	protected void findId() {
		super.findId();
		QROrder order = (QROrder) getIntent().getSerializableExtra("order");
		((TextView) findViewById(R.id.pos_store)).setText(order.getStoreName());
		findViewById(R.id.pos_store_row).setVisibility(View.VISIBLE);
	}

	@Override
	protected void done() {
		MyApplication.getInstance().goHomeActivity();
	}
}
