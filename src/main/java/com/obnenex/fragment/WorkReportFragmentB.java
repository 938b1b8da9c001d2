/*
 * Shows a company-wide work report summary for one date in a pull-to-refresh list. onCreateView
 * reads the date from the "time" argument and calls initData. initData wires the views, creates
 * the row list and adapter, and starts getJson. The getJson callback parses the JSON array into
 * WorkReport rows through getJsonData, then binds or refreshes the adapter. Pulling in either
 * direction reloads the stored date, and setDate, called directly or through cb_date, replaces
 * that date and reloads.
 */
package com.obnenex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.R;
import com.obnenex.adapter.WorkReportCompanyAdapter;
import com.obnenex.bean.WorkReport;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportFragmentB extends Fragment implements toDateCallBack{
	
	private ListView listView;
	private View view;
	private WorkReportCompanyAdapter adapter;
	private MyProgressDialog dialog;
	/**
	 * Date sent as name_time on every reload; it starts from the "time" argument and is replaced
	 * by setDate.
	 */
	private String name_time = "";
	private PullToRefreshListView pListView;
	/**
	 * True until the first successful response, which binds the adapter; later responses clear and
	 * refill the shared list instead.
	 */
	private boolean isFirstLoad = true;
	   //提示数据为空
    private RelativeLayout rLayout = null;
	/**
	 * Backing list shared with the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<WorkReport> wrCompanyBean;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so later onCreateView calls reuse the same layout instead of
		// inflating again.
		if (view == null) {
			view = inflater.inflate(R.layout.item_workreport_company_list, null);
		}
		// The arguments must hold a "time" string; if the key is absent, getString returns null
		// and toString throws.
		name_time = getArguments().getString("time").toString();
		initData();
		return view;
	}

	public void initData(){
		dialog = new MyProgressDialog(getActivity(), getString(R.string.loading));
		listView = (ListView) view.findViewById(R.id.company_list);
		rLayout = (RelativeLayout) view.findViewById(R.id.rl);
		rLayout.setVisibility(View.GONE);
		pListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
		pListView.setScrollbarFadingEnabled(true);
		// BOTH enables pull-down and pull-up, but both handlers below reload the same date, so
		// pull-up does not page.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);	
		pListView.setOnRefreshListener(listener2);
        ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.text_pull_up));
		wrCompanyBean = new ArrayList<WorkReport>();
		adapter = new WorkReportCompanyAdapter(getActivity(), wrCompanyBean);
		getJson(name_time);
	}
	
	toDateCallBack cb_date = new toDateCallBack() {
		@Override
		public void setDate(String date) {
			WorkReportFragmentB.this.setDate(date);
		}
	};
	
	/**
	 * The parameter hides the field, so a date passed here is not stored here; setDate stores it
	 * for later pull-to-refresh reloads.
	 */
	private void getJson(final String name_time){
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("user_id", Cfg.loadStr(getActivity().getApplicationContext(), "user_id", null));
		params.addBodyParameter("name_where","company");
		params.addBodyParameter("name_time",name_time);
		httpUtils.executePostRequest("/app/web/work_briefing/a/data.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				pListView.onRefreshComplete();
				if (getActivity() != null) {
	            	Toast.makeText(getActivity(), R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}
			}				

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(isFirstLoad){
						getJsonData(responseInfo.result.toString());
						isFirstLoad = false;
						listView.setAdapter(adapter);
				}else{
					// The list is cleared before parsing so that a reload replaces the rows rather
					// than appending to them.
					wrCompanyBean.clear();
					getJsonData(responseInfo.result.toString());
					adapter.notifyDataSetChanged();
				}
				pListView.setAdapter(adapter);
				pListView.onRefreshComplete();
				dialog.closeProgressDialog();
			}

		});
	}

	public void getJsonData(String data){
		try {
			// Builds one row per array element and inserts a kind-only header row before element 0
			// ("OA") and before element 5. For example, a 7-element array gives 9 rows, with
			// headers at list positions 0 and 6.
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				if (i == 0) {
					WorkReport wReport = new WorkReport();
					wReport.setKind("OA");
					wrCompanyBean.add(wReport);
				}else if(i == 5){
					WorkReport wReport = new WorkReport();
					wReport.setKind("考勤");
					wrCompanyBean.add(wReport);
				}
				JSONObject object = jsonArray.getJSONObject(i);
				WorkReport wReport = new WorkReport();
				String name = object.getString("name");
				String num = object.getString("num");
				String type = object.getString("type");
				String url = object.getString("url");
				String quanx = object.getString("quanx");
				wReport.setName(name);
				wReport.setNum(num);
				wReport.setType(type);
				wReport.setUrl(url);
				wReport.setQuanx(quanx);
				wrCompanyBean.add(wReport);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

	 	/**
		 * 下拉刷新
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getJson(name_time);
		}

		/**
		 * 上拉加载
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getJson(name_time);
		}
	};
		

		/**
		 * Loads the given date and stores it for later reloads. cb_date does the same.
		 */
		@Override
		public void setDate(String date) {
			name_time = date;
			getJson(date);
		}
}
