/*
 * Shows a detail table for one record as a grid: the first row holds one header cell per column
 * definition passed in the intent, and each later row holds the values of one record fetched from
 * the server. onCreate reads the views, then the intent extras, then posts the request whose
 * callback appends one cell per value. Tapping a data cell maps the cell back to its record row
 * and opens GappNewRowDetail for it, and the title-bar add button opens the same screen for a new
 * row. onActivityResult either drops one row's cells or clears all data cells and reloads, so the
 * grid and mDetail stay in step.
 */
package com.obnenex.japp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.ClientManageDetailBean;
import com.obnenex.bean.NewItemBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GappSTDetail extends BaseActivity implements View.OnClickListener {
	private GridLayout mGridLayout;
	private TextView mTitle, mNew;
	private Context mContext;
	/**
	 * Values copied from the launching intent; is_new equal to "1" turns on the add button, while
	 * is_edit, is_delete, gapp_id and tableid are forwarded to the row screen.
	 */
	private String tableid, is_delete, gapp_id, is_edit, is_new, did;
	/**
	 * count feeds the unique tags on data cells; col is the number of columns, which equals the
	 * number of header cells at the start of the grid and is the divisor in all child-index
	 * arithmetic.
	 */
	private int count = 0, col = 0;
	/**
	 * One entry per data row, in the same order as the grid rows; replaced by each successful load
	 * and kept in step with the cells by onActivityResult.
	 */
	private ArrayList<ClientManageDetailBean> mDetail = new ArrayList<ClientManageDetailBean>();
	/**
	 * Column definitions from the intent: they supply the header names and are handed unchanged to
	 * the add-row screen.
	 */
	private ArrayList<NewItemBean> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slavetable);
		initView();
		// initDate writes into views found by initView, and requestData needs the did and tableid
		// read by initDate, so the three calls must keep this order.
		initDate();
		requestData();
	}

	private void initView() {
		mContext = this;
		mGridLayout = (GridLayout) findViewById(R.id.gl);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mNew = (TextView) findViewById(R.id.textTitleRight);
		mTitle.setText(getIntent().getStringExtra("title"));
	}

	private void initDate() {
		gapp_id = getIntent().getStringExtra("gapp_id");
		tableid = getIntent().getStringExtra("tableid");
		is_delete = getIntent().getStringExtra("is_delete");
		is_edit = getIntent().getStringExtra("is_edit");
		is_new = getIntent().getStringExtra("is_new");
		did = getIntent().getStringExtra("did");
		mList = (ArrayList<NewItemBean>) getIntent().getSerializableExtra(
				"data");
		col = mList.size();
		if (is_new.equals("1")) {
			mNew.setBackgroundResource(R.drawable.btn_add);
			mNew.setOnClickListener(this);
		}
		// The column count is set before any child is added, so the header cells fill exactly the
		// first grid row.
		mGridLayout.setColumnCount(col);
		for (int i = 0; i < mList.size(); i++) {
			initItemTable(mList.get(i).getCOL_NAME());
		}
	}

	/**
	 * 创建表头
	 */
	private void initItemTable(String name) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each cell gets a fixed width of 120 dp, converted to pixels for the current screen
		// density.
		linearParams.width = DensityUtil.dip2px(mContext, 120);
		// The MarginLayoutParams copy constructor carries the fixed width into the grid params,
		// and FILL stretches the cell so cells in one row line up in height.
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(
				linearParams);
		params.setGravity(Gravity.FILL);
		tv.setLayoutParams(params);
		tv.setBackgroundColor(getResources().getColor(R.color.gray2));
		tv.setPadding(10, 10, 10, 10);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setText(name);
		mGridLayout.addView(tv);
	}

	/**
	 * 新增表格
	 */
	private void newTableRow(String name) {
		// count is advanced once here and again after the tag is read, so tags run 1, 3, 5 and so
		// on; they stay unique because count is never reset, even across reloads.
		count++;
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = DensityUtil.dip2px(mContext, 120);
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams(params);
		lp.setGravity(Gravity.FILL);
		tv.setLayoutParams(lp);
		tv.setBackgroundResource(R.drawable.bg_city_search_normal);
		tv.setPadding(10, 10, 10, 10);
		tv.setTextSize(17);
		tv.setText(name);
		tv.setTag(count++);
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int row = 0;
				// The search starts at col to skip the header cells, which carry no tag. Example:
				// with col 3, a match at child 7 gives 7/3 - 1 = row 1, the second record; this
				// relies on every record adding exactly col cells.
				for (int i = col; i < mGridLayout.getChildCount(); i++) {
					if (v.getTag().equals(mGridLayout.getChildAt(i).getTag())) {
						row = (i / col) - 1;
						break;
					}
				}
				Intent intent = new Intent(GappSTDetail.this,
						GappNewRowDetail.class);
				intent.putExtra("data", (Serializable) mDetail.get(row)
						.getItem());
				intent.putExtra("flag", "2");
				intent.putExtra("row", row);
				intent.putExtra("is_edit", is_edit);
				intent.putExtra("is_delete", is_delete);
				intent.putExtra("did", mDetail.get(row).getDid());
				intent.putExtra("tableid", mDetail.get(row).getTab_id());
				intent.putExtra("title", mTitle.getText().toString());
				intent.putExtra("gapp_id", gapp_id);
				// Request code 2 marks an edit or delete of an existing row in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		mGridLayout.addView(tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (Activity.RESULT_OK == resultCode) {
				// Only the first col children, the headers, are kept; dropping the data cells
				// before the reload stops the new rows from being appended after the old ones.
				mGridLayout.removeViews(col, mGridLayout.getChildCount() - col);
				mDetail.clear();
				requestData();
			}
		} else if (requestCode == 2) {
			if (Activity.RESULT_OK == resultCode) {
				// A true flag, which is also the default, means the row was deleted. Example: row
				// 0 with col 3 removes children 3 to 5. The matching mDetail entry is removed too,
				// so row indexes keep matching the grid.
				boolean flag = data.getBooleanExtra("flag", true);
				if (flag) {
					int deleteRow = data.getIntExtra("row", 1);
					mGridLayout.removeViews((deleteRow+1) * col, col);
					mDetail.remove(deleteRow);
				} else {
					mGridLayout.removeViews(col, mGridLayout.getChildCount()
							- col);
					mDetail.clear();
					requestData();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight2:// 返回
			AppManager.getAppManager().finishActivity(this);
			break;

		case R.id.textTitleRight:// 添加
			Intent intent = new Intent(GappSTDetail.this,
					GappNewRowDetail.class);
			// The new-row screen receives the column definitions, flag "1", and this record's did
			// under the name "mid"; request code 1 triggers a full reload on success.
			intent.putExtra("data", mList);
			intent.putExtra("flag", "1");
			intent.putExtra("mid", did);
			intent.putExtra("is_edit", is_edit);
			intent.putExtra("is_delete", is_delete);
			intent.putExtra("tableid", tableid);
			intent.putExtra("title", mTitle.getText().toString());
			intent.putExtra("gapp_id", gapp_id);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * request data
	 * 
	 */
	private void requestData() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		// Flag "6" together with did and tableid selects the rows of this detail table on the
		// server.
		params.addBodyParameter("flag", "6");
		params.addBodyParameter("did", did);
		params.addBodyParameter("tableid", tableid);
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {

					public void onStart() {
						dialog.showProgressDialog();
					}

					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("dxf", "===result===" + data.result);
						dialog.closeProgressDialog();
						try {
							// The parsed list replaces mDetail, and its values are appended record
							// by record, in item order, so the grid fills left to right one row at
							// a time.
							mDetail = (ArrayList<ClientManageDetailBean>) JSONArray
									.parseArray(data.result,
											ClientManageDetailBean.class);
							for (int i = 0; i < mDetail.size(); i++) {
								ClientManageDetailBean detailBean = mDetail.get(i);
								List<NewItemBean> item = detailBean.getItem();
								for (int j = 0; j < item.size(); j++) {
									newTableRow(item.get(j).getCOL_VALUE());
								}
							}
						} catch (Exception e) {
							// If parsing or building the cells throws, only this toast is shown,
							// and any cells added before the exception stay in the grid.
							Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						dialog.closeProgressDialog();
						Toast.makeText(GappSTDetail.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
