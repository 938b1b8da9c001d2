package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnenex.R;

import java.util.ArrayList;

/**
 * 审批下一步人员: one candidate per row with a tick. booleans runs parallel to names and holds the
 * ticks ApprovalActivity reads back; a tap ticks its row and clears the others.
 */
public class ApprovalAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mList;
	private ArrayList<Boolean> mBooleans;

	public ApprovalAdapter(Context context, String[] names, ArrayList<Boolean> booleans) {
		mContext = context;
		mList = names;
		mBooleans = booleans;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkright_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_check_title);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_check_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList[position]);
		holder.cb.setChecked(mBooleans.get(position));
		// The listener is set on every bind so a recycled row toggles its current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < mBooleans.size(); i++) {
					if (i == position) {
						mBooleans.set(i, !mBooleans.get(i));
					} else {
						mBooleans.set(i, false);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox cb;
	}
}
