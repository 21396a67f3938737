// Plain stand-in for the Baidu location SDK's BDLocationListener: receives a location fix.
// Written from the callers.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
