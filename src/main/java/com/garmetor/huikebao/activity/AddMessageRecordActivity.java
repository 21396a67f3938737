/*
 * Lets the user leave a message for a chosen store. On open it requests the store list with action
 * 1007, and handleMsg appends the result to addList. Tapping the store name shows a picker over
 * addList, or re-requests the list while it is still empty, and a pick sets store_id. The commit
 * button checks store_id and non-blank content, then posts a signed form to
 * Constant.SUBMIT_RESCORD and closes the screen on success.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.AddMessageRecordShopBean;
import com.garmetor.huikebao.model.AddMessageRecordShopInfoBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.utils.ChooseShopUtil;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.HideSoftInputFromWindowUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 给门店留言：选门店（1007），写内容，提交到 SUBMIT_RESCORD
 */
public class AddMessageRecordActivity extends BaseActivity {
	private TextView tv_shop_name;
	private EditText et_content;
	/**
	 * store_id stays null until a store is picked in the popup, and the commit check relies on
	 * that.
	 */
	private String id, token, store_id;
	/**
	 * Only appended to, by a successful 1007 reply; while it is empty the store tap re-requests
	 * it.
	 */
	private ArrayList<AddMessageRecordShopInfoBean> addList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_message_record);
		// Both fall back to "1111" when nothing is stored, and both are sent with every request
		// here.
		id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		setTitle();
		findId();
		setListener();
		update();
	}

	private void update() {
		Map<String, String> map = new HashMap<>();
		map.put("action", "1007");
		map.put("user_id", id);
		map.put("company_id", "1");
		map.put("token", token);
		getData(1007, map, mProgressDialog);
	}

	@Override
	protected void findId() {
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void setListener() {
		tv_shop_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideSoftInputFromWindowUtil.hide(AddMessageRecordActivity.this);
				// With no stores loaded yet, the tap retries the list request instead of opening
				// an empty picker.
				if (addList.size() > 0) {
					ChooseShopUtil.initPopupWindow4(AddMessageRecordActivity.this, addList, v, getWindow());
					ChooseShopUtil.setOnItemClickListener(new MyOnItemClickListener() {
						@Override
						public void OnItemClickListener(View view, int position) {
							// The picked position indexes addList directly, so the shown name and
							// the stored id come from the same entry.
							tv_shop_name.setText(addList.get(position).getName());
							store_id = addList.get(position).getId();
						}
					});
				} else {
					update();
				}
			}
		});
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String contentStr = et_content.getEditableText().toString().trim();
				// Checks run in order and only the first failure is shown; content is trimmed, so
				// whitespace alone counts as empty.
				if (store_id == null) {
					showToast("请选择门店");
				} else if (contentStr.equals("")) {
					showToast("请输入留言内容");
				} else {
					commitData(contentStr);
				}
			}
		});
	}

	/**
	 * 提交，签名方式同 MessageRecordActivity.commitData
	 */
	private void commitData(String contentStr) {
		Map<String, String> map = new HashMap<>();
		map.put("user_id", id);
		map.put("store_id", store_id);
		map.put("token", token);
		map.put("content", contentStr);
		// nonce_str is the time in whole seconds, e.g. 12345678 ms gives "12345".
		map.put("nonce_str", String.valueOf(System.currentTimeMillis() / 1000));
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		// The sign is computed over the same map whose entries were just added as body fields, so
		// sign itself is not part of its input.
		params.addBodyParameter("sign", PayUtil.createSign(map, "YOUR_SIGN_KEY"));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.SUBMIT_RESCORD, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mProgressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							showToast(jsonObject.getString("msg"));
							// The server's msg is shown either way; only success 1 closes the
							// screen, and an unparsable reply is only logged.
							if (jsonObject.getInt("success") == 1) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mProgressDialog.dismiss();
						showToast("留言失败");
					}
				});
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("添加留言");
	}

	@Override
	public void handleMsg(Message msg) {
		// Only the store-list reply is read; a reply with success other than 1 leaves addList
		// unchanged.
		if (msg.what == 1007) {
			AddMessageRecordShopBean bean = new Gson().fromJson((String) msg.obj,
					new TypeToken<AddMessageRecordShopBean>() {
					}.getType());
			if (bean.getSuccess() == 1) {
				addList.addAll(bean.getData());
			}
		}
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
