// Plain stand-in for the Baidu location SDK's LocationClientOption: the settings of a
// LocationClient, which has no device to apply them to. Written from the callers, only called
// members.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
