/*
 * Shows today's field sign-in records on a map screen and posts a new field sign-in at the current
 * location. The map calls activate because it uses this class as its location source. activate
 * starts an AMap location client that reports every 5 seconds, and onLocationChanged keeps the
 * latest coordinates and address. Both actions are blocked until an address exists. The list is
 * filled by getRecored when the screen is created. It is replaced by the server reply after
 * SignIn, or by the bean returned from AttendRemarkActivity. The MapView lifecycle methods are
 * forwarded from the matching activity callbacks.
 */
package com.obnenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.AttendOutAdapter;
import com.obnenex.bean.AttendBean;
import com.obnenex.bean.AttendOutBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看外勤记录、外勤签到
 */
public class AttendOutActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener {

	private Button out_sign;
	private ImageView take_photo; // 拍照上传按钮
	private ListView lv;
	private TextView mTitle, mLocation;
	private List<AttendOutBean> mList;
	private AttendOutAdapter adapter;
	/**
	 * Holds "longitude,latitude" from the latest good fix, for example "120.5,30.2", and stays
	 * empty until the first fix arrives.
	 */
	private String gps_LauLog = "";// 经纬度
	/**
	 * mAddress is null until the first good fix, and the click handlers check it for that reason.
	 */
	private String mAddress, mRemark;

