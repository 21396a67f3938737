/*
 * Frame for the message center: it sets the layout and a title bar with a back button, and loads
 * no data itself.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;

/**
 * 消息中心：标题栏下为系统消息列表（SystemMessageFrag，见布局）
 */
public class MessageCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		// findId and setListener are not called, since this screen has no views of its own to
		// wire.
		setTitle();
	}

	@Override
	protected void findId() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("消息中心");
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
