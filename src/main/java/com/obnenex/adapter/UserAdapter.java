/*
 * Renders a department and user tree in a ListView on top of TreeListViewAdapter, which supplies
 * the Node for each visible row. Each node's name holds a DeptBean. A bean without a uid is a
 * department, shown with its name and the node's icon. A bean with a uid is a user, shown with an
 * avatar and a label. When the constructor flag is true, user rows also show two extra text views,
 * and tapping the second reports its view id and the user's uid to the UserInterface callback.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.DeptBean;
import com.obnenex.internface.UserInterface;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;
import com.obnenex.view.tree.Node;
import com.obnenex.view.tree.TreeListViewAdapter;

import java.util.List;

public class UserAdapter<T> extends TreeListViewAdapter<T> {
	/**
	 * Unboxed in getConvertView, so passing null makes binding a user row throw.
	 */
	private Boolean boolean1;
	private UserInterface click;

	public UserAdapter(ListView mTree, Context context,
			List<T> datas, int defaultExpandLevel, Boolean b, UserInterface click)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		this.boolean1 = b;
		this.click = click;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its child views are looked up once, then stored in the tag.
		// Recycled rows reuse those lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_circl, parent, false);
			holder.layout1 = (LinearLayout) convertView.findViewById(R.id.ll_treenode_linear);
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.ll_treenode_linear2);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_treenode_icon);
			holder.pname = (TextView) convertView.findViewById(R.id.tv_treenode_pname);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.id_treenode_avatar);
			holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			
			holder.tv1 = (TextView) convertView.findViewById(R.id.id_treenode_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.id_treenode_tv2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The node's name must be a DeptBean, or this cast throws ClassCastException.
		final DeptBean deptBean = (DeptBean) node.getName();
		
		if (deptBean.getUid() == null) {
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			holder.pname.setText(deptBean.getDname());
			// An icon value of -1 means the node has no icon. INVISIBLE keeps its space so labels
			// line up.
			if (node.getIcon() == -1) {
				holder.icon.setVisibility(View.INVISIBLE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(node.getIcon());
			}
		} else {
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);

			holder.label.setText(deptBean.getDname());
			// Any non-null active value other than "0" colours the label red. A null value or "0"
			// colours it black.
			if (deptBean.getActive()!=null&&!deptBean.getActive().equals("0")) {
				holder.label.setTextColor(Color.RED);
			}else {
				holder.label.setTextColor(Color.BLACK);
			}
			UtilsTool.imageloadlittle(mContext, holder.avatar, deptBean.getAvatar());
		 
			if (boolean1){
				
				// The id is captured so the callback can tell which control was tapped.
				final int viewId = holder.tv2.getId();
				holder.tv1.setVisibility(View.VISIBLE);
				holder.tv2.setVisibility(View.VISIBLE);
				holder.tv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						click.onItemClick(viewId, deptBean.getUid());
					}
				});
				
			}
		}
	 
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView pname ,tv1,tv2;
		CircleImageView avatar;
		TextView label;
		LinearLayout layout1,layout2;
	}

}
