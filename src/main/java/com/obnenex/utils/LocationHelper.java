package com.obnenex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Starts positioning as soon as it is built and hands every good fix with a known city to the
 * listener as address, city (e.g. "北京市") and "longitude,latitude". The caller ends it with
 * stopLocation().
 */
public class LocationHelper implements AMapLocationListener {
	private AMapLocationClient mLocationClient;
	private GDLocationListener mListener;

	public interface GDLocationListener {
		void onLocation(String addresse, String city, String gps_LauLog);
	}

	public LocationHelper(Context context, GDLocationListener listener) {
		mListener = listener;
		mLocationClient = new AMapLocationClient(context);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setInterval(2000);
		mLocationClient.setLocationOption(option);
		mLocationClient.setLocationListener(this);
		mLocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a successful fix (error code 0) whose city is known is passed on: callers cut the
		// last character ("市") off the city.
		if (amapLocation != null && amapLocation.getErrorCode() == 0 && mListener != null
				&& !TextUtils.isEmpty(amapLocation.getCity())) {
			String gps_LauLog = String.valueOf(amapLocation.getLongitude()) + ","
					+ String.valueOf(amapLocation.getLatitude());
			mListener.onLocation(amapLocation.getAddress(), amapLocation.getCity(), gps_LauLog);
		}
	}

	/**
	 * Stops positioning and frees the client; the helper delivers nothing afterwards.
	 */
	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
		mListener = null;
	}
}
