/*
 * Single-choice picker: the "msg" extra holds options separated by "|", which are shown as a
 * checkbox list and filtered by substring as the user types. Pressing 完成 returns the checked
 * option's text together with the col_id the caller passed in. mList and mBooleans are parallel
 * lists that always have the same length: each filter change rebuilds both and clears the
 * selection. The row click handler keeps at most one entry checked.
 */
package com.obnenex.japp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.AppManager;

import java.util.ArrayList;

public class GappQueryActivity extends BaseActivity implements View.OnClickListener{
	//可选中框，查询sth
	private TextView mComplete;
    private Context mContext;
    private EditText mSearch;
    private ListView mListView;
    private MyAdapter adapter;
    /**
     * mStrings holds the full option set and never changes after setdata, mList the currently
     * visible subset, and mBooleans the checked state aligned by index with mList.
     */
    private String[] mStrings;
    private ArrayList<String> mList;
    private ArrayList<Boolean> mBooleans;
    private String msg = "";
    private TextView mTitleTV;
    /**
     * col_id passes through unchanged so the caller can tell which column the chosen value belongs
     * to.
     */
    private String col_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_edittext);
		// Views must be looked up before listeners attach; the lists are created in setdata, which
		// is fine because the watcher only runs once the text changes.
		inteView();
        setListener();
        setdata();
	}
	private void inteView() {
        mComplete = (TextView) findViewById(R.id.textTitleRight);
        mComplete.setText("完成");
        
        mTitleTV = (TextView) findViewById(R.id.textTitleName);
        mTitleTV.setText("查询");
        
        mSearch = (EditText) findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.lv_chooselist);
	}
	private void setListener() {
		mComplete.setOnClickListener(this);
		mSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
				// Both lists are cleared and refilled together to stay aligned, and every refill
				// resets all checks to false.
				mList.clear();
				mBooleans.clear();
				// Matching is a case-sensitive contains test; with msg "red|green|blue", typing
				// "re" keeps "red" and "green", and clearing the text restores all three.
				if (!TextUtils.isEmpty(charsequence.toString())) {
					for (int i = 0; i < mStrings.length; i++) {
						if (mStrings[i].contains(charsequence.toString())) {
							mList.add(mStrings[i]);
							mBooleans.add(false);
						}
					}
				}else {
					for (int i = 0; i < mStrings.length; i++) {
						mList.add(mStrings[i]);
						mBooleans.add(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void setdata() {
		mContext = this;
		msg = getIntent().getStringExtra("msg");
		col_id = getIntent().getStringExtra("col_id");
		// split takes a regex, so the pipe is escaped; "a|b|c" yields three options, while
		// trailing empty pieces such as in "a|b|" are dropped.
		mStrings = msg.split("\\|"); // 用“|”分割字符串
		mBooleans = new ArrayList<Boolean>();
		mList = new ArrayList<String>();
		for (int i = 0; i < mStrings.length; i++) {
			mBooleans.add(false);
			mList.add(mStrings[i]);
		}
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight:
			// i is declared outside the loop so it can be checked afterwards: if it reached the
			// size, no entry was checked.
			int i = 0;
			for (; i < mBooleans.size(); i++) {
				if(mBooleans.get(i)){
					Intent data = new Intent();
					data.putExtra("col_id", col_id);
					data.putExtra("name", mList.get(i));
					setResult(RESULT_OK, data);
					AppManager.getAppManager().finishActivity(GappQueryActivity.this);
					// This break leaves the for loop, so the check below sees i below the size and
					// shows no toast.
					break;
				}
			}
			if (i>=mBooleans.size()) {
				Toast.makeText(mContext, "您还没有选择", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
			// reads the holder back instead of calling findViewById again.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkright_list, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.tv_check_title);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_check_checkbox);
				convertView.setTag(holder);
			}else{
			    holder=(ViewHolder)convertView.getTag();
			}
			holder.name.setText(mList.get(position));
			holder.cb.setChecked(mBooleans.get(position));
			//点击item切换框的状态，因为item是由checkbox+textview组成，点击这两个也会有同样的效果
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking a row flips its own check and clears every other one; clicking an
					// already checked row unchecks it, leaving nothing selected.
					for (int i = 0; i < mBooleans.size(); i++) {
						if (i==position) {
							mBooleans.set(i, !mBooleans.get(i));
						}else {
							mBooleans.set(i, false);
						}
					}
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		public class ViewHolder {
			 private TextView name;
             private CheckBox cb;
        }
	}

}
