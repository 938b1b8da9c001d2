package com.obnenex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records footprints in the background while TraceActivity is closed: a fix every intervalTime
 * minutes, uploaded as a new point when it is more than 50 m from the last accepted one, otherwise
 * extending the stay time of that point, as TraceActivity does while it is open.
 * Extras: "time" (interval in minutes), "lat", "lon" and "id" (last accepted point and its record)
 * from TraceActivity; "SELF_START" from ThirdActivity at start, which asks the server for the
 * saved interval first.
 */
public class LocationService extends Service implements AMapLocationListener {

	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private int intervalTime = 5;// 默认间隔为5分钟
	/**
	 * The last point the server accepted, and its record id.
	 */
	private LatLng startLatlng;
	private String mFootid;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.hasExtra("lat")) {
			startLatlng = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0));
			mFootid = intent.getStringExtra("id");
		}
		if (intent.getBooleanExtra("SELF_START", false)) {
			requestSetTime();
		} else {
			intervalTime = intent.getIntExtra("time", 5);
			location();
		}
		// A restart gets the last intent again, so recording goes on with the same interval.
		return START_REDELIVER_INTENT;
	}

	// 持续定位
	private void location() {
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mlocationClient.setLocationListener(this);
		} else {
			mlocationClient.stopLocation();
		}
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		mLocationOption.setInterval(60000 * intervalTime);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			double latitude = amapLocation.getLatitude();
			double longitude = amapLocation.getLongitude();
			if (startLatlng != null
					&& AMapUtils.calculateLineDistance(startLatlng, new LatLng(latitude, longitude)) <= 50) {
				// 50 m or less counts as staying at the last point.
				updateTime(mFootid);
			} else {
				upLoadLocation(latitude, longitude, amapLocation.getAddress());
			}
		} else if (amapLocation != null) {
			LogUtil.e("AmapErr", "Location ERR:" + amapLocation.getErrorCode());
		}
	}

	/**
	 * Flag "6" answers the saved interval; a missing or non-numeric "time" keeps 5 minutes.
	 */
	private void requestSetTime() {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "6");
		baseService.executePostRequest("/app/web/foot/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					intervalTime = Integer.parseInt(new JSONObject(arg0.result).getString("time"));
				} catch (Exception e) {
					intervalTime = 5;
				}
				location();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				location();
			}
		});
	}

	// 上传位置信息
	private void upLoadLocation(final double latitude, final double longitude, String address) {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		long currentTime = System.currentTimeMillis() / 1000;
		params.addBodyParameter("create_time", String.valueOf(currentTime));
		params.addBodyParameter("update_time", String.valueOf(currentTime));
		params.addBodyParameter("lng", String.valueOf(longitude));
		params.addBodyParameter("lat", String.valueOf(latitude));
		params.addBodyParameter("location", address);
		baseService.executePostRequest("/app/web/foot/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e("upLoadLocation", arg0.result);
				try {
					JSONObject jsObj = new JSONObject(arg0.result);
					if (jsObj.getString("state").equals("1")) {
						mFootid = jsObj.getString("id");
						startLatlng = new LatLng(latitude, longitude);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtil.e("upLoadLocation", "-上传失败-");
			}
		});
	}

	// 请求更新位置停留时间
	private void updateTime(String id) {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "5");
		params.addBodyParameter("update_time", String.valueOf(System.currentTimeMillis() / 1000));
		params.addBodyParameter("id", id);
		baseService.executePostRequest("/app/web/foot/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e("dxf", "--更新时间--" + arg0.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtil.e("dxf", "-更新失败-");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
	}
}
