/*
 * Stand-in for AMap search SDK's PoiItem: a place found by reverse geocoding or POI search (here
 * from an android.location.Address): its point, title (its name, also its toString) and snippet
 * (its address).
 */
package com.amap.api.services.core;

import android.location.Address;

public class PoiItem {

	private LatLonPoint latLonPoint;
	private String title;
	private String snippet;

	public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	/**
	 * The place of an Android address: named by its feature name, else by its address text; at
	 * fallback when the address has no coordinates.
	 */
	public static PoiItem fromAddress(Address address, LatLonPoint fallback) {
		String text = addressText(address);
		LatLonPoint point = address.hasLatitude() && address.hasLongitude()
				? new LatLonPoint(address.getLatitude(), address.getLongitude()) : fallback;
		String title = address.getFeatureName() != null ? address.getFeatureName() : text;
		return new PoiItem(point, title, text);
	}

	/** The first address line, else the parts from province down to street and number. */
	public static String addressText(Address address) {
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

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	@Override
	public String toString() {
		return title;
	}
}
