/*
 * Shows the address book screen: it fills the title bar, makes the back image close the activity,
 * and puts a new ContactFragment into the addressbook_layout container through a committed
 * fragment transaction.
 */
package com.obnenex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.fragment.ContactFragment;

/**
 * 通讯录主页面
 */
public class AddressBookActivity extends BaseActivity {
	
	private ImageView imageTitleBack;
	
	private TextView textTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adressbook);
		// initView has to run before the title text and setListener, because both use the view
		// fields it looks up.
		initView();
		textTitleName.setText("通讯簿");
		setListener();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ContactFragment Fragment = new ContactFragment();
		transaction.add(R.id.addressbook_layout, Fragment);
		transaction.commit();
	}

	private void setListener() {
		// 返回键
		imageTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() ends only this activity, so the user returns to whichever screen
				// started it.
				AddressBookActivity.this.finish();
			}
		});
		
	}

	private void initView() {
		imageTitleBack = (ImageView) findViewById(R.id.imageTitleBack);
		textTitleName = (TextView) findViewById(R.id.textTitleName);
	}
}
