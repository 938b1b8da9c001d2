/*
 * Lists notes in a pull-to-refresh list with a search box, paging through the server in steps of
 * 10 tracked by curid. onResume reloads the first page each time the screen comes back, so notes
 * added or edited in NoteNewActivity show up on return. Search edits, pull-down and pull-up all go
 * through requestData, which either replaces the list or appends a page. An empty page rolls curid
 * back.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.NoteAdapter;
import com.obnenex.bean.NoteBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>Title: NoteActivity.java</p>  
 * <p>Description: 便签</p>
 *
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private TextView mTitleTV;
	private TextView mAddTV;
	private PullToRefreshListView pListView;
	private EditText mSearchEditText;
	/**
	 * Offset of the last page requested. Pull-up adds 10, pull-down and onResume reset it to 0,
	 * and an empty getmore answer takes the 10 back.
	 */
	private int curid = 0;

	private ArrayList<NoteBean> mList;
	private NoteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);

		initView();
		setListener();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers both the first load after onCreate and each return from NoteNewActivity.
		// Resetting curid afterwards is safe because loadlist sends an empty curid.
		dialog.showProgressDialog();
		requestData("loadlist", "", mSearchEditText.getText().toString());
		curid = 0;
	}

	private void initView() {
		mTitleTV = (TextView) findViewById(R.id.textTitleName);
		mAddTV = (TextView) findViewById(R.id.textTitleRight);
		pListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		pListView.setScrollbarFadingEnabled(true);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		// The layout is shared with another screen. This hides its extra block that the notes list
		// does not use.
		findViewById(R.id.rl_email_layout).setVisibility(View.GONE);
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		mTitleTV.setText("便签");
		mAddTV.setBackgroundResource(R.drawable.btn_add);
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));
	}

	private void setListener() {
		mTitleTV.setOnClickListener(this);
		mAddTV.setOnClickListener(this);
		pListView.setOnRefreshListener(this);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(NoteActivity.this, NoteNewActivity.class);
				intent.putExtra("flag","3");
				// position is shifted down by one to index mList, so one row is taken to come
				// before the data rows.
				intent.putExtra("data",(Serializable) mList.get(position-1));
				NoteActivity.this.startActivity(intent);
			}
		});

		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Sends a fresh loadlist on every keystroke without resetting curid, so a later
				// pull-up continues from the previous offset.
				requestData("loadlist", "", s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void setData() {
		mList = new ArrayList<NoteBean>();
		adapter = new NoteAdapter(mList, this);
		pListView.setAdapter(adapter);
		// The no-data view is shown by the list itself whenever the adapter is empty.
		pListView.setEmptyView(findViewById(R.id.ll_nodata));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the add button is handled. Clicks on the title, which is also registered, fall
		// through to default and do nothing.
		case R.id.textTitleRight:
			Intent intent = new Intent(this, NoteNewActivity.class);         
            // Mode "2" opens a blank note, while a row tap passes mode "3" with the note itself.
            intent.putExtra("flag", "2");    
            startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		curid = 0;
		requestData("loadlist", "", mSearchEditText.getText().toString());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Assumes pages of 10. For example, from 0 the first pull-up sends "10". If that page
		// comes back empty, curid returns to 0.
		curid += 10;
		requestData("getmore", "" + curid, mSearchEditText.getText().toString());
	}

	/**
	 * 请求数据
	 */
	private void requestData(final String type, String curid, String keyword) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("ntype", "getlist");
		params.addBodyParameter("type", type);	//值：getmore 或者 loadlist
		params.addBodyParameter("curid", curid);	//type=getmore时使用
		params.addBodyParameter("keyword", keyword);

		service.executePostRequest("/app/web/note/a/data.php", params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> data) {

				dialog.closeProgressDialog();

				LogUtil.e("NoteActivity", data.result);
				JSONArray json = null;
				try {
					// The whole response body is parsed as a JSON array of notes. Any other shape
					// ends in the JSONException branch with an error toast.
					json = new JSONArray(data.result);

					ArrayList<NoteBean> list = (ArrayList<NoteBean>) JSON.parseArray(json.toString(), NoteBean.class);
					// A null parse result leaves the list unchanged but still ends the refresh.
					if (list != null) {
						if (type.equals("loadlist")) {
							// loadlist replaces the whole list. getmore appends, unless the page
							// is empty.
							mList.removeAll(mList);
						} else {
							if (list.size() == 0) {
								NoteActivity.this.curid = NoteActivity.this.curid - 10;
								Toast.makeText(NoteActivity.this,"没有更多数据了!", Toast.LENGTH_SHORT).show();
								pListView.onRefreshComplete();
								return;
							}
						}

						mList.addAll(list);
						adapter.notifyDataSetChanged();

					}
					pListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					pListView.onRefreshComplete();
					Toast.makeText(NoteActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				dialog.closeProgressDialog();
				pListView.onRefreshComplete();
				Toast.makeText(NoteActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}

		});
	}

}
