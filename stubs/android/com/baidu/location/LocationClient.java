// Plain stand-in for the Baidu location SDK's LocationClient, i.e. the location device: there is
// no device here, so it never makes up a fix; a fix arrives only when the host (a test) hands a
// BDLocation to the registered BDLocationListener. Written from the callers, only called members.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
