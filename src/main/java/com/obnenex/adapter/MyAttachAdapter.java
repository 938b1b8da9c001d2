/*
 * Shows attachments in a grid, each as a square thumbnail with the file name and an optional
 * delete button. Each entry is a map read by the keys fileName and filePath, and setEmailList
 * swaps the list and refreshes the grid. Files that UtilsTool.getDrawable marks with 1 load a
 * small preview from their path, while other types get an icon resource. Delete clicks go to the
 * MyOnItemClick callback.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.Info;
import com.obnenex.utils.UtilsTool;

import java.util.ArrayList;
import java.util.Map;

//附件Adapter
public class MyAttachAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> attachList;
	private LayoutInflater inflater;
	private Context context;
	private Boolean attachDelete = false;
	private MyOnItemClick click;

	public MyAttachAdapter(Context context, ArrayList<Map<String, String>> attachList, MyOnItemClick onclick, Boolean attachDelete) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.attachList = attachList;
		this.click = onclick;
		this.attachDelete = attachDelete;
	}

	public void setEmailList(ArrayList<Map<String, String>> attachList) {
		this.attachList = attachList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return attachList.size();
	}

	@Override
	public Object getItem(int position) {
		return attachList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_filegrid_item, null);
			holder.attachPhoto = (ImageView) convertView.findViewById(R.id.tv_email_file1);
			holder.attachDelete = (ImageView) convertView.findViewById(R.id.iv_file_del);
			holder.attachName = (TextView) convertView.findViewById(R.id.tv_email_file2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String fileName = attachList.get(position).get("fileName");
		String filePath = attachList.get(position).get("filePath");
		// The extension is the text after the last dot, so report.pdf gives pdf. With no dot,
		// lastIndexOf returns -1 and the whole name is used.
		int start = fileName.lastIndexOf(".");
		String fileType = fileName.substring(start + 1);
		// The thumbnail is a square a quarter of Info.widthPixels wide, for example 270 px on a
		// 1080 px screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Info.widthPixels / 4, Info.widthPixels / 4);
		holder.attachPhoto.setLayoutParams(params);
		holder.attachPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A result of 1 means a preview is loaded from the file path; any other value is used
		// directly as the image resource.
		int result = UtilsTool.getDrawable(fileType);
		if (result == 1) {
			UtilsTool.imageloadlittle(context, holder.attachPhoto, filePath);
		} else {
			holder.attachPhoto.setImageResource(result);
		}
		holder.attachName.setText(fileName);
		final int vid = holder.attachDelete.getId();
		// The delete button is made visible only when the adapter was created with attachDelete
		// true.
		if (attachDelete) {
			holder.attachDelete.setVisibility(View.VISIBLE);
		}
		holder.attachDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the delete view's id as the first argument and the row position as the
				// second.
				click.onItemClick(vid, position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView attachPhoto;
		ImageView attachDelete;
		TextView attachName;
	}
}
