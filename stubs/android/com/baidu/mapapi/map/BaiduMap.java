// Plain stand-in for the Baidu map SDK's BaiduMap, the map renderer's state: whether its
// "my location" layer is on and the location that layer shows. No tiles are drawn. Written from
// what a map screen calls, only those members.
package com.baidu.mapapi.map;

public class BaiduMap {
	private boolean myLocationEnabled;
	private MyLocationData locationData;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}
}
