/*
 * Stand-in for AMap location SDK's AMapLocation: an Android fix with AMap's error code (0 for a fix)
 * and the address fields, which AMapLocationClient fills through android.location.Geocoder where it
 * can (else they stay empty; there is no city code to be had from Android).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int errorCode;
	private String address = "";
	private String city = "";
	private String cityCode = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
