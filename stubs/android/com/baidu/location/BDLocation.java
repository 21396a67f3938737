// Plain stand-in for the Baidu location SDK's BDLocation: one fix. The location device is the
// host, so the host (a test) fills in the position with the setters and hands it to the registered
// BDLocationListener. Written from the callers, only called members.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}


	public String getAddrStr() {
		return addrStr;
	}


	public String getCity() {
		return city;
	}

}
