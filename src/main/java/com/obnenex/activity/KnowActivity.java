/*
 * Shows the top level of a knowledge store as a pull-to-refresh list of folders and files, in one
 * of two modes chosen from intent extras: "myknow" equal to "2" gives the personal documents,
 * while "myknow1" equal to "1" or no extra at all gives the shared knowledge base. initView picks
 * the mode, sets the title and calls getJson, which posts to the list endpoint and turns the
 * "sdata" and "cdata" arrays into row maps in listpoye, the list the adapter shares. Pulling down
 * reloads from offset 0, and pulling up advances num by 50 and appends. Row taps open folder or
 * file screens, and the add button's popup starts create screens whose RESULT_OK, like a
 * successful delete from the adapter, reloads the list.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.obnenex.adapter.KnowAdapter;
import com.obnenex.bean.KnowCdataBean;
import com.obnenex.bean.KnowSdataBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库中的文件夹和文件界面.
 */
public class KnowActivity extends BaseActivity implements View.OnClickListener, KnowAdapter.DelItem {
	
	private TextView toptext, add_text;
    private RadioGroup rg_type;
    private RadioButton mydocument, konwledgebase;
    
    /**
     * file_status holds one of the two status strings once a mode is chosen; it is sent as ktype
     * and ctype on reloads, given to the adapter with setStatus, and passed as ktype to folder
     * screens.
     */
    private String file_status, mydocument_status = "2", knowledgebase_status = "1";//文件夹状态类型:1 知识库 2 我的文档
    /**
     * Passed to the adapter through setDel; only the personal-document branch of initView sets it
     * to true.
     */
    private boolean isdel;
	private KnowAdapter knowAdapter;
    private List<KnowSdataBean> sdataBeans;
    private List<KnowCdataBean> cdataBeans;
    private PopupWindow mPopupWindow;
    private View popupWindow_view;
    
	private PullToRefreshListView pListView;
	private ListView mListView;
	/**
	 * Set by a pull-up and cleared when such a load returns no rows, so the "no data" toast
	 * appears only for load-more requests and never for a first load.
	 */
	private boolean isMore=false;
    /**
     * Paging offset sent as cuid, moving in steps of 50: two pull-ups send 50 and then 100, a
     * failed pull-up takes 50 back off, and a successful flag 0 reload resets it to 0.
     */
    private int num = 0;
    private LinearLayout no_date;
    /**
     * Added to the list's parent in initView and attached as the list's empty view only after a
     * failed request.
     */
    private TextView emptyView;//加载为空时候显示
    
