/*
 * Shows one field attendance record that arrives as a serialized AttendOutBean. setData reads the
 * bean, fills in the remark, time and address text, and lays out its pictures. When the address
 * carries coordinates, it also places a map marker. onCreate must run initView before setListener
 * and setData, because both use the views it finds and the map it obtains. Tapping a picture hands
 * a comma-joined list of image paths to ImageActivity, and each Activity lifecycle callback is
 * forwarded to the MapView.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obnenex.adapter.NineGridVeiwAdapter;
import com.obnenex.bean.AttendOutBean;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.activity.ImageActivity;

/**
 * 考勤外勤详情
 */
public class AttendOutDetailsActivity extends BaseActivity {

	private Context mContext;

	// title
	private TextView mTitle;
	private TextView mRemark, mTime, mAddress;
	private GridView mGridView;
	private ImageView mPicture;

	// map
	private MapView mMapView;
	private AMap aMap;

	private String address;
	/**
	 * Longitude and latitude as "lng,lat", built from the first two comma parts of address; it
	 * stays null when address has fewer than three parts.
	 */
	private String mGps_LauLog;
	/**
	 * Read from the "bean" extra in setData; both click listeners read its picture list.
	 */
	private AttendOutBean mBean;
	private StringBuffer pathStr;
	/**
	 * Never assigned in this class, so the single-picture click sends its default 0 as the start
	 * index.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_out_details);
		mContext = this;
		initView(savedInstanceState);
		setListener();
		setData();
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("签到详情");
		mRemark = (TextView) findViewById(R.id.remark_details);
		mTime = (TextView) findViewById(R.id.time);
		mAddress = (TextView) findViewById(R.id.address);
		mGridView = (GridView) findViewById(R.id.attendout_img_gridView);
		mPicture = (ImageView) findViewById(R.id.attendout_img);
		mMapView = (MapView) findViewById(R.id.map_out_details);
		mMapView.onCreate(savedInstanceState);// 地图需随 Activity 生命周期调用
		if (mMapView != null) {
			aMap = mMapView.getMap();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setListener() {
		// Consuming every ACTION_MOVE keeps the grid from scrolling by itself, while down and up
		// events still pass through, so item clicks keep working.
		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return (ev.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Joins every picture path, each followed by a comma (paths a and b give "a,b,"),
				// and passes the tapped grid position so ImageActivity can open at that picture.
				pathStr = new StringBuffer();
				pathStr.delete(0, pathStr.length());
				for (int i = 0; i < mBean.getPic().size(); i++) {
					pathStr.append(mBean.getPic().get(i).getFile_real_path()
							+ ",");
				}
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", position);
				mContext.startActivity(intent);

			}

		});
		mPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pathStr = new StringBuffer();
				pathStr.delete(0, pathStr.length());

				// Only the first picture is sent, because setData shows this view only when the
				// bean has exactly one picture.
				pathStr.append(mBean.getPic().get(0).getFile_real_path() + ",");

				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", position);
				mContext.startActivity(intent);

			}
		});

	}

	private void setData() {
		mBean = (AttendOutBean) getIntent().getSerializableExtra("bean");
		address = mBean.getAddress_out();
		mRemark.setText(mBean.getRemark_out());
		mTime.setText(mBean.getAtime_out());
		// address_out is comma-separated; with three or more parts the third is shown as the place
		// text and the first two hold coordinates, otherwise the whole string is shown.
		if (address.split(",").length >= 3)
			mAddress.setText(address.split(",")[2]);
		else
			mAddress.setText(address);
		// 图片
		if (mBean.getPic() != null && mBean.getPic().size() != 0) {
			int size = mBean.getPic().size();
			// The cell width is 80dp in pixels; the grid widths add 2dp per column gap, so if 80dp
			// were 160px and 2dp 4px, four pictures would give a 2-column grid 324px wide.
			int width = DensityUtil.dip2px(mContext, 80);
			if (size == 1) {
				mPicture.setVisibility(View.VISIBLE);
				UtilsTool.imageload(mContext, mPicture, mBean.getPic().get(0)
						.getFile_real_path());
				mGridView.setVisibility(View.GONE);
			} else {
				mPicture.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				// Four pictures use a 2x2 grid, and any other count above one uses 3 columns, so 2
				// pictures fill one row and 9 fill three.
				if (size == 4) {
					mGridView.setNumColumns(2);
					mGridView.setLayoutParams(new LinearLayout.LayoutParams(
							width * 2 + DensityUtil.dip2px(mContext, 2),
							LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					mGridView.setNumColumns(3);
					mGridView.setLayoutParams(new LinearLayout.LayoutParams(
							width * 3 + DensityUtil.dip2px(mContext, 4),
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				NineGridVeiwAdapter mGridVeiwAdapter = new NineGridVeiwAdapter(
						mBean.getPic(), mContext, 2);
				mGridView.setAdapter(mGridVeiwAdapter);
			}
		} else {
			mGridView.setVisibility(View.GONE);
			mPicture.setVisibility(View.GONE);

		}

		// 地图
		if (address.split(",").length >= 3) {
			// Example: "116.4,39.9,Main St" gives mGps_LauLog "116.4,39.9", and setMapMarker then
			// treats 116.4 as longitude and 39.9 as latitude.
			mGps_LauLog = address.split(",")[0].concat(",").concat(
					address.split(",")[1]);
			setMapMarker();
		}
	}

	/**
	 * 设置marker
	 */

	private void setMapMarker() {
		MarkerOptions markerOption;
		if (address != null && mGps_LauLog != null) {
			markerOption = new MarkerOptions();
			// The second part is latitude and the first is longitude; a non-numeric part throws
			// NumberFormatException from parseDouble.
			double lat = Double.parseDouble(mGps_LauLog.split(",")[1]);
			double lng = Double.parseDouble(mGps_LauLog.split(",")[0]);
			LatLng latLng = new LatLng(lat, lng);
			markerOption.position(latLng);
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_map_annotation));
			aMap.addMarker(markerOption);
			// Centres the camera on the marker at zoom level 15, moving at once without animation.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					latLng, 15);
			aMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * MapView needs each lifecycle event forwarded, so resume, pause, state saving and destroy are
	 * passed on after the Activity's own handling.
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
	}
}
