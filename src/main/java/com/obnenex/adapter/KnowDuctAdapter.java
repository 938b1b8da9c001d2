/*
 * Binds the same knowledge-list rows as the folder/file swipe list, with folder icons chosen by
 * the type given at construction. The delete area's visibility starts from has_message and, for
 * files, is then overridden by the file's own has_delete flag. Its click closes the swipe and
 * passes "sid" or "cid", the bean id, the backing list and the row position to DelItem.
 * BaseSwipeAdapter calls generateView to inflate a row and fillValues to bind it.
 */
package com.obnenex.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.R;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.KnowCdataBean;
import com.obnenex.bean.KnowSdataBean;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.swipe.BaseSwipeAdapter;
import com.obnenex.view.swipe.ZSwipeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowDuctAdapter extends BaseSwipeAdapter {

	private Activity mContext;
	private ArrayList<Map<String, Object>> list;
	private DelItem delItem;
	private ImageView arrow;
	private ImageView icon;
	private TextView name;
	private TextView time;
	/**
	 * "1" selects the default folder icon and "2" the personal one; it must be non-null because
	 * equals is called on it.
	 */
	private String type;
	/**
	 * "0" hides the delete area and "1" shows it; null or any other value leaves its current
	 * visibility.
	 */
	private String has_message;

	public KnowDuctAdapter(Activity context, ArrayList<Map<String, Object>> list, DelItem delItem, String type,
			String has_message) {
		this.delItem = delItem;
		this.mContext = context;
		this.list = list;
		this.type = type;
		this.has_message = has_message;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// The Activity's inflater is used, which is why the context must be an Activity.
		return mContext.getLayoutInflater().inflate(R.layout.item_know_list, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
		// filetype must be non-null, because equalsIgnoreCase is called on it here and in the
		// listener.
		final String filetype = (String) list.get(position).get("filetype");

		if (has_message != null && has_message.equals("0")) {
			convertView.findViewById(R.id.ll_email_del).setVisibility(View.GONE);
		} else if (has_message != null && has_message.equals("1")) {
			convertView.findViewById(R.id.ll_email_del).setVisibility(View.VISIBLE);
		}
		convertView.findViewById(R.id.ll_email_del).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swipeItem.close();
				if (filetype.equalsIgnoreCase("folder")) {
					KnowSdataBean sb = (KnowSdataBean) list.get(position).get("file");
					// The callback gets this adapter's own list object, so any change it makes to
					// the list affects the adapter directly.
					delItem.ondelitem("sid", sb.getSid(), list, position);
				} else {
					KnowCdataBean cb = (KnowCdataBean) list.get(position).get("file");
					delItem.ondelitem("cid", cb.getSid(), list, position);
				}
			}
		});

		arrow = (ImageView) convertView.findViewById(R.id.iv_know_arrow);
		icon = (ImageView) convertView.findViewById(R.id.iv_know_icon);
		name = (TextView) convertView.findViewById(R.id.tv_know_name);
		time = (TextView) convertView.findViewById(R.id.tv_know_time);

		if (filetype.equalsIgnoreCase("folder")) {
			KnowSdataBean sb = (KnowSdataBean) list.get(position).get("file");
			if (type.equals("1")) {
				icon.setImageResource(R.drawable.file_folder);
			} else if (type.equals("2")) {
				icon.setImageResource(R.drawable.file_folder_per1);
			}
			name.setText(sb.getSname());
			time.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		} else {
			KnowCdataBean cb = (KnowCdataBean) list.get(position).get("file");
			// Applied after has_message, so for files has_delete decides: has_message "1" with
			// has_delete "0" hides the delete area.
			if (cb.getHas_delete() != null && cb.getHas_delete().equals("1")) {
				convertView.findViewById(R.id.ll_email_del).setVisibility(View.VISIBLE);
			} else if (cb.getHas_delete() != null && cb.getHas_delete().equals("0")) {
				convertView.findViewById(R.id.ll_email_del).setVisibility(View.GONE);
			}

			// 是否有附件
			if (cb.getHas_file().equals("1") && !TextUtils.isEmpty(cb.getFile_info())) {
				// 获取文件类型
				List<FileBean> parseArray = JSON.parseArray(cb.getFile_info(), FileBean.class);
				int d = UtilsTool.getDrawable(parseArray.get(0).getFile_mimetype());
				// A getDrawable result of 1 loads the file's real path as a small image; any other
				// result is used as a drawable resource id.
				if (d == 1) {
					UtilsTool.imageloadlittle(mContext, icon, parseArray.get(0).getFile_real_path());
				} else {
					icon.setImageResource(d);
				}
			} else {
				icon.setImageResource(R.drawable.file);
			}

			name.setText(cb.getName());
			time.setText(cb.getStime());
			time.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		}
	}

	public interface DelItem {
		/**
		 * The first argument receives "sid" for folders and "cid" for files.
		 */
		void ondelitem(String cid, String id, ArrayList<Map<String, Object>> list, int position);
	}
}
