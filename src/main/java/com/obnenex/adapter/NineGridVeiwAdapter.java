/*
 * Shows PicBean images as square grid cells loaded from each file's real path. The side length of
 * the square is computed once in the constructor from the state argument and applied to every cell
 * when it is inflated.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnenex.R;
import com.obnenex.bean.PicBean;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.UtilsTool;

import java.util.List;

public class NineGridVeiwAdapter extends BaseAdapter {

	private Context context;
	private List<PicBean> mList;
	/**
	 * Side length in pixels of each square cell, not the screen width.
	 */
	private int widthPixels ;

	public NineGridVeiwAdapter(List<PicBean> list, Context context, int state) {
		mList = list;
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// State 1 splits the screen width, less 92dp, into three equal columns. For example, on a
		// 1080px screen where 92dp converts to 276px, each cell is (1080 - 276) / 3 = 268px. Any
		// other state uses a fixed 80dp.
		if (state == 1) {
			widthPixels = (dm.widthPixels
					- DensityUtil.dip2px(context, 92.0F)) / 3;// px
		} else {
			widthPixels = DensityUtil.dip2px(context, 80.0F);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_sns_gridview_item, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.sns_item_gv_iv);
			// Size is set only when the view is inflated; recycled views keep it, and it stays
			// valid because widthPixels never changes after the constructor.
			viewHolder.iv.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, widthPixels));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UtilsTool.imageload(context, viewHolder.iv,mList.get(position).getFile_real_path());
		return convertView;
	}

	class ViewHolder {
		private ImageView iv;
	}
}
