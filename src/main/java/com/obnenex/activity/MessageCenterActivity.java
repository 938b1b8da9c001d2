/*
 * Builds a to-do work area that gathers pending items of seven kinds (mail, news, notice, daily
 * log, calendar, workflow, file) into one scrolling screen. sendJson runs on creation and on every
 * pull-to-refresh; it posts the user's ids to a task-center endpoint, and each non-empty JSON
 * array in the reply fills its own MyListView through a fresh MessageCenterAdapter, with a
 * synthetic header bean holding the count at index 0. A tap on a row that has a did stores its
 * position in gPosition and dispatches by type to a detail request or intent. Detail screens are
 * started for result; when the server reports the item deleted, or the screen returns result code
 * 0, removelist drops the row at gPosition, updates the header count or hides the section.
 * IsShowTip then shows the no-data layout once all seven sections are hidden.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MessageCenterAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.KnowCdataBean;
import com.obnenex.bean.MessageBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.bean.ScheMegBean;
import com.obnenex.bean.TongdaDailyBean;
import com.obnenex.bean.TongdaMailBean;
import com.obnenex.tongda.NewShenpiActivity;
import com.obnenex.tongda.TongdaMailDetailActivity;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress dialog and ShowToast used throughout are not declared here, so they come from
 * BaseActivity.
 */
public class MessageCenterActivity extends BaseActivity{

