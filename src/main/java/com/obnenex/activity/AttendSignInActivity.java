/*
 * Shows the attendance sign-in screen: a map of the user's position, the configured sign-in point
 * and its range, and a list of today's records. onCreate reads the setting bean from the intent,
 * builds the map with this activity as its location source, draws the sign-in point and range, and
 * requests today's records with flag "1". Each successful location fix stores the address and
 * coordinates, then enables or disables signing: by matching the connected Wi-Fi BSSID when Wi-Fi
 * control is on, otherwise by distance from the configured point. The sign button posts flag "3",
 * and the remark button opens another screen whose returned bean replaces the list. The map view
 * must receive every lifecycle call.
 */
package com.obnenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.AttendAdapter;
import com.obnenex.bean.AttendBean;
import com.obnenex.bean.AttendRecordBean;
import com.obnenex.bean.AttendSettingBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttendSignInActivity extends BaseActivity implements
		View.OnClickListener, LocationSource, AMapLocationListener {

	private TextView mLocation;
	private TextView mSignIn;
	private TextView mTip;
	private ImageView addRemark;
	private ListView lv;

	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private MapView mMapView;
	private AMap aMap;


	private AttendBean mAttendBean;
	private AttendSettingBean mSettingBean;
	private AttendAdapter adapter;
    private ArrayList<AttendRecordBean> mList;

	private TextView mTitle;
	private TextView mRecordListTitle;

	private String signInLocation;// 考勤位置
	/**
	 * Parsed with Integer.parseInt both for the circle radius and for the range check, so it must
	 * hold a whole number of metres or those calls throw.
	 */
	private String distance;// 考勤范围
	private String netMac;
	private String mAddress;
	/**
	 * Holds "longitude,latitude" from the latest fix, longitude first, and stays empty until the
	 * first successful fix.
	 */
	private String gps_LauLog="";
	
	/**
	 * startPoint is the latest fix and endPoint the configured sign-in point; while either is
	 * null, isInRange reports in range.
	 */
	private LatLng startPoint;
	private LatLng endPoint;
    
    /**
     * Taken from the intent and passed on unchanged, both in the sign-in request and to the remark
     * screen.
     */
    private String aflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_out);
		aflag = getIntent().getStringExtra("aflag");
		// The intent must carry "selfSetting", because its location and range are read on the next
		// lines without a null check.
		mSettingBean = (AttendSettingBean) getIntent().getSerializableExtra(
				"selfSetting");
		signInLocation = mSettingBean.getLocation();
		distance = mSettingBean.getRange();
		// initView must run before setData, which draws on aMap; setListener must run before
		// SignIn, whose callback fills mList and the adapter created there.
		initView(savedInstanceState);
		setListener();
		setData();
		SignIn("1");
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("签到");
		mRecordListTitle = (TextView) findViewById(R.id.record_list_title);
		mRecordListTitle.setText("上下班签到记录");
		mLocation = (TextView) findViewById(R.id.attend_out_location);
		mSignIn = (TextView) findViewById(R.id.out_sign);
		mTip = (TextView) findViewById(R.id.attend_out_tip);
		lv = (ListView) findViewById(R.id.out_sign_lv);
		addRemark = (ImageView) findViewById(R.id.bt_takephoto);
		mMapView = (MapView) findViewById(R.id.map_attend_out);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		// Enabling the location layer with this activity as the location source makes the map call
		// activate, which starts the location client.
		if (aMap == null) {
			aMap = mMapView.getMap();
			// 设置自定义定位蓝点
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			// 自定义定位蓝点图标
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_map_annotation));
			// 自定义精度范围的圆形边框颜色
			myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
			// 自定义精度范围的圆形填充颜色
			myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
			// 设置圆形的边框粗细
			myLocationStyle.strokeWidth(0.0f);
			// 设置定位蓝点的Style
			aMap.setMyLocationStyle(myLocationStyle);
			// 设置定位监听
			aMap.setLocationSource(this);
			// 设置默认定位按钮是否显示
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationEnabled(true);
		}
	}

	private void setListener() {
		mSignIn.setOnClickListener(this);
		addRemark.setOnClickListener(this);
		mList = new ArrayList<AttendRecordBean>();
		adapter = new AttendAdapter(AttendSignInActivity.this, mList);
		lv.setAdapter(adapter);
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The client is created only once; with a 5000 ms interval, onLocationChanged then fires
		// about every five seconds until deactivate.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位间隔,单位毫秒,默认为2000ms
			mLocationOption.setInterval(5000);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.setLocationListener(this);
			// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
			// 在定位结束后，在合适的生命周期调用onDestroy()方法
			// 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
			mlocationClient.startLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes that arrive after deactivate has cleared mListener are ignored.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				// 显示系统小蓝点
				mListener.onLocationChanged(amapLocation);
				//地址
				mAddress = amapLocation.getAddress().toString();
				Double geoLat = amapLocation.getLatitude();
				Double geoLng = amapLocation.getLongitude();
				// For example, longitude 116.4 and latitude 39.9 give "116.4,39.9".
				gps_LauLog = String.valueOf(geoLng) + "," + String.valueOf(geoLat);
				mLocation.setText(mAddress);
				startPoint = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint,
						15));
				// The Wi-Fi rule replaces the distance rule whenever wifi_on is "1"; the two
				// checks are never combined.
				if (mSettingBean != null
						&& mSettingBean.getWifi_on().equals("1")) {
					//WiFi控制考勤
					if (!getUseWIFI()) {
						mTip.setText("当前WiFi未开启");
						setSignView(false);
					} else if (isWiFiSign()) {
						mTip.setText("您现在可以签到");
						setSignView(true);
					} else {
						mTip.setText("您的WiFi不是公司WiFi");
						setSignView(false);
					}
				} else {
					//位置控制考勤范围的判断
					if (!isInRange()) {
						mTip.setText("您不在签到范围内");
						setSignView(false);
					} else {
						mTip.setText("您当前位置可以签到");
						setSignView(true);
					}
				}
			} else {
				// 显示错误信息
				Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
				// Only the numeric location error code is logged; the toast shows no detail.
				LogUtil.e("LocationHelper", amapLocation.getErrorCode() + "");
			}
		}
	}

	private void setData() {
		// The location string is read as "longitude,latitude,..." with at least three parts, of
		// which only the first two are used. For example, "116.40,39.90,x" gives endPoint (39.90,
		// 116.40). With fewer parts, no marker or circle is drawn and endPoint stays null.
		if (signInLocation != null && signInLocation.split(",").length >= 3) {
			double lat = Double.parseDouble(signInLocation.split(",")[1]);
			double lng = Double.parseDouble(signInLocation.split(",")[0]);
			endPoint = new LatLng(lat, lng);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(endPoint);
			markerOption
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_footflag));
			aMap.addMarker(markerOption);
			// 绘制签到范围区域
			CircleOptions circleOptions = new CircleOptions();
			// 设置中心点
			circleOptions.center(endPoint);
			// 设置半径
			circleOptions.radius(Integer.parseInt(distance));
			// 填充颜色
			circleOptions.fillColor(Color.argb(130, 147, 189, 240));
			// 边框颜色
			circleOptions.strokeColor(Color.GRAY);
			// 边框宽
			circleOptions.strokeWidth(1.0f);
			// 添加进地图
			aMap.addCircle(circleOptions);
		}
	}

	/**
	 * Both buttons and the tip colour always change together, so the remark button is usable
	 * exactly when signing is.
	 */
	private void setSignView(Boolean can) {
		if (can) {
			mTip.setTextColor(getResources().getColor(R.color.textcolor_gray));
			mSignIn.setBackgroundResource(R.drawable.bg_signout_red);
			addRemark.setImageResource(R.drawable.attend_edit_red);
			mSignIn.setEnabled(true);
			addRemark.setEnabled(true);
		} else {
			mTip.setTextColor(getResources().getColor(R.color.red));
			mSignIn.setBackgroundResource(R.drawable.bg_signout_gray);
			addRemark.setImageResource(R.drawable.attend_edit_gray);
			mSignIn.setEnabled(false);
			addRemark.setEnabled(false);
		}

	}

	// 是否wifi考勤
	private boolean isWiFiSign() {
		boolean isWifi = false;
		// wifi_addr is a comma-separated list of BSSIDs compared by exact, case-sensitive
		// equality; an empty list, or a null netMac, yields false.
		if (!TextUtils.isEmpty(mSettingBean.getWifi_addr())) {
			String netArray[] = mSettingBean.getWifi_addr().split(",");
			for (int i = 0; i < netArray.length; i++) {
				if (netArray[i].equals(netMac)) {
					isWifi = true;
					break;
				}
			}
		}
		return isWifi;
	}
	//WIFI是否开启
	public boolean getUseWIFI() {
		boolean has_using = false;
		WifiManager mWifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifi.isWifiEnabled()) {
			WifiInfo info = mWifi.getConnectionInfo();
			// netMac is only refreshed while Wi-Fi is enabled, so it keeps its previous value
			// otherwise.
			netMac = info.getBSSID();
			has_using = true;
		}
		return has_using;
	}

	//  1->请求数据，3->发送签到信息
	private void SignIn(final String flag) {
		// Flag "1" sends only the flag and today's date. Flag "3" also adds the user id, aflag,
		// the address as "longitude,latitude,address", the device and the phone id.
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		// 先加入系统时间
		params.addBodyParameter("time", DateUtils.getNowDate("yyyy-MM-dd"));
		if (flag.equals("3")) {
			params.addBodyParameter("user_id",
					Cfg.loadStr(getApplicationContext(), "user_id", null));
			params.addBodyParameter("aflag", aflag);
			params.addBodyParameter("address", new StringBuilder(String.valueOf(gps_LauLog)).append(",")
					.append(mAddress).toString());
			params.addBodyParameter("device", UtilsTool.getDevice2());
			params.addBodyParameter("phone_id",
					((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId());
		}
		service.executePostRequest("/app/web/attend/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("SignIn", data.result);
						try {
							// A flag "1" response appends to the list, while a successful flag "3"
							// response replaces it with the returned records.
							if (flag.equals("1")) {
								mAttendBean = JSON.parseObject(data.result,
										AttendBean.class);
								if (mAttendBean.getAttend() != null
										&& mAttendBean.getAttend().size() != 0) {
									mList.addAll(mAttendBean.getAttend());
									adapter.notifyDataSetChanged();
								}
							} else if (flag.equals("3")) {
								JSONObject obj = new JSONObject(data.result);
								// 重复签到 state=repeat
								if (obj.getString("state").equals("repeat")) {
									ShowToast("您已经签到了，请不要重复签到");
								} else {
									ShowToast("签到成功!");
								    mAttendBean = JSON.parseObject(obj.getString("info"),AttendBean.class);
								    if (mAttendBean.getAttend() != null) {
								    	mList.clear();
								    	mList.addAll(mAttendBean.getAttend());
								    }
								    
								    adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							LogUtil.e("SignIn", e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ShowToast(getString(R.string.err_msg_upload));
					}
				});
	}
	
	// 判断是否在考勤范围内
	private boolean isInRange() {
		boolean isRange = true;
		// 计算两点位置
		if (startPoint != null && endPoint != null) {
			float locatedRange = AMapUtils.calculateLineDistance(startPoint,
					endPoint);
			// For example, with distance "300", a measured 320.5 m gives 20.5 > 0 and is out of
			// range; exactly 300 m still counts as in range.
			if (locatedRange - Integer.parseInt(distance) > 0) {
				isRange = false;
			}
		}
		return isRange;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.out_sign:// 签到按钮
			// Signing needs at least one successful fix, because the address is sent with the
			// request.
			if (TextUtils.isEmpty(mAddress)) {
				Toast.makeText(this, R.string.location, Toast.LENGTH_SHORT)
						.show();
			} else {
			    SignIn("3");
			}
			break;
		case R.id.bt_takephoto:// 备注按钮
			if (TextUtils.isEmpty(mAddress)) {
				Toast.makeText(this, R.string.location, Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent addRemarkIntent = new Intent(
						AttendSignInActivity.this, AttendRemarkActivity.class);
				addRemarkIntent.putExtra("address", new StringBuilder(String.valueOf(gps_LauLog)).append(",").append(mAddress).toString());
				addRemarkIntent.putExtra("isOut", false);
				addRemarkIntent.putExtra("aflag", aflag);
				// Request code 0 is the one onActivityResult checks for the returned records.
				startActivityForResult(addRemarkIntent, 0);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On OK, the result must carry "AttendBean" with a non-null record list, which replaces
		// the shown list.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			mAttendBean = (AttendBean) data.getSerializableExtra("AttendBean");
			mList.clear();
			mList.addAll(mAttendBean.getAttend());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * MapView needs each activity lifecycle call forwarded to it to keep rendering correctly.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Releases the location client so periodic fixes stop with the screen.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
			mlocationClient = null;
			mLocationOption = null;
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
}