	// 地图控件
	private MapView mMapView;
	private AMap aMap;
	/**
	 * The map supplies this in activate and it is cleared in deactivate. While it is null,
	 * location updates are ignored.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_out);
		initView(savedInstanceState);
		setListener();
		getRecored();
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("外勤签到");
		out_sign = (Button) findViewById(R.id.out_sign);
		take_photo = (ImageView) findViewById(R.id.bt_takephoto);
		lv = (ListView) findViewById(R.id.out_sign_lv);
		mLocation = (TextView) findViewById(R.id.attend_out_location);
		mMapView = (MapView) findViewById(R.id.map_attend_out);
		// MapView needs the activity lifecycle passed on, starting here with the saved state.
		// onResume, onPause, onSaveInstanceState and onDestroy below forward the rest.
		mMapView.onCreate(savedInstanceState);
		if (mMapView != null) {
			// 初始化地图控制器对象
			aMap = mMapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			// 设置定位的图标
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_annotation));
			// 设置圆形的边框颜色
			myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
			// 设置圆形的填充颜色
			myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
			// 设置圆形的边框粗细
			myLocationStyle.strokeWidth(0);
			aMap.setMyLocationStyle(myLocationStyle);
			// Together with setMyLocationEnabled(true) below, this makes the map call activate and
			// deactivate on this activity.
			aMap.setLocationSource(this);// 设置定位监听
			// 是否显示定位按钮
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			// 是否可触发定位并显示定位层
			aMap.setMyLocationEnabled(true);
		}
		mList = new ArrayList<AttendOutBean>();
		adapter = new AttendOutAdapter(this, mList);
		lv.setAdapter(adapter);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created only once. A later activate call while it exists only replaces the
		// listener.
		if (mlocationClient == null) {
			// 初始化定位
			mlocationClient = new AMapLocationClient(this);
			// 初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setInterval(5000);// 设置每5秒定位一次
			mlocationClient.setLocationOption(mLocationOption);
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 启动定位
			mlocationClient.startLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 is a successful AMap fix. Failed fixes keep the previous coordinates
		// and address.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// 创建圆形样式
				CircleOptions circleOptions = new CircleOptions();
				circleOptions.strokeColor(Color.argb(0, 0, 0, 0));// 边框颜色
				circleOptions.fillColor(Color.argb(0, 0, 0, 0));// 填充颜色
				Double geoLat = amapLocation.getLatitude();// 纬度
				Double geoLng = amapLocation.getLongitude();// 经度
				// 经度,纬度
				gps_LauLog = String.valueOf(geoLng) + "," + String.valueOf(geoLat);
				mAddress = amapLocation.getAddress().toString();
				mLocation.setText(mAddress);
			}
		}
	}

	private void setListener() {
		out_sign.setOnClickListener(this);
		take_photo.setOnClickListener(this);
		lv.setOnItemClickListener(clickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_takephoto:
			if (TextUtils.isEmpty(mAddress)) {
				Toast.makeText(this, R.string.location, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, AttendRemarkActivity.class);
				// The extra uses the same "lng,lat,address" format that SignIn posts.
				intent.putExtra("address", gps_LauLog + "," + mAddress);
				intent.putExtra("isOut", true);
				// Request code 0 is matched in onActivityResult.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.out_sign:
			if (TextUtils.isEmpty(mAddress)) {
				Toast.makeText(this, R.string.location, Toast.LENGTH_SHORT).show();
			} else
				SignIn();
			break;
		default:
			break;
		}
	}

	// 拍照上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of -1 is Activity.RESULT_OK. The returned bean's waiqin list then replaces
		// the current list completely.
		if (requestCode == 0 && resultCode == -1) {
			AttendBean bean = (AttendBean) data.getSerializableExtra("AttendBean");
			mList.clear();
			mList.addAll(bean.getWaiqin());
			adapter.notifyDataSetChanged();
		}
	}

	// 点击列表的单个项，跳转带细节界面
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(AttendOutActivity.this, AttendOutDetailsActivity.class);
			// The item comes from the adapter at the clicked position, so it matches the row that
			// is shown.
			AttendOutBean bean = (AttendOutBean) parent.getAdapter().getItem(position);
			intent.putExtra("bean", bean);
			startActivity(intent);
		}
	};

	private void getRecored() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		// Flag "1" with today's date fetches today's records. They are appended, and the list is
		// still empty because this runs only from onCreate.
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("time", DateUtils.getNowDate("yyyy-MM-dd"));
		service.executePostRequest("/app/web/attend/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AttendOutActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("mwq", data.result);
				try {
					AttendBean bean = JSON.parseObject(data.result, AttendBean.class);
					// The waiqin entries are added only when the waiqin list is non-empty.
					if (bean.getWaiqin() == null || bean.getWaiqin().size() == 0)
						return;
					else {
						mList.addAll(bean.getWaiqin());
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A parse failure is only logged, and the list stays as it was.
					LogUtil.e(AttendOutActivity.class.toString(), e.getMessage());
				}
			}
		});
	}

	// 外勤签到
	private void SignIn() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		// Flag "5" posts a field sign-in for today, along with the location string, remark,
		// telephony device id and device description.
		params.addBodyParameter("flag", "5");
		params.addBodyParameter("adate", DateUtils.getNowDate("yyyy-MM-dd"));
		params.addBodyParameter("address", gps_LauLog + "," + mAddress);
		params.addBodyParameter("remark", mRemark);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		params.addBodyParameter("phone_id", telManager.getDeviceId());
		params.addBodyParameter("device", UtilsTool.getDevice2());
		service.executePostRequest("/app/web/attend/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AttendOutActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("mwq", data.result);
				try {
					JSONObject object = new JSONObject(data.result);
					// On "ok" the list is rebuilt from the reply's waiqin array. Any other state
					// shows a failure toast. If "state" or "waiqin" is missing, a JSONException is
					// thrown and only printed, with no toast.
					if (object.getString("state").equals("ok")) {
						mList.clear();
						JSONArray array = object.getJSONArray("waiqin");
						mList.addAll(JSON.parseArray(array.toString(), AttendOutBean.class));
						adapter.notifyDataSetChanged();
						Toast.makeText(AttendOutActivity.this, "签到成功!", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(AttendOutActivity.this, "签到失败!", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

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
		// The location client is destroyed and its fields are cleared, so that a later activate
		// would build a new one.
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
			mlocationClient = null;
			mLocationOption = null;
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		// The client is stopped and then destroyed. Setting it to null lets the next activate call
		// create a fresh client.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
	}
}
