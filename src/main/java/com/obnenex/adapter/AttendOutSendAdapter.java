/*
 * Drives a picture grid of up to nine image paths, with a trailing add-image cell while fewer than
 * nine are chosen. Each cell is a square a quarter of the screen width after a 35 dp margin.
 * Tapping the add cell calls DelitemClick on the given MySendItemClick when an SD card is
 * available, and tapping a picture's delete icon removes that path from the shared list and
 * refreshes.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.internface.MySendItemClick;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.UtilsTool;

import java.util.List;

public class AttendOutSendAdapter extends BaseAdapter {

	private Activity mContext;
	private List<String> mList;
	private MySendItemClick itemClick;
	private LayoutInflater inflater;
	private int widthPixels;
	private String photoName;

	public AttendOutSendAdapter(Activity context, List<String> list,
			MySendItemClick click) {
		this.mContext = context;
		this.mList = list;
		this.itemClick = click;
		this.inflater = LayoutInflater.from(mContext);
		// Cell edge in pixels: on a 1080 px wide screen with 35 dp at 3x density (105 px), (1080 -
		// 105) / 4 = 243.
		widthPixels = (Info.widthPixels - DensityUtil.dip2px(mContext, 35)) / 4;
	}

	@Override
	public int getCount() {
		// One extra cell for the add button unless the list already holds nine paths: 5 paths give
		// 6 cells, 9 give 9.
		return mList.size() == 9 ? mList.size() : mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_newsay_picture, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.newsay_picture_iv);
			holder.iv.setLayoutParams(new FrameLayout.LayoutParams(widthPixels,
					widthPixels));
			holder.del = (ImageView) convertView
					.findViewById(R.id.newsay_picture_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position just past the last path is the add cell; clickability, delete visibility
		// and the listener are reset in both branches because a recycled cell may have been the
		// other kind.
		if (mList.size() != 9 && position == mList.size()) {
			holder.iv.setClickable(true);
			holder.del.setVisibility(View.GONE);
			holder.iv.setImageResource(R.drawable.btn_addimage);
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ImageTools.checkSDCardAvailable()) {
						itemClick.DelitemClick();
					} else {
						Toast.makeText(mContext, R.string.no_sdcard,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			UtilsTool.imageloadlittle(mContext, holder.iv, mList.get(position));
			holder.iv.setClickable(false);
			holder.del.setVisibility(View.VISIBLE);
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured when the cell was bound, then rebinds so
					// the count and add cell update.
					mList.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView iv, del;
	}

}
