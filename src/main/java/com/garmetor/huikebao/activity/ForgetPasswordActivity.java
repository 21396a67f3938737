/*
 * Reuses CompleteInfoActivity's password form and checks, but commit sends action 4005 with the
 * phone and verifiy_code extras. On success it opens LoginActivity with the phone instead of
 * saving a login.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置登录密码第二步：手机号与验证码来自 VerificationActivity，新密码的输入与检查同 CompleteInfoActivity
 */
public class ForgetPasswordActivity extends CompleteInfoActivity {
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; this commit never touches the parent's bean, so no
		// "registerinfo" extra is needed.
		phone = getIntent().getStringExtra(SPUtil.username);
		super.onCreate(savedInstanceState);
	}

	/** 重置密码：4005 */
	@Override
	protected void commit(Map<String, String> map) {
		map.put("action", "4005");
		map.put("phone", phone);
		map.put("verifiy_code", getIntent().getStringExtra("verifiy_code"));
		getData(4005, map, mProgressDialog);
	}

	@Override
	protected void setTitle() {
		super.setTitle();
		((TextView) findViewById(R.id.txt_title)).setText("重置登录密码 2/2");
	}

	@Override
	public void handleMsg(Message msg) {
		if (msg.what != 101) {
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				showToast(jsonObject.getString("msg"));
				// Unlike the parent, nothing is written to preferences; the phone goes to
				// LoginActivity as "phone".
				if (jsonObject.getInt("success") == 1) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
