/*
 * Stand-in for AMap location SDK's AMapLocationClient (positioning is a device): hands on to
 * android.location.LocationManager. Each Android fix reaches the AMapLocationListener on the main
 * thread as an AMapLocation, its address filled through android.location.Geocoder; startLocation
 * first hands on the newest last known fix, if any. Without the location permission the listener
 * gets error code 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * startLocation begins with stopLocation, so calling it again swaps the registration rather than
 * adding one. It then registers for the option's providers that the LocationManager knows, keeping
 * the newest last known fix among them. That fix, or the error, is posted through pending, the one
 * field stopLocation clears and cancels, so a stop before the main looper runs drops it. deliver
 * calls stopLocation first when the option asks for one fix only.
 */
public class AMapLocationClient {

	private Context context;
	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private Runnable pending;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		stopLocation();
		List<String> providers = new ArrayList<String>();
		if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.retainAll(locationManager.getAllProviders());
		try {
			Location last = null;
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, locationListener,
						Looper.getMainLooper());
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
			if (last != null) {
				final Location location = last;
				pending = new Runnable() {
					@Override
					public void run() {
						pending = null;
						deliver(location);
					}
				};
				handler.post(pending);
			}
		} catch (SecurityException e) {
			final AMapLocation error = new AMapLocation("lbs");
			error.setErrorCode(12);
			pending = new Runnable() {
				@Override
				public void run() {
					pending = null;
					if (listener != null) {
						listener.onLocationChanged(error);
					}
				}
			};
			handler.post(pending);
		}
	}

	public void stopLocation() {
		locationManager.removeUpdates(locationListener);
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}

	public void onDestroy() {
		stopLocation();
	}

	private void deliver(Location location) {
		if (option.isOnceLocation()) {
			stopLocation();
		}
		AMapLocation aMapLocation = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					aMapLocation.setAddress(addressText(address));
					if (address.getLocality() != null) {
						aMapLocation.setCity(address.getLocality());
					}
				}
			} catch (IOException e) {
				// No geocoder service: the address stays empty.
			}
		}
		if (listener != null) {
			listener.onLocationChanged(aMapLocation);
		}
	}

	/** The first address line, else the parts from province down to street and number. */
	static String addressText(Address address) {
		if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
			return address.getAddressLine(0);
		}
		StringBuilder text = new StringBuilder();
		String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
				address.getThoroughfare(), address.getSubThoroughfare() };
		for (String part : parts) {
			if (part != null) {
				text.append(part);
			}
		}
		return text.toString();
	}
}
