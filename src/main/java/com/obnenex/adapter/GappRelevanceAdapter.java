/*
 * Lists ConnectBean entries that link to other apps, each row showing the linked app's icon, its
 * name with a count, and an add button when the entry allows adding. The icon map is read once in
 * the constructor from the ACache key "icon" and parsed as JSON, mapping an app id to an IconBean
 * JSON value. Tapping the add button forwards the position to the onNewTableCallBack listener;
 * tapping the row builds a filter from form values held by Utils_CustomView and opens
 * ClientManageActivity for the linked app. setCustomViewUtils has to be called before any row is
 * tapped, because the row click reads its map.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnenex.R;
import com.obnenex.bean.ConnectBean;
import com.obnenex.bean.IconBean;
import com.obnenex.japp.ClientManageActivity;
import com.obnenex.japp.Utils_CustomView;
import com.obnenex.utils.ACache;
import com.obnenex.utils.UtilsTool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 
 * 应用详情-列表数据排列关联列表界面适配器
 */
public class GappRelevanceAdapter extends BaseAdapter {

	private Context mContext;
	private List<ConnectBean> mList;
	private LayoutInflater inflater;
	/**
	 * Receives onAdd with the row position for entries whose IS_NEW is "1".
	 */
	private Utils_CustomView.onNewTableCallBack listener;
	/**
	 * App id to icon JSON; stays null when the cache has no entry, and then icon handling is
	 * skipped.
	 */
	private Map<String, Object> map;
	private Utils_CustomView customViewUtils;

	public Utils_CustomView getCustomViewUtils() {
		return customViewUtils;
	}

	public void setCustomViewUtils(Utils_CustomView customViewUtils) {
		this.customViewUtils = customViewUtils;
	}

	public GappRelevanceAdapter(Context mContext, List<ConnectBean> mList,
			Utils_CustomView.onNewTableCallBack listener) {
		this.mContext = mContext;
		this.mList = mList;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
		String iconmap = ACache.get(mContext.getApplicationContext())
				.getAsString("icon");
		if (!TextUtils.isEmpty(iconmap)) {
			map = JSON.parseObject(iconmap);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		GappRelevanceAdapter.ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_gapp_relevance,
					parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/* 显示应用图标 */
		if (map != null && map.size() != 0) {
			String connect_app = mList.get(position).getCONNECT_APP();
			if (map.containsKey(connect_app)) {
				holder.icon.setVisibility(View.VISIBLE);
				Object iconbeanstr = map.get(connect_app);
				// The stored value is turned back into a string and parsed into IconBean, whose
				// pic is handed to UtilsTool.imageload.
				IconBean iconbean = JSON.parseObject(iconbeanstr.toString(),
						IconBean.class);
				UtilsTool.imageload(mContext, holder.icon, iconbean.getPic());
			} else {
				holder.icon.setVisibility(View.GONE);
			}
		}
		StringBuilder sb = new StringBuilder();
		// Name "Orders" with count 3 becomes "Orders (3)".
		sb.append(mList.get(position).getCONNECT_APP_NAME())
		    .append(" (").append(mList.get(position).getCount()).append(")");
		holder.name.setText(sb.toString());
		
		// getIS_NEW must be non-null here, since equals is called on it.
		if (mList.get(position).getIS_NEW().equals("1")) {
			holder.add.setBackgroundResource(R.drawable.btn_add_gary);
			holder.line.setVisibility(View.VISIBLE);
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAdd(position);
				}
			});
		}else {
			holder.add.setBackgroundResource(R.drawable.icon_arrow_grey);
			holder.line.setVisibility(View.GONE);
			// Clearing the listener and clickability keeps a recycled row from firing the previous
			// record's add handler.
			holder.add.setOnClickListener(null);
			holder.add.setClickable(false);
		}
		
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new LinkedHashMap<String, String>();
				// The column of the linked table that the filter targets.
				String connect_column = "COL"+mList.get(position).getCONNECT_COLUMN();
				// Only the first comma-separated COL_FROM entry is used: COL_FROM "5,7" reads key
				// "COL5" from the form map, whose value must be non-null.
				String value = customViewUtils.getMap().get("COL"+mList.get(position).getCOL_FROM().split(",")[0]);
				
				// A value "A|B" sends "A"; a value without '|' is sent whole.
				if (value.split("\\|").length>1) {
					map.put("value",value.split("\\|")[0]);
				}else {
					map.put("value", value);
				}
				map.put("col_id", connect_column);
				map.put("condition","2");
				Intent intent = new Intent(mContext, ClientManageActivity.class);
				intent.putExtra("gapp_url", mList.get(position).getCONNECT_APP());
				intent.putExtra("title", mList.get(position).getCONNECT_APP_NAME());
				// The filter is passed as a one-element JSON array holding value, col_id and
				// condition.
				intent.putExtra("where", "["+JSONArray.toJSONString(map)+"]");
				intent.putExtra("tableid",mList.get(position).getCONNECT_TABLE());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		private ImageView add;
		private TextView name;
		private View line;
		private ImageView icon;
		private LinearLayout ll;
		public ViewHolder(View view) {
			this.add = (ImageView) view.findViewById(R.id.item_pop_gapp_add);
			this.name = (TextView) view.findViewById(R.id.item_pop_gapp_name);
			this.line = view.findViewById(R.id.item_pop_gapp_line);
			this.icon = (ImageView) view.findViewById(R.id.item_pop_gapp_icon);
			this.ll = (LinearLayout) view.findViewById(R.id.item_pop_gapp_ll);
			// Storing the holder as the tag lets getView's recycled-view branch retrieve it.
			view.setTag(this);
		}
	}
}
