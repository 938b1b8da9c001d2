/*
 * Shows an array of strings in a plain list, one string per row. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnenex.R;

//角色的详细信息列表
public class RoleDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] roledetail;
    public RoleDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    /**
     * Must be called before the list asks for getCount, because roledetail starts as null.
     */
    public void setList(String[] roledail) {
        this.roledetail = roledail;
    }

    @Override
    public int getCount() {
        return roledetail.length;
    }

    @Override
    public Object getItem(int position) {
        return roledetail[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its TextView looked up. Recycled rows get the
        // holder back from their tag and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_roledetail_list, null);
            holder.tv_topicstr = (TextView) convertView.findViewById(R.id.tv_topicstr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String retail=roledetail[position];
        holder.tv_topicstr.setText(retail);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_topicstr;
    }
}
