/*
 * Shows app groups fetched from the server as a two-pane picker: a left list of group names, and a
 * right pinned-section list where each group's header row is followed by its app rows. getGapp
 * posts a request and sorts the returned groups by the leading number of their keys. It then
 * flattens them into leftlist, rightlist and alphaIndexer, which the adapters and click listeners
 * read. Tapping a group name scrolls the right list to that group's header. Tapping an app opens a
 * record list as request 6, and a successful result is passed back to this screen's caller along
 * with the chosen app id before this screen finishes.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.japp.ClientManageActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.PinnedSectionListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTaskGappActivity extends BaseActivity {
	private ListView mListView;
	private PinnedSectionListView mSectionListView;
	private MyTaskPinnerAdapter adapter;
	/**
	 * View type codes kept in gappBean.type and returned by getItemViewType; they must stay 0 and
	 * 1 because getViewTypeCount returns 2 and a list's view types must be below that count.
	 */
	private int ITEM = 0, SECTION = 1;
	private Map<String, Object> map;
	/**
	 * Maps a group name to the position of its header in rightlist; when two groups share a name,
	 * only the last header's position is kept.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Holds one name per group, in the same order as the headers in rightlist.
	 */
	private List<String> leftlist ;
	/**
	 * Flattened right-hand list: one SECTION bean per group, followed by that group's ITEM beans.
	 */
	private List<gappBean> rightlist ;
	/**
	 * App id of the last tapped app row, kept until the child screen returns so it can be handed
	 * back.
	 */
	private String gapp_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytask_gapp);

		
		mSectionListView = (PinnedSectionListView) findViewById(R.id.mytask_pinner_gapp_right);
		mListView = (ListView) findViewById(R.id.mytask_pinner_gapp_left);
		map = new LinkedHashMap<String, Object>();
		alphaIndexer = new HashMap<String, Integer>();
		leftlist = new ArrayList<String>();
		rightlist = new ArrayList<MyTaskGappActivity.gappBean>();
		getGapp();

	}

	private void getGapp() {

		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "5");
		params.addBodyParameter("host", Cfg.loadStr(MyTaskGappActivity.this, "host", null));
		baseService.executePostRequest("/app/web/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e("map", responseInfo.result);
						LogUtil.e("host","host == " + Cfg.loadStr(MyTaskGappActivity.this, "host", null));
						map = (Map<String, Object>) JSON
								.parse(responseInfo.result);
						// Groups are reordered by the leading number of their key. Keys with the
						// same leading number, or with none (read as 0), are ordered by their
						// full text.
						Map<String, Object> sorted = sortMapByKey(map);
						map = sorted == null ? new LinkedHashMap<String, Object>() : sorted;

						// Each value is re-serialized and parsed as a group with tname, tid and an
						// app array. For groups A with two apps and B with one, rightlist becomes
						// A, a1, a2, B, b1, and alphaIndexer maps A to 0 and B to 3.
						for (Object s : map.values()) {
							JSONObject object = JSONObject.parseObject(s
									.toString());
							gappBean bean = new gappBean();
							bean.type = SECTION;

							bean.tname = object.getString("tname");
							bean.tid = object.getString("tid");
							JSONArray array = JSON.parseArray(object
									.getString("app"));
							leftlist.add(bean.tname);
							rightlist.add(bean);
							// remember the section header's position for jumping from the left list
							alphaIndexer.put(bean.tname, rightlist.size() - 1);
							for (int i = 0; i < array.size(); i++) {
								rightlist.add(getBean(array
										.getJSONObject(i).toString()));
								
							}

						}
						// Adapters and listeners are attached only after every group has been
						// flattened; the left list receives leftlist as an array.
						adapter = new MyTaskPinnerAdapter();
						mSectionListView.setAdapter(adapter);
						mSectionListView.setOnItemClickListener(rightOnClick);
						mSectionListView.setOnScrollListener(rightScrollListener);
						mListView.setAdapter(new ArrayAdapter<String>(
								MyTaskGappActivity.this,
								android.R.layout.simple_spinner_dropdown_item,
								leftlist.toArray(new String[leftlist.size()])));
						mListView.setOnItemClickListener(leftOnClick);
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// On failure the lists stay empty; the callback only closes the dialog and
						// shows a toast.
						dialog.closeProgressDialog();
						Toast.makeText(MyTaskGappActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	  @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    // Only the record list started by rightOnClick as request 6 is handled: its did extra
		    // and the stored gapp_id are returned to this screen's caller, then this screen
		    // closes.
		    if(resultCode == RESULT_OK && requestCode == 6){
		    	Intent intent = new Intent();
		    	intent.putExtra("gapp_id", gapp_id);
		    	intent.putExtra("did", data.getStringExtra("did"));
		    	setResult(RESULT_OK, intent);
		    	AppManager.getAppManager().finishActivity(this);;
		    }
		    	
	   }
	AbsListView.OnScrollListener rightScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	AdapterView.OnItemClickListener leftOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// child views are indexed from the first visible row, not from the adapter start
			int visibleIndex = position - mListView.getFirstVisiblePosition();
			// Only rows now on screen are recolored. With first visible position 3, a tap on
			// position 5 whitens child 2 and clears the rest.
			for (int i = 0; i < mListView.getChildCount(); i++) {
				if (i == visibleIndex) {
					mListView.getChildAt(i).setBackgroundColor(
							Color.rgb(255, 255, 255));
				} else {
					mListView.getChildAt(i).setBackgroundColor(
							Color.TRANSPARENT);
				}
			}
			// The tapped group name is looked up in alphaIndexer so the right list scrolls to that
			// group's header.
			String key = ((ArrayAdapter<String>) parent.getAdapter())
					.getItem(position);

			mSectionListView.setSelection(alphaIndexer.get(key));
		}
	};
	AdapterView.OnItemClickListener rightOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			gappBean bean = (gappBean) ((Adapter) parent
					.getAdapter()).getItem(position);
			int type = bean.type;
			// An app's row lists its records to check one; the result comes back as request 6.
			if (type == ITEM) {
				// Stored in a field because onActivityResult needs it after the child screen
				// returns.
				gapp_id = bean.gappid;
				Intent intent = new Intent(MyTaskGappActivity.this, ClientManageActivity.class);
				intent.putExtra("gapp_url", gapp_id);
				intent.putExtra("title", bean.name);
				intent.putExtra("aflag", true);
				intent.putExtra("mytask", true);
				startActivityForResult(intent, 6);
			}
		}
	};
	/**
	 * Serves rightlist to the pinned list; rows of type SECTION are the ones that stick to the top
	 * while scrolling.
	 */
	class MyTaskPinnerAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
		@Override
		public int getItemViewType(int position) {	
			// Returns ITEM or SECTION, so recycled views are only reused for rows of the same
			// type.
			return getItem(position).type;		
		}
		@Override
		public int getViewTypeCount() {	
			return 2;
		}
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == SECTION;
		}	
			@Override
			public int getCount() {
				return rightlist.size();
			}
			@Override
			public gappBean getItem(int position) {
				return rightlist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;

				// One item layout serves both row types. A view is inflated only when none is
				// recycled, and the holder in its tag caches the child views.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(MyTaskGappActivity.this,
							R.layout.item_mytask_gapp, null);
					holder.layout = (LinearLayout) convertView
							.findViewById(R.id.mytask_gapp_ll);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.mytask_gapp_icon);
					holder.name = (TextView) convertView
							.findViewById(R.id.mytask_gapp_name);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				gappBean bean = rightlist
						.get(position);
				// Both branches set the icon visibility, text and background, so a recycled row
				// never keeps the look of the other type.
				if (bean.type == SECTION) {
					holder.icon.setVisibility(View.GONE);
					holder.name.setText(bean.tname);
					holder.layout.setBackgroundColor(getResources().getColor(
							R.color.backgroundColor));

				} else {
					holder.icon.setVisibility(View.VISIBLE);
					UtilsTool.imageload(MyTaskGappActivity.this, holder.icon,
							bean.pic);
					holder.name.setText(bean.name);
					holder.layout.setBackgroundColor(getResources().getColor(
							R.color.white));

				}
				return convertView;
			}

		
		
	}
	class ViewHolder {
		LinearLayout layout;
		ImageView icon;
		TextView name;
	}
	/**
	 * One row of the right list. Type decides which fields matter: tname and tid for headers; pic,
	 * name, gappid and id for apps.
	 */
	class gappBean implements Serializable{
		private static final long serialVersionUID = 1L;
		public int type;
		private String tname = "", pic = "", name = "", gappid = "", tid = "", id = "";
	}

	/**
	 * Returns null for a null or empty map, which the caller replaces with an empty map; otherwise
	 * returns a TreeMap holding every entry in comparator order.
	 */
	public Map<String, Object> sortMapByKey(final Map<String, Object> oriMap) {
		if (oriMap == null || oriMap.isEmpty()) {
			return null;
		}
		// orders keys by their leading number
		Map<String, Object> sortedMap = new TreeMap<String, Object>(
				new Comparator<String>() {
					public int compare(String key1, String key2) {
						int intKey1 = 0, intKey2 = 0;
						try {
							intKey1 = getInt(key1);
							intKey2 = getInt(key2);
						} catch (Exception e) {
							intKey1 = 0;
							intKey2 = 0;
						}
						// Leading numbers are never negative, so the subtraction cannot overflow.
						// The comparator returns 0 only for equal strings, so distinct keys never
						// merge in the TreeMap. For example, 9x sorts before 10a, and 2 before 2b.
						return intKey1 != intKey2 ? intKey1 - intKey2 : key1.compareTo(key2);
					}
				});
		sortedMap.putAll(oriMap);
		return sortedMap;
	}

	/**
	 * Reads the digits at the very start of str: 12ab gives 12 and ab12 gives 0. A digit run too
	 * large for an int also gives 0, because the NumberFormatException is caught while i is still
	 * 0.
	 */
	private int getInt(String str) {
		int i = 0;
		try {
			Pattern p = Pattern.compile("^\\d+");
			Matcher m = p.matcher(str);
			if (m.find()) {
				i = Integer.valueOf(m.group());

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return i;

	}
	/**
	 * Builds an ITEM bean from one app object. A key missing from the object leaves its field null
	 * rather than the empty default.
	 */
	private gappBean getBean(String s) {
		gappBean bean = new gappBean();
		JSONObject object = JSON
				.parseObject(s);
		bean.type = ITEM;
		bean.pic = object.getString("pic");
		bean.id = object.getString("id");
		bean.name = object.getString("name");
		bean.gappid = object.getString("gappid");
		return bean;
	}

}
