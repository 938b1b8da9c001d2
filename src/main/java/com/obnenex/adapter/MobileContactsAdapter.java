/*
 * Binds contact entries to a pinned-section list with an alphabet bar. Rows of type 0 are pinned
 * section headers showing getTypekey; other rows show a contact's name and phone with an invite
 * button. setList supplies the data, and getCount treats a missing list as empty. Depending on
 * getSearchByType, search results highlight the matched keywords in the name or in the number.
 * Invite clicks go to the MyOnItemClick callback with the row position.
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
import com.obnenex.bean.ContactsBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.PinnedSectionListView;
import com.obnenex.view.QuickAlphabeticBar;

import java.util.List;

public class MobileContactsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter, QuickAlphabeticBar.getSelectIndex {
	private List<ContactsBean> mContacts;
	private Context mContext;
	private LayoutInflater inflater;
	private MyOnItemClick onItemClick;

	public MobileContactsAdapter(Context context, MyOnItemClick onClick) {
		this.mContext = context;
		this.onItemClick = onClick;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ContactsBean contacts = getItem(position);

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contact_list, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_contact_icon);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_contact_mtitle);
			holder.mPhoneNumber = (TextView) convertView.findViewById(R.id.tv_contact_time);
			holder.title = (TextView) convertView.findViewById(R.id.tv_contact_title);
			holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_contact);
			holder.invite = (TextView) convertView.findViewById(R.id.tv_contact_invite);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is reset on each bind because a recycled view may still carry an earlier row's
		// image.
		holder.icon.setImageResource(R.drawable.default_user);
		holder.invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The row position is passed as both arguments.
				onItemClick.onItemClick(position, position);
			}
		});
		switch (contacts.getSearchByType()) {
		case SearchByNull:
			holder.mNameTv.setText(contacts.getName());
			holder.mPhoneNumber.setText(contacts.getPhoneNumber());
			break;
		case SearchByName:
			UtilsTool.showTextHighlight(holder.mNameTv, contacts.getName(), contacts.getMatchKeywords().toString());
			holder.mPhoneNumber.setText(contacts.getPhoneNumber());
			break;
		case SearchByPhoneNumber:
			holder.mNameTv.setText(contacts.getName());
			UtilsTool.showTextHighlight(holder.mPhoneNumber, contacts.getPhoneNumber(), contacts.getMatchKeywords().toString());
			break;
		default:
			break;
		}
		// Type 0 shows only the header text; other types show the contact block and the invite
		// button.
		if (contacts.getType() == 0) {
			holder.ll_title.setVisibility(View.GONE);
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(contacts.getTypekey());
		} else {
			holder.ll_title.setVisibility(View.VISIBLE);
			holder.invite.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// The bean type doubles as the view type, so it must be 0 or 1 to stay within
		// getViewTypeCount.
		return getItem(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return (viewType == 0);
	}

	@Override
	public int getCount() {
		return (mContacts == null) ? 0 : mContacts.size();
	}

	@Override
	public ContactsBean getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView icon;
		TextView mNameTv;
		TextView mPhoneNumber;
		TextView title;
		LinearLayout ll_title;
		TextView invite;
	}

	public void setList(List<ContactsBean> users) {
		mContacts = users;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 35 always jumps to the top. Otherwise the method returns the first row whose
		// sort key starts with the section character, so 66 matches the first key beginning with
		// B, or -1 when none does. Each sort key must be non-empty for charAt(0).
		if (35 == section) {
			return 0;
		}
		int count = getCount();
		for (int i = 0; i < count; i++) {
			char firstChar = getItem(i).getSortKey().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
