package com.garmetor.huikebao.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garmetor.huikebao.activity.LoginActivity;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.NetWorkUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 碎片基类：加载 getLayoutResource() 的布局到 view，网络请求的回复经 handler 交给 handleMsg
 */
public abstract class BaseFragment extends Fragment {
	protected View view;
	protected FragmentActivity activity;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	};

	protected abstract int getLayoutResource();

	public void handleMsg(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		view = inflater.inflate(getLayoutResource(), container, false);
		return view;
	}

	/**
	 * 判断网络是否连接，有返回true,没有返回false
	 */
	public boolean isConnected() {
		if (NetWorkUtil.isConnectingToInternet(getActivity())) {
			return true;
		} else {
			showToast("当前网络连接已断开");
			return false;
		}
	}

	public void showToast(String paramString) {
		Toast.makeText(getActivity(), paramString, Toast.LENGTH_SHORT).show();
	}

	//获取后台端的数据okhttp网络请求，回复交给handleMsg，101为网络错误
	public void getData(final int what, Map<String, String> map, final ProgressDialog customDialog) {
		if (isConnected()) {
			OkHttpUtils.getInstance().setConnectTimeout(60, TimeUnit.SECONDS);
			OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
			OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
			PostFormBuilder builder = OkHttpUtils.post();
			Map<String, String> param = new HashMap<>();
			map.put("nonce_str", String.valueOf(System.currentTimeMillis() / 1000));
			for (Map.Entry<String, String> entry : map.entrySet()) {
				builder.addParams(entry.getKey(), entry.getValue());
				param.put(entry.getKey(), entry.getValue());
			}
			builder.addParams("sign", PayUtil.createSign(param, "YOUR_SIGN_KEY"));
			builder.url(Constant.BASE_URL)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onBefore(Request request) {
							super.onBefore(request);
							if (customDialog != null) {
								customDialog.show();
							}
						}

						@Override
						public void onResponse(String response) {
							if (customDialog != null) {
								customDialog.dismiss();
							}
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getInt("success") == 2) {
									showToast(jsonObject.getString("msg"));
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									intent.putExtra(SPUtil.username, SPUtil.getSPUser(getActivity()).getString(SPUtil.username, ""));
									SPUtil.getSPUser(getActivity()).edit().putBoolean(SPUtil.isLogin, false).apply();
									startActivity(intent);
									getActivity().finish();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = what;
							message.obj = response;
							handler.sendMessage(message);
						}

						@Override
						public void onError(Call call, Exception e) {
							if (customDialog != null) {
								customDialog.dismiss();
							}
							handler.sendEmptyMessage(101);
						}
					});
		}
	}
}
