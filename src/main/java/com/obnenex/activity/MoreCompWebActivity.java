/*
 * Explains how to reach the PC web version, building both texts from the URL stored under "regUrl"
 * with "" as the default. Tapping the second text opens that URL with ACTION_VIEW.
 */
package com.obnenex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.Cfg;

public class MoreCompWebActivity extends BaseActivity {
	private TextView textView;
	private TextView textView2;
	private TextView textView4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morecopweb);
		textView4 = (TextView) findViewById(R.id.textTitleName);
		textView4.setText("如何访问PC端");
		textView = (TextView) findViewById(R.id.tv1);
		textView2 = (TextView) findViewById(R.id.tv2);
		String http = Cfg.loadStr(this, "regUrl", "");
		textView.setText("访问网页端请登录您单位的OA服务器地址如 ："
				+ http
				+ "登录您的用户名即可");
		textView2.setText("手机访问如:  "
				+ http);
		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentWeb();
			}
		});
	}

	/**
	 * Opens the regUrl shown in tv2.
	 */
	private void IntentWeb() {
		// The URL is read again from Cfg rather than from tv2's text, which carries a prefix.
		Uri uri = Uri.parse(Cfg.loadStr(this, "regUrl", ""));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
