/*
 * Fills a grid of entries from the MoreBean list passed to the constructor. Each cell has an icon
 * resource, a name and a red circular badge with a count. getView recycles cells through a
 * ViewHolder tag and rebinds the icon, name and badge each time.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.MyApplication;
import com.obnenex.R;
import com.obnenex.bean.MoreBean;
import com.obnenex.view.CircleTextView;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {

	private List<MoreBean> mores;
	private Context context;

	public MyGridViewAdapter(Context context, List<MoreBean> moresAll) {
		this.context = context;
		this.mores = moresAll;
	}

	@Override
	public int getCount() {
		return mores.size();
	}

	@Override
	public Object getItem(int position) {
		return mores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is created on every call, and it is replaced by the tagged one when a
		// view is recycled.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_appstore_gridview_item, null);
			holder.moreImg = (ImageView) convertView.findViewById(R.id.app_item_iv1);
			holder.moreName = (TextView) convertView.findViewById(R.id.app_item_tv1);
			holder.messageCount = (CircleTextView) convertView.findViewById(R.id.message_count);
			holder.gra = (LinearLayout) convertView.findViewById(R.id.gra);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.moreImg.setImageResource(mores.get(position).getMoreImaID());
		holder.moreName.setText(mores.get(position).getMoreName());
		// The badge color is set on every bind from the application resources.
		holder.messageCount.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.red));
		// The badge is hidden for a null, empty or 0 count and shows the count text otherwise, so
		// 5 shows 5. INVISIBLE keeps the cell layout from shifting.
		if (mores.get(position).getNum() == null || mores.get(position).getNum().equals("0") || mores.get(position).getNum().equals("")) {
			holder.messageCount.setVisibility(View.INVISIBLE);
		} else {
			holder.messageCount.setVisibility(View.VISIBLE);
			holder.messageCount.setText(mores.get(position).getNum());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView moreImg;
		TextView moreName;
		CircleTextView messageCount;
		LinearLayout gra;
	}
}
