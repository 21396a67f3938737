/*
 * Hosts the app's five main pages as fragments in R.id.frame, showing one at a time and switching
 * them in onTabClicked. A Baidu location client reports a fix about once per second to
 * MyLocationListenner, which stores the coordinates in myLat/myLon and in LocationUtils and posts
 * them as a Bundle over EventBus. postPushData sends those coordinates with the push registration
 * id. On create the activity requests action 1025, and handleMsg opens LoginActivity when the
 * reply's success is 2. A gift coupon passed in the intent is shown once, after the window first
 * gains focus, and the back key asks before the whole process is ended.
 */
package com.garmetor.huikebao.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.fragment.HomePage1Frag;
import com.garmetor.huikebao.fragment.MallFrag;
import com.garmetor.huikebao.fragment.MineFrag;
import com.garmetor.huikebao.fragment.PayOrderFrag;
import com.garmetor.huikebao.fragment.ShopFrag;
import com.garmetor.huikebao.model.LibaoBean;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.LocationUtils;
import com.garmetor.huikebao.utils.RedPaketUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.StatusBarUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private ShopFrag shopFrag;
	private PayOrderFrag payOrderFrag;
	/**
	 * Tab chosen by the latest click, as an index into fragments: 0 home, 1 mall, 2 pay order, 3
	 * shop, 4 mine. An unknown view id leaves it unchanged.
	 */
	private int index = 0;
	private Fragment[] fragments;
	/**
	 * mTabs and mTvTabs are indexed like fragments, but onTabClicked never selects or deselects
	 * slot 2.
	 */
	private ImageView[] mTabs;
	private TextView[] mTvTabs;
	private RelativeLayout frame;
	/**
	 * Starts at 0, which matches the home page that findId shows first.
	 */
	public int currentTabIndex;
	private RecyclerView mRecyclerView;
	private List<String> mDatas;
	public LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Both stay 0.0 until the first fix arrives, and postPushData treats any value within 0.001 of
	 * zero as absent.
	 */
	private double myLat, myLon;
	public static MainActivity mainActivity;
	/**
	 * Replaced on every findId call, so it points at the home fragment of the newest instance.
	 */
	public static HomePage1Frag homePageFrag;
	private View myParentView;
	/**
	 * JSON array text from the "giftCoupon" extra; an empty string means no popup.
	 */
	String couponStr = "";

	/**
	 * 需要进行检测的权限数组
	 */
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.READ_CALENDAR,//日历
			Manifest.permission.CAMERA,//照相机
			Manifest.permission.READ_CONTACTS,//联系人
			Manifest.permission.ACCESS_FINE_LOCATION,//定位
			Manifest.permission.RECORD_AUDIO,//麦克风
			Manifest.permission.READ_PHONE_STATE,//手机
			Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储
			Manifest.permission.BODY_SENSORS,//心率
			Manifest.permission.SEND_SMS,//短信
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findId makes the five pages anew, so the saved ones are not restored beside them.
		super.onCreate(null);
		//初始化fresco
		Fresco.initialize(this);
		//注意：请在使用setContentView前初始化BaiduMap SDK
		SDKInitializer.initialize(getApplicationContext());

		myParentView = getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(myParentView);
//---------实时定位---------
		String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
		};
		// The location client below is started right away, without waiting for the permission
		// result.
		checkPermissions(locationPermissions);
		//声明LocationClient类
		mLocClient = new LocationClient(MainActivity.this);
		//注册监听函数
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps

		// Fixes sent to myListener use this coordinate type, so myLat/myLon and the EventBus
		// values are in it too.
		option.setCoorType("bd09ll");     //设置坐标类型

		// Requests a fix every 1000 ms until mLocClient.stop() in onDestroy.
		option.setScanSpan(1000);         //1s中的定位监听事件

		mLocClient.setLocOption(option);
		//启动定位事件
		mLocClient.start();
