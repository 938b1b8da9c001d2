/*
 * Stand-in for AMap search SDK's GeocodeSearch (a map server): reverse geocoding handed on to
 * android.location.Geocoder. getFromLocationAsyn answers later on the main thread with code 0 and
 * the addresses Android finds within the query's radius as places (the first one's text as the
 * address, null when none), or code 27 when the geocoder service fails.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	private static final int MAX_RESULTS = 20;

	private Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result;
				int rCode = 0;
				LatLonPoint point = query.getPoint();
				try {
					List<Address> addresses = new Geocoder(context).getFromLocation(point.getLatitude(),
							point.getLongitude(), MAX_RESULTS);
					List<PoiItem> pois = new ArrayList<PoiItem>();
					String formatAddress = null;
					if (addresses != null) {
						for (Address address : addresses) {
							if (address.hasLatitude() && address.hasLongitude()) {
								float[] distance = new float[1];
								Location.distanceBetween(point.getLatitude(), point.getLongitude(),
										address.getLatitude(), address.getLongitude(), distance);
								if (distance[0] > query.getRadius()) {
									continue;
								}
							}
							if (formatAddress == null) {
								formatAddress = PoiItem.addressText(address);
							}
							pois.add(PoiItem.fromAddress(address, point));
						}
					}
					result = new RegeocodeResult(new RegeocodeAddress(formatAddress, pois));
				} catch (IOException e) {
					result = null;
					rCode = 27;
				}
				if (listener != null) {
					listener.onRegeocodeSearched(result, rCode);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