    /**
     * Container of all seven sections; it is shown whenever any section gets data and hidden by
     * IsShowTip when none is left.
     */
    private LinearLayout ll_detail;
    /**
     * Pull-to-refresh wrapper; both pull directions rerun the same full reload through sendJson.
     */
    private PullToRefreshScrollView ptr_fava_scrollView;
	private MyListView mlv_mail_messageCenter;  //邮件
	private MyListView mlv_notice_messageCenter;//公告
	private MyListView mlv_gapp_messageCenter;  //日志
	private MyListView mlv_tdoa_messageCenter;  //日程
	private MyListView mlv_new_messageCenter;  //新闻
	private MyListView mlv_workflow_messageCenter;//审批
	private MyListView mlv_file_messageCenter;  //文件
	/**
	 * Each of these lists, once loaded, holds a header bean at index 0 (type TITLE_*, num equal to
	 * the number of server items) followed by the server items, so click positions and gPosition
	 * index straight into them with the header counted.
	 */
	private List<MessageBean> mailList;
	private List<MessageBean> noticeList;
	private List<MessageBean> dailyList;
	private List<MessageBean> tdoaList;
	private List<MessageBean> newList;
	private List<MessageBean> workflowList;
	private List<MessageBean> fileList;
    /**
     * All adapters are created anew on each successful load of their section; removelist notifies
     * them after editing the backing list in place.
     */
    private MessageCenterAdapter emailAdapter,noticeAdapter,gappAdapter,tdoaAdapter,newAdapter,workflowAdapter,fileAdapter;
    private TextView tv_title,tv_xiaozhuoSay;
    private LinearLayout nodata;
    private String TAG= MessageCenterActivity.class.getSimpleName();
    /**
     * Greeting lines loaded from the MessageCenter string-array resource; randomSay picks one.
     */
    private String[] strSay;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; news (4) and
     * daily log (11) use literal codes instead of constants.
     */
    public static final int MC_EMAIL = 0,MC_NOTICE = 1,MC_GAPP = 2,MC_TDOA = 3,MC_WORFLOW = 5,MC_FILE = 6;
    /**
     * Type strings compared with MessageBean.getType() in enterDetails and used as keys for
     * removelist; calendar rows arrive with type "cal" and news rows with "news", while removelist
     * keys them as "tdoa" and "new".
     */
    private final static String EMAIL = "mail",NOTICE = "notice",DAILY = "daily",TDOA = "tdoa",WORFLOW = "workflow",FILE = "file";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the "event_task" analytics event to Umeng each time this screen is created.
		MobclickAgent.onEvent(this,"event_task");
		setContentView(R.layout.activity_messagecenter);
		// setInit must run first because initData writes to the title and greeting views it binds
		// and starts the request whose callbacks touch every bound view.
		setInit();
		initData();
		initOnclick();

	}
	public void setInit(){
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        ll_detail.setFocusable(true);
        ll_detail.setFocusableInTouchMode(true);
        // The container takes focus at setup, so no child list holds focus when the screen first
        // appears.
        ll_detail.requestFocus();
        nodata = (LinearLayout) findViewById(R.id.linear_nodata);
        tv_title = (TextView) findViewById(R.id.textTitleName);
        tv_xiaozhuoSay = (TextView) findViewById(R.id.tv_xiaozhuoSay);
        mlv_mail_messageCenter = (MyListView) findViewById(R.id.mlv_mail_messageCenter);
        mlv_notice_messageCenter = (MyListView) findViewById(R.id.mlv_notice_messageCenter);
        mlv_gapp_messageCenter = (MyListView) findViewById(R.id.mlv_gapp_messageCenter);
        mlv_new_messageCenter = (MyListView) findViewById(R.id.mlv_new_messageCenter);
        mlv_tdoa_messageCenter = (MyListView) findViewById(R.id.mlv_tdoa_messageCenter);
        // Four of the sections are forced visible here; sendJson later hides any whose array is
        // empty, while mail, notice and news keep the visibility set by the layout until data
        // arrives.
        mlv_gapp_messageCenter.setVisibility(View.VISIBLE);
        mlv_tdoa_messageCenter.setVisibility(View.VISIBLE);
        mlv_workflow_messageCenter = (MyListView) findViewById(R.id.mlv_workflow_messageCenter);
        mlv_file_messageCenter = (MyListView) findViewById(R.id.mlv_file_messageCenter);
        mlv_workflow_messageCenter.setVisibility(View.VISIBLE);
        mlv_file_messageCenter.setVisibility(View.VISIBLE);
        ptr_fava_scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_fava_listview);
        // BOTH allows pulling from the top or the bottom; neither direction pages, each reloads
        // every section.
        ptr_fava_scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ptr_fava_scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // The dialog shown here is closed in both sendJson callbacks, together with the
                // refresh indicator.
                dialog.showProgressDialog();
                sendJson();
            }
        });
	}
	public void initData(){
		tv_title.setText("待办工作区");
        // Requires the resource array to exist before randomSay indexes it.
        strSay = getResources().getStringArray(R.array.MessageCenter);
        tv_xiaozhuoSay.setText(randomSay());
		dialog.showProgressDialog();
		sendJson();
	}
	public void initOnclick(){
		mlv_mail_messageCenter.setOnItemClickListener(mItemClickListener);
        mlv_notice_messageCenter.setOnItemClickListener(mItemClickListener);
        mlv_gapp_messageCenter.setOnItemClickListener(mItemClickListener);
        mlv_tdoa_messageCenter.setOnItemClickListener(mItemClickListener);
        mlv_new_messageCenter.setOnItemClickListener(mItemClickListener);
        mlv_workflow_messageCenter.setOnItemClickListener(mItemClickListener);
        mlv_file_messageCenter.setOnItemClickListener(mItemClickListener);
	}

	/**
	 * Result code 0 is Activity.RESULT_CANCELED, which a detail screen returns when it finishes
	 * without setting a result, such as on back press; in that case the row that was opened is
	 * dropped. The request code picks the list and gPosition picks the row, e.g. a tap on position
	 * 2 of the mail list followed by a cancelled return removes that mail and lowers the header
	 * count by one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 0){
			if (requestCode == MC_EMAIL) {
				removelist(EMAIL,gPosition);
            }
            else if (requestCode == MC_NOTICE) {
                removelist(NOTICE,gPosition);
            }
            else if (requestCode == MC_TDOA) {
                removelist(TDOA,gPosition);
            }
            else if (requestCode == 4) {
                removelist("new",gPosition);
            }
            else if (requestCode == 11) {
                removelist(DAILY,gPosition);
            }else if (requestCode == 5){
                removelist(WORFLOW,gPosition);
            }else if (requestCode == 6){
                removelist(FILE,gPosition);
            }
		}
	}

    /**
     * Posts user_id, pid and did, all read from saved preferences (user_id defaults to null, the
     * others to an empty string), and rebuilds every section from the reply.
     */
    public void sendJson()
    {
        BaseService baseService=new BaseService(this);

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", Cfg.loadStr(getApplicationContext(),
                "user_id", null));
        params.addBodyParameter("pid", Cfg.loadStr(getApplicationContext(), "pid", ""));
        params.addBodyParameter("did", Cfg.loadStr(getApplicationContext(), "did", ""));
        baseService.executePostRequest("/app/web/task_center/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On network failure the dialog and refresh indicator are closed so the user can
                // pull again; the sections keep their previous content.
                dialog.closeProgressDialog();
                ptr_fava_scrollView.onRefreshComplete();
                ShowToast(getString(R.string.err_msg_upload));
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtil.d("待办工作区的数据：",arg0.result);
                // A null body skips all parsing but still falls through to close the refresh
                // indicator and dialog below.
                if(arg0.result!=null)
                {
                    try {
                        // getJSONArray throws JSONException when a key is missing or not an array,
                        // so mail_data, news_data, notice_data and daily_data must always be
                        // present; a missing one aborts the remaining sections and IsShowTip,
                        // while cal_data, workflow_data and file_data are checked with has()
                        // first.
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        /**添加邮件小红点*/
                        if(jsonObject.getJSONArray("mail_data").length()!=0)
                        {
                            mailList=new ArrayList<MessageBean>();
                            JSONArray jsonArray=jsonObject.getJSONArray("mail_data");
                            mailList= JSON.parseArray(jsonArray.toString(),MessageBean.class);
                            // Header row for the section: num is taken before the header is
                            // inserted, so three mails give num 3 and a list of four rows, and the
                            // header borrows the first mail's image.
                            MessageBean messageBean = new MessageBean();
                            messageBean.setType("TITLE_EMAIL");
                            messageBean.setNum(mailList.size());
                            messageBean.setImg(mailList.get(0).getImg());
                            mailList.add(0,messageBean);

                            emailAdapter=new MessageCenterAdapter(MessageCenterActivity.this);
                            emailAdapter.setListMessage(mailList);
                            // Showing the section also restores the container and hides the
                            // no-data view, which undoes an earlier empty state after a refresh.
                            mlv_mail_messageCenter.setVisibility(View.VISIBLE);
                            mlv_mail_messageCenter.setAdapter(emailAdapter);
                            ll_detail.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        else{
                            // An empty array only hides the section; the old list and adapter
                            // fields are left as they were.
                            mlv_mail_messageCenter.setVisibility(View.GONE);
                        }
                        /**添加新闻小红点*/
                        if(jsonObject.getJSONArray("news_data").length()!=0)
                        {
                            newList = new ArrayList<MessageBean>();
                            JSONArray jsonArray=jsonObject.getJSONArray("news_data");
                            newList= JSON.parseArray(jsonArray.toString(),MessageBean.class);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setType("TITLE_NEW");
                            messageBean.setNum(newList.size());
                            messageBean.setImg(newList.get(0).getImg());
                            newList.add(0,messageBean);

                            newAdapter=new MessageCenterAdapter(MessageCenterActivity.this);
                            newAdapter.setListMessage(newList);
                            mlv_new_messageCenter.setVisibility(View.VISIBLE);
                            mlv_new_messageCenter.setAdapter(newAdapter);
                            ll_detail.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        else{
                            mlv_new_messageCenter.setVisibility(View.GONE);
                        }

                        /**添加公告小红点*/
                        if(jsonObject.getJSONArray("notice_data").length()!=0)
                        {
                            noticeList = new ArrayList<MessageBean>();
                            JSONArray jsonArray=jsonObject.getJSONArray("notice_data");
                            noticeList= JSON.parseArray(jsonArray.toString(),MessageBean.class);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setType("TITLE_NOTICE");
                            messageBean.setNum(noticeList.size());
                            messageBean.setImg(noticeList.get(0).getImg());
                            noticeList.add(0,messageBean);

                            noticeAdapter=new MessageCenterAdapter(MessageCenterActivity.this);
                            noticeAdapter.setListMessage(noticeList);
                            mlv_notice_messageCenter.setVisibility(View.VISIBLE);
                            mlv_notice_messageCenter.setAdapter(noticeAdapter);
                            ll_detail.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        else{
                            mlv_notice_messageCenter.setVisibility(View.GONE);
                        }

                        /**添加日志小红点*/
                        if(jsonObject.getJSONArray("daily_data").length()!=0)
                        {
                            dailyList = new ArrayList<MessageBean>();
                            JSONArray jsonArray=jsonObject.getJSONArray("daily_data");
                            dailyList= JSON.parseArray(jsonArray.toString(),MessageBean.class);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setType("TITLE_DAILY");
                            messageBean.setNum(dailyList.size());
                            messageBean.setImg(dailyList.get(0).getImg());
                            dailyList.add(0,messageBean);

                            gappAdapter=new MessageCenterAdapter(MessageCenterActivity.this);
                            gappAdapter.setListMessage(dailyList);
                            mlv_gapp_messageCenter.setVisibility(View.VISIBLE);
                            mlv_gapp_messageCenter.setAdapter(gappAdapter);
                            ll_detail.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        else{
                            mlv_gapp_messageCenter.setVisibility(View.GONE);
                        }
                        /**添加日程小红点*/
                        if(jsonObject.has("cal_data")&&(jsonObject.getJSONArray("cal_data").length()!=0))
                        {
                            tdoaList = new ArrayList<MessageBean>();
                            JSONArray jsonArray=jsonObject.getJSONArray("cal_data");
                            tdoaList= JSON.parseArray(jsonArray.toString(),MessageBean.class);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setType("TITLE_TDOA");
                            messageBean.setNum(tdoaList.size());
                            messageBean.setImg(tdoaList.get(0).getImg());
                            tdoaList.add(0,messageBean);

                            tdoaAdapter=new MessageCenterAdapter(MessageCenterActivity.this);
                            tdoaAdapter.setListMessage(tdoaList);
                            mlv_tdoa_messageCenter.setVisibility(View.VISIBLE);
                            mlv_tdoa_messageCenter.setAdapter(tdoaAdapter);
                            ll_detail.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        else{
                            mlv_tdoa_messageCenter.setVisibility(View.GONE);
                        }

                        // Workflow rows opened from this section go to getWorkflow, which uses
                        // each row's url and mtitle.
                        if(jsonObject.has("workflow_data")&&(jsonObject.getJSONArray("workflow_data").length()!=0))
                        {
                            workflowList = new ArrayList<MessageBean>();
                            JSONArray jsonArray=jsonObject.getJSONArray("workflow_data");
                            workflowList= JSON.parseArray(jsonArray.toString(),MessageBean.class);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setType("TITLE_WORKFLOW");
                            messageBean.setNum(workflowList.size());
                            messageBean.setImg(workflowList.get(0).getImg());
                            workflowList.add(0,messageBean);

                            workflowAdapter=new MessageCenterAdapter(MessageCenterActivity.this);
                            workflowAdapter.setListMessage(workflowList);
                            mlv_workflow_messageCenter.setVisibility(View.VISIBLE);
                            mlv_workflow_messageCenter.setAdapter(workflowAdapter);
                            ll_detail.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        else{
                            mlv_workflow_messageCenter.setVisibility(View.GONE);
                        }

                        // File rows opened from this section are looked up by did in getFile.
                        if(jsonObject.has("file_data")&&(jsonObject.getJSONArray("file_data").length()!=0))
                        {
                            fileList = new ArrayList<MessageBean>();
                            JSONArray jsonArray=jsonObject.getJSONArray("file_data");
                            fileList= JSON.parseArray(jsonArray.toString(),MessageBean.class);
                            MessageBean messageBean = new MessageBean();
                            messageBean.setType("TITLE_FILE");
                            messageBean.setNum(fileList.size());
                            messageBean.setImg(fileList.get(0).getImg());
                            fileList.add(0,messageBean);

                            fileAdapter=new MessageCenterAdapter(MessageCenterActivity.this);
                            fileAdapter.setListMessage(fileList);
                            mlv_file_messageCenter.setVisibility(View.VISIBLE);
                            mlv_file_messageCenter.setAdapter(fileAdapter);
                            ll_detail.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        else{
                            mlv_file_messageCenter.setVisibility(View.GONE);
                        }
                        // Called once every section's visibility is settled; it can only switch to
                        // the no-data view, the switch back is done by the non-empty branches
                        // above.
                        IsShowTip();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Runs after both a successful parse and a JSONException, so the indicator and
                // dialog never stay open after a reply.
                ptr_fava_scrollView.onRefreshComplete();
                dialog.closeProgressDialog();
            }
        });
    }
    /**
     * One listener serves all seven lists; the item is taken from the clicked list's own adapter,
     * so position is relative to that list with its header at 0.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is narrowed to int and forwarded through enterDetails to the mail
            // request.
            int i= (int) id;
            MessageBean messageCenter= (MessageBean) parent.getAdapter().getItem(position);
            // Rows whose did is null are ignored; the header beans built in sendJson never have
            // setDid called.
            if (messageCenter.getDid() != null) {
                // Stored before any request starts because the callbacks and onActivityResult read
                // gPosition rather than the local position; a second tap before the first reply
                // overwrites it.
                gPosition = position;
                enterDetails(messageCenter,position,i);
            }
        }
    };
    /**
     * Dispatches on the row's type: mail, notice and news go through their own requests, daily and
     * cal fetch details first, workflow opens a web screen directly and file fetches file data; a
     * type matching none of these does nothing.
     */
    public void enterDetails(MessageBean messageCenter,final int position,int i)
    {
        if(messageCenter.getType().equals(EMAIL)) {
            getHttpEmail("get", position, null, null, null, null, null, messageCenter.getDid(),messageCenter.getSms_id(),i);
        }else if(messageCenter.getType().equals(NOTICE))
        {
            getHttpNotice("get",position,null,null,null,null,null,messageCenter.getDid(),messageCenter.getSms_id());
        }else if(messageCenter.getType().equals("news")){
            getHttpNew("get",position,null,null,null,null,null,messageCenter.getDid(),messageCenter.getSms_id());
        }else if (messageCenter.getType().equals(DAILY)){
            getHttp(messageCenter.getDid(),messageCenter.getSms_id());
        }
        else if (messageCenter.getType().equals("cal")){
            // Arguments are passed as (sms_id, did) to match getHttpSchle's (cid, did_id) order,
            // so the did ends up in the "cid" field and the sms id in "sms_id".
            getHttpSchle(messageCenter.getSms_id(), messageCenter.getDid());
        }
        else if (messageCenter.getType().equals(WORFLOW)){
            getWorkflow(messageCenter.getUrl(),messageCenter.getMtitle());
        }
        else if (messageCenter.getType().equals(FILE)){
            getFile(messageCenter.getDid());
        }
    }

    //请求日志信息
    public void getHttp(String did_id, final String getSms_id) {
        BaseService baseService = new BaseService(MessageCenterActivity.this);

        // 构造业务请求的参数包
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "3");
        params.addBodyParameter("dia_id", did_id);
        params.addBodyParameter("oa_id", Cfg.loadStr(MessageCenterActivity.this, "user_id", ""));
        params.addBodyParameter("sms_id", getSms_id);
        params.addBodyParameter("charset", "utf-8");

        baseService.executePostRequest("/app/web/daily/a/data.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

                ShowToast(getString(R.string.err_msg_upload));
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    if(jsonObject.getString("state").equalsIgnoreCase("OK"))
                    {

                        // The diary object is parsed only to read its dia_id, which the detail
                        // screen receives together with the user id.
                        String diary_content = jsonObject.getJSONObject("diary").toString();
                        TongdaDailyBean dailyBean = JSON.parseObject(diary_content, TongdaDailyBean.class);
                        //启动日志管理中的日志详情界面
                        Intent intent = new Intent(MessageCenterActivity.this, TongdaMailDetailActivity.class);
                        intent.putExtra("oaid", Cfg.loadStr(MessageCenterActivity.this, "user_id", ""));
                        intent.putExtra("diaid", dailyBean.getDia_id());
                        // iflag 2 is passed to TongdaMailDetailActivity, which is shared with the
                        // mail path in getHttpTDOA.
                        intent.putExtra("iflag", 2);
                        startActivityForResult(intent, 11);
                    }else if(jsonObject.getString("state").equalsIgnoreCase("1"))
                    {
                        ShowToast("此日志已被删除!");
                        removelist(DAILY, gPosition);
                    }else {
                        ShowToast("没有数据信息!");
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the user gets no message.
                    e.printStackTrace();
                }

            }
        });
    }
    //日程详情
    public void getHttpSchle(String cid, final String did_id) {
        BaseService baseService = new BaseService(MessageCenterActivity.this);
        // 构造业务请求的参数包
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("cid", did_id);
        params.addBodyParameter("sms_id", cid);

        baseService.executePostRequest("/app/web/calendar/a/data.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

                ShowToast(getString(R.string.err_msg_upload));

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    if(jsonObject.getString("state").equalsIgnoreCase("OK")) {
                        JSONArray arrayFile_info = jsonObject.getJSONArray("data");
                        List<ScheMegBean> bean = JSON.parseArray(arrayFile_info.toString(), ScheMegBean.class);
                        ScheMegBean schemeBean = null;
                        // Each parsed entry is copied field by field into a new bean, and only the
                        // bean from the last pass is kept, e.g. two entries in data send the
                        // second one; an empty data array leaves schemeBean null.
                        for(int i = 0; i < bean.size(); i++)
                        {
                            schemeBean = new ScheMegBean();
                            schemeBean.setDtype(bean.get(i).getDtype());
                            schemeBean.setMessage(bean.get(i).getMessage());
                            schemeBean.setBegin_date(bean.get(i).getBegin_date());
                            schemeBean.setBegin_time(bean.get(i).getBegin_time());
                            schemeBean.setDid(bean.get(i).getDid());
                            schemeBean.setEnd_date(bean.get(i).getEnd_date());
                            schemeBean.setEnd_time(bean.get(i).getEnd_time());
                        }
                        Intent intent = new Intent(MessageCenterActivity.this, ScheduleNewActivity.class);
                        intent.putExtra("schedule", schemeBean);
                        intent.putExtra("flag", 3);
                        // Request code 3 equals MC_TDOA, so a cancelled return removes the row
                        // from the calendar section.
                        startActivityForResult(intent, 3);
                    }
                    else if(jsonObject.getString("state").equalsIgnoreCase("1"))
                    {
                        ShowToast("该日程已删除");
                        removelist(TDOA,gPosition);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other detail handlers, a parse failure here also shows the upload
                    // error toast.
                    ShowToast(getString(R.string.err_msg_upload));
                }
            }
        });
    }
	//获得网络数据===(邮件)
	public void getHttpEmail(String ntype, final int position, String flag,String isread, String code, String keyword, String size,String nid, String sms_id, final int i) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "100");
		params.addBodyParameter("mtype", "rmail");
		params.addBodyParameter("sod", "read");
		params.addBodyParameter("mid", nid);
        params.addBodyParameter("sms", sms_id);

		httpUtils.executePostRequest3("/app/web/mail/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						ShowToast(getString(R.string.err_msg_upload));

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d(TAG, arg0.result);
						dialog.closeProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
                            // A reply without a state key is taken as the mail being available and
                            // opens EmailDetailsActivity; state "1" means it was deleted; any
                            // other state closes the dialog and does nothing more.
                            if(!jsonObject.has("state"))
                            {
                                Intent intent = new Intent();
                                intent.setClass(MessageCenterActivity.this,
                                        EmailDetailsActivity.class);
                                intent.putExtra("mtype", "rmail");
                                intent.putExtra("mid", nid);
                                MessageCenterActivity.this.startActivityForResult(intent, MC_EMAIL);
                            }else if(jsonObject.getString("state").equals("1"))
                            {
                                ShowToast("该邮件已被删除");
                                removelist(EMAIL,gPosition);
                            }

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	//公告请求
	public void getHttpNotice(String ntype, final int position, String flag,String isread, String code, String keyword, String size,String nid, String sms_id) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", Cfg.loadStr(this, "user_id",null));
		params.addBodyParameter("ntype", ntype);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("isread", isread);
		params.addBodyParameter("code_type", code);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("curid", size);
        params.addBodyParameter("nid", nid);
        params.addBodyParameter("sms_id", sms_id);
		httpUtils.executePostRequest("/app/web/notice/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						ShowToast(getString(R.string.err_msg_upload));
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.closeProgressDialog();
						try {
							JSONObject objResult = new JSONObject(arg0.result);
							String t = objResult.getString("state");
							// State "1" means the notice is gone and the row is dropped; "ok" is
							// compared case-sensitively here, unlike the news request.
							if (t.equals("1")) {
								ShowToast("该公告已被删除");
								removelist(NOTICE,gPosition);
							}
							else if (t.equals("ok")) {
								JSONObject objData = objResult
										.getJSONObject("data");
								NoticeBean noticeBean = JSON.parseObject(
                                        objData.toString(), NoticeBean.class);

								Intent intent = new Intent();
								intent.setClass(MessageCenterActivity.this,
										NoticeDetailActivity.class);
								intent.putExtra("noticebean", noticeBean);
								// get returns the raw JSON value, so this matches only when
								// has_file is the string "1"; only then is the attachment list
								// parsed and attached.
								if (objData.get("has_file").equals("1")) {
									JSONArray arrayFile_info = objData
											.getJSONArray("file_info");
									intent.putExtra(
											"noticeinfo",
											(Serializable) JSON.parseArray(
													arrayFile_info.toString(),
													FileBean.class));
								}
								startActivityForResult(intent, MC_NOTICE);
							}
							else {
								Toast.makeText(MessageCenterActivity.this,
										getString(R.string.err_msg_over),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							ShowToast(getString(R.string.err_msg_upload));

						}
					}
				});
	}

	//获得网络数据====(TDOA)
	public void getHttpTDOA(String did, final int position, String messageType) {

            BaseService baseService=new BaseService(this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("flag", "7");
            params.addBodyParameter("email_id", tdoaList.get(position).getEmail_id());
            params.addBodyParameter("data_id",  tdoaList.get(position).getData_id());
            baseService.TongDaRequest("/general/gos/h5/mail/a/data.php", params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    dialog.showProgressDialog();
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    dialog.closeProgressDialog();
                    ShowToast(getString(R.string.err_msg_upload));
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    dialog.closeProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        if (jsonObject.getString("state").equals("OK")) {

                            JSONObject object2 = jsonObject.getJSONObject("email");

                            TongdaMailBean mailBean = JSON.parseObject(object2.toString(), TongdaMailBean.class);
                            Intent intent = new Intent(MessageCenterActivity.this, TongdaMailDetailActivity.class);
                            intent.putExtra("fileinfo", (Serializable) JSON.parseArray(object2.getJSONArray("file_info").toString(), FileBean.class));
                            intent.putExtra("mailbean", mailBean);
                            MessageCenterActivity.this.startActivityForResult(intent, MC_TDOA);
                            // Called only after a successful detail reply; the read mark is sent
                            // for gPosition, not for the position argument.
                            SetRead();


                        } else {
                            ShowToast(getString(R.string.err_msg_upload));
                        }


                    } catch (Exception e) {
                        ShowToast(getString(R.string.err_msg_upload));

                    }

                }

            });


	}


    /**
     * Posts a read mark for the data_id of tdoaList at gPosition with a null callback, so its
     * outcome is never checked and gPosition must still refer to the opened row.
     */
    private void SetRead()
    {
        BaseService baseService = new BaseService(MessageCenterActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("tdoa_id", "2");
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("data_id", tdoaList.get(gPosition).getData_id());
        baseService.executePostRequest("/app/web/task_center/a/data.php", params, null);
    }

    // 跳转到审批
    private void getWorkflow(String url,String title)
    {
        Intent intent = new Intent(this, NewShenpiActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",title);
        startActivityForResult(intent, 5);
    }

    //获取知识库文件详情
    private void getFile(String did)
    {
        BaseService service = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("fid", did);
        service.executePostRequest("/app/web/knowledge_center/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.closeProgressDialog();
                ShowToast(getString(R.string.err_msg_upload));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.closeProgressDialog();
                LogUtil.e("Message", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // The has() check lets replies without a state key fall through to the detail
                    // path instead of throwing.
                    if(object.has("state")&&object.getString("state").equals("nodata"))
                    {
                        ShowToast("文件已删除");
                        removelist(FILE,gPosition);
                    }else
                    {
                        KnowCdataBean bean2 = JSON.parseObject(object.toString(), KnowCdataBean.class);
                        Intent intent = new Intent();
                        intent.setClass(MessageCenterActivity.this,
                                KnowFileActivity.class);
                        intent.putExtra("bean", bean2);
                        startActivityForResult(intent, MC_FILE);
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged after the dialog has been closed above.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Removes the row at position from the list chosen by messageType. Index 0 is the header, so
     * size minus one is the number of real items left: with [header(2), a, b], removing position 1
     * leaves size 2 and num becomes 1; removing position 1 again leaves only the header, which is
     * then removed and the section hidden. An unknown key removes nothing but still runs
     * IsShowTip.
     */
    private void removelist(String messageType, int position){
		if(messageType.equals(EMAIL))
		{

            mailList.remove(position);
            if(mailList.size()>1)
            {
                mailList.get(0).setNum(mailList.size()-1);
                emailAdapter.notifyDataSetChanged();
            }
            else
            {
                // When only the header remains it is removed and the list hidden without notifying
                // the adapter; the next successful load replaces both.
                mailList.remove(0);
                mlv_mail_messageCenter.setVisibility(View.GONE);

            }

		}else if(messageType.equals(NOTICE))
		{
			noticeList.remove(position);
            if(noticeList.size()>1)
            {
                noticeList.get(0).setNum(noticeList.size()-1);
                noticeAdapter.notifyDataSetChanged();
            }
            else
            {
                noticeList.remove(0);
                mlv_notice_messageCenter.setVisibility(View.GONE);
            }

		}else if(messageType.equals(DAILY))
		{
			dailyList.remove(position);
            if(dailyList.size()>1)
            {
                dailyList.get(0).setNum(dailyList.size()-1);
                gappAdapter.notifyDataSetChanged();
            }
            else
            {
                dailyList.remove(0);
                mlv_gapp_messageCenter.setVisibility(View.GONE);
            }

		}else if(messageType.equals(TDOA))
		{
			tdoaList.remove(position);
            if(tdoaList.size()>1)
            {
                tdoaList.get(0).setNum(tdoaList.size()-1);
                tdoaAdapter.notifyDataSetChanged();
            }
            else
            {
                tdoaList.remove(0);
                mlv_tdoa_messageCenter.setVisibility(View.GONE);
            }

		}else if(messageType.equals("new"))
		{
			newList.remove(position);
            if(newList.size()>1)
            {
                newList.get(0).setNum(newList.size()-1);
                newAdapter.notifyDataSetChanged();
            }
            else
            {
                newList.remove(0);
                mlv_new_messageCenter.setVisibility(View.GONE);
            }

		}else if (messageType.equals(WORFLOW))
        {
            workflowList.remove(position);
            if(workflowList.size()>1)
            {
                workflowList.get(0).setNum(workflowList.size() - 1);
                workflowAdapter.notifyDataSetChanged();
            }
            else
            {
                workflowList.remove(0);
                mlv_workflow_messageCenter.setVisibility(View.GONE);
            }
        }else if (messageType.equals(FILE))
        {
            fileList.remove(position);
            if(fileList.size()>1)
            {
                fileList.get(0).setNum(fileList.size()-1);
                fileAdapter.notifyDataSetChanged();
            }
            else
            {
                fileList.remove(0);
                mlv_file_messageCenter.setVisibility(View.GONE);
            }
        }
		// Re-checked after every removal so that dropping the last item of the last visible
		// section shows the no-data view.
		IsShowTip();
	}

	/**
	 * Same request shape as getHttpNotice against the news endpoint; state "ok" (any case) opens
	 * NewsDetailActivity under request code 4, state "1" drops the row, other states show the over
	 * message. This request has no onStart step, so it does not show the progress dialog itself.
	 */
	private void getHttpNew(String ntype,  final int position, String flag,String isread, String code, String keyword, String size, String nid, String sms_id) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", Cfg.loadStr(this, "user_id",null));
		params.addBodyParameter("ntype", ntype);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("isread", isread);
		params.addBodyParameter("code_type", code);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("curid", size);
        params.addBodyParameter("nid", nid);
        params.addBodyParameter("sms_id", sms_id);
		httpUtils.executePostRequest("/app/web/news/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();

						Toast.makeText(MessageCenterActivity.this,
								R.string.err_msg_upload,
								 Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("Not", "msg:"+arg0.result);
						try {
							JSONObject jsonObject;

							jsonObject = new JSONObject(arg0.result);
							if ("ok".equalsIgnoreCase(jsonObject
									.getString("state"))) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								Intent intent = new Intent();
								intent.setClass(MessageCenterActivity.this,
										NewsDetailActivity.class);
								NoticeBean bean2 = JSON.parseObject(
										jsonObject2.toString(),
										NoticeBean.class);

								// The attachment list is attached only when has_file is the string
								// "1"; the notice bean is always attached.
								if (jsonObject2.get("has_file").equals("1")) {
									JSONArray array = jsonObject2
											.getJSONArray("file_info");
									List<FileBean> bean = JSON.parseArray(
											array.toString(), FileBean.class);

									intent.putExtra("noticeinfo",
											(Serializable) bean);
								}

								intent.putExtra("noticebean", bean2);
								MessageCenterActivity.this.startActivityForResult(intent,4);

							} else if (jsonObject.getString("state").equals(
									"1")) {
								ShowToast("该新闻已被删除");
								removelist("new", gPosition);
							} else {
								Toast.makeText(MessageCenterActivity.this,
										getString(R.string.err_msg_over),
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sits after the try, so the dialog is closed whether parsing succeeded or
						// threw.
						dialog.closeProgressDialog();
					}
				});

	}
    /**
     * Re-evaluates the empty state whenever the activity comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        IsShowTip();
    }

    /**
     * Switches to the no-data view only when all seven section lists are GONE; it never switches
     * back, which the loading branches in sendJson do.
     */
    public void IsShowTip()
    {
        if(mlv_mail_messageCenter.getVisibility() == View.GONE&&mlv_notice_messageCenter.getVisibility() == View.GONE&&
                mlv_gapp_messageCenter.getVisibility() == View.GONE&&mlv_tdoa_messageCenter.getVisibility() == View.GONE
                &&mlv_new_messageCenter.getVisibility() == View.GONE&&mlv_workflow_messageCenter.getVisibility() == View.GONE
                &&mlv_file_messageCenter.getVisibility() == View.GONE)
        {
            ll_detail.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            // Raises the no-data view above its siblings in the parent's drawing order so the
            // hidden container cannot cover it.
            nodata.bringToFront();
        }
    }
    /**
     * Position of the last tapped row with a did, counted with the header at 0. It does not record
     * which list was tapped; the type key given to removelist or the request code decides that.
     */
    private int gPosition;
    /**
     * nextInt(3) returns 0, 1 or 2, so only the first three lines of the array are ever shown and
     * the array must hold at least three.
     */
    public String randomSay()
    {
        Random rand = new Random();
        return strSay[rand.nextInt(3)];
    }
}
