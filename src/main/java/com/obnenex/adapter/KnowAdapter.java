/*
 * Swipe-list adapter for knowledge-base entries stored as maps with a "filetype" string and a
 * "file" bean: folders hold a KnowSdataBean, anything else a KnowCdataBean. BaseSwipeAdapter calls
 * generateView to inflate a row and fillValues to bind it; fillValues looks up the row's views on
 * each call rather than keeping a holder. setDel controls whether the delete area shows and
 * setStatus chooses the folder icon. The delete area closes the swipe and reports "sid" or "cid"
 * with the bean's id to DelItem; removing the entry is left to the callback.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 知识库适配器
 */
public class KnowAdapter extends BaseSwipeAdapter {
	private boolean isdel;
	private Context mContext;
	private LayoutInflater mInflater;
	private DelItem mDelItem;
	private ArrayList<Map<String, Object>> list;
	/**
	 * Compared with knowledgebase_status "1" and mydocument_status "2"; any other value, including
	 * null, sets no folder icon, leaving whatever image the view had.
	 */
	private String file_status;
	private String mydocument_status = "2";
	private String knowledgebase_status = "1";

	public KnowAdapter(Context context, ArrayList<Map<String, Object>> list, DelItem delItem) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.mDelItem = delItem;
		this.mContext = context;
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

	public void setDel(Boolean isdel) {
		this.isdel = isdel;
	}

	public void setStatus(String status) {
		this.file_status = status;
	}

	/**
	 * Overwritten on each fillValues call, so they only refer to the views of the row bound last;
	 * the delete listener does not use them.
	 */
	private ImageView arrow;
	private ImageView icon;
	private TextView name;
	private TextView time;
	private LinearLayout ll_del;

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return mInflater.inflate(R.layout.item_know_list, parent, false);
	}

	@Override
	public void fillValues(final int position, final View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
		// filetype must be non-null, because equalsIgnoreCase is called on it here and in the
		// listener.
		final String filetype = (String) this.list.get(position).get("filetype");
		arrow = (ImageView) convertView.findViewById(R.id.iv_know_arrow);
		icon = (ImageView) convertView.findViewById(R.id.iv_know_icon);
		name = (TextView) convertView.findViewById(R.id.tv_know_name);
		time = (TextView) convertView.findViewById(R.id.tv_know_time);
		ll_del = (LinearLayout) convertView.findViewById(R.id.ll_email_del);

		if (isdel) {
			ll_del.setVisibility(View.VISIBLE);
		} else {
			ll_del.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind, so a recycled row reports its current position.
		ll_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swipeItem.close();
				if (filetype.equalsIgnoreCase("folder")) {
					KnowSdataBean sbean = (KnowSdataBean) (list.get(position).get("file"));
					mDelItem.ondelitem("sid", sbean.getSid());
				} else {
					KnowCdataBean cbean = (KnowCdataBean) (list.get(position).get("file"));
					// Files report "cid" together with the KnowCdataBean's getSid value.
					mDelItem.ondelitem("cid", cbean.getSid());
				}
			}
		});
		
		if (filetype.equalsIgnoreCase("folder")) {
			KnowSdataBean sbean = (KnowSdataBean) (list.get(position).get("file"));
			if (knowledgebase_status.equals(file_status)) {
				icon.setImageResource(R.drawable.file_folder);
			} else if (mydocument_status.equals(file_status)) {
				icon.setImageResource(R.drawable.file_folder_per1);
			}
			name.setText(sbean.getSname());
			arrow.setVisibility(View.VISIBLE);
			time.setVisibility(View.GONE);
		} else {
			KnowCdataBean cbean = (KnowCdataBean) (list.get(position).get("file"));
			// getHas_file must be non-null; the icon comes from the first attachment's mimetype
			// only.
			if (cbean.getHas_file().equals("1") && !TextUtils.isEmpty(cbean.getFile_info())) {
				// 获取文件类型
				List<FileBean> parseArray = JSON.parseArray(cbean.getFile_info(), FileBean.class);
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
			name.setText(cbean.getName());
			arrow.setVisibility(View.GONE);
			time.setText(cbean.getStime());
			time.setVisibility(View.VISIBLE);
		}

	}

	public interface DelItem {
		/**
		 * type is "sid" for folders and "cid" for other entries.
		 */
		void ondelitem(String type, String id);
	}
}
