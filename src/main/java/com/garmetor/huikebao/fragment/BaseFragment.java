/*
 * Base class for the app's fragments. onCreateView inflates the subclass's layout into view, and
 * getData sends a request only while the network is up, showing and dismissing an optional
 * progress dialog around it. Every reply ends in handleMsg, which subclasses override. A reply
 * whose success is 2 instead clears the login flag and opens the login screen, and a failed
 * request becomes a Message whose what is 101, so handleMsg sees either a reply string in obj or a
 * bare 101.
 */
package com.garmetor.huikebao.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garmetor.huikebao.activity.LoginActivity;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.NetWorkUtil;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 碎片基类：加载 getLayoutResource() 的布局到 view，网络请求的回复交给 handleMsg
 */
public abstract class BaseFragment extends Fragment {
	protected View view;
	protected FragmentActivity activity;

	/**
	 * Layout id that onCreateView inflates; each subclass returns its own.
	 */
	protected abstract int getLayoutResource();

	/**
	 * Does nothing by default. Overrides receive either a reply string in msg.obj or msg.what set
	 * to 101 for a failed request.
	 */
	public void handleMsg(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity is kept here when the view is created, for subclasses to use.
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

	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	//获取后台端的数据，回复交给handleMsg，101为网络错误
	public void getData(int what, Map<String, String> map, final ProgressDialog customDialog) {
		// When offline, isConnected has already shown a toast and nothing is sent, so neither the
		// dialog nor handleMsg runs.
		if (isConnected()) {
			if (customDialog != null) {
				customDialog.show();
			}
			HttpRequestUtils.httpRequestData(what, map, getActivity(), new HttpRequestUtils.HttpResponseListener() {
				@Override
				public void onResponse(Message msg) {
					if (customDialog != null) {
						customDialog.dismiss();
					}
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						// A success value of 2 sends the user to the login screen. The stored
						// username goes along as an extra, isLogin is set to false, the host
						// activity finishes, and handleMsg is skipped for this reply.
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
					// Reached for every parsed reply whose success is not 2, and also for any
					// reply that could not be parsed.
					handleMsg(msg);
				}

				@Override
				public void onError(String errorMsg) {
					if (customDialog != null) {
						customDialog.dismiss();
					}
					// This message carries no obj, so handlers must check what for 101 before they
					// read obj.
					Message msg = new Message();
					msg.what = 101;
					handleMsg(msg);
				}
			});
		}
	}
}
