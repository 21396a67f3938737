/*
 * Sets up the app process. onCreate starts the push, share, map, crash, QR-code and keyboard
 * helpers, stores itself and a Picasso in static fields, then sends an asynchronous form POST
 * whose reply fills the values kept in Constant. getShareData follows the same pattern for share
 * settings, using the stored user id and token. Activities register through addActivity and
 * removeActivity, and exit, goHomeActivity and the to… methods walk that list to finish either all
 * of them or the ones stacked above a given screen.
 */
package com.garmetor.huikebao.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.KeyboardVisibilityObserver;
import com.garmetor.huikebao.utils.SPUtil;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
	/**
	 * Assigned in onCreate and used by getPicasso when it has to build a Picasso lazily.
	 */
	public static Context applicationContext;
	public static Picasso picasso;
	public static MyApplication instance;
	public static Bitmap bimap;
	/**
	 * Activities in the order they were added; each is removed when it is destroyed. The loops
	 * below skip nulls before calling finish.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		SDKInitializer.initialize(this);
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		initJPush();
		ShareSDK.initSDK(this);
		// Until these assignments run, getInstance returns null and applicationContext is unset.
		applicationContext = this;
		instance = this;
		picasso = Picasso.with(this);
		// getData returns at once and Constant is updated later, in the response callback, so
		// screens opened before the reply arrives read the earlier Constant values.
		getData();
		// for zxing
		ZXingLibrary.initDisplayOpinion(this);
		KeyboardVisibilityObserver.getInstance().init(this);
	}

	/**
	 * 初始化极光推送
	 */
	private void initJPush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.getRegistrationID(this);
	}

	public static Picasso getPicasso() {
		// Lazy fallback: a new Picasso is built from the stored application context only while the
		// field is still null; otherwise the instance made in onCreate is returned.
		if (picasso == null) {
			picasso = Picasso.with(applicationContext);
		}
		return picasso;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void getData() {

		// 设置连接超时时间
		OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
		
		PostFormBuilder builder = OkHttpUtils.post();
		String canshu = "";
		Map<String, String> map = new HashMap<>();
		map.put("action", "1011");
		map.put("company_id", "1");

		// Each pair is logged, added as a form field and appended to canshu as &key=value. HashMap
		// iteration order is unspecified, so the field order can vary.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			System.out.println(entry.getKey() + "--->" + entry.getValue());
			builder.addParams(entry.getKey(), entry.getValue());
			canshu += "&" + entry.getKey() + "=" + entry.getValue();
		}
		builder.url(Constant.BASE_URL).build()
				.execute(new StringCallback() {

					// A failed request leaves every Constant value as it was.
					@Override
					public void onError(Call arg0, Exception arg1) {

					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// getInt throws if "success" is missing or not numeric; the catch
							// below absorbs that and nothing is stored.
							int sucess = jsonObject.getInt("success");
							if (sucess == 1) {
								JSONObject obj = jsonObject
										.getJSONObject("data");
								// Each getString throws JSONException when its key is absent. The
								// setters therefore run in order and stop at the first missing
								// key, and the values set before it remain applied.
								Constant.setBaseUrl(obj.getString("apiVisitUrl"));
								 Constant.setImgUrl(obj.getString("imgUrl"));
								Constant.setRegister_agreement_url(obj
										.getString("register_agreement_url"));
								Constant.setStored_value_agreement_url(obj
										.getString("stored_value_agreement_url"));
								Constant.setGoodsOrderRecord(obj.getString("goodsOrderRecord"));
								Constant.setWinningRecord(obj.getString("winningRecord"));
								Constant.setRecommendationCode(obj.getString("recommendationCode"));
								Constant.setCouponDetails(obj.getString("couponDetails"));
								Constant.setCardDetails(obj.getString("cardDetails"));
								Constant.setRechargeIntegration(obj.getString("rechargeIntegration"));
								Constant.setShareIntegration(obj.getString("shareIntegration"));
								Constant.setPlayTurntableIntegration(obj.getString("playTurntableIntegration"));
								Constant.setStore_details_url(obj.getString("store_details_url"));
								Constant.setBrand_story_url(obj
										.getString("brand_story_url"));
								Constant.setRolling_diagram_details_url(obj
										.getString("rolling_diagram_details_url"));
								Constant.setExchange_record_url(obj.getString("exchange_record_url"));
								Constant.setExchange_rules_url(obj.getString("exchange_rules_url"));
								Constant.setExchange_commodity_details_url(obj.getString("exchange_commodity_details_url"));
								Constant.setNoticeDetails(obj.getString("noticeDetails"));
								Constant.setImgUrl(obj.getString("imgUrl"));
								Constant.setMoneyDetail(obj.getString("moneyDetail"));
								Constant.setOrderDetails(obj.getString("orderDetails"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Follows the pattern of getData with action 1027. The user id and token come from the user
	 * preferences and fall back to "1111" when nothing is stored.
	 */
	public void getShareData() {

		// 设置连接超时时间
		OkHttpUtils.getInstance().setConnectTimeout(60, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
		PostFormBuilder builder = OkHttpUtils.post();
		String canshu = "";
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<>();
		map.put("action", "1027");
		map.put("version", "v_recommend");
		map.put("company_id", "1");
		map.put("user_id", id);
		map.put("token", token);

		for (Map.Entry<String, String> entry : map.entrySet()) {
			// 不输出token的值
			String shown = "token".equals(entry.getKey()) ? "***" : entry.getValue();
			System.out.println(entry.getKey() + "--->" + shown);
			builder.addParams(entry.getKey(), entry.getValue());
			canshu += "&" + entry.getKey() + "=" + entry.getValue();
		}
		builder.url(Constant.BASE_URL).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {

					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int sucess = jsonObject.getInt("success");
							if (sucess == 1) {
								JSONObject obj = jsonObject
										.getJSONObject("data");
								// getJSONObject throws if a key is absent or is not an object. If
								// ScoreShare fails, MyShare has already been stored.
								Constant.setMyShare(obj.getJSONObject("MyShare"));
								Constant.setScoreShare(obj.getJSONObject("ScoreShare"));


							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

	}
	public void addActivity(Activity activity) {
		// There is no duplicate check, so adding the same activity twice keeps two entries.
		mList.add(activity);
	}
	public void removeActivity(Activity activity) {
		// removeAll with a singleton drops every entry equal to the activity, so duplicates added
		// by addActivity are all removed.
		mList.removeAll(Collections.singleton(activity));
	}
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because this is in finally, the process ends even if a finish call throws partway
			// through the list.
			System.exit(0);
		}
	}
	/**
	 * Finishes each tracked activity that is neither a MainActivity nor already finishing, so
	 * MainActivity instances are kept.
	 */
	public void goHomeActivity(){

		try {
			for (Activity activity : mList) {
				if (activity != null && (!(activity instanceof MainActivity)) && !activity.isFinishing())
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes the activities added after the newest TOGoodsListActivity. Example: the list [Main,
	 * TOGoodsList, Detail, Pay] gives beginIndex 1, and indices 3 and 2 are finished. With no
	 * match, beginIndex stays 0 and every entry except the first is finished.
	 */
	public void toGoodsListActivity(){

		try {
			if (mList == null || mList.size() == 0){
				return;
			}

			int beginIndex = 0;
			int lastIndex = mList.size() - 1;

			int index = mList.size() - 1;
			// The scan starts from the newest entry, so the most recent instance wins when several
			// exist.
			for (int i = index; i >= 0; i--) {
				Activity activity = mList.get(i);
				if (activity instanceof TOGoodsListActivity) {
					beginIndex = i;
					break;
				}
			}

			for (int i = lastIndex; i > beginIndex ;i --){
				Activity activity = mList.get(i);
				if (activity != null)
					activity.finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回到在线商城
	 */
	public void toOnlineMallActivity(){

		try {
			if (mList == null || mList.size() == 0){
				return;
			}

			// Same walk as toGoodsListActivity, with OnlineMallActivity as the target; when none
			// is found, everything above index 0 is finished.
			int beginIndex = 0;
			int lastIndex = mList.size() - 1;

			int index = mList.size() - 1;
			for (int i = index; i >= 0; i--) {
				Activity activity = mList.get(i);
				if (activity instanceof OnlineMallActivity) {
					beginIndex = i;
					break;
				}
			}

			for (int i = lastIndex; i > beginIndex ;i --){
				Activity activity = mList.get(i);
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回到我的订单页面
	 */
	public void toMyOrderActivity(){

		try {
			if (mList == null || mList.size() == 0){
				return;
			}

			// Same walk with MyOrderActivity as the target: entries after its newest instance are
			// finished, or all but the first entry if it is absent.
			int beginIndex = 0;
			int lastIndex = mList.size() - 1;

			int index = mList.size() - 1;
			for (int i = index; i >= 0; i--) {
				Activity activity = mList.get(i);
				if (activity instanceof MyOrderActivity) {
					beginIndex = i;
					break;
				}
			}

			for (int i = lastIndex; i > beginIndex ;i --){
				Activity activity = mList.get(i);
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
