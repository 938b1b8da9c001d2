/*
 * Shows one read-only location. onCreate sets the title and creates the map view, then parses the
 * intent's coordinate string. It places one marker there and centres the camera on it at zoom 15.
 * The other methods call super and then pass the same lifecycle call on to the MapView.
 */
package com.obnenex.japp;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.obnenex.BaseActivity;
import com.obnenex.R;

/**
 * 查看位置: shows the point of the "LanLon" extra ("lon,lat", longitude first, as GpsActivity
 * writes it) with a marker on the map.
 */
public class LookGpsActivity extends BaseActivity {

	private TextView mTitle;
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_gps);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("查看位置");
		mapView = (MapView) findViewById(R.id.lookgps_map);
		mapView.onCreate(savedInstanceState);// 地图需随 Activity 生命周期调用
		aMap = mapView.getMap();
		// The LanLon extra must be set and hold two comma-separated numbers. If it does not, the
		// split or parse in setMapMarker throws.
		setMapMarker(getIntent().getStringExtra("LanLon"));
	}

	private void setMapMarker(String lanLon) {
		// For "120.5,30.2", p[0] "120.5" is the longitude and p[1] "30.2" the latitude, giving
		// LatLng(30.2, 120.5). Parts after the second comma are ignored.
		String[] p = lanLon.split(",");
		// The stored order is longitude first, while LatLng takes latitude first.
		LatLng latLng = new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_annotation));
		aMap.addMarker(markerOption);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
		aMap.moveCamera(cameraUpdate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the map's own state into the same bundle that onCreate later passes back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
