/*
 * Binds LikesBean entries to rows of avatar and name. The inflater is created once in the
 * constructor. ViewHolder's constructor finds both views and tags itself onto the row, so a
 * recycled row returns its holder through getTag.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.LikesBean;
import com.obnenex.utils.UtilsTool;

import java.util.ArrayList;

/**
 * 社区详细页面的点赞列表: avatar and name of each user who liked the post.
 */
public class SNSLinkesAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<LikesBean> mList;
	/**
	 * Created once in the constructor instead of being looked up for each row.
	 */
	private LayoutInflater inflater;

	public SNSLinkesAdapter(Context mContext, ArrayList<LikesBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		inflater = LayoutInflater.from(mContext);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_sns_likes_item, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Uses the four-argument imageload variant with 1. It runs on every bind, so a recycled
		// row does not keep the previous user's picture.
		UtilsTool.imageload(mContext, holder.picture, mList.get(position).getAvatar(), 1);
		holder.name.setText(mList.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		private ImageView picture;
		private TextView name;

		public ViewHolder(View view) {
			// 图像
			picture = (ImageView) view.findViewById(R.id.portrait);
			// 名字
			name = (TextView) view.findViewById(R.id.name);
			// Because the holder tags itself here, getView needs no setTag call and can still read
			// the holder back.
			view.setTag(this);
		}
	}
}
