/*
 * Binds a list of WorkStreamBean entries to rows of item_workstream_list, showing each entry's run
 * id, work type, work name and step in four text views. Rows are recycled through ViewHolder,
 * which looks its views up once and attaches itself to the row as its tag.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.WorkStreamBean;

import java.util.List;

public class WorkStreamAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private List<WorkStreamBean> lists;

    public WorkStreamAdapter(Context context, List<WorkStreamBean> lists) {
        this.context = context;
        this.lists = lists;
        // The inflater is made once from the constructor context and reused for every new row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is the list size, so a null list throws here.
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // For a new row, the ViewHolder constructor sets the tag itself. The else branch depends
        // on that to get the holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_workstream_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four text views are set on every bind, so a recycled row shows no values from its
        // previous entry.
        holder.tv_number.setText(lists.get(position).getRun_id());
        holder.tv_leaveStream.setText(lists.get(position).getWork_type());
        holder.tv_leaveStream_details.setText(lists.get(position).getWork_name());
        holder.tv_step.setText(lists.get(position).getWork_step());
        return convertView;
    }

    class ViewHolder {
        private TextView tv_number;
        private TextView tv_leaveStream;
        private TextView tv_leaveStream_details;
        private TextView tv_step;

        public ViewHolder(View view) {
            tv_number = (TextView) view.findViewById(R.id.tv_number);
            tv_leaveStream = (TextView) view.findViewById(R.id.tv_leaveStream);
            tv_leaveStream_details = (TextView) view.findViewById(R.id.tv_leaveStream_details);
            tv_step = (TextView) view.findViewById(R.id.tv_step);
            // Storing the holder as the view's tag lets getView get it back from a recycled
            // convertView.
            view.setTag(this);
        }
    }

}
