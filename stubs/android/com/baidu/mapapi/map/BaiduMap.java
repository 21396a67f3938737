// Plain stand-in for the Baidu map SDK's BaiduMap, the map renderer's state: the point the map is
// centred on. No tiles are drawn. Written from what a map screen calls, only those members.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private LatLng center;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
	}
}
