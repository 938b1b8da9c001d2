/*
 * Lets the user pick a place on an AMap map and hand it back to the caller, starting from a device
 * fix or from coordinates passed in the intent. A fix or a user-driven camera stop triggers a
 * reverse-geocode lookup, and the nearby POIs it returns fill the list, with the first one marked
 * as selected. A keyword search replaces the list in the same way. Tapping a row moves the camera
 * to that POI, and the Finish button returns the selected POI in a form chosen by the "state"
 * extra. mList and mBooleans are parallel lists shared with the adapter, and touchFlag keeps
 * programmatic camera moves from replacing the list.
 */
package com.obnenex.japp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.RongCloudEvent;
import com.obnenex.adapter.GpsAdapter;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.CheckNetwork;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.ClearEditText;

import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;

public class GpsActivity extends BaseActivity implements AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener,
		View.OnClickListener {
	private AMap aMap;
	private MapView mapView;
	private GeocodeSearch geocoderSearch;// 地址解析类
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Radius for every reverse-geocode query; the "distance" intent extra replaces the default
	 * 200.
	 */
	private int distance = 200;// 逆地理编码搜索范围
	/**
	 * Mode read from the "state" extra, defaulting to 1 when absent: 1 may start from passed
	 * coordinates and returns "lon,lat|name" plus col_id; 2 hides the search bar and ignores
	 * camera moves; 3 sends a RongCloud location message; 4 only changes the search hint.
	 */
	private int state = 0;
	private TextView mTitle;
	private TextView mOK;
	/**
	 * Limits keyword searches to one city; it is replaced by the city code of each successful fix.
	 */
	private String cityCode = "010";
	private String col_id;
	private ListView lv;
	private ClearEditText clearEditText;
	private ImageView iv;
	private GpsAdapter adapter;
	/**
	 * POIs shown in the list; mBooleans.get(i) is the selection flag for mList.get(i), so both
	 * must always have the same length.
	 */
	private ArrayList<PoiItem> mList;
	private ArrayList<Boolean> mBooleans;
	/**
	 * True means the next camera stop is treated as user-driven and triggers a reverse-geocode
	 * lookup; code that moves the camera itself sets it false, and the camera handler resets it to
	 * true.
	 */
	private boolean touchFlag = true;
	/**
	 * Only the first reverse-geocode result recenters the camera on its first POI.
	 */
	private boolean isFirst = true;
	private PoiSearch.Query query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps);
		// initView must run before init, because setUpMap needs mapView and state.
		initView(savedInstanceState);
		mList = new ArrayList<PoiItem>();
		mBooleans = new ArrayList<Boolean>();
		// The adapter keeps these two list objects, so later updates change their contents in
		// place rather than replacing them.
		adapter = new GpsAdapter(this, mList, mBooleans);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemClickListener);
		clearEditText.setOnEditorActionListener(actionListener);
		mOK.setOnClickListener(this);
		iv.setOnClickListener(this);
		init();
	}

	private void initView(Bundle savedInstanceState) {
		iv = (ImageView) findViewById(R.id.gps_iv);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mOK = (TextView) findViewById(R.id.textTitleRight);
		lv = (ListView) findViewById(R.id.gps_lv);
		clearEditText = (ClearEditText) findViewById(R.id.gps_et);
		distance = getIntent().getIntExtra("distance", 200);
		state = getIntent().getIntExtra("state", 1);
		if (state == 1) {
			col_id = getIntent().getStringExtra("col_id");
		}
		mTitle.setText("选取位置");
		mOK.setText("完成");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
		if (state == 2) {
			findViewById(R.id.gps_vis_ll).setVisibility(View.GONE);
		}
		if (state == 4) {
			clearEditText.setHint("搜索地点或地址");
		}
	}

	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Handles both the keyboard's search action and a hardware Enter key.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// Queries of two characters or fewer are rejected, e.g. "ab" shows a toast while
				// "abc" starts a search.
				if (clearEditText.length() <= 2) {
					Toast.makeText(GpsActivity.this, "请输入大于两个字符，进行搜索",
							Toast.LENGTH_SHORT).show();
				} else {
					 // Uses an empty category and limits the search to cityCode; results arrive in
					 // onPoiSearched.
					 query = new PoiSearch.Query(
							clearEditText.getText().toString(), "", cityCode);
					PoiSearch poiSearch = new PoiSearch(GpsActivity.this, query);
					poiSearch.setOnPoiSearchListener(GpsActivity.this);
					poiSearch.searchPOIAsyn();
					CloseKeyBoard();
				}
				// The key event is consumed whether the query was rejected or sent.
				return true;
			}
			return false;
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Leaves exactly one true flag, the one at the tapped row.
			for (int i = 0; i < mBooleans.size(); i++) {
				if (i == position) {
					mBooleans.set(i, true);
				} else {
					mBooleans.set(i, false);
				}
			}
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					new LatLng(mList.get(position).getLatLonPoint()
							.getLatitude(), mList.get(position)
							.getLatLonPoint().getLongitude()), 15);
			aMap.moveCamera(cameraUpdate);
			// Stops this programmatic move from starting a lookup that would replace the list the
			// user is picking from.
			touchFlag = false;
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gps_iv:
			location();
			break;
		case R.id.textTitleRight:
			// Acts on the first selected row; if the list is empty, nothing is selected and the
			// activity stays open.
			for (int i = 0; i < mBooleans.size(); i++) {
				if (mBooleans.get(i)) {
					Intent intent = new Intent();
					if (state == 1) {
						// e.g. "116.39,39.90|" followed by the POI's toString text, with longitude
						// first and a pipe before the name.
						intent.putExtra(
								"data",
								mList.get(i).getLatLonPoint().getLongitude()
										+ ","
										+ mList.get(i).getLatLonPoint()
												.getLatitude() + "|"
										+ mList.get(i).toString());
						intent.putExtra("col_id", col_id);
						setResult(RESULT_OK, intent);
					} else if (state == 2) {
						// Same as mode 1 but with a comma before the name and no col_id.
						intent.putExtra(
								"data",
								mList.get(i).getLatLonPoint().getLongitude()
										+ ","
										+ mList.get(i).getLatLonPoint()
												.getLatitude() + ","
										+ mList.get(i).toString());
						setResult(RESULT_OK, intent);
					} else if (state == 3) {
						double lon = mList.get(i).getLatLonPoint()
								.getLongitude();
						double lat = mList.get(i).getLatLonPoint()
								.getLatitude();
						// Builds an AMap static-map image with a marker at the same point; in the
						// query string longitude comes before latitude.
						Uri imageUri = Uri
								.parse("http://restapi.amap.com/v3/staticmap?location="
										+ lon
										+ ","
										+ lat
										+ "&zoom=16&scale=2&size=408*240&markers=mid,,A:"
										+ lon
										+ ","
										+ lat
										+ "&key=YOUR_AMAP_KEY");
						// obtain takes latitude first, the reverse of the URI order.
						LocationMessage locationMessage = LocationMessage
								.obtain(lat, lon, mList.get(i).toString(),
										imageUri);
						RongCloudEvent.getInstance().mCallback
								.onSuccess(locationMessage);

					} else if (state == 4) {
						intent.putExtra(
								"data",
								mList.get(i).getLatLonPoint().getLongitude()
										+ ","
										+ mList.get(i).getLatLonPoint()
												.getLatitude() + ","
										+ mList.get(i).toString());
						setResult(RESULT_OK, intent);
					}
					// Runs once the selected row is handled, in every mode.
					AppManager.getAppManager().finishActivity(GpsActivity.this);
					break;
				}
			}
			break;
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Guard keeps the map and its listeners from being set up twice.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// In mode 2 panning the map never changes the list.
		if (state != 2) {
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
				}

				@Override
				public void onCameraChangeFinish(CameraPosition position) {
					// Only user-driven stops look up the new centre; a skipped stop clears the
					// suppression for the next one.
					if (touchFlag) {
						LatLonPoint latLonPoint = new LatLonPoint(
								position.target.latitude,
								position.target.longitude);
						getAddress(latLonPoint);
					}
					touchFlag = true;
				}
			});
		}
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);
		// Starts the first position source: either a device fix or the coordinates passed in the
		// intent.
		activate();
	}

	/**
	 * 激活定位
	 */
	public void activate() {
		if (state == 1) {
			// Expects "lon,lat", e.g. "116.4,39.9" gives p[0]=116.4 as longitude and p[1]=39.9 as
			// latitude.
			String LatLon = getIntent().getStringExtra("LanLon");
			String[] p = TextUtils.isEmpty(LatLon) ? new String[0] : LatLon
					.split(",");
			// An empty value, or one without a comma, falls back to a device fix.
			if (TextUtils.isEmpty(LatLon) || p.length <= 1) {
				location();
			} else {
				LatLonPoint latLonPoint = new LatLonPoint(
						Double.parseDouble(p[1]), Double.parseDouble(p[0]));
				// The camera is not moved here; onRegeocodeSearched recenters it on the first POI
				// because isFirst is still true.
				getAddress(latLonPoint);
			}
		} else {
			location();
		}
	}

	/**
	 * 定位
	 */
	private void location() {
		// A client is built only when none exists, and every call starts a new fix. deactivate()
		// clears it in onPause, so the next call builds a fresh client.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// One-shot mode, so each startLocation yields a single onLocationChanged callback.
			mLocationOption.setOnceLocation(true);
			mlocationClient.setLocationOption(mLocationOption);
		}
		// Without a network only a toast is shown; the client stays built for the next tap on the
		// location icon.
		if (!CheckNetwork.isOpenNetwork(GpsActivity.this)) {
			Toast.makeText(GpsActivity.this, R.string.err_msg_upload,
					Toast.LENGTH_SHORT).show();
		} else {
			mlocationClient.startLocation();
		}
	}

	/**
	 * 定位结果回调
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// An error code of 0 marks a successful fix; other codes are only logged.
			if (amapLocation.getErrorCode() == 0) {
				LatLonPoint latLonPoint = new LatLonPoint(
						amapLocation.getLatitude(), amapLocation.getLongitude());
				LatLng latLng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				// Zoom 15, the same level used for every other camera move here.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
				getAddress(latLonPoint);
				cityCode = amapLocation.getCityCode();
			} else {
				LogUtil.e("AmapErr", "Location ERR:"
						+ amapLocation.getErrorCode());
			}
		}
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 is success and 27 is shown as no network; any other code asks the user to locate
		// again.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				List<PoiItem> poisItems = result.getRegeocodeAddress()
						.getPois();
				// The list is cleared and refilled, not reassigned, so the adapter sees the new
				// POIs.
				mList.clear();
				mList.addAll(poisItems);

				mBooleans.clear();
				// The first POI is preselected, so Finish works without a tap; an empty result
				// leaves nothing selectable.
				for (int i = 0; i < poisItems.size(); i++) {
					if (i == 0) {
						mBooleans.add(true);
					} else {
						mBooleans.add(false);
					}
				}
				adapter.notifyDataSetChanged();
				if (isFirst && !mList.isEmpty()) {
					CameraUpdate cameraUpdate = CameraUpdateFactory
							.newLatLngZoom(
									new LatLng(mList.get(0).getLatLonPoint()
											.getLatitude(), mList.get(0)
											.getLatLonPoint().getLongitude()),
									15);
					aMap.moveCamera(cameraUpdate);
					isFirst=false;
					// Keeps this camera move from starting another lookup.
					touchFlag = false;
				}
			} else {
				Toast.makeText(this, "没有结果集", Toast.LENGTH_SHORT).show();
			}

		} else if (rCode == 27) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "连接错误,请重新定位", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// "autonavi" names the coordinate system of the point.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, distance,
				"autonavi");// 地址在范围distance内
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * Stops and destroys the client and clears the field, so the next location() builds a new one.
	 */
	public void deactivate() {
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onPoiSearched(PoiResult result, int arg1) {
		// A failed search or a null result leaves the current list unchanged.
		if (arg1 != 0 || result == null) {
			return;
		}
		List<PoiItem> poisItems = result.getPois();
		mList.clear();
		mList.addAll(poisItems);

		mBooleans.clear();
		for (int i = 0; i < poisItems.size(); i++) {
			if (i == 0) {
				mBooleans.add(true);
			} else {
				mBooleans.add(false);
			}
		}
		// Unlike reverse geocoding, every non-empty search recenters the camera on its first
		// result.
		if (!mList.isEmpty()) {
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newLatLngZoom(
							new LatLng(mList.get(0).getLatLonPoint().getLatitude(),
									mList.get(0).getLatLonPoint().getLongitude()),
							15);
			aMap.moveCamera(cameraUpdate);
			touchFlag = false;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the screen leaves the foreground.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
