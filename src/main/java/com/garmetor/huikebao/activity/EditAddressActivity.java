/*
 * Adds or edits a delivery address. An LYAddress passed as "data" pre-fills the six fields and
 * switches the title to edit mode. save checks the contact, mobile number and detail, then sends
 * action 4033 with all fields, adding address_id only when editing. A success reply closes the
 * screen, and the server's msg is shown either way.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.LYAddress;
import com.garmetor.huikebao.utils.PhoneUtil;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增/编辑收货地址，编辑时以 flag 2 打开并带 "data"
 */
public class EditAddressActivity extends BaseActivity {

	/**
	 * null when adding; decides the title and whether address_id is sent.
	 */
	private LYAddress mAddress;
	private EditText et_contact;
	private EditText et_tel;
	private EditText et_province;
	private EditText et_city;
	private EditText et_country;
	private EditText et_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		// Optional extra; when it is absent the screen adds a new address.
		mAddress = (LYAddress) getIntent().getSerializableExtra("data");
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void findId() {
		et_contact = (EditText) findViewById(R.id.ea_contact);
		et_tel = (EditText) findViewById(R.id.ea_tel);
		et_province = (EditText) findViewById(R.id.ea_province);
		et_city = (EditText) findViewById(R.id.ea_city);
		et_country = (EditText) findViewById(R.id.ea_country);
		et_detail = (EditText) findViewById(R.id.ea_detail);
		// Province, city and country are filled and sent as typed but never checked on save.
		if (mAddress != null) {
			et_contact.setText(mAddress.getContact());
			et_tel.setText(mAddress.getTel());
			et_province.setText(mAddress.getProvince());
			et_city.setText(mAddress.getCity());
			et_country.setText(mAddress.getCountry());
			et_detail.setText(mAddress.getDetail_address());
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ea_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(mAddress == null ? "新增地址" : "编辑地址");
	}

	private void save() {
		String contact = et_contact.getText().toString().trim();
		String tel = et_tel.getText().toString().trim();
		String detail = et_detail.getText().toString().trim();
		// Checks run in order and only the first failure is shown; the phone must pass
		// PhoneUtil.isMobileNO, so an empty or malformed number stops here.
		if (contact.equals("")) {
			showToast("请输入联系人");
		} else if (!PhoneUtil.isMobileNO(tel)) {
			showToast("请输入正确的手机号");
		} else if (detail.equals("")) {
			showToast("请输入详细地址");
		} else {
			// Both fall back to "1111" when nothing is stored.
			String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
			String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "4033");
			map.put("user_id", id);
			map.put("token", token);
			map.put("contact", contact);
			map.put("tel", tel);
			map.put("province", et_province.getText().toString().trim());
			map.put("city", et_city.getText().toString().trim());
			map.put("country", et_country.getText().toString().trim());
			map.put("detail_address", detail);
			// This field is the only difference between the add request and the edit request.
			if (mAddress != null) {
				map.put("address_id", mAddress.getId());
			}
			getData(4033, map, mProgressDialog);
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Only the 4033 reply is read; a reply that cannot be parsed is only logged and keeps the
		// screen open.
		if (msg.what == 4033) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				showToast(json.getString("msg"));
				if (json.getInt("success") == 1) {
					finish();
				}
			} catch (Exception e) {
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
