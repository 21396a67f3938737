/*
 * Shows a store's name and address and centres a Baidu MapView on its coordinates, all taken from
 * the ShopInfoDetailBean passed as "bean". onResume, onPause and onDestroy are forwarded to the
 * MapView as that library expects.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.ShopInfoDetailBean;

/**
 * 门店地图：门店名、地址，地图以门店坐标（coor_y 纬度，coor_x 经度）为中心
 */
public class MapActivity extends BaseActivity {
	private ShopInfoDetailBean bean;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Required; findId dereferences it right away.
		bean = (ShopInfoDetailBean) getIntent().getSerializableExtra("bean");
		setTitle();
		findId();
	}

	@Override
	protected void findId() {
		((TextView) findViewById(R.id.tv_name)).setText(bean.getName());
		((TextView) findViewById(R.id.tv_address)).setText(bean.getAddress());
		mapView = (MapView) findViewById(R.id.mapview);
		// coor_y is parsed as latitude and coor_x as longitude, e.g. "31.2" and "121.5" give
		// LatLng(31.2, 121.5); a non-numeric or null value throws here.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(
				new LatLng(Double.parseDouble(bean.getCoor_y()), Double.parseDouble(bean.getCoor_x()))));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mapView is set in findId, which onCreate runs before these callbacks.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("门店位置");
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