//---------end-----------
		setTitle();
		// findId must run first, because it builds fragments and the tab arrays that later calls
		// use.
		findId();
		getLibaoData();
		// This static reference is set on every onCreate and cleared when this instance is destroyed.
		mainActivity = this;
		MyApplication.getInstance().addActivity(this);//添加到MyApplication中，这样可以记录此activity打开了，后面能关闭它
		StatusBarUtil.StatusBarWhiteMode(this);
		StatusBarUtil.transparencyBar(this);// 设置状态栏透明
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The "" default keeps couponStr non-null, so the isEmpty check in
			// showRegisterGiftCoupon is safe to call when the extra is missing.
			couponStr = bundle.getString("giftCoupon", "");//新用户注册获得优惠卷
		}
	}

	boolean registerGiftShowed = false;//注册成功赠送礼品是否弹出显示

	private void showRegisterGiftCoupon() {//Activity生命周期中窗口开始显示后，再弹新用户注册优惠卷框
		View rootview = findViewById(R.id.rl_root);
		if (!registerGiftShowed && !couponStr.isEmpty()) {
			// The flag is set before parsing, so a coupon string that fails to parse is not tried
			// again on a later focus gain.
			registerGiftShowed = true;
			try {
				// Only the first array element is read. A missing "title" or "type" throws
				// JSONException, which is caught, and then no popup is shown.
				JSONObject object = new JSONArray(couponStr).getJSONObject(0);
				String title = object.getString("title");
				String type = object.getString("type");
				String money = "";
				String need_consume = "";

				RedPaketUtil.initPopupWindow4(this,getApplicationContext(), rootview,getWindow(), title, type, money, need_consume);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void findId() {
		frame = (RelativeLayout) findViewById(R.id.frame);

		mTabs = new ImageView[5];
		mTabs[0] = (ImageView) findViewById(R.id.iv_home_page);
		mTabs[1] = (ImageView) findViewById(R.id.iv_mall);
		mTabs[2] = (ImageView) findViewById(R.id.iv_pay);
		mTabs[3] = (ImageView) findViewById(R.id.iv_call_board);
		mTabs[4] = (ImageView) findViewById(R.id.iv_mine);

		mTvTabs = new TextView[5];
		mTvTabs[0] = (TextView) findViewById(R.id.tv_home_page);
		mTvTabs[1] = (TextView) findViewById(R.id.tv_mall);
		mTvTabs[2] = (TextView) findViewById(R.id.tv_call_board);
		mTvTabs[3] = (TextView) findViewById(R.id.tv_call_board);
		mTvTabs[4] = (TextView) findViewById(R.id.tv_mine);
		//初始化状态
		mTabs[0].setSelected(true);
		mTvTabs[0].setSelected(true);

		homePageFrag = new HomePage1Frag();//主页
		MallFrag mallFrag = new MallFrag();//发现
		shopFrag = new ShopFrag();
		payOrderFrag = new PayOrderFrag();
		MineFrag mineFrag = new MineFrag();//我的

		// Order differs from creation order: index 2 is payOrderFrag and index 3 is shopFrag,
		// matching the ids in onTabClicked.
		fragments = new Fragment[]{homePageFrag, mallFrag, payOrderFrag,shopFrag,mineFrag};

		// All five pages are added in one commit and only the home page is shown. Later tab
		// switches just hide and show, so each page keeps its state.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.frame, homePageFrag)
				.add(R.id.frame, mallFrag)
				.add(R.id.frame, payOrderFrag)
				.add(R.id.frame, shopFrag)
				.add(R.id.frame, mineFrag)
				.hide(fragments[1])
				.hide(fragments[2])
                .hide(fragments[3])
                .hide(fragments[4])
				.show(fragments[0])
				.commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can return many times, for example after another activity or a dialog closes;
		// registerGiftShowed limits the popup to once.
		if (hasFocus) {
			showRegisterGiftCoupon();//Activity生命周期中窗口开始显示后，再弹新用户注册优惠卷框
		}

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void setTitle() {

	}

	private void initPushData() {
	}

	public void postPushData() {

		// 获取本地用户信息
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		// "1111" is used for both id and token when nothing is stored.
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "4030");
		map.put("user_id", id);
		map.put("company_id", "1");
		map.put("token", token);
		map.put("login_type", "Android");
		// 获取设备id
		if (JudgeValueUtil.isTrue(JPushInterface.getRegistrationID(getApplicationContext()))) {
			map.put("push_id", JPushInterface.getRegistrationID(getApplicationContext()));
		}
		// Example: before any fix myLat is 0.0, so coorY is left out; after a fix at 31.2 it is
		// sent as "31.2". Longitude goes in coorX.
		if (Math.abs(myLat) > 0.001) {
			String lat = myLat + "";
			map.put("coorY", lat);
		}
		if (Math.abs(myLon) > 0.001) {
			String lon = myLon + "";
			map.put("coorX", lon);
		}
		// The null third argument means no progress dialog is passed for this request.
		getData(4030, map, null);
	}

	private void getLibaoData() {
		Map<String, String> map = new HashMap<>();

		//获取本地用户信息
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");

		//作数据请求准备
		map.put("action", "1025");
		map.put("user_id", id);
		map.put("company_id", "1");
		map.put("token", token);

		// handleMsg matches the reply on msg.what 1025, the same code passed here.
		getData(1025, map, mProgressDialog);//httpRequest请求
	}


	/**
	 * 消息处理
	 *
	 * @param msg
	 */
	@Override
	public void handleMsg(Message msg) {
		try {
			String data;
			// Messages with what 101 are ignored. For every other what, obj is cast to the JSON
			// string.
			if (msg.what == 101) {

			} else {
				data = (String) msg.obj;
				switch (msg.what) {
					case 1025:
						Type type = new TypeToken<LibaoBean>() {
						}.getType();
						Gson gson = new Gson();

						// 解析
						LibaoBean libaoBean = gson.fromJson(data, type);

						// 返回2时跳转登录
						if (libaoBean.getSuccess() == 2) {
							Intent intent = new Intent(this, LoginActivity.class);
							startActivity(intent);
						}
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: the current tab is 0 and re_mine is clicked, so index becomes 4, fragments[0] is
	 * hidden and fragments[4] shown, tab 0 is deselected, tab 4 is selected, and currentTabIndex
	 * becomes 4.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
			case R.id.re_home_page:
				index = 0;
				if (fragments == null && fragments.length == 0) {
					break;
				}
				HomePage1Frag homePage1Frag = (HomePage1Frag) fragments[0];
				if (homePage1Frag instanceof HomePage1Frag) {
					// Runs on every home tab click, even when the home page is already showing.
					homePage1Frag.httpGetNewVoucher();
				}
				break;
			case R.id.re_mall:
				index = 1;
				break;
			case R.id.re_call_board:
				index = 3;
				break;
			case R.id.re_mine:
				index = 4;
				break;

			case R.id.iv_round:
				index = 2;
				// The pay order page is refreshed each time the round button is pressed.
				payOrderFrag.updateInfo();
				break;
		}

		if (index == 0) {
			StatusBarUtil.StatusBarWhiteMode(this);
		} else {
			StatusBarUtil.StatusBarLightMode(this);
		}

		// Clicking the tab that is already showing skips the transaction.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.frame, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		//点亮对应图标
		if (currentTabIndex != 2) {
			mTabs[currentTabIndex].setSelected(false);
			mTvTabs[currentTabIndex].setSelected(false);
		}

		if (index != 2) {
			mTabs[index].setSelected(true);
			mTvTabs[index].setSelected(true);
		}

		currentTabIndex = index;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are passed on to shopFrag, so ShopFrag can see requests made through
		// this activity.
		// A request still open when the screen was turned is answered inside onCreate, before
		// shopFrag exists.
		if (shopFrag != null) {
			shopFrag.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private long[] mHits = new long[2];

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so it never closes the activity directly; the
		// dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出程序");
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();//取消弹窗
				// On API levels above 7, the user is sent to the home screen, then all registered
				// activities are finished and the process is ended.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);

					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());

					// This finishes every activity added through addActivity, including this one,
					// which was added in onCreate.
					MyApplication.getInstance().exit();//退出所有activity
					System.exit(0);//调用系统方法将程序关闭
					android.os.Process.killProcess(android.os.Process.myPid());

				} else {
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		Dialog dialog = builder.create();
		// Outside taps are ignored, so the dialog closes only through its buttons or the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		homePageFrag.onDestroy();
		super.onDestroy();
		// 停止定位
		mLocClient.stop();
		// The reference is cleared only while it still points at this instance, so a newer
		// MainActivity created earlier keeps its own.
		if (mainActivity == this) {
			mainActivity = null;
		}
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and the previous myLat/myLon stay in place.
			if (location == null) {
				return;
			} else {
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				String mAddress = location.getAddrStr();
				String locality = location.getCity();
				Bundle bundle = new Bundle();
				// EventBus subscribers that take a Bundle read the fix under the keys "mLatitude"
				// and "mLongitude".
				bundle.putDouble("mLatitude", location.getLatitude());//纬度
				bundle.putDouble("mLongitude", location.getLongitude());//经度
				myLat = location.getLatitude();
				myLon = location.getLongitude();

				// 存储定位经纬度，用于判断广告适用范围
				LocationUtils.getInstance().lat = myLat;
				LocationUtils.getInstance().lon = myLon;

				EventBus.getDefault().post(bundle);//传递bundle
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


}
