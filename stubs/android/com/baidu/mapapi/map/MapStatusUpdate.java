// Plain stand-in for the Baidu map SDK's MapStatusUpdate: a change of what the map shows, here
// only its centre. Written from the callers, only called members.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
