/*
 * Shows one circular picture per user, using the avatar when it is non-null and the photo
 * otherwise, and never lists more than 500 users.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnenex.R;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;

import java.util.List;

public class MyTaskTakersAdapter extends BaseAdapter{
	List<UserBean> mList;
	Context mContext;
	public MyTaskTakersAdapter(List<UserBean> list, Context context) {
		super();
		mContext = context;
		mList = list;
	}
	@Override
	public int getCount() {
		// Caps the row count at 500; with 620 users only positions 0 to 499 are ever requested.
		return mList.size() <= 500 ? mList.size() : 500;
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
	public View getView(int position, View cView, ViewGroup parent) {
		ViewHolder holder;
		if(cView==null){
			holder=new ViewHolder();
			cView=LayoutInflater.from(mContext).inflate(R.layout.item_mytask_circle, null);
			holder.circle=(CircleImageView) cView.findViewById(R.id.iv_mytask_circle);
			cView.setTag(holder);
		}else{
			holder=(ViewHolder) cView.getTag();
		}
		// Only a null avatar falls back to getPhoto; any non-null value, including an empty one,
		// is passed to the loader.
		if(mList.get(position).getAvatar() == null){
			UtilsTool.imageload(mContext, holder.circle, mList.get(position).getPhoto());
		}else{
			UtilsTool.imageload(mContext, holder.circle, mList.get(position).getAvatar());
		}
		return cView;
	}
	
	class ViewHolder{
		CircleImageView circle;
	}

}
