/*
 * Start screen for signed-out users: login opens LoginActivity and register opens
 * VerificationActivity. It sends no requests, so findId, setTitle and handleMsg are empty.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.garmetor.huikebao.R;

/**
 * 未登录时的引导页：登录或注册
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// findId and setTitle are not called because this screen has nothing to look up or title.
		setListener();
	}

	@Override
	protected void findId() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// Closed only on login, so leaving the registration flow returns to this screen.
				finish();
			}
		});
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, VerificationActivity.class));
			}
		});
	}

	@Override
	protected void setTitle() {
	}

	@Override
	public void handleMsg(Message msg) {
	}
}
