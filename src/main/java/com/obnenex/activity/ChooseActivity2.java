/*
 * Lets the user pick departments or roles from a list passed in as "listbean": flag 2 treats
 * entries as UserDeptBean and any other flag as UserActorBean. Each entry is wrapped in an
 * mClickItem whose starting state is the bean's selectflag, and ChooseAdapter2 renders these
 * wrappers. In single-check mode a tap returns that one bean at once. Otherwise taps toggle marks,
 * the title bar offers select-all, and the complete button returns every marked bean. Result codes
 * are 201 or 301 for a single pick and 202 or 302 for several, for departments and roles
 * respectively.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.ChooseAdapter2;
import com.obnenex.bean.UserActorBean;
import com.obnenex.bean.UserDeptBean;
import com.obnenex.utils.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseActivity2 extends BaseActivity {

	private List<Object> listBeans;
	private ListView listView;
	/**
	 * 2 means departments and 3 means roles. For any other value, entries are cast as roles, but
	 * no result is set on tap or on complete.
	 */
	private int flag;
	private TextView righttext, righttext2;
	private boolean singlecheck;
	private mClickItem clickItem;
	/**
	 * The wrappers are shared with the adapter, so changing mclick and then calling
	 * notifyDataSetChanged updates the check marks.
	 */
	private List<mClickItem> objectlist = new ArrayList<mClickItem>();
	private ChooseAdapter2 adapter;
	private List<UserDeptBean> dept2Beans = new ArrayList<UserDeptBean>();
	private List<UserActorBean> actorBeans = new ArrayList<UserActorBean>();

	/**
	 * Pairs one bean with whether it is currently marked.
	 */
	public class mClickItem {
		public Object mObject;
		public boolean mclick;

		public mClickItem(Object mObject, boolean mclick) {
			this.mObject = mObject;
			this.mclick = mclick;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		flag = this.getIntent().getIntExtra("flag", 0);
		singlecheck = this.getIntent().getBooleanExtra("singlecheck", false);
		// The extra must be a non-null list, otherwise the loop below throws.
		listBeans = (List<Object>) this.getIntent().getSerializableExtra("listbean");
		
		for (int i = 0; i < listBeans.size(); i++) {
			if(flag == 2){
				clickItem = new mClickItem(listBeans.get(i), ((UserDeptBean)listBeans.get(i)).getSelectflag());
			}else{
				clickItem = new mClickItem(listBeans.get(i), ((UserActorBean)listBeans.get(i)).getSelectflag());
			}
			objectlist.add(clickItem);
		}
		initView();
		adapter = new ChooseAdapter2(ChooseActivity2.this, objectlist, flag);
		listView.setAdapter(adapter);
	}

	void initView() {
		TextView title = (TextView) findViewById(R.id.textTitleName);
		if(flag == 2){
			title.setText("选择部门");
		}else{
			title.setText("选择角色");
		}
		listView = (ListView) findViewById(R.id.lv_favadd_listview);
		// The select-all and complete buttons are set up only in multi-select mode.
		if (!singlecheck) {
			righttext = (TextView) findViewById(R.id.textTitleRight);
			righttext2 = (TextView) findViewById(R.id.textTitleRight2);
			righttext.setText(R.string.chooseall);
			righttext.setOnClickListener(rightchoose);
			righttext2.setText(R.string.text_complete);
			righttext2.setOnClickListener(rightcomplete);
			listView.setOnItemClickListener(itemClickListener);
		} else {
			listView.setOnItemClickListener(singleItemClick);
		}

	}

	/**
	 * Records whether the last select-all press marked everything. Individual taps do not change
	 * it, so the next press still follows this flag.
	 */
	private boolean isall = false;
	/**
	 * 全选
	 */
	View.OnClickListener rightchoose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isall) {
				for (int i = 0; i < objectlist.size(); i++) {
					objectlist.get(i).mclick = false;
				}
				isall = false;
				righttext.setText(R.string.chooseall);
			} else {
				for (int i = 0; i < objectlist.size(); i++) {
					objectlist.get(i).mclick = true;
				}
				isall = true;
				righttext.setText(R.string.text_cancel);
			}
			adapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener rightcomplete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Collects the marked beans in list order, cast according to flag.
			for (int j = 0; j < objectlist.size(); j++) {
				if (objectlist.get(j).mclick) {
					if (flag == 2) {
						dept2Beans.add((UserDeptBean) objectlist.get(j).mObject);
					} else if (flag == 3) {
						actorBeans.add((UserActorBean) objectlist.get(j).mObject);
					}
				}
			}

			Intent intent = new Intent();
			intent.putExtra("flag", flag);
			if (flag == 2) {
				intent.putExtra("deptbean", (Serializable) dept2Beans);
				setResult(202, intent);
			} else if (flag == 3) {
				intent.putExtra("actorbean", (Serializable) actorBeans);
				setResult(302, intent);
			}
			AppManager.getAppManager().finishActivity(ChooseActivity2.this);
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The cast requires ChooseAdapter2.getItem to return the mClickItem wrapper.
			mClickItem mItem = (mClickItem) parent.getAdapter().getItem(position);
			if (!mItem.mclick) {
				mItem.mclick = true;
			} else {
				mItem.mclick = false;
			}

			adapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener singleItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Returns the tapped bean straight away, whatever its mclick state is.
			mClickItem mClickItem = (mClickItem) parent.getAdapter().getItem(position);
			
			Intent intent = new Intent();
			if (flag == 2) {
				intent.putExtra("deptbean", (UserDeptBean) mClickItem.mObject);
				setResult(201, intent);
			} else if (flag == 3) {
				intent.putExtra("actorbean", (UserActorBean) mClickItem.mObject);
				setResult(301, intent);
			}
			AppManager.getAppManager().finishActivity(ChooseActivity2.this);
		}
	};

}