    /**
     * Rows shared with the adapter by reference; each map carries "filetype" ("folder" or "file"),
     * the bean under "file", and that type's permission flags, so the list must be changed in
     * place and followed by notifyDataSetChanged.
     */
    private ArrayList <Map<String, Object>> listpoye = new ArrayList<Map<String, Object>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know);
        
        // Replaced before initView runs because the adapter built there keeps this instance;
        // replacing it after that would leave the adapter showing a list that later loads no
        // longer fill.
        listpoye = new ArrayList<Map<String,Object>>();
        listpoye.clear();
        initView();
    	
		// Sets file_status again from the same extras after initView; for "myknow" it is set
		// whatever the extra's value, while initView only acts when the value is "2".
		if(getIntent().hasExtra("myknow")){
			file_status = mydocument_status;
		}else if(getIntent().hasExtra("myknow1")){
			file_status = knowledgebase_status;
		}
	
    }
    /**
     * 所有控件初始化
     */
	private void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		add_text = (TextView) findViewById(R.id.textTitleRight2);
        rg_type = (RadioGroup) findViewById(R.id.rg_know_type);
        mydocument = (RadioButton) findViewById(R.id.bt_konwledge_mydocument);
        konwledgebase = (RadioButton) findViewById(R.id.bt_konwledge_konwledgebase);
    	add_text.setBackgroundResource(R.drawable.ic_title_add);
		add_text.setOnClickListener(this);
		pListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        pListView.setOnRefreshListener(listener2);
        // BOTH enables pulling in both directions, which drives both callbacks of listener2:
        // refresh from the top and load-more from the bottom.
        pListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = pListView.getRefreshableView();
        // The false, true arguments make this proxy cover only the footer, so the pull label is
        // set on the footer alone.
        ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.text_pull_up));
        mListView.setOnItemClickListener(clickListener);
        no_date = (LinearLayout) findViewById(R.id.rl_empty);
		emptyView = new TextView(this);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("This appears when the list is empty");
		emptyView.setVisibility(View.GONE);
		((ViewGroup)mListView.getParent()).addView(emptyView);
        
        // The activity is passed as the adapter's DelItem, so delete actions on rows come back
        // through ondelitem.
        knowAdapter = new KnowAdapter(this, listpoye, this);
        mListView.setAdapter(knowAdapter);
        // The first request uses flag 1 at offset 0, which appends to the still-empty list instead
        // of clearing it; the progress dialog shown here is closed by either callback of getJson.
        if(getIntent().hasExtra("myknow")){//我的文档
			if(getIntent().getStringExtra("myknow").equals("2")){
				toptext.setText(getString(R.string.my));
				konwledgebase.setChecked(true);
				dialog.showProgressDialog();
				getJson("2", "2", "0", 0,1);
				file_status = mydocument_status;
				add_text.setVisibility(View.VISIBLE);
				isdel = true;
				knowAdapter.setDel(isdel);
			}
		}else if(getIntent().hasExtra("myknow1")){//我的知识
			if(getIntent().getStringExtra("myknow1").equals("1")){//我的知识库
				toptext.setText(getString(R.string.my_knowledge));
				mydocument.setChecked(true);
				dialog.showProgressDialog();
				getJson("1", "1", "0", 0,1);
				file_status = knowledgebase_status;
				//判断是否是管理员
				if (Cfg.loadStr(KnowActivity.this, "is_p", "").equals("1")) {
					add_text.setVisibility(View.VISIBLE);
				} else {
					add_text.setVisibility(View.GONE);
					isdel = false;
				}
				knowAdapter.setDel(isdel);
			}
		}else {//最外面的知识库
			toptext.setText(getString(R.string.knowledge_text));
			mydocument.setChecked(true);
			dialog.showProgressDialog();
			getJson("1", "1", "0", 0,1);
			file_status = knowledgebase_status;
			//判断是否是管理员
			if (Cfg.loadStr(KnowActivity.this, "is_p", "").equals("1")) {
				add_text.setVisibility(View.VISIBLE);
			} else {
				add_text.setVisibility(View.GONE);
				isdel = false;
			}
			knowAdapter.setDel(isdel);
		}
	}
    /**
     * 监听点击事件.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textTitleRight2:
                showWindow(v);
                break;
        }
    }
    /**
     * 获取文件和文件夹的接口
     * 
     * 1、ktype	知识库类型；1表示知识库中心，2表示我的文档；	调用“我的知识库”接口则传“1”；调用“我的文档”接口则传“2”；
     * 2、ctype	当前目录类型，查询知识库中心传“1”，查询我的文档传“2”	
     * 3、pid	当前目录层级关系ID	第一层传：“0”
     * 
     * @param ktype
     * @param ctype
     * @param pid
     * @param number 分页偏移量
     * @param flag 为0时先清空已有列表
     */
    private void getJson(String ktype, String ctype ,String pid,final int number, final int flag) {
        // Each call builds a new request with the saved eid, the fixed dtype "refresh" and flag
        // "loadlist", and number as the cuid offset; both callbacks end the pull animation and
        // close the progress dialog.
        BaseService httpUtils = new BaseService(KnowActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
        params.addBodyParameter("dtype", "refresh");
        params.addBodyParameter("flag", "loadlist");
        params.addBodyParameter("ctype", ctype);
        params.addBodyParameter("ktype", ktype);
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("cuid", String.valueOf(number));
        
        httpUtils.executePostRequest("/app/web/knowledge_center/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	mListView.setEmptyView(emptyView);
            	pListView.onRefreshComplete();
            	// Undoes the 50 added by onPullUpToRefresh so the next pull-up asks for the same
            	// page again; for example a failed request at offset 100 sets num back to 50.
            	if (flag == 1 && number > 0) {
            		num = number - 50;
            	}
                dialog.closeProgressDialog();
                Toast.makeText(KnowActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtil.d("Kno", "----"+arg0.result);
                // Flag 0 means a full reload: rows and offset are cleared only here, once a reply
                // has arrived, so the old rows stay on screen while the request runs.
                if(flag == 0){
                	listpoye.clear();
                	num = 0;
                }
                try{
                	JSONObject object = new JSONObject(arg0.result);
                	 ArrayList <Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// Reset so the emptiness check below looks only at the arrays of this
					// response.
					sdataBeans = null;
					cdataBeans = null;
					// Folder rows are built before file rows, so within each page every folder
					// precedes every file.
					if (object.optJSONArray("sdata") != null) {//目录
						sdataBeans = JSON.parseArray(object.getJSONArray("sdata").toString(), KnowSdataBean.class);
						for (int i = 0; i < sdataBeans.size(); i++) {
	                        Map<String, Object> map = new HashMap<String, Object>();
	                        map.put("filetype", "folder");
	                        map.put("file", sdataBeans.get(i));
	                        map.put("has_new", sdataBeans.get(i).getHas_new());
	                        map.put("has_newfile", sdataBeans.get(i).getHas_new_file());
	                        map.put("has_message", sdataBeans.get(i).getHas_manage());
	                        list.add(map);
	                    }
					}
					if (object.optJSONArray("cdata") != null) {//文件
						cdataBeans = JSON.parseArray(object.getJSONArray("cdata").toString(), KnowCdataBean.class);
						for (int i = 0; i < cdataBeans.size(); i++) {
	                        Map<String, Object> map = new HashMap<String, Object>();
	                        map.put("filetype", "file");
	                        map.put("file", cdataBeans.get(i));
	                        map.put("chas_delete", cdataBeans.get(i).getHas_delete());
	                        map.put("chas_down", cdataBeans.get(i).getHas_down());
	                        
	                        list.add(map);
	                    }
					}
					// The empty layout replaces the list when this response has neither folders
					// nor files, even on a load-more; the next branch shows the list again for
					// that case.
					if((cdataBeans == null || cdataBeans.size() == 0) && (sdataBeans == null || sdataBeans.size()== 0)){
						no_date.setVisibility(View.VISIBLE);
						pListView.setVisibility(View.GONE);
					}else {
						no_date.setVisibility(View.GONE);
						pListView.setVisibility(View.VISIBLE);
					}
					// An empty load-more keeps the rows already shown, shows a toast and clears
					// isMore; num is left where it was, so after an empty reply at offset 100 the
					// next pull-up asks for 150.
					if(list.size() == 0 && isMore && flag == 1){
						ShowToast("暂无数据");
						no_date.setVisibility(View.GONE);
						pListView.setVisibility(View.VISIBLE);
						isMore=false;
					}else {
						listpoye.addAll(list);
						// The adapter is told the current mode before it redraws the new rows.
						knowAdapter.setStatus(file_status);
	                    knowAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Redraws whatever listpoye now holds; for a flag 0 request that list was
					// already cleared above, so the screen shows no rows.
					knowAdapter.notifyDataSetChanged();
					Toast.makeText(KnowActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}
               
                pListView.onRefreshComplete();
                dialog.closeProgressDialog();
            }
        });
    }
    /**
     * item单击事件监听.
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        	@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) arg0.getAdapter().getItem(arg2);
			// Rows built as "folder" open KnowDocuActivity with the folder bean and its three
			// flags; every other row is treated as a file and opens KnowFileActivity.
			String filetype = (String) map.get("filetype");
			Intent intent = new Intent();
            if(filetype.equalsIgnoreCase("folder")){//文件夹
            	String has_new = (String) map.get("has_new");
            	String has_newfile = (String) map.get("has_newfile");
            	String has_message = (String) map.get("has_message");
                intent.setClass(KnowActivity.this, KnowDocuActivity.class);
                intent.putExtra("ktype", file_status);
                intent.putExtra("sdataBean", (KnowSdataBean) map.get("file"));
                intent.putExtra("has_new", has_new);
                intent.putExtra("has_newfile", has_newfile);
                intent.putExtra("has_message", has_message);
            }else {//文件
            	String chas_delete = (String) map.get("chas_delete");
            	String chas_down = (String) map.get("chas_down");
				 intent.setClass(KnowActivity.this, KnowFileActivity.class);
				 // In personal-document mode the file bean's uid is replaced with the saved user
				 // id before it is put into the intent; the bean is the same object held in
				 // listpoye, so the row keeps the new uid.
				 if (!TextUtils.isEmpty(file_status) && file_status.equals("2")) {
					 ((KnowCdataBean) map.get("file")).setUid(Cfg.loadStr(KnowActivity.this, "uid", ""));
				 }
				 intent.putExtra("bean", (KnowCdataBean) map.get("file"));
				 // has_down is always sent empty; the file's rights travel as chas_delete and
				 // chas_down taken from the row map.
				 intent.putExtra("has_down", "");
				 intent.putExtra("chas_delete", chas_delete);
				 intent.putExtra("chas_down", chas_down);
            }
            startActivity(intent);
        }
    };
    /**
     * 下拉刷新和上滑加载监听。
     */
    PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Repeats the query initView made for the same extras but with flag 0, so on success
            // the list and offset are replaced instead of appended to.
            if(getIntent().hasExtra("myknow")){
    			if(getIntent().getStringExtra("myknow").equals("2")){
    				getJson("2", "2", "0", 0,0);
    			}
    		}else if(getIntent().hasExtra("myknow1")){
    			if(getIntent().getStringExtra("myknow1").equals("1")){
    				getJson("1", "1", "0", 0,0);
    			}
    		}else {
    			getJson("1", "1", "0", 0,0);
			}
            
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	// Set before the request so that an empty reply can be told apart from an empty first
        	// load in getJson.
        	isMore=true;
        	if(getIntent().hasExtra("myknow")){
    			if(getIntent().getStringExtra("myknow").equals("2")){
    				// The offset is raised before the request is sent; onFailure takes it back if
    				// the request fails.
    				num = num+50;
    				getJson("2", "2", "0", num,1);
    			}
    		}else if(getIntent().hasExtra("myknow1")){
    			if(getIntent().getStringExtra("myknow1").equals("1")){
    				num = num+50;
    				getJson("1", "1", "0", num,1);
    			}
    		}else {
				num = num+50;
    			getJson("1", "1", "0", num,1);
			}
            
        }
    };
	@Override
	public void ondelitem(String id, String sid) {
		dialog.showProgressDialog();
		delJson(id, sid);
	}
	/**
	 * 删除文件或者文件夹。
	 * 
	 * @param id：类型：传folder表示文件夹，传file表示文件
	 * @param sid：传要删除的文件或者文件夹id
	 */
	void delJson(String id,String sid){
		BaseService httpUtils = new BaseService(KnowActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "3");
        // The type string itself is used as the parameter name, so deleting a folder posts
        // folder=sid and deleting a file posts file=sid.
        params.addBodyParameter(id, sid);
        
        httpUtils.executePostRequest("/app/web/knowledge_center/a/add.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.closeProgressDialog();
                Toast.makeText(KnowActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            	String json = arg0.result;
                com.alibaba.fastjson.JSONObject isok = JSON.parseObject(json);
                // When state is "ok", the first page of the current mode is reloaded with flag 0;
                // the progress dialog is closed right away and not after that reload returns.
                if (isok.getString("state").equals("ok")) {
                    getJson(file_status, file_status, "0",0,0);
                }
            	dialog.closeProgressDialog();
            }
        });
	}
	
	@SuppressLint("InflateParams") 
	private void showWindow(View parent) {
        popupWindow_view = View.inflate(this, R.layout.pop_know_create, null);
        LinearLayout layout1 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_konw_cfolder);
	    LinearLayout layout2 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_know_cfile);
		
        mPopupWindow = new PopupWindow(popupWindow_view,ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);// 设置允许获取焦点
		mPopupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		// 作用为：点击除PopupWindow和其他控件的任意位置，以及按Back键都可使PopupWindow消失
		ColorDrawable dw = new ColorDrawable(0b00000000);
		// 设置弹出窗体的背景
		mPopupWindow.setBackgroundDrawable(dw);
		// Anchors the popup below the add button, shifted 5 pixels right and 5 pixels down.
		mPopupWindow.showAsDropDown(parent, 5,5);
		
        layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//创建文件夹 
				Intent intent = new Intent(KnowActivity.this, KnowCreateDocuActivity.class);
				// The stype taken from file_status is replaced at once: knowledge-base mode sends
				// "5" and personal documents send "4".
				intent.putExtra("stype", file_status);
				if(file_status.equalsIgnoreCase(knowledgebase_status)){
					intent.putExtra("stype", "5");
				}else {
					intent.putExtra("stype", "4");
				}
				// Both create screens start at pid "0", the top level, with request code 10, which
				// onActivityResult waits for.
				intent.putExtra("pid", "0");
				startActivityForResult(intent, 10);
				
				mPopupWindow.dismiss();
				
			}
		});
        layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//创建文件
				Intent intent = new Intent(KnowActivity.this, KnowCreateFileActivity.class);
				// Same stype mapping, pid and request code as the folder choice above, so both
				// create screens trigger the same reload.
				intent.putExtra("stype", file_status);
				if(file_status.equalsIgnoreCase(knowledgebase_status)){
					intent.putExtra("stype", "5");
				}else {
					intent.putExtra("stype", "4");
				}
				intent.putExtra("pid", "0");
				startActivityForResult(intent, 10);
				
				mPopupWindow.dismiss();
				
			}
		});
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only a RESULT_OK from a create screen started with request code 10 reloads the first
		// page, replacing the current rows.
		if(arg0 == 10 && arg1 == RESULT_OK){
			dialog.showProgressDialog();
			getJson(file_status, file_status, "0",0,0);
		}
	}
	
}
