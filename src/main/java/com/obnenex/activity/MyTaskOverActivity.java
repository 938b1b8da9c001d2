/*
 * Lists tasks fetched from the task endpoint for the stored user id, and opens a task's detail
 * screen when its row is tapped. onCreate wires the adapter and click handler and shows a progress
 * dialog. getJson, called from onStart, fills TodayTaskAdapter on success. It switches to the
 * no-data view on an empty list, a parse error or a request failure.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.TodayTaskAdapter;
import com.obnenex.bean.TaskBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyTaskOverActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private TextView title;
    private LinearLayout notData;
    private ListView listView;
    private TodayTaskAdapter TTAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_mytaskover);
	title = (TextView) findViewById(R.id.textTitleName);
	title.setText(getString(R.string.today_taskover));
	notData = (LinearLayout)findViewById(R.id.ll_nodata);
	listView = (ListView) findViewById(R.id.lv_listview);
	listView.setSelector(R.color.transparent);
	TTAdapter = new TodayTaskAdapter(this);
	listView.setOnItemClickListener(this);
	listView.setAdapter(TTAdapter);
	// The dialog is shown only here, so reloads from later onStart calls run without it, while
	// each response still closes it.
	dialog.showProgressDialog();
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Runs on every start, so coming back from the detail screen reloads the list.
	getJson();
    }
    /**
     * 取得列表的数据
     */
    private void getJson() {
	BaseService baseService = new BaseService(this);
	RequestParams params;
	params = new RequestParams();
	// flag 0 and aflag 0 select this list; uid is read with an empty-string default.
	params.addBodyParameter("flag", "0");
	params.addBodyParameter("aflag", "0");
	params.addBodyParameter("uid", Cfg.loadStr(getApplicationContext(), "uid", ""));
	baseService.executePostRequest("/app/web/task/a/data.php", params, new RequestCallBack<String>() {

	    @Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtil.e("TASKOVER", responseInfo.result +"     +"+ Cfg.loadStr(getApplicationContext(), "uid", ""));
		try {
		    JSONArray ja = null;		
		    // org.json checks that the response is a JSON array and throws JSONException if it is
		    // not; fastjson then maps the same text to TaskBean objects.
		    ja = new JSONArray(responseInfo.result);
		    List<TaskBean> lis = JSON.parseArray(ja.toString(), TaskBean.class);
		    // An empty array hides the list and shows the no-data layout instead.
		    if (lis.size() == 0) {
			listView.setVisibility(View.GONE);
			notData.setVisibility(View.VISIBLE);
		    }else{
			
			TTAdapter.setList(lis);
			listView.setVisibility(View.VISIBLE);
			notData.setVisibility(View.GONE);
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    notData.setVisibility(View.VISIBLE);
		    listView.setVisibility(View.GONE);
		    ShowToast(getString(R.string.err_msg_upload));
		}

		// This also runs after a JSONException, so the dialog closes even if parsing fails.
		dialog.closeProgressDialog();
	    }

	    @Override
	    public void onFailure(HttpException error, String msg) {
		notData.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		dialog.closeProgressDialog();
		ShowToast(getString(R.string.err_msg_upload));
	    }
	});

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The tapped row's task id is passed to the detail screen as tid.
	TaskBean bean = (TaskBean) ((Adapter) parent.getAdapter()).getItem(position);
	startActivity(new Intent( this , MyTaskDetailActivity.class).putExtra("tid", bean.getTid()));
    }
}
