package com.obnenex.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.UtilsTool;

/**
 * 关于我们: the app's name and version.
 */
public class MoreAboutWeActivity extends BaseActivity {
	private TextView mTitle;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutwe);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("关于我们");
		textView = (TextView) findViewById(R.id.tv1);
		// The version name comes from the PackageManager, e.g. "OA V1.0".
		textView.setText(getString(R.string.app_name) + " V" + UtilsTool.getVersionName(this));
	}

}
