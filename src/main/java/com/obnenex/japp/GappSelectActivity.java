/*
 * Lets the user pick one friend, department or role from a server list and returns it to the
 * caller. The flag extra chooses the kind: "1" for friends, "2" for departments, anything else for
 * roles. The same flag is sent to the server and decides which of three lists is created, filled
 * and read by every later branch. Tapping a row makes it the only selected item; tapping it again
 * clears it. The Complete button returns the selected item's id and name with the caller's col_id,
 * or shows a toast when nothing is selected.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.UserActorBean;
import com.obnenex.bean.UserBean;
import com.obnenex.bean.UserDeptBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

public class GappSelectActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private TextView mComplete, mTitleTV;
	private Context mContext;
	private MyAdapter adapter;
	private ArrayList<UserBean> mList;
	private ArrayList<UserDeptBean> mDeptBeans;
	private ArrayList<UserActorBean> mActorBeans;
	/**
	 * flag decides which one of the three lists is in use; only that list is ever created, so the
	 * other two stay null.
	 */
	private String TAG = "dxf", flag;
	/**
	 * col_id is returned untouched, so the caller can tell which of its fields the choice belongs
	 * to.
	 */
	private String col_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initView();
		setListener();
		setdata();
	}

	private void initView() {
		mComplete = (TextView) findViewById(R.id.textTitleRight);
		mComplete.setText("完成");
		mTitleTV = (TextView) findViewById(R.id.textTitleName);
		mListView = (ListView) findViewById(R.id.lv_favadd_listview);
	}

	private void setListener() {
		mComplete.setOnClickListener(this);
	}

	private void setdata() {
		mContext = this;
		flag = getIntent().getStringExtra("flag");
		col_id = getIntent().getStringExtra("col_id");
		// Each later access to a list branches on flag in this same three-way order, which keeps
		// it away from the lists that are still null.
		if (flag.equals("1")) {
			mList = new ArrayList<UserBean>();
			mTitleTV.setText("好友列表");
		} else if (flag.equals("2")) {
			mDeptBeans = new ArrayList<UserDeptBean>();
			mTitleTV.setText("部门列表");
		} else {
			mActorBeans = new ArrayList<UserActorBean>();
			mTitleTV.setText("角色列表");
		}
		// The adapter is attached to the empty list before the request starts; the callback adds
		// the results to that list and then notifies the adapter.
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight:// 完成
			// Row taps leave at most one item selected, so the first selected item found is the
			// only one. break leaves the loop with i below the size, so the toast appears only
			// when the loop runs out, with i equal to the size.
			if (flag.equals("1")) {
				int i;
				for (i = 0; i < mList.size(); i++) {
					if (mList.get(i).getSelectflag()) {
						Intent data = new Intent();
						data.putExtra("col_id", col_id);
						data.putExtra("id", mList.get(i).getUid());
						data.putExtra("name", mList.get(i).getName());
						setResult(Activity.RESULT_OK, data);
						AppManager.getAppManager().finishActivity(this);
						break;
					}
				}
				if (i >= mList.size()) {
					Toast.makeText(mContext, "您还没有选择好友", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (flag.equals("2")) {
				int i;
				for (i = 0; i < mDeptBeans.size(); i++) {
					if (mDeptBeans.get(i).getSelectflag()) {
						Intent data = new Intent();
						data.putExtra("col_id", col_id);
						data.putExtra("id", mDeptBeans.get(i).getDept_id());
						data.putExtra("name", mDeptBeans.get(i).getDept_name());
						setResult(Activity.RESULT_OK, data);
						AppManager.getAppManager().finishActivity(this);
						break;
					}
				}
				if (i >= mDeptBeans.size()) {
					Toast.makeText(mContext, "您还没有选择部门",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				int i;
				for (i = 0; i < mActorBeans.size(); i++) {
					if (mActorBeans.get(i).getSelectflag()) {
						Intent data = new Intent();
						data.putExtra("col_id", col_id);
						data.putExtra("id", mActorBeans.get(i).getPriv_id());
						data.putExtra("name", mActorBeans.get(i).getPriv_name());
						setResult(Activity.RESULT_OK, data);
						AppManager.getAppManager().finishActivity(this);
						break;
					}
				}
				if (i >= mActorBeans.size()) {
					Toast.makeText(mContext, "您还没有选择角色",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * request data
	 * 
	 */
	private void requestData() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		// The same flag tells the server which list to return.
		params.addBodyParameter("flag", flag);
		service.executePostRequest("/app/web/person/data.php", params, new RequestCallBack<String>() {

					public void onStart() {
						dialog.showProgressDialog();
					}

					public void onFailure(HttpException exception,
							String message) {
						dialog.closeProgressDialog();
						Toast.makeText(mContext, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> data) {
						dialog.closeProgressDialog();
						// The parsed items are added to the list the adapter already reads, and
						// notifyDataSetChanged redraws the rows.
						if (flag.equals("1")) {
							ArrayList<UserBean> list = (ArrayList<UserBean>) JSON
									.parseArray(data.result, UserBean.class);
							LogUtil.e(TAG, "---result---" + list);
							mList.addAll(list);
							adapter.notifyDataSetChanged();
						} else if (flag.equals("2")) {
							ArrayList<UserDeptBean> list = (ArrayList<UserDeptBean>) JSON
									.parseArray(data.result, UserDeptBean.class);
							LogUtil.e(TAG, "---result---" + list);
							mDeptBeans.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							ArrayList<UserActorBean> list = (ArrayList<UserActorBean>) JSON
									.parseArray(data.result, UserActorBean.class);
							LogUtil.e(TAG, "---result---" + list);
							mActorBeans.addAll(list);
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	/*
	 * adapter
	 */
	@SuppressLint("InflateParams")
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count comes from whichever list flag selects.
			return flag.equals("1") ? mList.size() : flag.equals("2") ? mDeptBeans
					.size() : mActorBeans.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from the lists by position, so getItem returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row reuses the holder stored in its tag and skips inflating the layout
			// and looking up its views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_checkleft_list, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_chooseitem_name);
				holder.cb = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (flag.equals("1")) {
				holder.name.setText(mList.get(position).getName());
				holder.cb.setChecked(mList.get(position).getSelectflag());
			} else if (flag.equals("2")) {
				holder.name.setText(mDeptBeans.get(position).getDept_name());
				holder.cb.setChecked(mDeptBeans.get(position).getSelectflag());
			} else {
				holder.name.setText(mActorBeans.get(position).getPriv_name());
				holder.cb.setChecked(mActorBeans.get(position).getSelectflag());
			}

			// A new listener is set on every bind because the row view may be recycled for another
			// position, and the listener must capture the current one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped item is toggled and every other item is cleared, which keeps the
					// selection single; notifyDataSetChanged then redraws all the check boxes from
					// the flags.
					if (flag.equals("1")) {
						for (int i = 0; i < mList.size(); i++) {
							if (i == position) {
								mList.get(i).setSelectflag(!mList.get(i).getSelectflag());
							} else {
								mList.get(i).setSelectflag(false);
							}
						}
					} else if (flag.equals("2")) {
						for (int i = 0; i < mDeptBeans.size(); i++) {
							if (i == position) {
								mDeptBeans.get(i).setSelectflag(!mDeptBeans.get(i).getSelectflag());
							} else {
								mDeptBeans.get(i).setSelectflag(false);
							}
						}
					} else {
						for (int i = 0; i < mActorBeans.size(); i++) {
							if (i == position) {
								mActorBeans.get(i).setSelectflag(!mActorBeans.get(i).getSelectflag());
							} else {
								mActorBeans.get(i).setSelectflag(false);
							}
						}
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * ViewHolder
		 */
		public class ViewHolder {
			/**
			 * The holder keeps a row's check box and name view so they are looked up only once per
			 * inflated row.
			 */
			private CheckBox cb;
			private TextView name;
		}
	}
}
