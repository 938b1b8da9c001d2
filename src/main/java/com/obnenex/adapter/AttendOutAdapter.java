/*
 * Feeds a list view with one row per AttendOutBean: the out time, a shortened address, an optional
 * remark and a thumbnail of the first attached picture. Rows are recycled through a ViewHolder
 * kept in the view tag, so getView sets every field on each call, for new and reused views alike.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.AttendOutBean;
import com.obnenex.bean.PicBean;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;

import java.util.List;

public class AttendOutAdapter extends BaseAdapter {

	/**
	 * Backing list held by reference; the row count and every row are read from it directly, so
	 * changes appear once the adapter is notified.
	 */
	private List<AttendOutBean> mList;
	private Context mContext;

	public AttendOutAdapter(Context context, List<AttendOutBean> list) {
		this.mContext = context;
		this.mList = list;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when there is no view to reuse; its holder is stored in the tag
		// so later calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_attend_out_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.time.setText(mList.get(position).getAtime_out());
		// An address with at least three comma-separated parts shows only the third part, so
		// "a,b,c,d" shows "c"; "a,b", or text with no comma, is shown whole.
		if (mList.get(position).getAddress_out().contains(",")) {
			if (mList.get(position).getAddress_out().split(",").length >= 3) {
				viewHolder.address.setText(mList.get(position)
						.getAddress_out().split(",")[2]);
				LogUtil.e("mwq", mList.get(position).getAddress_out());
			} else {
				viewHolder.address
						.setText(mList.get(position).getAddress_out());
			}
		} else {
			viewHolder.address.setText(mList.get(position).getAddress_out());
		}

		// Visibility is set in both branches because a reused row may still carry the state of the
		// item it showed before.
		if (!mList.get(position).getRemark_out().isEmpty()) {
			viewHolder.beizhu_li.setVisibility(View.VISIBLE);
			viewHolder.attend_beizhu1.setText(mList.get(position).getRemark_out());
		} else {
			viewHolder.beizhu_li.setVisibility(View.GONE);
		}
		viewHolder.iv.setBackgroundResource(R.drawable.attend_out_item);
		// Only the first picture is loaded; a null or empty picture list hides the image view.
		if (mList.get(position).getPic() == null
				|| mList.get(position).getPic().size() == 0) {
			viewHolder.img.setVisibility(View.GONE);
		} else {
			viewHolder.img.setVisibility(View.VISIBLE);
			PicBean picIdAndUrl = mList.get(position).getPic().get(0);
			UtilsTool.imageload(mContext, viewHolder.img,
					picIdAndUrl.getFile_real_path());
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, found once in the constructor.
	 */
	class ViewHolder {
		private TextView time, address, attend_beizhu, attend_beizhu1;
		private ImageView iv, img;
		private LinearLayout beizhu_li;

		public ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.list_attendout_time);
			address = (TextView) view.findViewById(R.id.list_attendout_adderss);
			iv = (ImageView) view.findViewById(R.id.list_attendout_iv);
			img = (ImageView) view.findViewById(R.id.list_attendout_img);
			attend_beizhu = (TextView) view.findViewById(R.id.attend_beizhu);
			attend_beizhu1 = (TextView) view.findViewById(R.id.attend_beizhu1);
			beizhu_li = (LinearLayout) view.findViewById(R.id.beizhu_li);
		}
	}

}
