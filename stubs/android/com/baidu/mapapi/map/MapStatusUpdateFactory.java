// Plain stand-in for the Baidu map SDK's MapStatusUpdateFactory. Written from the callers, only
// called members.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
