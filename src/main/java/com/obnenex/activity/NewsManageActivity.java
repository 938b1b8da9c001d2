/*
 * Shows news items in two tabs, unpublished and published, in a pull-to-refresh list, filtered
 * live by a search box. The list, the radio tab listener, the search watcher and the pull
 * listeners all call getJson, which posts to one endpoint and either refills or extends
 * noticeBeans. The shared fields sflag_status, isQuery and keyword record the current tab and
 * search so paging and refreshes reuse them. Tapping a row fetches that single record through
 * requestCallBack2. An unpublished record opens the editor for result 101, and returning from it
 * triggers a list refresh.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.NoticeMessageAdatpter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 新闻管理</p>
 *
 */
public class NewsManageActivity extends BaseActivity {
	private final String ntype_refresh = "refresh";
	private final String flag_loadlist = "loadlist";
	private final String flag_getmore = "getmore";
	private final String sflag_unre = "0";//未发布
	private final String sflag_re = "1";//已发布
	/**
	 * Replaced by sflag_unre as soon as onCreate checks the first radio button, because that check
	 * fires the tab listener.
	 */
	private String sflag_status = sflag_re;
	/**
	 * True while the list holds keyword results. Pull-up then sends keyword again, and pull-down
	 * clears the search first.
	 */
	private boolean isQuery = false;
	/**
	 * Latest search text. getJson's list callback compares it with the keyword a request was sent
	 * with, to drop answers to older searches.
	 */
	private String keyword = null;

	private TextView toptext;
	private TextView righttext;
	private LinearLayout linearLayout;
	private RadioGroup mRadioGroup;
	private PullToRefreshListView pListView;
	private EditText searchView;
	private RadioButton read;
	private RadioButton unread;

