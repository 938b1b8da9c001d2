/*
 * Stand-in for AMap location SDK's AMapLocationClientOption: how an AMapLocationClient asks Android
 * for fixes (mode, interval, once or continuous).
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private long interval = 2000;
	private boolean onceLocation;

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	/** Hight_Accuracy asks the GPS and network providers, Battery_Saving the network provider only. */
	public enum AMapLocationMode {
		Hight_Accuracy, Battery_Saving
	}
}
