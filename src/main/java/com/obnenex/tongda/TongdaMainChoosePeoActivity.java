/*
 * Lets the user pick people from a list downloaded from the server and returns the chosen ones to
 * the screen that opened it. People passed in as userBeanPeo are pre-checked by matching user_name
 * once the download arrives, in resetData. Rows are toggled by tapping, all rows at once with the
 * select-all button, and filtered by name substring; the filtered list holds the same bean
 * objects, so a check made while filtering also holds in the full list. The complete button
 * rebuilds userBeanPeo from the checked beans and returns it as the "user" extra, but only when
 * the request code is 1 or 2.
 */
package com.obnenex.tongda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.TongdaMailChoosePeoBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 选人信息
 *
 */
public class TongdaMainChoosePeoActivity extends BaseActivity {
    private List<TongdaMailChoosePeoBean> userBeans; //人员信息
    private ListView listView;
    private ItemAdapter adapter; //适配器
    private ImageView goBack; //返回
    private EditText editText; //搜索框
    private TextView toptext, righttext, righttext2;
    /**
     * Read from the "request" extra; only 1 and 2 make the complete button return a result, and
     * only those codes run the pre-check loop in onCreate.
     */
    private int requestcode = 0;//请求码

    /**
     * Tracks whether the last press of the select-all button checked or unchecked everything, and
     * decides its label.
     */
    private boolean isall = false; //是否全选
    /**
     * Holds the incoming preselection and, after the complete button, the outgoing selection; it
     * defaults to an empty list when no extra is passed.
     */
    private List<TongdaMailChoosePeoBean> userBeanPeo; //人员信息
    /**
     * Reused by the search watcher as the adapter's list while a filter is active.
     */
    private List<TongdaMailChoosePeoBean> searchBeanPeo; //查找人员信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_edittext);
        userBeans = new ArrayList<TongdaMailChoosePeoBean>();
        searchBeanPeo = new ArrayList<TongdaMailChoosePeoBean>();
        requestcode = getIntent().getIntExtra("request", 0);
        userBeanPeo = (List<TongdaMailChoosePeoBean>) getIntent().getSerializableExtra("userBeanPeo");
        if (userBeanPeo == null) {
            userBeanPeo = new ArrayList<TongdaMailChoosePeoBean>();
        }
        initView(); //初始化界面
        // getJson only starts the request; the pre-check of downloaded people against userBeanPeo
        // happens in resetData when the response arrives.
        getJson(); //获取人员信息
        if (requestcode == 2||requestcode== 1) {
            for (int i = 0; i < userBeans.size(); i++) {
                for (int j = 0; j < userBeanPeo.size(); j++) {
                    if (userBeans.get(i).getUser_name().equals(userBeanPeo.get(j).getUser_name())) {
                        userBeans.get(i).setIschecked(true);
                        break;
                    }
                }
            }
        }

    }

    /*** 初始化界面 */
    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.select_pepople));
        righttext2 = (TextView) findViewById(R.id.textTitleRight2);
        righttext2.setText(R.string.text_complete);
        righttext2.setOnClickListener(rightcomplete);
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext.setText(R.string.chooseall);
        righttext.setOnClickListener(rightchoose);
        editText = (EditText) findViewById(R.id.et_search);
        editText.addTextChangedListener(textWatcher);
        listView = (ListView) findViewById(R.id.lv_chooselist);
        listView.setOnItemClickListener(itemClickListener);
        goBack = (ImageView) findViewById(R.id.imageTitleBack);
        adapter = new ItemAdapter();
        adapter.setListUserBeans(userBeans);
        listView.setAdapter(adapter);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*** 全选按钮 */
    View.OnClickListener rightchoose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts on the full list even while a filter is shown, so hidden rows change state too;
            // the button label then offers the opposite action.
            if (isall) {
                for (int i = 0; i < userBeans.size(); i++) {
                    userBeans.get(i).setIschecked(false);
                }
                isall = false;
                righttext.setText(R.string.chooseall);
            } else {
                for (int i = 0; i < userBeans.size(); i++) {
                    userBeans.get(i).setIschecked(true);
                }
                isall = true;
                righttext.setText(R.string.text_cancel);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /*** 完成按钮 */
    View.OnClickListener rightcomplete = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The list is rebuilt from scratch, so anyone preselected but absent from the download
            // is dropped. Example: preselected A and B, downloaded A and C, A is auto-checked and
            // the user checks C, so the result is A and C.
            if (userBeanPeo != null && userBeanPeo.size() > 0) {
                userBeanPeo.clear();
            }
            if (userBeanPeo == null) {
                userBeanPeo = new ArrayList<TongdaMailChoosePeoBean>();
            }
            for (int i = 0; i < userBeans.size(); i++) {
                if (userBeans.get(i).isIschecked()) {
                    userBeanPeo.add(userBeans.get(i));
                }
            }
            ResultFinish();
        }
    };

    /*** 条目监听事件 */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Takes the bean from the adapter, so the tap maps to the right person in either the
            // full or the filtered list; flipping the shared object updates both.
            TongdaMailChoosePeoBean userBean = (TongdaMailChoosePeoBean) adapterView.getAdapter().getItem(i);
            userBean.setIschecked(!userBean.isIschecked());
            adapter.notifyDataSetChanged();
        }
    };

    /*** 查找人员信息 */
    TextWatcher textWatcher = new TextWatcher() {
        @SuppressLint("NewApi")
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Matching is a case-sensitive substring test on user_name; the adapter is pointed at
            // searchBeanPeo on the first match.
            if (!charSequence.toString().isEmpty()) {
                searchBeanPeo.clear();
                adapter.notifyDataSetChanged();
                for (int j = 0; j < userBeans.size(); j++) {
                    if (userBeans.get(j).getUser_name().contains(charSequence.toString())) {
                        searchBeanPeo.add(userBeans.get(j));
                        adapter.setListUserBeans(searchBeanPeo);
                        adapter.notifyDataSetChanged();
                    }
                }
                // With no match the list is hidden rather than emptied, and it is shown again as
                // soon as a match exists or the box is cleared.
                if (searchBeanPeo.isEmpty()) {
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty box restores the full list in the adapter.
                listView.setVisibility(View.VISIBLE);
                adapter.setListUserBeans(userBeans);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /***
     * 获取人员信息
     */
    private void getJson() {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        // The response's "email" field is parsed as the array of people; a JSONException leaves
        // the current list in place with no message to the user.
        params.addBodyParameter("flag", "1");
        httpUtils.executePostRequest("/app/web/get/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(TongdaMainChoosePeoActivity.this,"获取人员数据失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Replaces userBeans with a new list, so it has to be marked by resetData and
                    // handed to the adapter again; the select-all and complete buttons read this
                    // new list.
                    userBeans = JSON.parseArray(jsonObject.getString("email").toString(), TongdaMailChoosePeoBean.class);
                    resetData();
                    adapter.setListUserBeans(userBeans);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*** 重新适配数据 */
    public void resetData() {
        // For each downloaded person, checks the first preselected entry with an equal user_name
        // and stops searching; people with no match keep their state from the parsed data.
        for (int i = 0; i < userBeans.size(); i++) {
            for (int j = 0; j < userBeanPeo.size(); j++) {
                if (userBeans.get(i).getUser_name().equals(userBeanPeo.get(j).getUser_name())) {
                    userBeans.get(i).setIschecked(true);
                    break;
                }
            }
        }
    }

    /*** 返回结果 */
    public void ResultFinish() {
        // For any other request code nothing happens: the screen stays open and no result is set.
        if (requestcode == 1 || requestcode == 2) {
            Intent intent = new Intent();
            intent.putExtra("user", (Serializable) userBeanPeo);
            setResult(RESULT_OK, intent);
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /*** 内部类：适配器*/
    public class ItemAdapter extends BaseAdapter {
        /**
         * Must be set before the list view asks for a count; initView sets it before attaching the
         * adapter, and the activity swaps it between the full and filtered lists.
         */
        private List<TongdaMailChoosePeoBean> listUserBeans; //人员信息

        public void setListUserBeans(List<TongdaMailChoosePeoBean> listUserBeans) {
            this.listUserBeans = listUserBeans;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return listUserBeans.get(position);
        }

        @Override
        public int getCount() {
            return listUserBeans.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given, and keeps its views in a
            // ViewHolder tag so reused rows skip the findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(TongdaMainChoosePeoActivity.this, R.layout.item_choose_list, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_chitem_checkBox1);
                holder.textView1 = (TextView) view.findViewById(R.id.tv_chitem_textView1);
                holder.textView2 = (TextView) view.findViewById(R.id.tv_chitem_textView2);
                holder.textView3 = (TextView) view.findViewById(R.id.tv_chitem_textView5);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            TongdaMailChoosePeoBean userBean = listUserBeans.get(position);
            holder.textView1.setText(userBean.getUser_name());
            holder.textView2.setText(userBean.getUser_priv_name());
            holder.textView3.setText(userBean.getDept_name());
            // The checkbox is always set from the bean, so a recycled row never keeps the checked
            // state of the person it showed before.
            holder.checkBox.setChecked(userBean.isIschecked());
            return view;
        }

        /*** 内部类：Holder */
        class ViewHolder {
            CheckBox checkBox; //是否选中
            TextView textView1; //姓名
            TextView textView2; //权限
            TextView textView3; //部门
        }
    }


}