	private ListView mListView;
	private List<NoticeBean> noticeBeans;
	private NoticeMessageAdatpter noticeAdapter;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		// setListener must run before the button is checked below, since the tab listener it
		// installs uses noticeBeans and noticeAdapter.
		initView();
		setListener();
		//默认选中第一个：未发布
		read.setChecked(true);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);//标题
		righttext = (TextView) findViewById(R.id.textTitleRight);//右侧文本

		mRadioGroup = (RadioGroup) findViewById(R.id.rg_daily_type);//单选区域
		read = (RadioButton) findViewById(R.id.rb_self_daily);//未发布
		unread = (RadioButton) findViewById(R.id.rb_work_daily);//已发布
		pListView = (PullToRefreshListView) findViewById(R.id.daily_listview);
		linearLayout = (LinearLayout) findViewById(R.id.daily_empty_list);
		searchView = (EditText) findViewById(R.id.et_search);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 101 is the request code used when an unpublished record is opened in NewsWriteActivity.
		// resultCode is not checked, so any return refreshes the list.
		if (requestCode == 101) {
			//页面返回时刷新数据
			pListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Puts the pull-to-refresh list into its refreshing state after a 500 ms
					// delay, so the edited record shows up in the reloaded list.
					pListView.setRefreshing(true);
				}
			}, 500);
		}
	}

	void setListener() {
		toptext.setText("新闻管理");
		//添加按钮
		righttext.setBackgroundResource(R.drawable.ic_title_add);
		righttext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsManageActivity.this, NewsWriteActivity.class);
				// Opened with startActivity, not for result, so coming back from adding an item
				// does not pass through onActivityResult and gives no automatic refresh.
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});

		//单选区域
		read.setText("未发布");
		unread.setText("已发布");
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_work_daily is the published tab and rb_self_daily the unpublished one. Each
				// branch empties the list, hides the empty view and requests the first page
				// without a keyword. isQuery and the search text are left as they were.
				if (checkedId == R.id.rb_work_daily) {//发布数据
					sflag_status = sflag_re;
					noticeBeans.clear();
					noticeAdapter.notifyDataSetChanged();
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					getJson(ntype_refresh, "1", sflag_status, null, null, null, null);
				} else if (checkedId == R.id.rb_self_daily) {//未发布数据
					sflag_status = sflag_unre;
					noticeBeans.clear();
					noticeAdapter.notifyDataSetChanged();
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					getJson(ntype_refresh, "1", sflag_status, null, null, null, null);
				}
			}
		});

		//查询：输入框内容变化时自动按关键字查询
		searchView.addTextChangedListener(textWatcher);

		mListView = pListView.getRefreshableView();
		noticeBeans = new ArrayList<NoticeBean>();
		noticeAdapter = new NoticeMessageAdatpter(noticeBeans, this, 2);
		mListView.setAdapter(noticeAdapter);
		mListView.setOnItemClickListener(itemClickListener);

		/**
		 * 刷新监听事件
		 */
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新...
				if (isQuery) {
					isQuery = false;
					// The watcher is detached while the box is cleared. Otherwise setText("")
					// would fire afterTextChanged, set isQuery back to true and send an extra
					// keyword request.
					searchView.removeTextChangedListener(textWatcher);
					searchView.setText("");
					searchView.addTextChangedListener(textWatcher);
				}
				getJson(ntype_refresh, "1", sflag_status, null, null, null, null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载...
				if (isQuery)
					getJson(ntype_refresh, "1", sflag_status, keyword, getsize(), null, null);
				else
					getJson(ntype_refresh, "1", sflag_status, null, getsize(), null, null);
			}

		});

		// 设置底部加载文本
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));
	}


	TextWatcher textWatcher = new TextWatcher() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			//自动查询
			keyword = s.toString();

			noticeBeans.clear();
			noticeAdapter.notifyDataSetChanged();
			isQuery = true;
			getJson(ntype_refresh, "1", sflag_status, keyword, null, null, null);
		}

	};

	/**
	 * Handles the single-record response requested by a row tap and opens either the editor or the
	 * detail screen with the parsed record.
	 */
	RequestCallBack<String> requestCallBack2 = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			LogUtil.d("new baocun", "msg:" + arg0.result);
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				if ("ok".equalsIgnoreCase(jsonObject.getString("state"))) {
					JSONObject objects = jsonObject.getJSONObject("data");
					NoticeBean noticeInfobean = JSON.parseObject(objects.toString(), NoticeBean.class);
					Intent intent = new Intent();
					intent.putExtra("noticebean", noticeInfobean);
					intent.putExtra("user_id", objects.getString("user_id"));
					// Attachments are parsed only when has_file is the string "1". The FileBean
					// list goes into the intent as a Serializable extra.
					if (objects.get("has_file").equals("1")) {
						JSONArray jsonArray = objects.getJSONArray("file_info");
						List<FileBean> fileInfos = JSON.parseArray(jsonArray.toString(), FileBean.class);
						intent.putExtra("noticeinfo", (Serializable) fileInfos);
					}
					// Unpublished records open the editor in mode "2" for result 101, so returning
					// refreshes the list. Published ones open the read-only detail screen.
					if (sflag_status == sflag_unre) {//未发布
						intent.setClass(NewsManageActivity.this, NewsWriteActivity.class);
						intent.putExtra("flag", "2");
						startActivityForResult(intent, 101);
					} else {//已发布
						intent.setClass(NewsManageActivity.this, NewsDetailActivity.class);
						startActivity(intent);
					}

				} else if ("nodata".equalsIgnoreCase(jsonObject.getString("state"))) {
					pListView.setVisibility(View.GONE);
					linearLayout.setVisibility(View.VISIBLE);
					pListView.onRefreshComplete();
				} else {
					Toast.makeText(NewsManageActivity.this, getString(R.string.err_msg_over), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after both the state branches and a JSONException, so the progress dialog is
			// closed in each of those cases.
			dialog.closeProgressDialog();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			Toast.makeText(NewsManageActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 列表项点击
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id, not the position, is used as the index into noticeBeans. This relies on
			// the adapter's item id being the list index.
			int mPosition = (int) id;
			if (noticeBeans.get(mPosition).getRead().equalsIgnoreCase("0")) {
				noticeBeans.get(mPosition).setRead("1");
				//记录落下的位置，否则设置已读后所有的数据都会回到顶部
				int index = mListView.getFirstVisiblePosition();
				View v = mListView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				mListView.setSelectionFromTop(index, top);//恢复列表位置
			}

			noticeAdapter.notifyDataSetChanged();

			// ntype "get" with flag "2" asks for one record by nid. The response goes to
			// requestCallBack2 instead of the list callback.
			getJson("get", "2", null, null, null, noticeBeans.get(mPosition).getNid(), requestCallBack2);
		}
	};

	/**
	 * 获取json
	 *
	 * @param ntype refresh=刷新列表，get=单条查询
	 * @param flag 1=查询列表，2=查询单条记录
	 * @param sflag 1=已发布，0=未发布（查询列表时使用）
	 * @param keyword 检索关键字
	 * @param size 已加载条数，为null时重新加载列表
	 * @param nid 单条查询的记录id
	 * @param reCallBack 为null时使用默认的列表回调
	 */
	private void getJson(String ntype, String flag, String sflag, String keyword, String size, String nid, RequestCallBack<String> reCallBack) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ntype", ntype);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("sflag", sflag);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("curid", size);
		params.addBodyParameter("nid", nid);
		if (reCallBack == null) {
			service.executePostRequest("/app/web/news/a/data.php", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					pListView.onRefreshComplete();
					dialog.closeProgressDialog();
					Toast.makeText(NewsManageActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> data) {
					LogUtil.d("New", "newmsg:" + data.result);
					// Only keyword requests are checked. A request sent with a null keyword (tab
					// switch, pull-down) is always applied.
					if (keyword != null && !keyword.equals(NewsManageActivity.this.keyword)) {
						pListView.onRefreshComplete();
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(data.result);
						// "data" is read before "state" is checked. If it is missing, the
						// JSONException skips both branches, but the refresh still ends below.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						if (jsonObject.getString("state").equalsIgnoreCase("ok")) {
							pListView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
							List<NoticeBean> timeFileBeans =
									JSON.parseArray(jsonArray.toString(), NoticeBean.class);
							// size null means a fresh load, so the old rows are replaced.
							// Otherwise the new page is appended.
							if (size == null)
								noticeBeans.removeAll(noticeBeans);
							noticeBeans.addAll(timeFileBeans);
							noticeAdapter.notifyDataSetChanged();
						} else {
							// A non-ok state on a fresh load shows the empty view. On a page load
							// it only reports that there is no more data.
							if (size == null) {
								pListView.setVisibility(View.GONE);
								linearLayout.setVisibility(View.VISIBLE);
								pListView.onRefreshComplete();
							} else {
								ShowToast("没有更多数据了");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pListView.onRefreshComplete();
					dialog.closeProgressDialog();
				}
			});
		} else {
			service.executePostRequest("/app/web/news/a/data.php", params, reCallBack);
		}
	}

	/**
	 * 当前已加载的条数，用于加载更多
	 *
	 * @return
	 */
	private String getsize() {
		String size = "0";
		// Returns "0" when the list is null or empty, otherwise the row count as a decimal string
		// used as the curid offset.
		if (noticeBeans != null && noticeBeans.size() != 0) {
			int i = noticeBeans.size();
			size = String.valueOf(i);
		}
		return size;
	}
}
