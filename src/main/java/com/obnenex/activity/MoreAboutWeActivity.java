package com.obnenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.UtilsTool;

/**
 * 关于我们: the app's name and version, and the company site.
 */
public class MoreAboutWeActivity extends BaseActivity {
	private TextView mTitle;
	private TextView textView;
	private TextView textView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutwe);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("关于我们");
		textView = (TextView) findViewById(R.id.tv1);
		textView2 = (TextView) findViewById(R.id.tv2);
		// The version name comes from the PackageManager, e.g. "OA V1.0".
		textView.setText(getString(R.string.app_name) + " V" + UtilsTool.getVersionName(this));
		textView2.setText("公司网站:  http://oa.example");
		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same company address MoreCompWebActivity opens.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://oa.example"));
				startActivity(intent);
			}
		});
	}

}
