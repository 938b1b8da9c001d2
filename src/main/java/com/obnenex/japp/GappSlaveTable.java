/*
 * Shows a detail table as a grid and edits it through GappNewRow. The first grid row holds one
 * header cell per column definition, and each later row holds one cell per column. Column
 * definitions, stored rows and their value maps arrive as intent extras. The add button starts
 * GappNewRow with request code 1, and tapping a cell starts it with request code 2 for that row.
 * onActivityResult keeps three things in step: the grid children, list (one NewItemBean list per
 * row) and slaveTableBeans (one value map per row). Cell positions follow index = (row + 1) * col
 * + column.
 */
package com.obnenex.japp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.NewItemBean;
import com.obnenex.bean.TableRowBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.MyDialogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * 明细表操作页面
 */
public class GappSlaveTable extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mNew, mSave, mTitle;

    private Context mContext;

    private GridLayout mGridLayout;
    /**
     * Read from the intent and only handed back unchanged in the save result.
     */
    private String tableid;//明细表id

    /**
     * Read from the "data" extra; its size sets col.
     */
    private ArrayList<NewItemBean> mList;//明细表列定义
    private ArrayList<ArrayList<NewItemBean>> list;//明细表列表
    private ArrayList<TableRowBean> slaveTableBeans;//明细表行集合
    /**
     * Raised twice per data cell, once before and once while tagging, so cells get tags 1, 3, 5
     * and so on; the tag only tells cells apart in the click handler.
     */
    private int count = 0;
    /**
     * Set to each column id in turn while a new row is built; the edit branch uses its own local
     * key instead.
     */
    private String key;//明细表的key
    /**
     * Also the number of grid children per row; every index formula here assumes each row holds
     * exactly col cells.
     */
    private int col = 0;//列数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slavetable);

        // initView has to run first because it fills mList and col, which setColumnCount and the
        // header loop below depend on.
        initView();
        if (getIntent().hasExtra("data1")) {
            list = (ArrayList<ArrayList<NewItemBean>>) getIntent().getSerializableExtra("data1");
        } else {
            list = new ArrayList<>();
        }
        if (getIntent().hasExtra("savedata")) {
            slaveTableBeans = (ArrayList<TableRowBean>) getIntent().getSerializableExtra("savedata");
        } else {
            slaveTableBeans = new ArrayList<>();
        }

        mGridLayout.setColumnCount(col);

        // Header cells are added before any data cell, which is why the first col children are
        // always headers.
        for (int i = 0; i < mList.size(); i++) {
            initItemTable(mList.get(i).getCOL_NAME());
        }

        // Each stored row adds its cells in its own list order, so cells land under the right
        // header only if that order matches mList and the row has col entries.
        for (int i = 0; i < list.size(); i++) {
            ArrayList<NewItemBean> list2 = list.get(i);

            for (int j = 0; j < list2.size(); j++) {
                newTableRow(list2.get(j).getCOL_VALUE());
            }
        }
    }

    private void initView() {
        mContext = this;

        tableid = getIntent().getStringExtra("tableid");
        mList = (ArrayList<NewItemBean>) getIntent().getSerializableExtra("data");
        col = mList.size();

        mGridLayout = (GridLayout) findViewById(R.id.gl);

        mTitle = (TextView) findViewById(R.id.textTitleName);
        mTitle.setText(getIntent().getStringExtra("title"));

        mSave = (TextView) findViewById(R.id.textTitleRight2);
        mSave.setText("保存");
        mNew = (TextView) findViewById(R.id.textTitleRight);
        mNew.setBackgroundResource(R.drawable.btn_add);

        mBack = (ImageView) findViewById(R.id.imageTitleBack);

        mBack.setOnClickListener(this);
        mNew.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    /**
     * Builds one header cell 120dp wide with a gray background and no click handler.
     */
    private void initItemTable(String name) {

        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(mContext, 120), LinearLayout.LayoutParams.WRAP_CONTENT);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                params1);
        params.setGravity(Gravity.FILL);
        tv.setLayoutParams(params);
        tv.setBackgroundColor(getResources().getColor(R.color.gray2));
        tv.setPadding(10, 10, 10, 10);
        tv.setTextSize(18.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setText(name);
        mGridLayout.addView(tv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 returns a column-id-to-value map for a new row, which is appended to the grid
        // and to both lists.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("data");

            ArrayList<NewItemBean> itemBeans = new ArrayList<>();
            TableRowBean mRowBean = new TableRowBean();
            HashMap<String, String> itemMap = new HashMap<>();

            // Each column gets a copy of its definition holding the returned value. A missing id
            // gives an empty cell and value but no itemMap entry, so the stored map holds only
            // filled columns. Exactly col cells are appended either way.
            for (int i = 0; i < mList.size(); i++) {
                itemBeans.add(CreateItemBean(i));
                key = mList.get(i).getCOL_ID();

                if (map.get(key) == null) {//表示此条item没有填写值
                    newTableRow("");
                    itemBeans.get(i).setCOL_VALUE("");
                } else {
                    newTableRow(map.get(key));

                    itemBeans.get(i).setCOL_VALUE(map.get(key));
                    itemMap.put(key, map.get(key));
                }
            }
            mRowBean.setItem(itemMap);
            slaveTableBeans.add(mRowBean);
            list.add(itemBeans);

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            int deleteRow = data.getIntExtra("row", 1);
            boolean flag = data.getBooleanExtra("flag", true);

            if (flag) {
                HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("data");

                // The row's map, cells and values are blanked first, so columns absent from the
                // returned map end up empty instead of keeping old values.
                HashMap<String, String> item = slaveTableBeans.get(deleteRow).getItem();//先清空之前存储的集合
                item.clear();

                // With col 3 and row 0 this blanks children 3 to 5, skipping the header cells 0 to
                // 2.
                for (int i = (deleteRow + 1) * col; i < (deleteRow + 2) * col; i++) {
                    TextView tv = (TextView) mGridLayout.getChildAt(i);
                    tv.setText("");
                }

                ArrayList<NewItemBean> arrayList = list.get(deleteRow);
                for (int i = 0; i < col; i++) {
                    arrayList.get(i).setCOL_VALUE("");
                }

                for (Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    item.put(key, map.get(key));

                    // j walks the row's cells alongside the columns. With col 3, row 1 and a key
                    // matching column 2, j ends at 6 + 2 = 8. Only the first matching column is
                    // set; a key with no matching column still goes into item but changes no cell.
                    int j = (deleteRow + 1) * col;
                    for (int i = 0; i < col; i++) {
                        if (arrayList.get(i).getCOL_ID().equals(key)) {
                            arrayList.get(i).setCOL_VALUE(map.get(key));
                            TextView tv = (TextView) mGridLayout.getChildAt(j);
                            tv.setText(map.get(key));
                        } else {
                            j++;
                            continue;
                        }
                        break;
                    }
                }
            } else {//删除操作
                // Removing the row's col cells shifts later rows up by one, so their indexes still
                // fit the formula after the matching removals from both lists. For example, col 3
                // and row 1 removes children 6 to 8.
                mGridLayout.removeViews((deleteRow + 1) * col, col);
                slaveTableBeans.remove(deleteRow);
                list.remove(deleteRow);
            }
        }
    }

    /**
     * Copies the metadata of column i with an empty value, IS_WRITE set to "1", and DATA_FROM,
     * DEFAULT_VAL and FORMULA_STYLE blank.
     */
    private NewItemBean CreateItemBean(int i) {
        NewItemBean bean = new NewItemBean();
        bean.setCOL_COLOR(mList.get(i).getCOL_COLOR());
        bean.setCOL_DTYPE(mList.get(i).getCOL_DTYPE());
        bean.setCOL_FONT(mList.get(i).getCOL_FONT());
        bean.setCOL_FROM(mList.get(i).getCOL_FROM());
        bean.setCOL_ID(mList.get(i).getCOL_ID());
        bean.setCOL_KTYPE(mList.get(i).getCOL_KTYPE());
        bean.setCOL_NAME(mList.get(i).getCOL_NAME());
        bean.setCOL_STR(mList.get(i).getCOL_STR());
        bean.setCOL_STYLE(mList.get(i).getCOL_STYLE());
        bean.setCOL_TYPE(mList.get(i).getCOL_TYPE());
        bean.setCOL_VALUE("");
        bean.setINPUT_TIPS(mList.get(i).getINPUT_TIPS());
        bean.setIS_HIDDEN(mList.get(i).getIS_HIDDEN());
        bean.setIS_KEY(mList.get(i).getIS_KEY());
        bean.setIS_LIST(mList.get(i).getIS_LIST());
        bean.setIS_MUST(mList.get(i).getIS_MUST());
        bean.setIS_READONLY(mList.get(i).getIS_READONLY());
        bean.setIS_WRITE("1");
        bean.setDATA_FROM("");
        bean.setDEFAULT_VAL("");
        bean.setFORMULA_STYLE("");

        return bean;
    }

    /**
     * Appends a single data cell, not a whole row; its position in the grid comes only from the
     * order of calls.
     */
    private void newTableRow(String name) {
        count++;
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(mContext, 120), LinearLayout.LayoutParams.WRAP_CONTENT);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                params);
        lp.setGravity(Gravity.FILL);
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(R.drawable.bg_city_search_normal);
        tv.setPadding(10, 10, 10, 10);
        tv.setTextSize(17.0f);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        tv.setTag(count++);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int row = 0;
                // The search starts past the header cells and matches on the same tag object. row
                // = i / col - 1, so with col 3 a match at child 7 gives 7 / 3 - 1 = 1. If nothing
                // matches, row stays 0.
                for (int i = col; i < mGridLayout.getChildCount(); i++) {
                    if (v.getTag() == mGridLayout.getChildAt(i).getTag()) {
                        row = i / col - 1;
                        break;
                    }
                }

                // Sends that row's beans with flag "2" and the row index, which come back to the
                // request 2 branch.
                Intent intent = new Intent(GappSlaveTable.this, GappNewRow.class);
                intent.putExtra("data", list.get(row));
                intent.putExtra("flag", "2");
                intent.putExtra("row", row);
                intent.putExtra("name", mTitle.getText().toString());
                startActivityForResult(intent, 2);
            }
        });
        mGridLayout.addView(tv);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The back icon always asks for confirmation and then finishes without setting a
            // result.
            case R.id.imageTitleBack:
                MyDialogTool.showCustomDialog(mContext, "确定退出编辑吗?", new MyDialogTool.DialogCallBack() {
                    @Override
                    public void setOnConfrimListener() {
                        AppManager.getAppManager().finishActivity(GappSlaveTable.this);
                    }

                    @Override
                    public void setOnCancelListener() {
                    }
                });

                break;
            case R.id.textTitleRight2:
                // Saving is refused while there are no rows. Otherwise it returns tableid, the row
                // maps under "savedata" and the row beans under "data".
                if (slaveTableBeans.size() == 0) {
                    Toast.makeText(mContext, "您还没有填写信息", Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent();
                    data.putExtra("tableid", tableid);
                    data.putExtra("savedata", slaveTableBeans);
                    data.putExtra("data", list);
                    setResult(RESULT_OK, data);
                    AppManager.getAppManager().finishActivity(this);
                }
                break;
            case R.id.textTitleRight:
                // The add button passes the column definitions with flag "1", and the reply is
                // handled as request 1.
                Intent intent = new Intent(this, GappNewRow.class);
                intent.putExtra("data", mList);
                intent.putExtra("name", mTitle.getText().toString());
                intent.putExtra("flag", "1");
                startActivityForResult(intent, 1);

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The back key asks only when there are no rows; with rows present it finishes at once
        // without setting a result.
        if (slaveTableBeans != null && slaveTableBeans.size() == 0) {
            MyDialogTool.showCustomDialog(mContext, "确定退出编辑吗?", new MyDialogTool.DialogCallBack() {
                @Override
                public void setOnConfrimListener() {
                    AppManager.getAppManager().finishActivity(GappSlaveTable.this);
                }

                @Override
                public void setOnCancelListener() {
                }
            });
        } else {
            AppManager.getAppManager().finishActivity(this);
        }
    }
}
