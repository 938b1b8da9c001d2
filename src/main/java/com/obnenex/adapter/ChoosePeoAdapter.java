/*
 * Binds a list of users to rows showing name, pname and dname, with a checkbox that mirrors each
 * user's select flag. The list comes through setListUserBeans rather than the constructor, so it
 * must be set before the adapter is counted. Because the checkbox is reset from getSelectflag on
 * every bind, a change shows only after the bean is updated and the list is rebound.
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
import com.obnenex.bean.UserBean;

import java.util.List;

/**
 * 选人列表适配器
 */
public class ChoosePeoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private List<UserBean> listUserBeans;

	public ChoosePeoAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the list by reference and does not notify the view itself.
	 */
	public void setListUserBeans(List<UserBean> listUserBeans) {
		this.listUserBeans = listUserBeans;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return listUserBeans.get(position);
	}

	@Override
	public int getCount() {
		return listUserBeans.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_choose_list, parent,
					false);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_chitem_checkBox1);
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.tv_chitem_textView1);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.tv_chitem_textView2);
			// The third text field is the view with id tv_chitem_textView5 and shows the
			// department name.
			holder.textView3 = (TextView) convertView
					.findViewById(R.id.tv_chitem_textView5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserBean userBean = listUserBeans.get(position);

		holder.textView1.setText(userBean.getName());
		holder.textView2.setText(userBean.getPname());
		holder.textView3.setText(userBean.getDname());
		holder.checkBox.setChecked(userBean.getSelectflag());

		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView textView1, textView2, textView3;

	}

}
