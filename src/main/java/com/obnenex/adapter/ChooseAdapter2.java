/*
 * Binds the caller's mClickItem list to checkbox rows. The flag given at construction decides how
 * each item's mObject is read: as a UserDeptBean for 2, otherwise as a UserActorBean. The adapter
 * only reads mclick, so ticks that ChooseActivity2 changes show after it notifies the adapter.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.activity.ChooseActivity2.mClickItem;
import com.obnenex.bean.UserActorBean;
import com.obnenex.bean.UserDeptBean;

import java.util.List;

/**
 * 选择部门/角色: one department (flag 2) or role (any other flag) per row, ticked as its item's
 * mclick. The ticks are changed by ChooseActivity2.
 */
public class ChooseAdapter2 extends BaseAdapter {
	private Context mContext;
	private List<mClickItem> mList;
	/**
	 * Fixed for the adapter's life. Every item must hold the bean type this flag selects, or the
	 * cast in getView throws ClassCastException.
	 */
	private int flag;

	public ChooseAdapter2(Context context, List<mClickItem> list, int flag) {
		mContext = context;
		mList = list;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * ChooseActivity2 casts the item to its mClickItem.
	 */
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkleft_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_chooseitem_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mClickItem item = mList.get(position);
		// For example, with flag 2 the row shows getDept_name(); with flag 1 or any other value it
		// shows getPriv_name().
		if (flag == 2) {
			holder.name.setText(((UserDeptBean) item.mObject).getDept_name());
		} else {
			holder.name.setText(((UserActorBean) item.mObject).getPriv_name());
		}
		// The tick is set on every bind, so a recycled row never keeps another item's state.
		holder.cb.setChecked(item.mclick);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox cb;
	}
}
