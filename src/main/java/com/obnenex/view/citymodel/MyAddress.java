/*
 * Shows an address picker dialog around a MyAddressView built over an inflated layout, and writes
 * the chosen address into a TextView when it is confirmed. The longer overload also records that
 * text for a form item: in map under its COL_ID and, when IS_MUST is "1", in mustMap under its
 * COL_NAME. Cancel closes the dialog without changing anything.
 */
package com.obnenex.view.citymodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.NewItemBean;

import java.util.LinkedHashMap;

public class MyAddress {

	private Activity activity;

	public MyAddress(Activity activity) {
		this.activity = activity;
	}

	public void ShowAddress(int layout, final TextView textView,
			final LinkedHashMap<String, String> mustMap,
			final LinkedHashMap<String, String> map, final NewItemBean bean) {

		View timepickerview = LayoutInflater.from(activity).inflate(layout,
				null);
		final MyAddressView Addressdialog = new MyAddressView(activity,
				timepickerview);
		new AlertDialog.Builder(activity).setTitle("选择地址")
				.setView(timepickerview)
				.setPositiveButton(activity.getString(R.string.text_right), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								textView.setText(Addressdialog.showSelectedResult());
								// Reads the value back from the TextView, so both maps store
								// exactly the text that is displayed.
								map.put(bean.getCOL_ID(), textView.getText()
										.toString());
								if (bean.getIS_MUST().equals("1")) {
									mustMap.put(bean.getCOL_NAME(),textView.getText().toString());
								}
							}
						})
				.setNegativeButton(activity.getString(R.string.text_cancel), null)
				.show();
	}
	
	/**
	 * Same dialog without form bookkeeping; confirming only updates the TextView.
	 */
	public void ShowAddress(int layout, final TextView textView) {
		View timepickerview = LayoutInflater.from(activity).inflate(layout,
				null);
		final MyAddressView Addressdialog = new MyAddressView(activity,
				timepickerview);
		new AlertDialog.Builder(activity).setTitle("选择地址")
				.setView(timepickerview)
				.setPositiveButton(activity.getString(R.string.text_right), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								textView.setText(Addressdialog.showSelectedResult());

							}
						})
				.setNegativeButton(activity.getString(R.string.text_cancel), null)
				.show();
	}
}
