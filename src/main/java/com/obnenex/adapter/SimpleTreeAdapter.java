/*
 * Draws each visible node of a department tree as one of two row layouts, using a DeptBean carried
 * as the node's name. Departments, which have a null uid, show their name and the node's icon;
 * people show their name and a round avatar. TreeListViewAdapter supplies the inflater and context
 * and calls getConvertView for each row.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.DeptBean;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;
import com.obnenex.view.tree.Node;
import com.obnenex.view.tree.TreeListViewAdapter;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
                             int defaultExpandLevel) throws IllegalArgumentException,

            IllegalAccessException {
        // Passes everything to the superclass, and its checked exceptions are rethrown to the
        // caller.
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView,
                               ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_circl, parent,
                    false);

            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.ll_treenode_linear);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.ll_treenode_linear2);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_treenode_icon);
            holder.pname = (TextView) convertView.findViewById(R.id.tv_treenode_pname);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.id_treenode_avatar);
            // 图标
            holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
            // 标题
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Assumes every node's name is a DeptBean; any other type throws ClassCastException here.
        DeptBean dept = (DeptBean) node.getName();
        // A null uid marks a department row and a non-null uid marks a person row.
        if (dept.getUid() == null) {
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);
            holder.pname.setText(dept.getDname());
            // An icon of -1 means the node has none; INVISIBLE keeps the space so names stay
            // aligned.
            if (node.getIcon() == -1) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(node.getIcon());
            }
        } else {
            // Each branch hides the other layout, so a recycled row never shows both.
            holder.layout1.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.VISIBLE);
            holder.label.setText(dept.getDname());
            UtilsTool.imageloadlittle(mContext, holder.avatar, dept.getAvatar(), 1);
        }

        return convertView;
    }

    private final class ViewHolder {
        LinearLayout layout1, layout2;
        TextView pname;
        ImageView icon;
        CircleImageView avatar;
        TextView label;
    }

}
