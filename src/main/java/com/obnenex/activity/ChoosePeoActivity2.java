/*
 * Fetches the full user list from the server, marks the users passed in through the intent as
 * already selected, and shows everyone in a checkbox list with keyword search and a select-all
 * button. Selection state lives in each UserBean's flag, so the full list and the search results
 * act on the same objects wherever they hold the same UserBean. The Complete button collects the
 * flagged users into userBeanPeo, and ResultFinish then acts by request code. It either returns
 * them as JSON or creates or extends a Rong IM discussion or private chat. The request code must
 * be read before initView, because initView uses it to hide the select-all button.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.Item;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.HanziSearchUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*选择联系人以后的操作*/
public class ChoosePeoActivity2 extends BaseActivity {

    private TextView toptext, righttext, righttext2;
    private ListView listView;
    /**
     * mIds holds the uids sent to Rong IM in ResultFinish and is cleared before each use. strings
     * gets one value per fetched user, in the same order as userBeans.
     */
    private ArrayList<String> mIds, strings;
    private int requestcode = 0;
    /**
     * Records whether the select-all button last selected or cleared, which decides both its next
     * action and its label.
     */
    private boolean isall = false;
    private EditText editText;

    private List<UserBean> userBeans;

    /**
     * userBeanPeo first holds the users passed in as already selected. The Complete button
     * replaces its contents with the final selection that ResultFinish sends on. searchBeanPeo
     * holds the current search results.
     */
    private List<UserBean> userBeanPeo, searchBeanPeo;
    /**
     * keyword is written by the text watcher and read by the search runnable.
     */
    private String userPeo,  keyword;
    private ItemAdapter adapter;
    private Handler handler;

    private LinearLayout nodata;

