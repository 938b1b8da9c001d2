/*
 * Binds a list of TogetherBean messages into rows that use either a left or a right layout,
 * depending on whether the message's uid equals the "uid" value loaded through Cfg. The type
 * string picks how the row is drawn: "0" plain text, "1" an image thumbnail with name and size,
 * "2" a file with an icon chosen from its mimetype, "3" a fixed drawable with empty text, "4" a
 * picture and name taken from the gapp fields. For types "1" to "3", getView first parses the
 * bean's data as a JSON array of FileBean into the shared fileBeans field, then reads it while
 * filling the row. Row views are looked up once per inflated view and cached in a ViewHolder
 * stored as the view's tag.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.R;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.TogetherBean;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyTaskCommAdapter extends BaseAdapter{
	private List<TogetherBean> mList;
	/**
	 * Scratch list, overwritten on each getView for a file type and only meaningful during that
	 * call. Types "1" and "2" read element 0, so their data must parse to at least one FileBean or
	 * get(0) throws.
	 */
	private List<FileBean> fileBeans = new ArrayList<FileBean>();
	private LayoutInflater mInflater;
	private Context mContext;
	
	public MyTaskCommAdapter(Context context,List<TogetherBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built on every call, but for a recycled view it is replaced by the one in
		// the tag. Only holders created alongside a fresh inflate are kept.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the view; the list attaches it.
			convertView = mInflater.inflate(R.layout.item_mytask_communicate_list,parent,false);
			holder.comm_left = (RelativeLayout) convertView.findViewById(R.id.rl_communicate_left);
			holder.comm_right = (RelativeLayout) convertView.findViewById(R.id.rl_communicate_right);

			holder.avatar = (CircleImageView) convertView.findViewById(R.id.mytask_creator_avatar);
			holder.avatar_r = (CircleImageView) convertView.findViewById(R.id.mytask_creator_avatar_r);
			holder.icon =  (ImageView) convertView.findViewById(R.id.iv_mytask_icon);
			holder.icon_r =  (ImageView) convertView.findViewById(R.id.iv_mytask_icon_r);
			
			holder.content = (TextView) convertView.findViewById(R.id.tv_mytask_talk);
			holder.content_r = (TextView) convertView.findViewById(R.id.tv_mytask_talk_r);
			holder.filesize = (TextView) convertView.findViewById(R.id.tv_mytask_filesize);
			holder.filesize_r = (TextView) convertView.findViewById(R.id.tv_mytask_filesize_r);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		TogetherBean bean = mList.get(position);
		// Types are compared as strings, so getType must not return null. Types "0" and "4" skip
		// parsing and leave fileBeans holding an earlier row's files, which they never read.
		if(bean.getType().equals("1") || bean.getType().equals("2") || bean.getType().equals("3")){
			fileBeans= JSON.parseArray(bean.getData(), FileBean.class);
		}
		
		// Messages whose uid matches the stored uid go to the right-hand layout; all others go to
		// the left.
		if(bean.getUid().equals(Cfg.loadStr(mContext, "uid", ""))){
			holder.comm_left.setVisibility(View.GONE);
			holder.comm_right.setVisibility(View.VISIBLE);
			UtilsTool.imageload(mContext, holder.avatar_r, bean.getAvatar());
			// Type "3" is the only branch that sets a background, so clearing it here keeps a
			// recycled row from showing that drawable under another type.
			holder.icon_r.setBackgroundResource(0);
			
			// Each branch sets the visibility of content, icon and filesize itself, because a
			// recycled row keeps the previous row's visibility. A type outside "0" to "4" matches
			// no branch and leaves those views as they were.
			if(bean.getType().equals("0")){
				// Undoes the single-line, end-ellipsized mode that types "1", "2" and "4" put on
				// the same TextView, so long text wraps again.
				holder.content_r.setSingleLine(false);
				holder.content_r.setText(bean.getData());

				holder.content_r.setVisibility(View.VISIBLE);
				holder.icon_r.setVisibility(View.GONE);
				holder.filesize_r.setVisibility(View.GONE);
			}else if(bean.getType().equals("1")){
				UtilsTool.imageloadlittle(mContext, holder.icon_r, fileBeans.get(0).getFile_real_path());
				holder.content_r.setSingleLine();
				holder.content_r.setEllipsize(TextUtils.TruncateAt.END);
				holder.content_r.setText(fileBeans.get(0).getFile_name());
				holder.filesize_r.setText(fileBeans.get(0).getFile_size());
				
				holder.content_r.setVisibility(View.VISIBLE);
				holder.icon_r.setVisibility(View.VISIBLE);
				holder.filesize_r.setVisibility(View.VISIBLE);
			}else if(bean.getType().equals("2")){
				// UtilsTool.getDrawable maps the mimetype to a drawable resource id, which becomes
				// the file icon.
				String end = fileBeans.get(0).getFile_mimetype();
				holder.content_r.setSingleLine();
				holder.content_r.setEllipsize(TextUtils.TruncateAt.END);
				holder.content_r.setText(fileBeans.get(0).getFile_name());
				holder.filesize_r.setText(fileBeans.get(0).getFile_size());
				holder.icon_r.setImageResource(UtilsTool.getDrawable(end));
				
				holder.content_r.setVisibility(View.VISIBLE);
				holder.icon_r.setVisibility(View.VISIBLE);
				holder.filesize_r.setVisibility(View.VISIBLE);
			}else if(bean.getType().equals("3")){
				// This clears the image source and sets the background. Clearing the text keeps a
				// recycled row from showing an old message.
				holder.icon_r.setImageDrawable(null);
				holder.icon_r.setBackgroundResource(R.drawable.ad0_r);
				holder.content_r.setText("");

				holder.content_r.setVisibility(View.VISIBLE);
				holder.icon_r.setVisibility(View.VISIBLE);
				holder.filesize_r.setVisibility(View.GONE);
			}else if(bean.getType().equals("4")){
				UtilsTool.imageload(mContext, holder.icon_r,bean.getGapp_pic());
				holder.content_r.setSingleLine();
				holder.content_r.setEllipsize(TextUtils.TruncateAt.END);
				holder.content_r.setText(bean.getGapp_name());
				
				holder.content_r.setVisibility(View.VISIBLE);
				holder.icon_r.setVisibility(View.VISIBLE);
				holder.filesize_r.setVisibility(View.GONE);
			}
		}else{
			// Left branch mirrors the right one with the unsuffixed views; a change to one side
			// has to be repeated on the other.
			holder.comm_left.setVisibility(View.VISIBLE);
			holder.comm_right.setVisibility(View.GONE);
			UtilsTool.imageload(mContext, holder.avatar, bean.getAvatar());
			holder.icon.setBackgroundResource(0);
			
			if(bean.getType().equals("0")){
				holder.content.setSingleLine(false);
				holder.content.setText(bean.getData());

				holder.content.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				holder.filesize.setVisibility(View.GONE);
			}else if(bean.getType().equals("1")){
				UtilsTool.imageloadlittle(mContext, holder.icon, fileBeans.get(0).getFile_real_path());
				holder.content.setSingleLine();
				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.content.setText(fileBeans.get(0).getFile_name());
				holder.filesize.setText(fileBeans.get(0).getFile_size());
				
				holder.content.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.filesize.setVisibility(View.VISIBLE);
			}else if(bean.getType().equals("2")){
				String end = fileBeans.get(0).getFile_mimetype();
				holder.content.setSingleLine();
				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.content.setText(fileBeans.get(0).getFile_name());
				holder.filesize.setText(fileBeans.get(0).getFile_size());
				holder.icon.setImageResource(UtilsTool.getDrawable(end));
				
				holder.content.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.filesize.setVisibility(View.VISIBLE);
			}else if(bean.getType().equals("3")){
				holder.icon.setImageDrawable(null);
				holder.icon.setBackgroundResource(R.drawable.ad0);
				holder.content.setText("");

				holder.content.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.filesize.setVisibility(View.GONE);
			}else if(bean.getType().equals("4")){
				UtilsTool.imageload(mContext, holder.icon,bean.getGapp_pic());
				holder.content.setSingleLine();
				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.content.setText(bean.getGapp_name());
				
				holder.content.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.filesize.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * One holder per inflated row, holding both the left and right views so either side can be
	 * shown without another lookup.
	 */
	class ViewHolder{
		CircleImageView avatar;//左--头像
		CircleImageView avatar_r;//右
		ImageView icon;//左--icon
		ImageView icon_r;//右
		TextView content;//左
		TextView content_r;//右
		TextView filesize;//左
		TextView filesize_r;//右
		RelativeLayout comm_left;//左布局
		RelativeLayout comm_right;//右布局
	}
}
