/*
 * Shows rows of ClientManageDetailBean, each with a tab name, a count in parentheses and an
 * optional icon. The icons come from a JSON string cached under "icon", which is parsed once in
 * the constructor into a map keyed by gapp id. During binding, each row's gapp id is looked up in
 * that map and the matching entry is reparsed into an IconBean whose picture URL is loaded into
 * the row.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.R;
import com.obnenex.bean.ClientManageDetailBean;
import com.obnenex.bean.IconBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.UtilsTool;

import java.util.List;
import java.util.Map;

public class GappBottomAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClientManageDetailBean> mList;
	private LayoutInflater inflater;
	/**
	 * The map stays null when the cache has no "icon" string. Because it is only read in the
	 * constructor, later cache changes are seen only by a new adapter.
	 */
	private Map<String,Object> map;
	public GappBottomAdapter(Context mContext,
			List<ClientManageDetailBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		inflater=LayoutInflater.from(mContext);
		ACache mCache = ACache.get(mContext.getApplicationContext());
		String data = mCache.getAsString("icon");
		if (!TextUtils.isEmpty(data)) {
			map= JSON.parseObject(data);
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
		ViewHolder holder;
		if (convertView==null){
			convertView=inflater.inflate(R.layout.item_gapp_slave,parent,false);
			holder=new ViewHolder(convertView);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// The icon is hidden first so a recycled row does not show another item's icon when this
		// row's id has no entry.
		holder.icon.setVisibility(View.GONE);
		if (map!=null&&map.size()!=0){
			String key = mList.get(position).getGapp_id();
			if (map.containsKey(key)){
				holder.icon.setVisibility(View.VISIBLE);
				Object object = map.get(key);
				// Each entry is converted back to text and parsed again as an IconBean on every
				// bind.
				IconBean bean = JSON.parseObject(object.toString(), IconBean.class);
				UtilsTool.imageload(mContext,holder.icon,bean.getPic());
			}
		}

		holder.count.setVisibility(View.VISIBLE);
		// The count is wrapped in parentheses, for example a count of 5 shows "(5)".
		holder.count.setText("("+mList.get(position).getCount()+")");
		holder.name.setText(mList.get(position).getTab_name());
		return convertView;
	}
	class ViewHolder{
		private TextView name,count;
		private ImageView icon;
		public ViewHolder(View view){
			name=(TextView)view.findViewById(R.id.item_pop_gapp_name);
			count=(TextView)view.findViewById(R.id.item_pop_gapp_count);
			icon=(ImageView)view.findViewById(R.id.item_pop_gapp_icon);
			view.setTag(this);
		}
	}

}
