/*
 * Renders each department node of a tree list as a row with an icon, the department name and two
 * action texts. TreeListViewAdapter supplies the nodes and the inflater and calls getConvertView
 * for each visible node, whose name holds the DeptBean. Both actions pass the clicked view's id
 * and the department id to the UserInterface, so the receiver tells them apart by view id.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.DeptBean;
import com.obnenex.internface.UserInterface;
import com.obnenex.view.tree.Node;
import com.obnenex.view.tree.TreeListViewAdapter;

import java.util.List;

/**
 * 部门tree
 * 
 * @param <T>
 */
public class DeptAdapter<T> extends TreeListViewAdapter<T> {

	private UserInterface click;

	public DeptAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel, UserInterface click)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		this.click = click;
	}

	@Override
	public View getConvertView(final Node node, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_dept_list, parent, false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_dept_icon);
			holder.pname = (TextView) convertView.findViewById(R.id.tv_dept_pname);
			holder.tv1 = (TextView) convertView.findViewById(R.id.id_dept_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.id_dept_tv2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeptBean deptBean = (DeptBean) node.getName();
		holder.pname.setText(deptBean.getDname());
		// A getDetele value of "1" hides the second action; its listener is set only when it is
		// shown.
		if (deptBean.getDetele().equals("1")) {
			holder.tv2.setVisibility(View.GONE);
		} else {
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click.onItemClick(v.getId(), deptBean.getDid());
				}
			});
		}

		holder.tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.onItemClick(v.getId(), deptBean.getDid());
			}
		});

		// An icon of -1 marks a node with no icon; INVISIBLE rather than GONE keeps its space in
		// the row.
		if (node.getIcon() == -1) {
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.getIcon());
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView pname, tv1, tv2;
	}

}
