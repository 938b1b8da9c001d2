/*
 * Lists the media store's picture paths in a grid after a camera cell. The ticked paths go into a
 * map that both the click listener and the adapter read, so toggling a path and calling
 * notifyDataSetChanged redraws its tick. The camera cell starts the camera app with a new file
 * name kept in FileName. That name is saved when the activity is recreated and read back in
 * onActivityResult to find the photo. The title bar's right button returns the map, and both exits
 * then finish the activity through AppManager.
 */
package com.obnenex.view.selectpicture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Info;
import com.obnenex.utils.UtilsTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择图片: the phone's pictures, newest first, after a camera cell. At most BitmapBucket.max
 * pictures can be ticked; 完成 returns RESULT_OK with their paths as the values of "image_map".
 * A photo taken from the camera cell returns result code 5 with its "path". Both echo the
 * caller's "col_id" extra.
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onActivityResult compares this code to tell the camera's reply from other results.
	 */
	private static final int REQUEST_CAMERA = 1;

	private Context mContext;
	private TextView mTitle;
	private TextView mOK;
	private GridView mGridView;
	private ImageGridAdapter adapter;
	/**
	 * Paths of the phone's pictures; grid position i + 1 shows picture i.
	 */
	private List<String> mList = new ArrayList<String>();
	/**
	 * The ticked pictures, path to path.
	 */
	private HashMap<String, String> selectMap = new HashMap<String, String>();
	private String col_id;
	/**
	 * Name of the file the camera is asked to write; takePhoto sets it and onActivityResult reads
	 * it.
	 */
	private String FileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		mContext = this;
		col_id = getIntent().getStringExtra("col_id");
		if (savedInstanceState != null) {
			// The activity may be destroyed while the camera app is in front; without this
			// restore, the returning onActivityResult would have no name, and new File(dir, null)
			// throws NullPointerException.
			FileName = savedInstanceState.getString("FileName");
		}
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(R.string.str_choosephoto);
		mOK = (TextView) findViewById(R.id.textTitleRight);
		mOK.setText(R.string.text_complete);
		mOK.setOnClickListener(this);
		mGridView = (GridView) findViewById(android.R.id.list);
		// The list is read once, here, before the adapter is built, so getCount sees it from the
		// first layout.
		loadImages();
		adapter = new ImageGridAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Reads the paths of the pictures in the phone's media store, newest first.
	 */
	private void loadImages() {
		// Only the DATA column, the file path, is requested, so index 0 reads it; a null cursor
		// leaves the list empty and the grid shows only the camera cell.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mList.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				takePhoto();
				return;
			}
			// Grid positions run one ahead of the list because of the camera cell: position 3
			// shows mList index 2.
			String path = mList.get(position - 1);
			if (selectMap.containsKey(path)) {
				selectMap.remove(path);
			} else if (selectMap.size() >= BitmapBucket.max) {
				Toast.makeText(mContext, "最多选择" + BitmapBucket.max + "张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				selectMap.put(path, path);
			}
			// Redraws the cells so the tapped cell's mask and check box follow selectMap.
			adapter.notifyDataSetChanged();
		}
	};

	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				if (!Info.PHOTO_DIR.exists()) {
					Info.PHOTO_DIR.mkdirs();
				}
				// Using the current milliseconds gives each capture a new name; the camera's reply
				// carries no name, so the name is kept in the field.
				FileName = System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				// EXTRA_OUTPUT has the camera write the full photo to this file, which is why
				// onActivityResult looks for the file instead of reading the returned data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Info.PHOTO_DIR, FileName)));
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.camera_problem, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FileName", FileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, or any other request, leaves the picker open with its ticks.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			File f = new File(Info.PHOTO_DIR, FileName);
			// RESULT_OK alone does not prove the file was written, so the file's presence is
			// checked.
			if (f.exists()) {
				Intent intent = new Intent();
				intent.putExtra("path", f.getPath());
				intent.putExtra("col_id", col_id);
				setResult(5, intent);
				AppManager.getAppManager().finishActivity(this);
			} else {
				Toast.makeText(mContext, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight:
			Intent intent = new Intent();
			// HashMap is Serializable, so the map is sent whole; its keys and values are the same
			// paths, and with nothing ticked an empty map is still returned with RESULT_OK.
			intent.putExtra("image_map", selectMap);
			intent.putExtra("col_id", col_id);
			setResult(RESULT_OK, intent);
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * The camera cell, then one cell per picture with its tick.
	 */
	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more than the number of pictures, for the camera cell; an empty list gives 1.
			return mList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : mList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The holder kept in the tag spares the findViewById calls when the cell is
				// reused.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(android.R.id.icon);
				holder.mask = convertView.findViewById(R.id.mask);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.mCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the scale type and the visibility of the mask and check box,
			// because a recycled cell may come from the other kind: a reused camera cell needs its
			// check box made visible again.
			if (position == 0) {
				holder.image.setScaleType(ImageView.ScaleType.CENTER);
				holder.image.setImageResource(android.R.drawable.ic_menu_camera);
				holder.mask.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
			} else {
				String path = mList.get(position - 1);
				boolean selected = selectMap.containsKey(path);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				UtilsTool.imageloadlittle(mContext, holder.image, path);
				holder.mask.setVisibility(selected ? View.VISIBLE : View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(selected);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView image;
		View mask;
		CheckBox checkBox;
	}
}
