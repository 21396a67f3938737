package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.AES128Util;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置登录密码第二步：手机号与验证码来自 VerificationActivity
 */
public class ForgetPasswordActivity extends BaseActivity {
	private EditText et_password, et_password_sure;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		phone = getIntent().getStringExtra(SPUtil.username);
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void findId() {
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_sure = (EditText) findViewById(R.id.et_password_sure);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String passwordStr = et_password.getEditableText().toString().trim();
				String passwordSureStr = et_password_sure.getEditableText().toString().trim();
				if (passwordStr.equals("")) {
					showToast(getResources().getString(R.string.set_login_password));
				} else if (passwordStr.length() < 6) {
					showToast("新密码长度不能小于6位数");
				} else if (passwordSureStr.equals("")) {
					showToast("请确认登录密码");
				} else if (!passwordSureStr.equals(passwordStr)) {
					showToast("两次输入的密码不一致");
				} else {
					Map<String, String> map = new HashMap<>();
					map.put("action", "4005");
					map.put("phone", phone);
					map.put("verifiy_code", getIntent().getStringExtra("verifiy_code"));
					try {
						map.put("aesPassword", AES128Util.encrypt(passwordStr, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					getData(4005, map, mProgressDialog);
				}
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("重置登录密码 2/2");
	}

	@Override
	public void handleMsg(Message msg) {
		if (msg.what != 101) {
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				showToast(jsonObject.getString("msg"));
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

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
