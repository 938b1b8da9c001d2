/*
 * Binds a list of ClientManageDataBean records to rows that show a creation time, a name taken
 * from the record's first item bean, and up to four title fields in fixed text slots. The display
 * flag switches every row between an image and a checkbox. When checkboxes are shown, tapping one
 * toggles that record's select flag, clears the flag on every other record and refreshes the list,
 * so at most one record stays selected after a tap. The list comes from the two-argument
 * constructor or setmList and must be set before the adapter is used, because getCount reads it
 * directly. ViewHolder caches each row's views and their original text colours so recycled rows
 * can be reset.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.ClientManageDataBean;
import com.obnenex.bean.GappItemBean;

import java.util.ArrayList;

/** 应用详情-客户管理界面适配器 */
public class GappClientManageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ClientManageDataBean> mList;
	/**
	 * Item list of the row currently being bound; it is reassigned on each getView call and read
	 * only within that call.
	 */
	private ArrayList<GappItemBean> itemBeans;
	/**
	 * When true, rows show the checkbox instead of the image; setDisplay does not refresh, so
	 * visible rows change only when they are next bound.
	 */
	private boolean isDisplay = false;

	public GappClientManageAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public GappClientManageAdapter(ArrayList<ClientManageDataBean> mList,
			Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	public ArrayList<ClientManageDataBean> getmList() {
		return mList;
	}

	public void setmList(ArrayList<ClientManageDataBean> mList) {
		this.mList = mList;
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflated without a parent, hence the lint suppression; the root's layout parameters
			// are not resolved against the list.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_client_manage, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast requires getITEM to return an ArrayList; index 0 supplies the name and indices
		// from 1 feed the four slots.
		itemBeans = (ArrayList<GappItemBean>) mList.get(position).getITEM();

		// 显示多选框
		if (isDisplay) {
			holder.iv.setVisibility(View.GONE);
			holder.cb.setVisibility(View.VISIBLE);
			// The checked state is read from the record, not the recycled view, so a reused
			// checkbox shows this record's state.
			holder.cb.setChecked(mList.get(position).getSelectflag());

			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With three records and position 1 tapped, record 1's flag flips while
					// records 0 and 2 are set to false.
					for (int i = 0; i < mList.size(); i++) {
						if (position == i) {
							mList.get(i).setSelectflag(!mList.get(i).getSelectflag());
						} else {
							mList.get(i).setSelectflag(false);
						}
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder.iv.setVisibility(View.VISIBLE);
			holder.cb.setVisibility(View.GONE);
		}
		
		holder.time.setText(mList.get(position).getCREATE_TIME());
		// The name shows the part before the first '|': "A|B" splits to ["A","B"] and shows "A"; a
		// value without '|' is shown whole.
		String[] split = itemBeans.get(0).getColvalue().split("\\|");
		if (split.length >= 2) {
			holder.name.setText(split[0]);
		}else {
			holder.name.setText(itemBeans.get(0).getColvalue());
		}

		int dex = 0;
		// Slots are hidden and their colours restored from normalColors first, because a recycled
		// row may still carry another record's visibility or gray text.
		holder.normal1.setVisibility(View.GONE);
		holder.normal2.setVisibility(View.GONE);
		holder.normal3.setVisibility(View.GONE);
		holder.normal4.setVisibility(View.GONE);
		holder.normal1.setTextColor(holder.normalColors[0]);
		holder.normal2.setTextColor(holder.normalColors[1]);
		holder.normal3.setTextColor(holder.normalColors[2]);
		holder.normal4.setTextColor(holder.normalColors[3]);
		// 矩阵布局
		for (int i = 1; i < itemBeans.size(); i++) {
			// 判断是否为标题
			if (itemBeans.get(i).getIs_title().equals("1")) {

				if (!TextUtils.isEmpty(itemBeans.get(i)
						.getColvalue())) {
					// Unlike the name, slots show the part after the first '|': column "Type" with
					// value "A|B" shows "Type:B", and value "A" shows "Type:A".
					String[] split2 = itemBeans.get(i).getColvalue().split("\\|");
					String colname = itemBeans.get(i).getColname() + ":";
					// dex picks the slot: the first title item goes to normal1, the second to
					// normal2, and so on; from the fifth title item on no case matches and nothing
					// is shown.
					switch (dex) {
					case 0:
						holder.normal1.setVisibility(View.VISIBLE);
						if (split2.length >= 2) {
							holder.normal1.setText(colname+split2[1]);
						} else {
							holder.normal1.setText(colname+itemBeans.get(i).getColvalue());
						}
						break;
					case 1:
						holder.normal2.setVisibility(View.VISIBLE);
						if (split2.length >= 2) {
							holder.normal2.setText(colname+split2[1]);
						} else {
							holder.normal2.setText(colname+itemBeans.get(i).getColvalue());
						}
						break;
					case 2:
						holder.normal3.setVisibility(View.VISIBLE);
						if (split2.length >= 2) {
							holder.normal3.setText(colname+split2[1]);
						} else {
							holder.normal3.setText(colname+itemBeans.get(i).getColvalue());
						}
						break;
					case 3:
						holder.normal4.setVisibility(View.VISIBLE);
						if (split2.length >= 2) {
							holder.normal4.setText(colname+split2[1]);
						} else {
							holder.normal4.setText(colname+itemBeans.get(i).getColvalue());
						}
						break;
					}
				}else {
					// An empty value still takes a slot, showing "暂无" plus the column name in
					// gray; the default colour returns on the next bind.
					switch (dex) {
					case 0:
						holder.normal1.setVisibility(View.VISIBLE);
						holder.normal1.setText("暂无"+itemBeans.get(i).getColname());
						holder.normal1.setTextColor(mContext.getResources().getColor(R.color.textcolor_gray));
						break;
					case 1:
						holder.normal2.setVisibility(View.VISIBLE);
						holder.normal2.setText("暂无"+itemBeans.get(i).getColname());
						holder.normal2.setTextColor(mContext.getResources().getColor(R.color.textcolor_gray));
						break;
					case 2:
						holder.normal3.setVisibility(View.VISIBLE);
						holder.normal3.setText("暂无"+itemBeans.get(i).getColname());
						holder.normal3.setTextColor(mContext.getResources().getColor(R.color.textcolor_gray));
						break;
					case 3:
						holder.normal4.setVisibility(View.VISIBLE);
						holder.normal4.setText("暂无"+itemBeans.get(i).getColname());
						holder.normal4.setTextColor(mContext.getResources().getColor(R.color.textcolor_gray));
						break;
					}
				}
				// Only title items advance dex, so non-title items never occupy a slot.
				dex++;
			}
		}

		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView time;
		private TextView normal1;
		private TextView normal2;
		private TextView normal3;
		private TextView normal4;
		private ImageView iv;
		private CheckBox cb;
		private ColorStateList[] normalColors;

		public ViewHolder(View view) {
			this.name = (TextView) view
					.findViewById(R.id.item_clientmanage_name);
			this.time = (TextView) view
					.findViewById(R.id.item_clientmanage_time);
			this.normal1 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal1);
			this.normal2 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal2);
			this.normal3 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal3);
			this.normal4 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal4);
			this.iv = (ImageView) view.findViewById(R.id.item_clientmanage_iv);
			this.cb = (CheckBox) view
					.findViewById(R.id.item_clientmanage_checkBox);
			// The colours are captured once at inflation, before any gray is applied, so they
			// serve as the defaults restored in getView.
			this.normalColors = new ColorStateList[] { normal1.getTextColors(),
					normal2.getTextColors(), normal3.getTextColors(),
					normal4.getTextColors() };
			// Storing the holder as the tag lets getView's recycled-view branch retrieve it.
			view.setTag(this);
		}
	}
}