    /**
     * True while the search box holds non-blank text. It tells the select-all button which list to
     * act on.
     */
    private Boolean isflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_edittext);
        // 先读取请求码，initView 依据它决定是否隐藏全选按钮
        requestcode = getIntent().getIntExtra("request", 0);
        initView();

        mIds = new ArrayList<String>();
        userBeans = new ArrayList<UserBean>();
        searchBeanPeo = new ArrayList<UserBean>();
        strings = new ArrayList<>();
        handler = new Handler();
        // The extra is only turned into text here. It is parsed once the server reply arrives.
        userPeo = getIntent().getSerializableExtra("userBeanPeo").toString();

        String module = getIntent().getStringExtra("module");

        getJson(module);
    }


    /**
     * Posts flag=1, the stored did and, when present, module to fetch the full user list. The
     * progress dialog shows from onStart until onFailure or the end of onSuccess.
     */
    private void getJson(String module) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("did",Cfg.loadStr(this, "did", ""));
        if (!TextUtils.isEmpty(module)) {
            params.addBodyParameter("module", module);
        }
        httpUtils.executePostRequest("/app/web/get/a/data.php", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.closeProgressDialog();

                ShowToast(getString(R.string.err_msg_upload));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("选择联系人", "result=" + responseInfo.result);
                try {
                    // Parsing with org.json first means a reply that is not a JSON array throws
                    // JSONException and falls into the catch. Otherwise the array is turned back
                    // into text for fastjson to map onto UserBean.
                    JSONArray jsonArray = new JSONArray(responseInfo.result);
                    userBeans = JSON.parseArray(jsonArray.toString(), UserBean.class);
                    userBeanPeo = com.alibaba.fastjson.JSONArray.parseArray(userPeo, UserBean.class);

                    for (int i = 0; i < userBeans.size(); i++) {

                        String name = userBeans.get(i).getName();
                        strings.add(HanziSearchUtil.getFirstPinYin1(name, false));
                    }

                    // Covers the case where the passed text yields no list, so the marking loop
                    // and the Complete button can use the list without a null check.
                    if (userBeanPeo == null) {
                        userBeanPeo = new ArrayList<UserBean>();
                    }
                    // 标记已选中的人员
                    for (int i = 0; i < userBeans.size(); i++) {
                        // A fetched user counts as already selected only when both user_id and
                        // name match. The inner loop stops at the first match.
                        for (int j = 0; j < userBeanPeo.size(); j++) {
                            if ((userBeans.get(i).getUser_id().equals(userBeanPeo.get(j).getUser_id())) && userBeans.get(i).getName().equals(userBeanPeo.get(j).getName())) {
                                userBeans.get(i).setSelectflag(true);
                                break;
                            }
                        }
                    }
                    // The adapter is built over userBeans on both paths, and that is the list the
                    // search box restores when it is cleared.
                    adapter = new ItemAdapter(userBeans);

                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter = new ItemAdapter(userBeans);
                    listView.setAdapter(adapter);
                }
                // This runs after the catch, so the progress dialog also closes when the reply is
                // not a JSON array. In that case an empty adapter is set.
                dialog.closeProgressDialog();

            }
        });
    }


    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(getString(R.string.select_pepople));
        righttext2 = (TextView) findViewById(R.id.textTitleRight2);
        righttext2.setText(R.string.text_complete);

        righttext2.setOnClickListener(rightcomplete);
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext.setText(R.string.chooseall);
        righttext.setOnClickListener(rightchoose);
        if (requestcode == 2 || requestcode == 9) {//判断隐藏上面全选
            righttext.setVisibility(View.GONE);
        }
        editText = (EditText) findViewById(R.id.et_search);
        editText.addTextChangedListener(textWatcher);

        // A social extra of 101 hides the search box, so no keyword filtering is offered in that
        // mode.
        if (getIntent().getIntExtra("social", 0) == 101) {
            editText.setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.lv_chooselist);
        listView.setOnItemClickListener(itemClickListener);
        nodata = (LinearLayout) findViewById(R.id.ll_nodata);


    }


    /**
     * 补全已经被选中的；
     */
    public void resetData() {

        // Sets the flag on each userBeans entry whose uid equals, ignoring case, the uid of a
        // flagged entry in userBeanPeo. Unlike the load step it matches uid only and never clears
        // a flag.
        for (int i = 0; i < userBeanPeo.size(); i++) {
            for (int j = 0; j < userBeans.size(); j++) {
                if (userBeans.get(j).getUid().equalsIgnoreCase(userBeanPeo.get(i).getUid()) && userBeanPeo.get(i).getSelectflag()) {
                    userBeans.get(j).setSelectflag(true);
                }
            }
        }
    }

    /**
     * Toggles the flag of every user in the list currently shown and swaps the label between
     * chooseall and text_cancel. Example: after selecting all within a search, isall is true, so
     * clearing the box and tapping again clears every user in the full list.
     */
    View.OnClickListener rightchoose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isflag is reset when the search box is cleared, so select-all toggles the search
            // results only while a search is shown. isall is shared by both branches.
            if (isflag) {
                if (isall) {
                    for (int i = 0; i < searchBeanPeo.size(); i++) {
                        searchBeanPeo.get(i).setSelectflag(false);
                    }
                    isall = false;
                    righttext.setText(R.string.chooseall);

                } else {
                    for (int i = 0; i < searchBeanPeo.size(); i++) {
                        searchBeanPeo.get(i).setSelectflag(true);
                    }
                    isall = true;

                    righttext.setText(R.string.text_cancel);
                }
                adapter.notifyDataSetChanged();
            } else {
                if (isall) {
                    for (int i = 0; i < userBeans.size(); i++) {
                        userBeans.get(i).setSelectflag(false);
                    }
                    isall = false;
                    righttext.setText(R.string.chooseall);

                } else {
                    for (int i = 0; i < userBeans.size(); i++) {
                        userBeans.get(i).setSelectflag(true);
                    }
                    isall = true;

                    righttext.setText(R.string.text_cancel);

                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Rebuilds the selection from the flags on userBeans only. A user picked while searching is
     * included only when its flag was set on the object held in userBeans.
     */
    View.OnClickListener rightcomplete = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears in place so the same list object is kept. The null case gets a new list.
            if (userBeanPeo != null && userBeanPeo.size() > 0) {
                userBeanPeo.clear();
            }
            if (userBeanPeo == null) {
                userBeanPeo = new ArrayList<UserBean>();
            }
            for (int i = 0; i < userBeans.size(); i++) {
                if (userBeans.get(i).getSelectflag())
                    userBeanPeo.add(userBeans.get(i));
            }
            ResultFinish();
        }
    };

    /**
     * In single-select codes 2 and 9, every flag in userBeans is cleared before the tapped row is
     * toggled. Other codes simply flip the tapped row.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            UserBean b = (UserBean) adapterView.getAdapter().getItem(i);

            //单选
            if (requestcode == 2 || requestcode == 9) {

                for (UserBean bean : userBeans) {
                    bean.setSelectflag(false);
                }
            }
            // Example for codes 2 and 9 when the tapped user is in userBeans: a selected row is
            // cleared to false, then toggled back to true, so a tap never deselects it.
            b.setSelectflag(!b.getSelectflag());
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The activity hands this adapter either userBeans or searchBeanPeo. Positions index straight
     * into that list, which is why getItemId returns the position.
     */
    public class ItemAdapter extends BaseAdapter {

        private List<UserBean> listUserBeans;

        public ItemAdapter(List<UserBean> listUserBeans) {
            this.listUserBeans = listUserBeans;
        }

        /**
         * Swaps the backing list and redraws at once. This is how searching and clearing the
         * search change what the ListView shows.
         */
        public void setListUserBeans(List<UserBean> listUserBeans) {
            this.listUserBeans = listUserBeans;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return listUserBeans.get(i);
        }

        @Override
        public int getCount() {
            return listUserBeans.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ChoosePeoActivity2.this, R.layout.item_choose_list, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_chitem_checkBox1);
                holder.textView1 = (TextView) view.findViewById(R.id.tv_chitem_textView1);
                holder.textView2 = (TextView) view.findViewById(R.id.tv_chitem_textView2);

                holder.textView3 = (TextView) view.findViewById(R.id.tv_chitem_textView5);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            UserBean userBean = listUserBeans.get(i);
            holder.textView1.setText(userBean.getName());
            holder.textView2.setText(userBean.getPname());
            holder.textView3.setText(userBean.getDname());
            // The checkbox is set from the bean's flag on every bind, so a recycled row never
            // shows the previous user's state.
            holder.checkBox.setChecked(userBean.getSelectflag());
            return view;
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView textView1, textView2, textView3;
        }

    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The text is trimmed, so input made only of spaces counts as empty and restores the
            // full list.
            keyword = charSequence.toString().trim();
            if (keyword.isEmpty()) {
                isflag = false;
                listView.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                adapter.setListUserBeans(userBeans);
            } else {
                isflag = true;
                // Removing pending posts first keeps only the latest search queued. Posting the
                // Thread object runs its run method on the handler's thread, the main thread where
                // onCreate built it, so no new thread starts and views can be changed inside it.
                handler.removeCallbacks(thread);
                handler.post(thread);
            }


        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    // 按拼音及姓名、职位、部门搜索，结果去重后显示
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Results come from two passes. The first takes the users inside the items
            // HanziSearchUtil.search returns. The second takes every user whose name, getPname or
            // getDname text contains the keyword as typed.
            searchBeanPeo.clear();

            ArrayList<Item> items = new ArrayList<>();

            for (Item item : HanziSearchUtil.search(keyword, userBeans, items)) {
                searchBeanPeo.add(item.userBean);
            }


            for (int i = 0; i < userBeans.size(); i++) {
                if (userBeans.get(i).getName().contains(keyword) || userBeans.get(i).getPname().contains(keyword)||userBeans.get(i).getDname().contains(keyword))
                    searchBeanPeo.add(userBeans.get(i));
            }

            // The HashSet drops users found by both passes, as judged by UserBean's equals and
            // hashCode. Its iteration order is unspecified, so results do not keep list order.
            HashSet<UserBean> h = new HashSet<UserBean>(searchBeanPeo);
            searchBeanPeo.clear();
            searchBeanPeo.addAll(h);
            // Exactly one of the list and the no-data layout is visible.
            if (searchBeanPeo.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
            adapter.setListUserBeans(searchBeanPeo);
        }
    });


    public void ResultFinish() {
        // Codes 1, 2 and 12 return the selection as a JSON string in "user". Any code not listed
        // below leaves the screen open.
        if (requestcode == 1 || requestcode == 2) {
            Intent intent = new Intent();
            intent.putExtra("user", JSON.toJSONString(userBeanPeo));
            setResult(RESULT_OK, intent);
            AppManager.getAppManager().finishActivity(this);
        } else if (requestcode == 7) {//创建讨论组
            // Code 7 creates a discussion named after the selected users. Names A and B build
            // "A,B,", and the trailing comma is cut to give "A,B". The uids go in mIds.
            final StringBuilder builder = new StringBuilder();
            mIds.clear();
            for (int i = 0; i < userBeanPeo.size(); i++) {
                mIds.add(userBeanPeo.get(i).getUid());
                builder.append(userBeanPeo.get(i).getName());
                builder.append(",");
            }
            // An empty selection shows a toast and keeps the screen open. This check also runs
            // before the substring, so the substring never sees an empty builder.
            if (mIds.size() == 0) {
                ShowToast("请选择好友");
                return;
            }
            final String str = builder.substring(0, builder.length() - 1).toString();
            RongIM.getInstance().createDiscussion(str, mIds, new RongIMClient.CreateDiscussionCallback() {
                        @Override
                        public void onSuccess(String s) {
                            // On success the returned discussion id opens the chat and this screen
                            // closes. On error the screen stays open.
                            RongIM.getInstance().startDiscussionChat(ChoosePeoActivity2.this, s, str);
                            AppManager.getAppManager().finishActivity(ChoosePeoActivity2.this);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            ShowToast("添加失败");
                        }
                    }
            );
        } else if (requestcode == 8) {//添加讨论组成员

            mIds.clear();
            for (int i = 0; i < userBeanPeo.size(); i++) {
                mIds.add(userBeanPeo.get(i).getUid());
            }
            if (mIds.size() == 0) {
                ShowToast("请选择好友");
                return;
            }
            // Code 8 adds the selected uids to the discussion named by the targetId extra.
            final String targetId = getIntent().getStringExtra("targetId");
            RongIM.getInstance().addMemberToDiscussion(targetId, mIds, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversationSetting")
                            .appendPath(String.valueOf(Conversation.ConversationType.DISCUSSION))
                            .appendQueryParameter("targetId", targetId)
                            .build();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(uri);


                    startActivity(intent);
                    ShowToast("添加成功");

                    AppManager.getAppManager().finishActivity(ChoosePeoActivity2.this);
                    AppManager.getAppManager().finishActivity(ChatSettingActivity.class);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    ShowToast("添加失败");
                }
            });


        } else if (requestcode == 9) {//聊天发起
            if (userBeanPeo.size() == 0) {
                ShowToast("请选择好友");
                return;
            }
            // Code 9 uses only the first selected user in list order.
            UserBean bean = userBeanPeo.get(0);

            // The chat starts only when RongIM.getInstance() is not null, but the screen closes
            // either way.
            if (RongIM.getInstance() != null)
                RongIM.getInstance().startPrivateChat(this, bean.getUid(), bean.getName());
            AppManager.getAppManager().finishActivity(this);
        } else if (requestcode == 12) {
            Intent intent = new Intent();
            intent.putExtra("user", JSON.toJSONString(userBeanPeo));
            setResult(RESULT_OK, intent);
            AppManager.getAppManager().finishActivity(this);
        }
    }
}
