package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.utils.UtilsTool;

import java.io.File;
import java.util.List;

/**
 * Rows of the file picker (FileManagerActivity without "filecontent"). items and paths are
 * parallel: item "b1" is the way back to the root folder and "b2" the way up one folder; every
 * other row is a folder or file, shown with its name and icon.
 */
public class FileConterAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	private List<String> paths;

	public FileConterAdapter(Context context, List<String> items, List<String> paths) {
		this.context = context;
		this.items = items;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filemanager_row, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_fileName);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_fileImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File f = new File(paths.get(position));
		if (items.get(position).equals("b1")) {
			holder.text.setText(R.string.returns_root);
			holder.icon.setImageResource(R.drawable.back_top);
		} else if (items.get(position).equals("b2")) {
			holder.text.setText(R.string.returns_layer);
			holder.icon.setImageResource(R.drawable.back_up);
		} else if (f.isDirectory()) {
			holder.text.setText(f.getName());
			holder.icon.setImageResource(R.drawable.filemanager_folder);
		} else {
			holder.text.setText(f.getName());
			// 1 means a picture, shown as its thumbnail; anything else is the type's icon.
			String end = f.getName().substring(f.getName().lastIndexOf(".") + 1);
			int i = UtilsTool.getDrawable(end);
			if (i == 1) {
				UtilsTool.imageloadlittle(context, holder.icon, f.getPath());
			} else {
				holder.icon.setImageResource(i);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
		ImageView icon;
	}
}
