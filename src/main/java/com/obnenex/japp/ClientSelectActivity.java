/*
 * Lets the user choose which columns of a gapp to filter on, then opens ClientCondActivity with
 * them. onCreate requests the column list (flag 1, op add) from data.php, and the response fills
 * itemBeans. The inner ListAdapter renders itemBeans as checkable rows, and the item listener
 * toggles them in place. The title button reads the select flags back out of the same list, so
 * adapter, listener and onClick share itemBeans and its NewItemBean objects.
 */
package com.obnenex.japp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.GSelectBean;
import com.obnenex.bean.GappTableBean;
import com.obnenex.bean.NewItemBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSelectActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mSelect;
	private ListView mListView;
	private ListAdapter adapter;
	private String gappid;
	/**
	 * Null until the column response arrives; onClick checks this, so the button does nothing
	 * before then.
	 */
	private List<NewItemBean> itemBeans;
	/**
	 * tabid and title come from the response's main section and go to ClientCondActivity with the
	 * selection.
	 */
	private String tabid;
	private String title ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_select);
		mSelect = (TextView) findViewById(R.id.textTitleRight);
		mSelect.setText("选择");
		mSelect.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_select);
		gappid = getIntent().getStringExtra("gapp_id");
		getJson();
	}

	private void getJson() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("gapp_id", gappid);
		params.addBodyParameter("op", "add");
		String url = "/gapp/gapp_auto/a/data.php";
		service.executePostRequest(url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.d("Sel", "-----" + data.result);
				try {
					// JSONObject parses the text first, so malformed JSON raises JSONException and
					// shows the dialog; fastjson then maps the re-serialized object onto
					// GappTableBean.
					JSONObject jsonObject = new JSONObject(data.result);
					GappTableBean bean = JSON.parseObject(jsonObject.toString(),
							GappTableBean.class);
					title = bean.getMain().getGapp_name();
					tabid = bean.getMain().getTab_id();
					itemBeans = bean.getMain().getItem();
					// Removes the first column named "客户编号" so it cannot be chosen as a condition;
					// the break stops after one removal, so the shifted indices are never stepped
					// over.
					for (int j = 0; j < itemBeans.size(); j++) {
						if(itemBeans.get(j).getCOL_NAME().equals("客户编号")){
							itemBeans.remove(j);
							break;
						}
					}
					adapter = new ListAdapter();
					mListView.setAdapter(adapter);
					// The listener is attached only once data exists, since it toggles rows of
					// itemBeans.
					mListView.setOnItemClickListener(listener);
				} catch (JSONException e) {
					MyDialogTool.showSigleDialog(ClientSelectActivity.this,
							"当前无法查询", getString(R.string.text_right), false);
				}
				// Closes the dialog on both the parsed path and the error-dialog path.
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				dialog.closeProgressDialog();
				Toast.makeText(ClientSelectActivity.this,
						R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight:
			if (itemBeans == null) {
				break;
			}
			// Builds one GSelectBean per checked column, in list order, copying the name, id, type
			// and ktype.
			List<GSelectBean> beans = new ArrayList<GSelectBean>();
			for (int i = 0; i < itemBeans.size(); i++) {
				if (itemBeans.get(i).getSelect()) {
					GSelectBean bean = new GSelectBean();
					bean.setName(itemBeans.get(i).getCOL_NAME());
					bean.setCol_id(itemBeans.get(i).getCOL_ID());
					bean.setCol_type(itemBeans.get(i).getCOL_TYPE());
					bean.setCol_ktype(itemBeans.get(i).getCOL_KTYPE());
					beans.add(bean);
				}
			}
			if (beans.size() == 0) {
				
				MyDialogTool.showSigleDialog(this, "请选择筛选条件",
						getString(R.string.text_right), false);
				break;
			}
			Intent intent = new Intent(this, ClientCondActivity.class);
			intent.putExtra("gselect", (Serializable) beans);
			// These extra names match the ones ClientManageActivity sends when it opens
			// ClientCondActivity from stored conditions.
			intent.putExtra("gselect_id", gappid);
			intent.putExtra("gselect_tabid", tabid);
			intent.putExtra("title", title);
			startActivity(intent);
			break;
		}

	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return itemBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag; the icon is always hidden, and the
		 * checkbox is set from the bean's select flag, so checked state follows the data rather
		 * than the recycled view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ClientSelectActivity.this,
						R.layout.item_checkright_list, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_check_title);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_check_icon);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_check_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setVisibility(View.GONE);
			holder.name.setText(itemBeans.get(position).getCOL_NAME());
			holder.checkBox.setChecked(itemBeans.get(position).getSelect());
			return convertView;
		}

		class ViewHolder {
			CheckBox checkBox;
			ImageView imageView;
			TextView name;
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggles the select flag on the shared bean itself, then redraws the list so the
			// checkbox follows.
			NewItemBean b = (NewItemBean) parent.getAdapter().getItem(position);
			if (!b.getSelect()) {
				b.setSelect(true);
			} else {
				b.setSelect(false);
			}
			adapter.notifyDataSetChanged();
		}
	};
}
