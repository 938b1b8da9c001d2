/*
 * Binds a list of Item entries to a pinned-section contact list with an alphabet bar. Items of
 * type 1 are pinned section headers showing their text. Other items are contacts whose avatar,
 * name and phone come from userBean. getPositionForSection lets the alphabet bar jump to the first
 * item whose text starts with the chosen letter.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.Item;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.PinnedSectionListView;
import com.obnenex.view.QuickAlphabeticBar;

import java.util.List;

public class MyContactAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter, QuickAlphabeticBar.getSelectIndex {

	private List<Item> items;
	private LayoutInflater inflater;
	private Context mContext;

	public MyContactAdapter(Context context, List<Item> mprice) {
		items = mprice;
		inflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converview, ViewGroup parent) {
		Item item = getItem(position);
		ViewHolder holder;
		if (converview == null) {
			holder = new ViewHolder();
			converview = inflater.inflate(R.layout.item_contact_list, parent, false);
			holder.icon = (ImageView) converview.findViewById(R.id.iv_contact_icon);
			holder.mtitle = (TextView) converview.findViewById(R.id.tv_contact_mtitle);
			holder.time = (TextView) converview.findViewById(R.id.tv_contact_time);
			holder.title = (TextView) converview.findViewById(R.id.tv_contact_title);
			holder.ll_title = (LinearLayout) converview.findViewById(R.id.ll_contact);
			converview.setTag(holder);
		} else {
			holder = (ViewHolder) converview.getTag();
		}
		// Header rows use only item.text; contact rows need a non-null userBean.
		if (item.type == 1) {
			holder.ll_title.setVisibility(View.GONE);
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(item.text);
		} else {
			holder.ll_title.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.GONE);
			UtilsTool.imageload(mContext, holder.icon, item.userBean.getAvatar());
			holder.mtitle.setText(item.userBean.getName());
			holder.time.setText(item.userBean.getPhone());
		}
		return converview;
	}

	public class ViewHolder {
		TextView tv_seacher;
		ImageView icon;
		TextView mtitle;
		TextView time;
		TextView title;
		LinearLayout ll_title;
	}

	@Override
	public int getItemViewType(int position) {
		// Item type is the view type, so it must be 0 or 1 to fit the two declared view types.
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 35 maps to the top. Otherwise the first item whose text begins with the section
		// character wins, and -1 means no match. Contact items are scanned too, so every item's
		// text must be non-empty.
		if (35 == section) {
			return 0;
		}
		int count = getCount();
		for (int i = 0; i < count; i++) {
			char firstChar = getItem(i).text.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
