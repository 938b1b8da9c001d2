/*
 * Searches schedule entries by keyword and lists the results. Tapping a row opens it in
 * ScheduleNewActivity. Data loads in onCreate with no keyword, again in every onResume with the
 * current search text, and after every edit of the search box. getJson posts the keyword and keeps
 * a reply only if the box still holds that keyword. A reply with state "ok" replaces messages and
 * sets a fresh ScheAdapter; any other state swaps the list for the empty-data layout. The messages
 * list is shared by the adapter, the row click handler and the text watcher, which clears it in
 * place.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.ScheMegBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程-搜索listview
 */
public class ScheduleSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView toptext;
    private ListView mlistview;
    /**
     * Null until the first "ok" reply arrives. Each such reply replaces it with a new parsed list,
     * and the text watcher empties it in place between edits.
     */
    private List<ScheMegBean> messages;
    private ScheAdapter scheAdapter;
    private LinearLayout linearLayout;//数据为空
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_edittext);
        // Keeps the soft keyboard closed when the screen opens, even though the search box is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // A null keyword is accepted in onSuccess only while the search box is empty.
        getJson(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, using the text in the search box.
        String key = search.getText().toString();
        // An empty box is sent as null, the same as the first load. onResume also runs right after
        // onCreate, so a fresh launch sends two identical requests.
        getJson(key.length() > 0 ? key : null);
    }

    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.sche_text_search));
        linearLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        mlistview = (ListView) findViewById(R.id.lv_chooselist);
        search = (EditText) findViewById(R.id.et_search);
        mlistview.setOnItemClickListener(this);
        search.addTextChangedListener(textWatcher);
    }

    // 设置监听
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the row position, which ScheAdapter maps one-to-one onto indexes in messages.
        // The bean, a fixed flag of 1 and the bean's state are handed to the detail screen.
        Intent intent = new Intent(ScheduleSearchActivity.this, ScheduleNewActivity.class);
        intent.putExtra("schedule", messages.get(arg2));
        intent.putExtra("flag", 1);
        intent.putExtra("state", messages.get(arg2).getState());
        startActivity(intent);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @SuppressLint("DefaultLocale")
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * 文字改变后按关键字重新搜索
         */
        @Override
        public void afterTextChanged(Editable s) {
            //每次改变清空一下messages
            if (messages != null) {
                // Clearing the shared list in place empties what the current adapter reads, so the
                // old results vanish while the new request is pending. While messages is still
                // null there is nothing to clear.
                messages.clear();
                if (scheAdapter != null)
                    scheAdapter.notifyDataSetChanged();
            }
            // Every edit sends a new request, including deleting down to an empty box. Replies for
            // a keyword other than the current search text are ignored.
            getJson(s.toString());
        }
    };

    /**
     * Sends the keyword, which may be null, as a body parameter to the calendar list endpoint,
     * with a new BaseService for each call. Replies can arrive in any order, so onSuccess filters
     * them.
     */
    private void getJson(final String key) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("ctype", "get");
        params.addBodyParameter("flag", "loadlist");
        params.addBodyParameter("keyword", key);
        httpUtils.executePostRequest("/app/web/calendar/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure the current list and visibility are left as they are.
                Toast.makeText(ScheduleSearchActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("ScheduleSearchActivity", responseInfo.result);
                // Drops stale replies. Typing "ab" sends "a" and then "ab"; if the reply for "a"
                // arrives after the box reads "ab", the comparison fails and that reply is
                // ignored. A null key is compared as "".
                if (!search.getText().toString().equals(key == null ? "" : key)) {
                    return;
                }
                try {

                    JSONObject obj = new JSONObject(responseInfo.result);
                    String state = obj.getString("state");
                    // The state is matched ignoring case.
                    if ("ok".equalsIgnoreCase(state)) {
                        mlistview.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                        JSONArray array = obj.getJSONArray("data");
                        // fastjson maps each element of the data array onto a ScheMegBean. A new
                        // adapter is set each time, so the list view always reads the latest
                        // messages.
                        messages = JSON.parseArray(array.toString(), ScheMegBean.class);
                        scheAdapter = new ScheAdapter();
                        mlistview.setAdapter(scheAdapter);
                        scheAdapter.notifyDataSetChanged();
                    } else {
                        // Other states show the no-data layout but leave messages as it was.
                        mlistview.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e1) {
                    // A malformed body or a missing "state" or "data" field only prints the stack
                    // trace, and the views keep their last state.
                    e1.printStackTrace();
                }


            }
        });
    }

    /**
     * Reads the activity's messages field on every call, so it sees the list that the text watcher
     * clears. It is only created after messages has been parsed.
     */
    class ScheAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder alertViewHolder;
            // Inflates a row and its holder only when there is no recycled view. Recycled rows
            // reuse the holder stored in the view's tag.
            if (convertView == null) {
                alertViewHolder = new ViewHolder();
                convertView = View.inflate(ScheduleSearchActivity.this, R.layout.item_sche_searchlist, null);
                alertViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_sche_icon);
                alertViewHolder.mtitle = (TextView) convertView.findViewById(R.id.tv_sche_mtitle);
                alertViewHolder.time = (TextView) convertView.findViewById(R.id.tv_sche_time);
                convertView.setTag(alertViewHolder);
            } else {
                alertViewHolder = (ViewHolder) convertView.getTag();
            }
            ScheMegBean messageBean = messages.get(position);
            // Entries whose dtype is "个人", matched ignoring case, get the daily_self icon; every
            // other type gets daily_work.
            if (messageBean.getDtype().equalsIgnoreCase("个人")) {
                alertViewHolder.icon.setBackgroundResource(R.drawable.daily_self);
            } else {
                alertViewHolder.icon.setBackgroundResource(R.drawable.daily_work);
            }
            alertViewHolder.mtitle.setText(messageBean.getMessage());
            // Shown as "begin-end", for example begin 09:00 and end 10:00 become "09:00-10:00".
            alertViewHolder.time.setText(messageBean.getBegin_date() + "-" + messageBean.getEnd_date());
            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView mtitle;
        TextView time;


    }
}
