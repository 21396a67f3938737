/*
 * Base for screens that send signed form posts and get the replies back through a per-activity
 * Handler. onCreate sets up a translucent status bar, a shared progress dialog and registration
 * with MyApplication, and onDestroy undoes the registration. getData posts the caller's map plus a
 * nonce and a signature. Its callbacks dismiss the dialog and post a Message to handler, whose
 * what is the caller's code, or 101 on a network error; handler then calls the subclass's
 * handleMsg on the main thread. checkPermissions creates the helper that
 * onRequestPermissionsResult forwards to, so it must run before any permission result arrives.
 */
package com.garmetor.huikebao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.fragment.HomePage1Frag;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.NetWorkUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.StatusBarUtil;
import com.garmetor.huikebao.utils.SystemStatusManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import didikee.com.permissionshelper.PermissionsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity{
	/**
	 * Tag used by log(); a subclass may assign its own, otherwise it stays "BaseActivity".
	 */
	public String TAG = "BaseActivity";
	protected Context context;
	/**
	 * Static, so a new toast from any screen cancels the one still showing instead of queueing
	 * behind it.
	 */
	private static Toast toast;
    public PermissionsHelper permissionsHelper;
	public ProgressDialog mProgressDialog;
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there;
	 * every reply from getData, and code 101 on failure, reaches the subclass through handleMsg.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	};
	
	protected abstract void findId();

	protected abstract void setListener();

	protected abstract void setTitle();

	public abstract void handleMsg(Message msg);

	/**
	 * Does nothing here; subclasses override it, as ChangeLoginPasswordActivity does to finish.
	 */
	public void onBack(View v) {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the app's activity list drops screens as they are
		// destroyed.
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before context is assigned, which is fine because it only uses this and the window.
		setTranslucentStatus();
		context=this;
		// One dialog per screen; subclasses pass it to getData, which shows it before the request
		// and dismisses it on reply or error.
		mProgressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("玩命加载中..."); //这里是对话框显示的内容
		mProgressDialog.setCanceledOnTouchOutside(false); //禁止点击外部
		// 加入activity管理器
		MyApplication.getInstance().addActivity(this);
        String name = this.getClass().getName();
		// Compared by class name, so only MainActivity skips StatusBarLightMode and every other
		// screen gets it applied.
		if(!name.equals(MainActivity.class.getName())) {
			StatusBarUtil.StatusBarLightMode(this);
		}
	}

	/**
	 * 根据版本号来选择透明状态栏
	 */
	private void setTranslucentStatus() {
		// FLAG_TRANSLUCENT_STATUS exists from API 19 on; below that only the tint manager setup
		// runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// The OR leaves the window's other flags as they were.
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		SystemStatusManager mTintManager = new SystemStatusManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(Color.TRANSPARENT);//通知栏所需颜色
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/*---------------工具方法-----------------*/


	/**
	 * 判断网络是否连接，有返回true,没有返回false
	 */
	public boolean isConnected() {
		// When offline it also shows a toast, so callers such as getData only need to skip their
		// work.
		if (NetWorkUtil.isConnectingToInternet(context)) {
			return true;
		} else {
			showToast("当前网络连接已断开");
			return false;
		}
	}

	/**
	 * 显示toast大吐司
	 */
	public void showToast(String message) {
		// Cancelling first makes rapid calls replace the toast rather than stack up.
		if (toast != null){
			toast.cancel();
		}
		TextView textView = new TextView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setBackgroundResource(R.drawable.toast_bg);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(25,15,25,15);
		textView.setText(message);
		// A plain Toast with a custom view, centered, so the toast_bg drawable shows instead of
		// the system style.
		toast = new Toast(context);
		toast.setView(textView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 日志输出
	 */
	public void log(String message) {
		Log.i(TAG, message);
	}

	//获取后台端的数据okhttp网络请求 含有mProgressDial
	public void getData(final int what, final Map<String, String> map, final ProgressDialog customDialog) {
		// When offline nothing is posted, and handleMsg is never called for this request.
		if (isConnected()) {
			// These timeouts are set on the shared OkHttpUtils instance, so they hold for every
			// later request too.
			OkHttpUtils.getInstance().setConnectTimeout(60, TimeUnit.SECONDS);
			OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
			OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
			PostFormBuilder builder = OkHttpUtils.post();
			String canshu = "";
			Map<String, String> param = new HashMap<>();
			// Seconds since the epoch, truncated; for example 1500 ms gives "1".
			String nonce_str = String.valueOf(System.currentTimeMillis() / 1000);
			// Writes into the caller's map, so nonce_str stays in it after the call and is also
			// part of the signed set.
			map.put("nonce_str", nonce_str);
			Set<Map.Entry<String, String>> set = map.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				builder.addParams(entry.getKey(), entry.getValue());
				canshu += "&" + entry.getKey() + "=" + entry.getValue();
				param.put(entry.getKey(), entry.getValue());
			}
			// Signs every form field including nonce_str; sign itself is added afterwards and is
			// not in param.
			String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");
			builder.addParams("sign", sign);
			canshu += "&" + "sign" + "=" + sign;
			builder.url(Constant.BASE_URL)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onBefore(Request request) {
							super.onBefore(request);
							// Skips showing the dialog when the screen is already finishing.
							if (customDialog != null && !isFinishing()) {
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
								int success = jsonObject.getInt("success");
								// success 2 is handled here for every screen: it shows the
								// server's msg, clears the saved login flag, opens LoginActivity
								// with the stored username, and closes this screen and
								// MainActivity.mainActivity; the return keeps handleMsg from
								// seeing the reply.
								if (success == 2) {
									showToast(jsonObject.getString("msg"));
									HomePage1Frag.isFirstResume = true;
									Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
									intent.putExtra(SPUtil.username, SPUtil.getSPUser(BaseActivity.this).getString(SPUtil.username, ""));
									SPUtil.getSPUser(BaseActivity.this).edit().putBoolean(SPUtil.isLogin, false).apply();
									startActivity(intent);
									// When this screen is MainActivity.mainActivity, one finish
									// closes both.
									if (BaseActivity.this == MainActivity.mainActivity) {
										finish();
									} else {
										finish();
										MainActivity.mainActivity.finish();
									}
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = what;
							message.obj = response;
							// For codes 1006 and 1026 the map must hold coupon_type or type
							// respectively, or get returns null and equals throws; arg1 is 1 when
							// the value is "1" and 2 for anything else.
							if (what == 1006) {
								message.arg1 = map.get("coupon_type").equals("1") ? 1 : 2;
							}
							if (what == 1026) {
								message.arg1 = map.get("type").equals("1") ? 1 : 2;
							}
							handler.sendMessage(message);
						}

						@Override
						public void onError(Call call, Exception e) {
							if (customDialog != null) {
								customDialog.dismiss();
							}
							// Code 101 carries no obj, which is how handleMsg tells a network
							// failure from a reply.
							handler.sendEmptyMessage(101);
						}
					});

		}
	}

	//含有url参数
	public void getData(final int what, final Map<String, String> map, final ProgressDialog customDialog, String url) {
		// Same signing and posting as the other overload, but to the given url; it does not
		// intercept success 2, sets no arg1, and shows the dialog even when the screen is
		// finishing.
		if (isConnected()) {
			OkHttpUtils.getInstance().setConnectTimeout(60, TimeUnit.SECONDS);
			OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
			OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
			PostFormBuilder builder = OkHttpUtils.post();
			String canshu = "";
			Map<String, String> param = new HashMap<>();
			String nonce_str = String.valueOf(System.currentTimeMillis() / 1000);
			map.put("nonce_str", nonce_str);
			Set<Map.Entry<String, String>> set = map.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				builder.addParams(entry.getKey(), entry.getValue());
				canshu += "&" + entry.getKey() + "=" + entry.getValue();
				param.put(entry.getKey(), entry.getValue());
			}
			String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");
			builder.addParams("sign", sign);
			canshu += "&" + "sign" + "=" + sign;
			builder.url(url)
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

	/**
	 * 权限申请
	 *
	 * @param PERMISSIONS 需要申请的权限组
	 */
	public void checkPermissions(String[] PERMISSIONS) {
		// Each call replaces any earlier helper, so onRequestPermissionsResult forwards to the
		// latest one.
		permissionsHelper = new PermissionsHelper(this, PERMISSIONS);
		// Set before the request: one still open from before the screen was turned is answered at once.
		permissionsHelper.setonAllNeedPermissionsGrantedListener(new PermissionsHelper.onAllNeedPermissionsGrantedListener() {
			@Override
			public void onAllNeedPermissionsGranted() {
			}

			@Override
			public void onPermissionsDenied() {
				showToast("没有权限进行相关操作，请先开启相应权限");
			}
		});
		if (permissionsHelper.checkAllPermissions(PERMISSIONS)) {
			// Everything is already granted, so the helper is released at once without a request.
			permissionsHelper.onDestroy();
		} else {
			permissionsHelper.startRequestNeedPermissions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// permissionsHelper is set only by checkPermissions, so a result that arrives before any
		// call to it throws a NullPointerException.
		permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
