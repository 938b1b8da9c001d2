/*
 * Shows a day's footprint trail on a map, drawing recorded points as numbered markers joined by a
 * polyline, and records new points for the user's own day. Opened with a "data" extra, it only
 * fetches and draws that TraceBean's trail. Otherwise it fetches today's trail, asks the server
 * for the sampling interval, then starts continuous location if the saved "foot" toggle is on. A
 * fix more than 50 m from the last accepted point is uploaded and drawn once the server confirms;
 * a closer fix asks the server to extend the stay time of mFootid. When destroyed with recording
 * on in own-trail mode, it starts LocationService with the interval and last point.
 */
package com.obnenex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.LocationBean;
import com.obnenex.bean.TraceBean;
import com.obnenex.bean.UserBean;
import com.obnenex.service.LocationService;
import com.obnenex.utils.ACache;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.CheckNetwork;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.CircleTextView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener,AMap.OnMarkerClickListener,LocationSource {

	private TextView mTitle;
	private TextView mTime;
	private TextView mHand;
	private TextView mSet;
	private TextView mQuery;
	private ToggleButton mCheckBox;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Mirrors the saved "foot" preference; requestSetTime reads it to decide whether to start
	 * continuous location after fetching the interval.
	 */
	private boolean loadBool;

	private Context mContext;

	private double latitude;
	private double longitude;

	/**
	 * Last point the server accepted from continuous location; null until the first upload
	 * succeeds, so the first fix is always uploaded.
	 */
	private LatLng startLatlng;
	private LatLng endLatlng;
	/**
	 * Listener the map hands over through activate; each successful fix is passed to it so the map
	 * draws the current position.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Continuous client, built lazily by location() and kept while the toggle is switched off so
	 * it can be restarted.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Collects every drawn point; each addPolyline call adds a new overlay containing all points
	 * collected so far.
	 */
	private PolylineOptions polyline;
	/**
	 * Badge size in pixels for numbered markers, computed from 20 dp in initData.
	 */
	private float dimension;
	/**
	 * Marker of the most recent own point; updateTime rewrites its snippet and icon.
	 */
	private Marker currMarker;
	private boolean locationFlag=true;//默认为今天足迹
	/**
	 * Set only when no on-screen marker could be taken as currMarker; the camera listener then
	 * captures it once and clears the flag.
	 */
	private boolean isCamera=false;
	private String currSnippet;
	private UserBean userBean;
	/**
	 * Server id of the last uploaded point, sent by updateTime and passed to LocationService.
	 */
	private String mFootid;
	/**
	 * Number of markers drawn so far: 0 gives the flag icon, otherwise the badge shows count+1.
	 */
	private int count=0;
	private int intervalTime=5;//默认间隔为5分钟
	/**
	 * Interval in minutes picked in the dialog but not yet accepted by the server; intervalTime
	 * only takes it after a successful save.
	 */
	private int pendingTime=5;
	private AlertDialog mAlertDialog;
	private AlertDialog.Builder builder;
	private AMapLocationClient mapLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytrace);
		mContext=this;
		// Order matters: setListener uses the views found here and loads userBean, which initData
		// needs in own-trail mode.
		initView(savedInstanceState);
		setListener();
		initData();
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) findViewById(R.id.mytrace_foot);
		mTime = (TextView) findViewById(R.id.mytrace_time);
		mHand = (TextView) findViewById(R.id.mytrace_hand);
		mSet = (TextView) findViewById(R.id.mytrace_set);
		mCheckBox = (ToggleButton) findViewById(R.id.mytrace_tog);
		mQuery = (TextView) findViewById(R.id.mytrace_query);
		mapView = (MapView) findViewById(R.id.mytrace_map);
		// The MapView must receive onCreate before initAMap calls getMap.
		mapView.onCreate(savedInstanceState);

	}

	private void setListener() {
		ACache aCache=ACache.get(getApplicationContext());
		// Cached user record; its uid, dname, name and pname feed requests and marker text.
		userBean=(UserBean) aCache.getAsObject("userBean");

		mQuery.setOnClickListener(this);
		mHand.setOnClickListener(this);
		mSet.setOnClickListener(this);

		loadBool=Cfg.loadBool(mContext, "foot", false);
		// The toggle is restored before the listener is attached, so restoring the saved state
		// neither rewrites the preference nor starts location.
		mCheckBox.setChecked(loadBool);
		mCheckBox.setOnCheckedChangeListener(changeListener);

		// The manual fix button is greyed out and disabled while recording is off.
		if(!mCheckBox.isChecked()){
			mHand.setTextColor(getResources().getColor(R.color.textcolor_gray));
			mHand.setClickable(false);
		}

	}

	/**
	 * Persists the toggle and enables or disables the manual fix button; turning on builds the
	 * continuous client on first use or restarts the existing one, and turning off only stops
	 * updates without releasing the client.
	 */
	CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				loadBool=true;
				Cfg.saveBool(mContext, "foot", loadBool);
				mHand.setTextColor(getResources().getColor(R.color.textcolor3));
				mHand.setClickable(true);

				if(mlocationClient==null){
					location();
					activate(mListener);
				}else{
					mlocationClient.startLocation();
				}

			}else{
				loadBool=false;
				Cfg.saveBool(mContext, "foot", loadBool);
				mHand.setTextColor(getResources().getColor(R.color.textcolor_gray));
				mHand.setClickable(false);

				if(mlocationClient!=null){
					mlocationClient.stopLocation();
				}

			}
		}
	};

	private void initData() {
		// In own-trail mode the background service started by onDestroy is stopped, so this
		// activity's client does the recording while it is open.
		if(!getIntent().hasExtra("data")){
			stopService(new Intent(mContext, LocationService.class));
		}

		polyline = new PolylineOptions().color(Color.parseColor("#FF2AE3AD"));
		// Converts 20 dp to pixels; at a display density of 3.0 this gives 60 px.
		dimension = TypedValue.applyDimension(  
				TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());  

		initAMap();
		// Viewing a stored trail: locationFlag is cleared, recording controls are hidden and no
		// location is started, so the map only shows fetched points.
		if(getIntent().hasExtra("data")){
			locationFlag=false;
			TraceBean traceBean=(TraceBean) getIntent().getSerializableExtra("data");
			requestData(traceBean);
			mTime.setVisibility(View.VISIBLE);
			mTime.setText(traceBean.getTime());
			mQuery.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.GONE);
			mTitle.setText(traceBean.getName()+"的足迹");
			findViewById(R.id.mytrace_ll).setVisibility(View.GONE);
		}else{
			// Own trail: today's date with the cached user; requestSetTime("6") fetches the
			// interval and starts location from its callback.
			TraceBean traceBean=new TraceBean();
			traceBean.setTime(DateUtils.getNowDate("yyyy-MM-dd"));
			traceBean.setUid(userBean.getUid());
			traceBean.setDname(userBean.getDname());
			traceBean.setName(userBean.getName());
			requestData(traceBean);
			requestSetTime("6");
			
			if(!mCheckBox.isChecked()){
				Toast.makeText(mContext, "开启定位,留下足迹", Toast.LENGTH_SHORT).show();
			}
		}

	}


	/**
	 * Registers this activity as the map's location source, so the map calls activate and
	 * deactivate; a tap on the map hides every open info window among on-screen markers.
	 */
	private void initAMap() {
		if (aMap == null) {  
			aMap = mapView.getMap();
			aMap.setLocationSource(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);  
			aMap.getUiSettings().setCompassEnabled(true);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng arg0) {
					List<Marker> makerlist=aMap.getMapScreenMarkers();
					for(int i=0;i<makerlist.size();i++){
						if(makerlist.get(i).isInfoWindowShown()){
							makerlist.get(i).hideInfoWindow();
						}
					}
				}
			});
		}  

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Only stores the listener; fixes reach it from onLocationChanged and the single-shot
		// listener.
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
		if(mapLocationClient!=null){
			mapLocationClient.onDestroy();
		}
		mapLocationClient=null;
	}

	//持续定位
	private void location() {
		// Builds the client only once; later calls just restart it, so changed options must be
		// applied beforehand, as requestSetTime does.
		if(mlocationClient==null){
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//Battery_Saving省电模式，精度较低
			// Interval is minutes times 60000 ms, so intervalTime 5 gives 300000 ms.
			mLocationOption.setInterval(60000*intervalTime);//可选，设置定位间隔。默认为5分钟
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.setLocationListener(this);

			// A new client starts only with a network and the toggle on; otherwise it stays
			// configured but idle.
			if(CheckNetwork.isOpenNetwork(this)){
				if(mCheckBox.isChecked()){
					mlocationClient.startLocation();
				}
			}else{
				Toast.makeText(this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		}else{
			mlocationClient.startLocation();
		}

	}

	@Override
	public void onLocationChanged(final AMapLocation amapLocation) {

		if(amapLocation!=null){
			// Error code 0 marks a usable fix; any other code only shows a toast and logs the
			// code.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

				latitude=amapLocation.getLatitude();
				longitude=amapLocation.getLongitude();

				// With a previous accepted point, the distance decides between a new point and a
				// stay-time update; without one, the fix is always uploaded.
				if(startLatlng!=null){
					endLatlng=new LatLng(latitude, longitude);

					float dis=AMapUtils.calculateLineDistance(startLatlng, endLatlng);
					// For example, a fix 30 m away only calls updateTime(mFootid), while one 80 m
					// away is uploaded as a new point.
					if(dis>50){//两个点之间的距离大于50米
						// Drawing, counting and moving startLatlng happen only inside the
						// callback, which runs after the server reports state "1"; a rejected
						// upload leaves the trail and startLatlng unchanged.
						upLoadLocation(String.valueOf(longitude),String.valueOf(latitude),amapLocation.getAddress(),new addMarkerCallBack() {
							
							@Override
							public void callBack() {
								addMarker(amapLocation, userBean.getName(),userBean.getPname());
								count++;
								polyline.add(new LatLng(latitude, longitude));
								aMap.addPolyline(polyline);//添加轨迹
								startLatlng=new LatLng(latitude, longitude);
							}
						});

					}else{
						updateTime(mFootid);
					}
				}else{//第一次请求定位
					upLoadLocation(String.valueOf(longitude),String.valueOf(latitude),amapLocation.getAddress(),new addMarkerCallBack() {
						
						@Override
						public void callBack() {
							addMarker(amapLocation, userBean.getName(),userBean.getPname());
							count++;
							polyline.add(new LatLng(latitude, longitude));
							aMap.addPolyline(polyline);//添加轨迹
							startLatlng=new LatLng(latitude, longitude);
						}
					});
				}
			} else {  
				Toast.makeText(mContext, "定位失败！", Toast.LENGTH_SHORT).show();
				//显示错误信息，ErrCode是错误码
				LogUtil.e("AmapErr","Location ERR:" + amapLocation.getErrorCode());
			} 
		}else{
			Toast.makeText(mContext, "定位失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mytrace_query:
			startActivity(new Intent(this,TraceQueryActivity.class));
			break;

		case R.id.mytrace_hand:
			// Each press replaces the previous single-shot client with a fresh high-accuracy
			// one-fix client.
			if(mapLocationClient!=null){
				mapLocationClient.onDestroy();
			}
			mapLocationClient=new AMapLocationClient(getApplicationContext());
			AMapLocationClientOption mLocationOption=new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//Hight_Accuracy高精度模式
			mLocationOption.setOnceLocation(true);//true表示单次定位,false表示持续定位
			mapLocationClient.setLocationOption(mLocationOption);
			
			mapLocationClient.setLocationListener(locationListener);
			if(CheckNetwork.isOpenNetwork(this)){
				mapLocationClient.startLocation();
			}else{
				Toast.makeText(this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.mytrace_set:
			showTimeDialog();
			break;
			
		default:
			break;
		}
	}
	
	
	//一次定位
	AMapLocationListener locationListener=new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(final AMapLocation amapLocation) {
			// Handles the manual single fix: it is uploaded and drawn like a continuous point but
			// does not move startLatlng, so the next continuous fix is still measured from the
			// last continuous point.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				
				upLoadLocation(String.valueOf(amapLocation.getLongitude()),String.valueOf(amapLocation.getLatitude()),amapLocation.getAddress(),new addMarkerCallBack() {
					
					@Override
					public void callBack() {
						addMarker(amapLocation, userBean.getName(),userBean.getPname());
						count++;
						polyline.add(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
						aMap.addPolyline(polyline);//添加轨迹
						Toast.makeText(mContext, "踩了一脚!", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				LogUtil.e("AmapErr","Location ERR:" + amapLocation.getErrorCode());
			}
		}
	};

	/**
	 * Draws an own live point with the device's current time in the snippet and centres the camera
	 * on it at zoom 15; in own-trail mode it also records the snippet and marker that updateTime
	 * later rewrites.
	 */
	public void addMarker(AMapLocation aMapLocation,String name,String pName){

		MarkerOptions markerOption = new MarkerOptions();
		LatLng lanlon=new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		markerOption.position(lanlon);
		markerOption.title(name).snippet(pName+"\n"+aMapLocation.getAddress()+"\n时间:"+DateUtils.getNowDate("yyyy-MM-dd HH:mm:ss"));
		markerOption.draggable(true);

		// The first point gets the flag icon; later ones get a numbered badge, e.g. with count 2
		// the badge reads "3".
		if(count==0){
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_footflag));
		}else{
			CircleTextView mRoundBg=new CircleTextView(mContext);
			// From count 99 the badge text has three digits ("100"), so it wraps its content
			// instead of keeping the fixed 20 dp square.
			if(count>=99){
				mRoundBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}else{
				mRoundBg.setLayoutParams(new ViewGroup.LayoutParams((int)dimension, (int)dimension));
			}
			mRoundBg.setPadding(1, 1,1, 1); 
			mRoundBg.setText(String.valueOf(count+1));
			mRoundBg.setGravity(Gravity.CENTER);
			mRoundBg.setBackgroundColor(Color.parseColor("#fff62355"));
			mRoundBg.setTextColor(Color.WHITE);

			markerOption.icon(BitmapDescriptorFactory.fromView(mRoundBg));
		}

		aMap.addMarker(markerOption);

		CameraUpdate changeLatLng=CameraUpdateFactory.newLatLngZoom(lanlon, 15);
		aMap.moveCamera(changeLatLng);
		//获取当前marker
		if(locationFlag){
			currSnippet=markerOption.getSnippet();
			// The newest marker is taken as the last entry of the on-screen marker list; if none
			// is on screen yet, a camera listener captures it once after the move finishes.
			if(aMap.getMapScreenMarkers().size()>=1){
				currMarker=aMap.getMapScreenMarkers().get(aMap.getMapScreenMarkers().size()-1);
			}else{
				isCamera=true;
				aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

					@Override
					public void onCameraChangeFinish(CameraPosition arg0) {
						if(isCamera){
							currMarker=aMap.getMapScreenMarkers().get(aMap.getMapScreenMarkers().size()-1);
							isCamera=false;
						}
					}

					@Override
					public void onCameraChange(CameraPosition arg0) {
					}
				});
			}

		}
	}

	/**
	 * Draws a point fetched from the server; lat and lng are parsed from strings, so a malformed
	 * value throws to the caller.
	 */
	public void addMarker(LocationBean locationBean,TraceBean traceBean){

		MarkerOptions markerOption = new MarkerOptions();
		LatLng lanlon=new LatLng(Double.parseDouble(locationBean.getLat()), Double.parseDouble(locationBean.getLng()));
		markerOption.position(lanlon);
		String msg=traceBean.getDname()+"\n"+locationBean.getLocation()+"\n时间:"+locationBean.getTime();
		// Title and snippet are set only when residence_time is non-empty; stays above 59 minutes
		// show hours and minutes, e.g. 135 gives "2时15分", 1 to 59 show minutes, and 0 or less adds
		// no stay line.
		if(!TextUtils.isEmpty(locationBean.getResidence_time())){
			if(Integer.parseInt(locationBean.getResidence_time())>59){
				int hour=Integer.parseInt(locationBean.getResidence_time())/60;
				int min=Integer.parseInt(locationBean.getResidence_time())%60;
				markerOption.title(traceBean.getName()).snippet(msg+"\n"+"驻留时间:"+hour+"时"+min+"分");
			}else if(Integer.parseInt(locationBean.getResidence_time())>0){
				markerOption.title(traceBean.getName()).snippet(msg+"\n"+"驻留时间:"+locationBean.getResidence_time()+"分");
			}else{
				markerOption.title(traceBean.getName()).snippet(msg);
			}
		}
		markerOption.draggable(true);

		if(count==0){
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_footflag));
		}else{
			CircleTextView mRoundBg=new CircleTextView(mContext);
			if(count>=99){
				mRoundBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}else{
				mRoundBg.setLayoutParams(new ViewGroup.LayoutParams((int)dimension, (int)dimension));
			}
			mRoundBg.setPadding(1, 1,1, 1); 
			mRoundBg.setGravity(Gravity.CENTER);
			mRoundBg.setText(String.valueOf(count+1));
			// Points with a positive stay time get a different badge colour from points without
			// one.
			if(!TextUtils.isEmpty(locationBean.getResidence_time()) && Integer.parseInt(locationBean.getResidence_time())>0){
				mRoundBg.setBackgroundColor(Color.parseColor("#ffff9146"));
			}else{
				mRoundBg.setBackgroundColor(Color.parseColor("#fff62355"));
			}
			mRoundBg.setTextColor(Color.WHITE);

			markerOption.icon(BitmapDescriptorFactory.fromView(mRoundBg));
		}

		aMap.addMarker(markerOption);

		CameraUpdate changeLatLng=CameraUpdateFactory.newLatLngZoom(lanlon, 15);
		aMap.moveCamera(changeLatLng);
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the map's default marker click handling in place, such as showing
		// the info window.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's lifecycle calls forwarded to it, here and in the following
		// overrides.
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
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		mapView.onDestroy();
		deactivate();

		// Recording continues in LocationService only for the own trail with the toggle on; lat,
		// lon and id are added only once a continuous point has been accepted.
		if(mCheckBox.isChecked() && locationFlag){
			Intent intent=new Intent(this,LocationService.class);
			intent.putExtra("time", intervalTime);
			if(startLatlng!=null){
				intent.putExtra("lat", startLatlng.latitude);
				intent.putExtra("lon", startLatlng.longitude);
				intent.putExtra("id", mFootid);
			}
			startService(intent);
		}
	}

	/**
	 * Run by upLoadLocation only after the server accepts a point, so markers never appear for
	 * rejected uploads.
	 */
	private interface addMarkerCallBack{
		void callBack();
	}

	//请求足迹数据
	private void requestData(final TraceBean traceBean){
		// Sends flag "3" with the day and the trail's uid, expecting a JSON array of LocationBean.
		BaseService baseService=new BaseService(this);
		RequestParams params=new RequestParams();
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("day",traceBean.getTime());
		baseService.executePostRequest("/app/web/foot/a/data.php", params, traceBean.getUid(), new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e("dxf", "--足迹数据--"+arg0.result);

				try {
					List<LocationBean> mList=JSONArray.parseArray(arg0.result,LocationBean.class);
					if(mList!=null){
						// count is incremented after each addMarker, so the first fetched point
						// gets the flag and the second the badge "2".
						for(int i=0;i<mList.size();i++){
							addMarker(mList.get(i),traceBean);
							count++;
							polyline.add(new LatLng(Double.parseDouble(mList.get(i).getLat()), Double.parseDouble(mList.get(i).getLng())));
							aMap.addPolyline(polyline);//添加轨迹
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(mContext, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * With flag "7" it saves pendingTime on the server; with any other flag, "6" here, it reads
	 * the server's interval.
	 */
	private void requestSetTime(final String flag){
		BaseService baseService=new BaseService(this);
		RequestParams params=new RequestParams();
		params.addBodyParameter("flag", flag);
		if(flag.equals("7")){
			params.addBodyParameter("time",pendingTime+"");
		}
		baseService.executePostRequest("/app/web/foot/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e("dxf", arg0.result);

				try {
					JSONObject jsObj=new JSONObject(arg0.result);
					if(flag.equals("7")){
						if(jsObj.getString("state").equals("1")){
							Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
							// The new interval is committed only on state "1"; the existing client
							// is stopped and given the new option, then location() restarts it or
							// builds one if none exists.
							intervalTime=pendingTime;
							if(mlocationClient!=null){
								mlocationClient.stopLocation();
								mLocationOption.setInterval(60000*intervalTime);
								mlocationClient.setLocationOption(mLocationOption);
							}
							if(mCheckBox.isChecked()){
								location();
							}
						}else{
							Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
						}
					}else{
						try {
							// A missing or non-numeric "time" falls back to 5 minutes; recording
							// then starts only if the saved toggle is on.
							intervalTime=Integer.parseInt(jsObj.getString("time"));
						} catch (Exception e) {
							intervalTime=5;
						}
						if(loadBool){
							location();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mContext, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//上传位置信息
	private void upLoadLocation(String mlongitude,String mlatitude,String address,final addMarkerCallBack callBack){
		BaseService baseService=new BaseService(this);
		RequestParams params=new RequestParams();
		params.addBodyParameter("flag", "1");
		// Both timestamps are Unix seconds from the same instant, so a new point starts with equal
		// create and update times.
		long currentTime=System.currentTimeMillis()/1000;
		params.addBodyParameter("create_time", String.valueOf(currentTime));
		params.addBodyParameter("update_time", String.valueOf(currentTime));
		params.addBodyParameter("lng", mlongitude);
		params.addBodyParameter("lat", mlatitude);
		params.addBodyParameter("location", address);

		baseService.executePostRequest("/app/web/foot/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e("upLoadLocation", arg0.result);

				try {
					JSONObject jsObj=new JSONObject(arg0.result);
					// On state "1" the returned id becomes mFootid before the callback runs, so
					// later stay-time updates target this point.
					if(jsObj.getString("state").equals("1")){
						
						mFootid=jsObj.getString("id");
						callBack.callBack();
						
					}else{
						Toast.makeText(mContext, "定位信息提交失败～", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mContext, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//请求更新位置停留时间
	private void updateTime(String id){
		BaseService baseService=new BaseService(this);
		RequestParams params=new RequestParams();
		// Sends flag "5" with the current Unix time for point id; the reply carries the stay time
		// in minutes.
		params.addBodyParameter("flag","5");
		long currentTime=System.currentTimeMillis()/1000;
		params.addBodyParameter("update_time", String.valueOf(currentTime));
		params.addBodyParameter("id", id);
		baseService.executePostRequest("/app/web/foot/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e("dxf", "--更新时间--"+arg0.result);
				try {
					JSONObject jsObj=new JSONObject(arg0.result);
					if(jsObj.getString("state").equals("1")){
						String residence_time=jsObj.getString("residence_time");//分钟
						if(!TextUtils.isEmpty(residence_time)){
							if(Integer.parseInt(residence_time)>59){
								int hour=Integer.parseInt(residence_time)/60;
								int min=Integer.parseInt(residence_time)%60;
								// The snippet is rebuilt from currSnippet, so repeated updates
								// replace the stay line instead of appending another.
								currMarker.setSnippet(currSnippet+"\n"+"驻留时间:"+hour+"时"+min+"分");
							}else{
								currMarker.setSnippet(currSnippet+"\n"+"驻留时间:"+residence_time+"分");
							}

							CircleTextView mRoundBg=new CircleTextView(mContext);
							if(count>=100){
								mRoundBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							}else{
								mRoundBg.setLayoutParams(new ViewGroup.LayoutParams((int)dimension, (int)dimension));
							}
							mRoundBg.setPadding(1, 1,1, 1); 
							mRoundBg.setGravity(Gravity.CENTER);
							// The badge shows count rather than count+1 because count was already
							// incremented after the marker was drawn, e.g. after three markers the
							// last badge reads "3".
							mRoundBg.setText(String.valueOf(count));
							mRoundBg.setBackgroundColor(Color.parseColor("#ffff9146"));
							mRoundBg.setTextColor(Color.WHITE);
							currMarker.setIcon(BitmapDescriptorFactory.fromView(mRoundBg));
						}
					}else{
						LogUtil.e("dxf", "-更新失败-");
					}
				} catch (JSONException e) {
					LogUtil.e("dxf", "-更新失败-");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtil.e("dxf", "-更新失败-");
			}
		});
	}

	private void showTimeDialog(){
		// The dialog is built once and reused, so its preselected item and the reset of
		// pendingTime reflect intervalTime at the first opening.
		if(builder==null){
			builder = new AlertDialog.Builder(this);
			builder.setTitle("设置时间间隔");
			final CharSequence[] items={"1分钟","3分钟","5分钟","10分钟","15分钟",
					"20分钟","30分钟","40分钟","60分钟","90分钟","120分钟","180分钟","300分钟","600分钟"};
			// 找不到当前间隔时不选中任何一项
			int index=items.length;
			for(int i=0;i<items.length;i++){
				String time=items[i].toString();
				// Strips the unit suffix to compare with intervalTime, e.g. "15分钟" becomes "15"
				// and matches interval 15 at index 4.
				if(time.replace("分钟", "").equals(String.valueOf(intervalTime))){
					index=i;
					break;
				}
			}
			builder.setSingleChoiceItems(items, index,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String time=items[which].toString();
					// Selecting an item only records the choice; the confirm button sends it to
					// the server, and it applies once the server has saved it.
					pendingTime=Integer.parseInt(time.replace("分钟", ""));
				}
			});
			builder.setPositiveButton(getString(R.string.text_right),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Sends pendingTime with flag "7"; intervalTime and the location client change
					// only when the server reports success.
					requestSetTime("7");
				}
			});
			builder.setNegativeButton(getString(R.string.text_cancel),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});
			mAlertDialog = builder.create();
			pendingTime=intervalTime;
		}

		mAlertDialog.show();
	}
}
