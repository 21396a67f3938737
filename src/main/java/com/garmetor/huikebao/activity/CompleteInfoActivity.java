/*
 * Handles the last step of registration. It takes the RegisterInfoBean passed as "registerinfo",
 * checks the two password fields, encrypts the password with AES128Util and hands the map to
 * commit, which adds action 4003, the phone and an optional invitation code. On success, handleMsg
 * copies the returned user profile into SPUtil's data preferences, sets isLogin and opens
 * MainActivity. commit, setTitle and handleMsg are overridable, so a subclass can reuse the same
 * form and checks for a different request.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.RegisterInfoBean;
import com.garmetor.huikebao.utils.AES128Util;
import com.garmetor.huikebao.utils.HideSoftInputFromWindowUtil;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步：设置登录密码，注册成功即登录
 */
public class CompleteInfoActivity extends BaseActivity {
	private EditText et_password, et_password_sure;
	/**
	 * Carries the phone and invitation code from the previous step; commit reads it, so the extra
	 * must be present.
	 */
	private RegisterInfoBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		bean = (RegisterInfoBean) getIntent().getSerializableExtra("registerinfo");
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
				// Checks run in order and only the first failure is shown, e.g. "12345" fails the
				// length rule before the confirmation field is looked at.
				if (passwordStr.equals("")) {
					showToast(getResources().getString(R.string.set_login_password));
				} else if (passwordStr.length() < 6) {
					showToast("密码长度不能小于6位数");
				} else if (passwordSureStr.equals("")) {
					showToast("请确认登录密码");
				} else if (!passwordSureStr.equals(passwordStr)) {
					showToast("两次输入的密码不一致");
				} else {
					Map<String, String> map = new HashMap<>();
					try {
						// If encryption throws, the error is only logged and commit still runs
						// without aesPassword.
						map.put("aesPassword", AES128Util.encrypt(passwordStr, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					commit(map);
				}
			}
		});
	}

	/** 注册：4003 */
	protected void commit(Map<String, String> map) {
		map.put("action", "4003");
		map.put("phone", bean.getPhone());
		// invitation_code is sent only when JudgeValueUtil.isTrue accepts the value.
		if (JudgeValueUtil.isTrue(bean.getInvitation_code())) {
			map.put("invitation_code", bean.getInvitation_code());
		}
		map.put("company_id", "1");
		getData(4003, map, mProgressDialog);
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(R.string.set_login_password);
	}

	@Override
	public void handleMsg(Message msg) {
		// Every reply except what 101 is parsed here, whatever its request code.
		if (msg.what != 101) {
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				int success = jsonObject.getInt("success");
				String message = jsonObject.getString("msg");
				showToast(message);
				// Any other success value leaves the form open for another attempt after the
				// toast.
				if (success == 1) {
					JSONObject obj = jsonObject.getJSONObject("data");
					// Each field is read with getString, so a missing key throws JSONException
					// before commit and nothing is saved.
					SharedPreferences.Editor editor = SPUtil.getSPData(this).edit();
					editor.putString(SPUtil.id, obj.getString(SPUtil.id));
					editor.putString(SPUtil.username, obj.getString(SPUtil.username));
					editor.putString(SPUtil.nickname, obj.getString(SPUtil.nickname));
					editor.putString(SPUtil.sex, obj.getString(SPUtil.sex));
					editor.putString(SPUtil.birthday_type, obj.getString(SPUtil.birthday_type));
					editor.putString(SPUtil.birthday, obj.getString(SPUtil.birthday));
					editor.putString(SPUtil.token, obj.getString(SPUtil.token));
					editor.putString(SPUtil.money, obj.getString(SPUtil.money));
					editor.putString(SPUtil.cash_money, obj.getString(SPUtil.cash_money));
					editor.putString(SPUtil.gift_money, obj.getString(SPUtil.gift_money));
					editor.putString(SPUtil.savings_total, obj.getString(SPUtil.savings_total));
					editor.putString(SPUtil.consume_total, obj.getString(SPUtil.consume_total));
					editor.putString(SPUtil.regtime, obj.getString(SPUtil.regtime));
					editor.putString(SPUtil.user_img, obj.getString(SPUtil.user_img));
					// isLogin is set in the same commit as the profile, so both are written
					// together.
					editor.putBoolean(SPUtil.isLogin, true);
					editor.commit();
					HideSoftInputFromWindowUtil.hide(this);
					Intent intent = new Intent(this, MainActivity.class);
					// giftCoupon must also be present in data; it is passed on to MainActivity.
					intent.putExtra("giftCoupon", obj.getString("giftCoupon"));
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
