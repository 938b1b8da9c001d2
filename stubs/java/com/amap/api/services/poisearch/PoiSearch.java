/*
 * Stand-in for AMap search SDK's PoiSearch (a map server): a place search by the query's name,
 * handed on to android.location.Geocoder (category and city are not used: Android has no such
 * filter). searchPOIAsyn answers later on the main thread with code 0 and the places found, or
 * code 27 and no places when the geocoder service fails.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final int MAX_RESULTS = 20;

	private Context context;
	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context.getApplicationContext();
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				int rCode = 0;
				try {
					List<Address> addresses = new Geocoder(context).getFromLocationName(query.getQueryString(),
							MAX_RESULTS);
					if (addresses != null) {
						for (Address address : addresses) {
							if (address.hasLatitude() && address.hasLongitude()) {
								pois.add(PoiItem.fromAddress(address, null));
							}
						}
					}
				} catch (IOException e) {
					rCode = 27;
				}
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(pois), rCode);
				}
			}
		});
	}

	public static class Query {

		private String queryString;
		private String category;
		private String city;

		public Query(String queryString, String category, String city) {
			this.queryString = queryString;
			this.category = category;
			this.city = city;
		}

		public String getQueryString() {
			return queryString;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
