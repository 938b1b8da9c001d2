/*
 * Lets a user write a new daily log or edit an existing one (title, content, date, type, share
 * readers, attachments) and posts it in one multipart request to the daily data endpoint. onCreate
 * builds the views and wires the listeners, then fills the fields. In edit mode ("iflag" extra is
 * 1) the values come from intent extras; otherwise the title and time default to today, and
 * setShare fetches the author's default readers with flag 6. Camera, gallery and file-manager
 * results all append to attachList, which the grid adapter shares and which the delete actions
 * shrink. Saving checks the title and content, then SendJson sends attachments already on the
 * server by id and uploads the rest as files, compressing images first.
 */
package com.obnenex.tongda;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.activity.ChoosePeoActivity2;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.UserBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.activity.FileManagerActivity;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;
import com.obnenex.view.time.SelectTime;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TongdaDailyWriteActivity extends BaseActivity implements View.OnClickListener,MyOnItemClick {

    /**
     * This value is compared with the result code, not the request code, in onActivityResult;
     * CAMERA_WITH_DATA has the same value 5 but is used as a request code.
     */
    private static final int CaptureSuccess = 5;
    private static final int REQUEST_CODE_FOR_FILESYSTEM = 3;
    private static final int REQUEST_CODE_IMAGE_BUCKET = 4;
    private static final int CAMERA_WITH_DATA = 5;
    /**
     * Request code for the share-reader chooser, also passed to it in the "request" extra; its
     * result rebuilds str_copyid.
     */
    private static final int REQUEST_CODE_CHOOSE_USER_SEND = 12;
    private static final int REQUEST_CODE_CHOOSE_USER_SEND1 = 101;

    private EditText mtitle,mcont;
    private RadioButton mMyDaily,mWorkDaily;
    private ImageView mBack,imShare,imfile;
    private TextView mShare, toptext, righttext,textView5;// 顶部主题
    private RadioGroup mRadioGroup;
    private RelativeLayout rl_tdshare;
    /**
     * str_copyid holds the comma-joined user ids of the share readers and is sent as uid_str on
     * save; str_sendid is filled only in the REQUEST_CODE_CHOOSE_USER_SEND1 branch.
     */
    private String str_copyid="",str_sendid="";
    /**
     * userBeanPeo holds the current share readers and is handed to the chooser as JSON, so it must
     * stay in step with str_copyid.
     */
    private List<UserBean> userBeanPeo = new ArrayList<>(),userBeanPeo1 = new ArrayList<>();
    private String str_user;
    private TextView et_tongdadaily_write_time;
    private Button btnattachhide, btnattachshow;
    private TextView attachTxt;
    private GridView attachGridView;
    private MyAttachAdapter attachAdapter;
    /**
     * Each entry maps "fileName" and "filePath", and for files loaded from an existing log also
     * "fileId"; whether "fileId" is present decides in SendJson whether a file is referenced or
     * uploaded. The adapter holds this same list, so each change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
    private File mCurrentPhotoFile;
    private RelativeLayout attachLayout;
    /**
     * Name of the photo the camera is writing; it is saved in the instance state because the
     * activity can be recreated while the camera app is open, and the CAMERA_WITH_DATA branch
     * needs it to find the file.
     */
    private String FileName;
    private String oa_id,title,message;
    int iflag;
    /**
     * "1" is a work log with the share row shown and "2" is a personal log with it hidden; only
     * the radio listener changes it after start-up.
     */
    String dtype="1";
    private UserBean userPeo = new UserBean();
    private String split_toid="";
    private List<FileBean> fileBeans;
    /**
     * dia and oaid come from the edit intent; oaid is forwarded to the detail screen after a
     * successful edit save.
     */
    private String dia="";
    private String oaid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongdadaily_write);
        // Restoring FileName lets a camera result that arrives after recreation still find its
        // photo.
        if (savedInstanceState != null) {
            FileName = savedInstanceState.getString("FileName");
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Order matters: setListener and setData use the views found by initView. setListener sets
        // the "新建日志" title and checks work log, and setData runs afterwards so that in edit mode
        // its title and type override those defaults.
        initView();
        setListener();
        setData();
        // A new log starts with the author's default readers; an edited one keeps its own.
        if (getIntent().getIntExtra("iflag",0)!=1){
            setShare();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo name, pairing with the restore in onCreate.
        outState.putString("FileName", FileName);
    }
    public void initView(){
        rl_tdshare=(RelativeLayout)findViewById(R.id.rl_tdshare);
        mBack=(ImageView)findViewById(R.id.imageTitleBack);
        toptext=(TextView) findViewById(R.id.textTitleName);
        righttext=(TextView) findViewById(R.id.textTitleRight);
        mtitle=(EditText)findViewById(R.id.et_tongdadaily_write_newtitle);
        mcont=(EditText)findViewById(R.id.et_tongdadaily_write_cont);
        mShare=(TextView) findViewById(R.id.tv_tongdadaily_write_share);
        imShare=(ImageView)findViewById(R.id.iv_tongdadaily_write_share);
        imfile=(ImageView)findViewById(R.id.iv_tongdamail_write_file);
        textView5=(TextView) findViewById(R.id.textView5);
        mRadioGroup=(RadioGroup) findViewById(R.id.rg_tongdadaily_type);
        mMyDaily=(RadioButton) findViewById(R.id.rb_my_tongdadaily);
        mWorkDaily=(RadioButton) findViewById(R.id.rb_work_tongdadaily);
        et_tongdadaily_write_time=(TextView)findViewById(R.id.et_tongdadaily_write_time);
        attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
        attachTxt = (TextView) findViewById(R.id.attachTxt);
        btnattachhide = (Button) findViewById(R.id.btn_email_attachhide);
        btnattachshow = (Button) findViewById(R.id.btn_email_attachshow);
        attachGridView = (GridView) findViewById(R.id.linearLayout7);
        // The adapter receives attachList itself and this activity as MyOnItemClick, so delete
        // clicks come back to onItemClick with the view id and entry position.
        attachAdapter = new MyAttachAdapter(this, attachList,this,true);
        attachGridView.setAdapter(attachAdapter);
    }
    public void setData(){
        // Edit mode: a "type" of "1" checks work log and any other value checks personal log;
        // checking a button fires the radio listener, which sets dtype and the share row's
        // visibility.
        if (getIntent().getIntExtra("iflag",0)==1){
            oaid=getIntent().getStringExtra("oa_id");
            dia=getIntent().getStringExtra("dia_id");
            toptext.setText("编辑日志");
            if (getIntent().getStringExtra("type").equalsIgnoreCase("1")){
                mWorkDaily.setChecked(true);
            }else {
                mMyDaily.setChecked(true);
            }
            mtitle.setText(getIntent().getStringExtra("title"));
            mcont.setText(getIntent().getStringExtra("con"));
            mShare.setText(getIntent().getStringExtra("to_name"));
            // The "userBeanPeo" extra is read through toString and parsed as a JSON array of
            // UserBean, so the caller must put JSON text there.
            userBeanPeo=  JSONArray.parseArray(getIntent().getSerializableExtra("userBeanPeo").toString(), UserBean.class);
            // Each pass overwrites split_toid, so only the last user's id remains.
            for (int i=0;i<userBeanPeo.size();i++){
                split_toid=userBeanPeo.get(i).getUser_id();
            }
            et_tongdadaily_write_time.setText(getIntent().getStringExtra("time1"));
            // str_copyid starts as the log's existing reader ids, so a save without reopening the
            // chooser keeps the same readers.
            str_copyid=getIntent().getStringExtra("to_id");
            // fileBeans stays null in new mode, so the attachment block below only runs for edited
            // logs.
            fileBeans= (List<FileBean>) getIntent().getSerializableExtra("fileBeans");
        }else {
            // New mode: the title is today's date with weekday in the "yyyy-MM-dd E" pattern plus
            // " 日志". The time field uses a pattern padded with spaces, and that exact text is
            // later sent as "date".
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd E");
            Date curDate2 = new Date(System.currentTimeMillis());//获取当前时间
            mtitle.setText(formatter2.format(curDate2)+" 日志");//默认主题今天日期
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss     ");
            Date curDate1 = new Date(System.currentTimeMillis());//获取当前时间
            et_tongdadaily_write_time.setText(formatter.format(curDate1));
        }
        // Each server file becomes an entry that carries its "fileId", which marks it as already
        // uploaded so SendJson refers to it by id instead of sending it again.
        if (fileBeans!=null){
            for (int i=0;i<fileBeans.size();i++){
                Map<String, String> attachMap = new HashMap<String, String>();
                attachMap.put("fileName",fileBeans.get(i).getFile_name());
                attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
                attachMap.put("fileId", fileBeans.get(i).getFile_id());
                attachList.add(attachMap);
            }
            attachAdapter.notifyDataSetChanged();
            if(attachList.size() > 0) {
                attachLayout.setVisibility(View.VISIBLE);
                attachGridView.setVisibility(View.VISIBLE);
            }
            // The label is the entry count followed by the afile string, and it is refreshed the
            // same way after every add or delete.
            attachTxt.setText(String.valueOf(attachList.size())+ getString(R.string.afile));
        }
    }
    public void setListener() {
        mBack.setOnClickListener(this);
        toptext.setText("新建日志");
        righttext.setText("保存");
        righttext.setOnClickListener(this);
        imShare.setOnClickListener(this);
        imfile.setOnClickListener(this);
        et_tongdadaily_write_time.setOnClickListener(this);
        // Switching type also shows or hides the share row and its divider line, so a personal log
        // offers no reader selection.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rb_my_tongdadaily){
                    dtype="2";
                    rl_tdshare.setVisibility(View.GONE);
                    findViewById(R.id.tongdadaily_write_line).setVisibility(View.GONE);
                }else if(checkedId==R.id.rb_work_tongdadaily){
                    dtype="1";
                    rl_tdshare.setVisibility(View.VISIBLE);
                    findViewById(R.id.tongdadaily_write_line).setVisibility(View.VISIBLE);
                }
            }
        });
        //新写日志类型默认为工作日志兼日志共享
        mWorkDaily.setChecked(true);
    }
    /**
     * Posts flag 6 with the stored uid and user_id to fetch default readers. The response's
     * "to_name" and "to_id" are comma lists paired by position: "A,B" with "3,7" adds UserBeans
     * A→3 and B→7 to userBeanPeo. An empty "to_name" shows a prompt instead of names.
     */
    private void setShare() {
        BaseService httpUtils = new BaseService(this);

        RequestParams params = new RequestParams();
        params.addBodyParameter("flag","6");
        params.addBodyParameter("uid", Cfg.loadStr(this,"uid",""));
        params.addBodyParameter("user_id",Cfg.loadStr(this, "user_id", ""));
        httpUtils.executePostRequest("/app/web/daily/a/data.php",params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.closeProgressDialog();
                ShowToast(getString(R.string.err_msg_upload));
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtil.e("tongdaDaily", arg0.result);
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    if (jsonObject.getString("state").equalsIgnoreCase("ok")){
                        if (jsonObject.getString("to_name").equals("")){
                            mShare.setText("选择要分享的人(可不选)");
                        }else {
                            mShare.setText(jsonObject.getString("to_name"));
                        }
                        String[] spilt=jsonObject.getString("to_name").split(",");
                        String[] userid=jsonObject.getString("to_id").split(",");
                        for (int i=0;i<spilt.length;i++){
                            userPeo=new UserBean();
                            userPeo.setName(spilt[i]);
                            userPeo.setUser_id(userid[i]);
                            userBeanPeo.add(userPeo);
                        }
                    }
                    // str_copyid takes "to_id" whenever that key exists, even when state is not
                    // "ok"; a missing key throws and lands in the catch.
                    str_copyid=jsonObject.getString("to_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress dialog closes here after any parse outcome; the failure path closes
                // it in onFailure.
                dialog.closeProgressDialog();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 5 from any child, whatever the request code, is treated as a captured
        // picture whose full path is in the "path" extra. The name is the text after the last "/",
        // so "/x/y/b.jpg" gives "b.jpg".
        if(resultCode== CaptureSuccess){
            String picturePath=data.getStringExtra("path");
            Map<String, String> attachMap = new HashMap<String, String>();
            attachMap.put("fileName",picturePath.substring(picturePath.lastIndexOf("/") + 1));
            attachMap.put("filePath", picturePath);
            attachList.add(attachMap);
            attachAdapter.notifyDataSetChanged();
            if(attachList.size() > 0) {
                attachLayout.setVisibility(View.VISIBLE);
            }
            attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
        }
        // Only RESULT_OK results are handled below, so a cancelled pick leaves the attachments and
        // readers unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA://直接照相回文件
                    // The camera was told to write to PHOTO_DIR/FileName in fileItme; if that file
                    // is absent, nothing is added and a toast is shown.
                    File f = new File(Info.PHOTO_DIR, FileName);

                    if (f.exists()) {
                        String picturePath = Info.PHOTO_DIR + "/" + FileName;
                        Map<String, String> attachMap = new HashMap<String, String>();
                        attachMap.put("fileName",FileName);
                        attachMap.put("filePath", picturePath);
                        attachList.add(attachMap);
                        attachAdapter.notifyDataSetChanged();
                        if(attachList.size() > 0) {
                            attachLayout.setVisibility(View.VISIBLE);
                        }
                        attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                    } else {
                        Toast.makeText(this, getString(R.string.file_not_exist),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_IMAGE_BUCKET:
                    // Only the map's values, the picked paths, are used; the keys are ignored, and
                    // the order follows HashMap iteration rather than pick order.
                    HashMap<String, String> imageMap = (HashMap<String, String>) data
                            .getSerializableExtra("image_map");
                    Iterator iter = imageMap.values().iterator();

                    while (iter.hasNext()) {
                        HashMap<String, String> attachPhotoMap = new HashMap<String, String>();
                        String photoPath = (String)iter.next();
                        String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
                        attachPhotoMap.put("fileName",photoName);
                        attachPhotoMap.put("filePath",photoPath);
                        attachList.add(attachPhotoMap);
                    }
                    attachAdapter.notifyDataSetChanged();
                    if(attachList.size() > 0) {
                        attachLayout.setVisibility(View.VISIBLE);
                    }
                    attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                    break;
                case REQUEST_CODE_FOR_FILESYSTEM:
                    Map<String, String> attachMap = new HashMap<String, String>();
                    // The file manager returns the full path in the "file" extra, and the name is
                    // taken after the last "/".
                    String filePath = data.getExtras().getString("file");
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    attachMap.put("fileName",fileName);
                    attachMap.put("filePath",filePath);
                    attachList.add(attachMap);

                    attachAdapter.notifyDataSetChanged();
                    if(attachList.size() > 0) {
                        attachLayout.setVisibility(View.VISIBLE);
                        attachGridView.setVisibility(View.VISIBLE);
                    }
                    attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                    break;
                case REQUEST_CODE_CHOOSE_USER_SEND:
                    // The chooser returns "user" as JSON text. The names and ids are joined with
                    // commas and no trailing comma, so users A(3) and B(7) give str_user "A,B" and
                    // str_copyid "3,7". If parsing yields null, both strings keep their earlier
                    // values.
                    userBeanPeo =  JSONArray.parseArray(data.getSerializableExtra("user").toString(), UserBean.class);
                    if (userBeanPeo!=null){
                        str_user="";
                        str_copyid="";
                        for (int i=0;i<userBeanPeo.size();i++){
                            str_user+=userBeanPeo.get(i).getName();
                            str_copyid+=userBeanPeo.get(i).getUser_id();
                            if(i<userBeanPeo.size()-1) {
                                str_user+=",";
                                str_copyid+=",";
                            }
                        }
                    }
                    mShare.setText(str_user);
                    break;
                case REQUEST_CODE_CHOOSE_USER_SEND1:
                    // Same joining as above, but the ids go to str_sendid; mShare still shows
                    // these names.
                    userBeanPeo1 =  JSONArray.parseArray(data.getSerializableExtra("user").toString(), UserBean.class);
                    if (userBeanPeo1!=null){
                        str_user="";
                        str_sendid="";
                        for (int i=0;i<userBeanPeo1.size();i++){
                            str_user+=userBeanPeo1.get(i).getName();
                            str_sendid+=userBeanPeo1.get(i).getUser_id();
                            if(i<userBeanPeo1.size()-1) {
                                str_user+=",";
                                str_sendid+=",";
                            }
                        }
                    }
                    mShare.setText(str_user);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onClick(View arg0) {
         // A SelectTime is built on every click, though only the time field uses it.
         SelectTime mTime=new SelectTime(this);
        switch (arg0.getId()){
            case R.id.imageTitleBack:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.textTitleRight:
                // The title must be non-empty, then the content, before anything is sent.
                if (mtitle.getText().toString().isEmpty()){
                    erralert("标题不能为空");
                }else if (mcont.getText().toString().isEmpty()&&!mcont.getText().toString().equals(getString(R.string.notice_text_content))){
                    erralert("内容不能为空");
                }else {
                    // For new logs oa_id comes from the "oaid" extra; in edit mode SendJson uses
                    // the "oa_id" extra instead. dia_id is passed straight from the intent.
                    oa_id=getIntent().getStringExtra("oaid");
                    title=mtitle.getText().toString();
                    message=mcont.getText().toString();
                    SendJson(dtype,et_tongdadaily_write_time.getText().toString(),str_copyid,oa_id,title,message,
                            getIntent().getStringExtra("dia_id"));
                }
                break;
            case R.id.et_tongdadaily_write_time:
              // The picker writes the chosen time into this field, and that text is sent as "date"
              // on save.
              mTime.showTimerPicker(R.layout.dialog_timepicker,et_tongdadaily_write_time);
                break;
            case R.id.iv_tongdadaily_write_share:
                Intent intent1 = new Intent(this, ChoosePeoActivity2.class);
                intent1.putExtra("request",REQUEST_CODE_CHOOSE_USER_SEND);
                // The current readers are sent as JSON so the chooser receives the existing
                // selection.
                intent1.putExtra("userBeanPeo", JSON.toJSONString(userBeanPeo));
                startActivityForResult(intent1, REQUEST_CODE_CHOOSE_USER_SEND);
                break;
            case R.id.iv_tongdamail_write_file:
                fileItme();
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(int id,final int position) {
        switch (id) {
            // Only the delete icon is handled: after confirmation the entry at that position is
            // removed, and the attachment area is hidden once the list is empty.
            case R.id.iv_file_del:
               MyDialogTool.showCustomDialog(this, "您要删除这张照片吗？", new MyDialogTool.DialogCallBack() {
                    @Override
                    public void setOnConfrimListener() {
                        attachList.remove(position);
                        attachAdapter.notifyDataSetChanged();
                        attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                        if(attachList.size() == 0) {
                            attachLayout.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void setOnCancelListener() {

                    }
                });
                break;
            default:
                break;
        }
    }
    public void fileItme() {
        // The three options map to positions 0 camera, 1 gallery picker and 2 file manager in the
        // switch below.
        String[] photosStyle = { getString(R.string.str_takephoto), getString(R.string.str_choosephoto), getString(R.string.str_takefile) };
        MyDialogTool.showCustomDialog(this, getResources().getString(R.string.email_addfile), photosStyle, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The camera is only offered when external storage is mounted, and
                        // PHOTO_DIR is created if needed.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                if (!Info.PHOTO_DIR.exists()) {
                                    Info.PHOTO_DIR.mkdirs();// 创建照片的存储目录
                                }
                                // The file name is the current milliseconds plus ".jpg", stored in
                                // FileName so the CAMERA_WITH_DATA branch can rebuild the path.
                                // EXTRA_OUTPUT tells the camera to write the full image to that
                                // file.
                                FileName = System.currentTimeMillis() + ".jpg";
                                mCurrentPhotoFile = new File(
                                        Info.PHOTO_DIR, FileName);
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE, null);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(mCurrentPhotoFile));
                                startActivityForResult(intent, CAMERA_WITH_DATA);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(TongdaDailyWriteActivity.this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    TongdaDailyWriteActivity.this,
                                    getString(R.string.no_sdcard),
                                    Toast.LENGTH_LONG).show();

                        }
                        break;
                    case 1:
                        // Sets the static BitmapBucket.max to 9 before opening the picker.
                        BitmapBucket.max = 9;
                        Intent openImage = new Intent(TongdaDailyWriteActivity.this, ImageGridActivity.class);
                        startActivityForResult(openImage, REQUEST_CODE_IMAGE_BUCKET);
                        break;
                    case 2:
                        Intent intent3 = new Intent(TongdaDailyWriteActivity.this, FileManagerActivity.class);
                        startActivityForResult(intent3, REQUEST_CODE_FOR_FILESYSTEM);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Takes a View, matching a layout onClick handler signature. After confirmation it clears the
     * list and hides the attachment area, but resets the grid and buttons to their shown state so
     * the next attachment appears expanded.
     */
    public void attachDelAll(View view) {
        MyDialogTool.showCustomDialog(this,getString(R.string.delete_all_attachments) , new MyDialogTool.DialogCallBack() {
            @Override
            public void setOnConfrimListener() {
                attachList.clear();
                attachAdapter.notifyDataSetChanged();
                attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                attachLayout.setVisibility(View.GONE);
                attachGridView.setVisibility(View.VISIBLE);
                btnattachhide.setVisibility(View.VISIBLE);
                btnattachshow.setVisibility(View.GONE);
            }
            @Override
            public void setOnCancelListener() {

            }
        });

    }
    /**
     * Collapses the grid and swaps the hide button for the show button.
     */
    public void attachHide(View view) {
        attachGridView.setVisibility(View.GONE);
        btnattachhide.setVisibility(View.GONE);
        btnattachshow.setVisibility(View.VISIBLE);
    }
    public void attachShow(View view) {
        // The grid only reappears when there are attachments, while the buttons swap back either
        // way.
        if(attachList != null && attachList.size() != 0) {
            attachGridView.setVisibility(View.VISIBLE);
        }

        btnattachhide.setVisibility(View.VISIBLE);
        btnattachshow.setVisibility(View.GONE);
    }
    /**
     * Builds one multipart request: flag "4" for an edit, plus dia_id when it is non-empty, or
     * flag "2" for a new log. uid_str carries the comma-joined reader ids.
     */
    public void SendJson(String dtype,String date,String uid_str,String oa_id,String mtitle,String message,String dia_id) {
        BaseService httpUtils = new BaseService(this);
        RequestParams   params = new RequestParams();
        if (getIntent().getIntExtra("iflag",0)==1){
            params.addBodyParameter("oa_id", getIntent().getStringExtra("oa_id"));//通达OA系统用户
        }else {
            params.addBodyParameter("oa_id", oa_id);//通达OA系统用户
        }
        params.addBodyParameter("mtitle", mtitle);
        params.addBodyParameter("message", message);
        params.addBodyParameter("dtype", dtype);
        params.addBodyParameter("date", date);
        params.addBodyParameter("uid_str", uid_str);
        params.addBodyParameter("charset", "utf-8");
        if (getIntent().getIntExtra("iflag",0)==1){
            params.addBodyParameter("flag","4");
            if (!TextUtils.isEmpty(dia_id)){
                params.addBodyParameter("dia_id", dia_id);
            }
        }else {
            params.addBodyParameter("flag","2");
        }
        // Entries already on the server are joined as ids with a trailing "," and names with a
        // trailing "*": ids 11 and 12 named a.doc and b.png give "11,12," and "a.doc*b.png*". Both
        // are empty strings when there are none.
        String file_id="";
        String file_name="";
        for (int i = 0; i <attachList.size() ; i++) {
            if (attachList.get(i).containsKey("fileId")){
                file_id+=attachList.get(i).get("fileId")+",";
                file_name+=attachList.get(i).get("fileName")+"*";
            }
        }
        params.addBodyParameter("send_file_id",file_id);//已上传附件的文件id，用,隔开
        params.addBodyParameter("send_file_name",file_name);//已上传附件的文件名，用*隔开
        //上传尚未发送过的附件，图片先压缩
        for (int i = 0; i <attachList.size() ; i++) {
            if (!attachList.get(i).containsKey("fileId")) {
                String path=attachList.get(i).get("filePath");
                String end=attachList.get(i).get("fileName");
                end=end.substring(end.lastIndexOf(".")+1,end.length());
                if (end.equals("jpg")||end.equals("png")||end.equals("jpeg")){
                    Bitmap bitmap = ImageTools.getimage(path);
                    if (bitmap==null){
                        continue;
                    }
                    path= ImageTools.saveBitmapToSDcard(this,bitmap);
                }
                params.addBodyParameter("file"+i, new File(path));
            }
        }
        // Same endpoint as setShare; the flag parameter selects the operation.
        httpUtils.executePostRequest("/app/web/daily/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.closeProgressDialog();
                Toast.makeText(TongdaDailyWriteActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.d("Not", "msg:" + arg0.result);
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    if (jsonObject.getString("state").equalsIgnoreCase("ok")){
                        // With an "isedit" extra it opens the detail screen with dia_id, oaid and
                        // iflag 4; otherwise it returns result code 101 to the caller. Both paths
                        // then finish this activity through AppManager.
                        if(getIntent().hasExtra("isedit")){
                            ShowToast("保存成功");
                            Intent intent= new Intent(TongdaDailyWriteActivity.this, TongdaMailDetailActivity.class);
                            intent.putExtra("dia_id", dia_id);
                            intent.putExtra("oaid", oaid);
                            intent.putExtra("iflag", 4);
                            startActivity(intent);
                            AppManager.getAppManager().finishActivity(TongdaDailyWriteActivity.this);
                        }else {
                            ShowToast("保存成功");
                            setResult(101);
                            AppManager.getAppManager().finishActivity(TongdaDailyWriteActivity.this);
                        }
                    }else {
                        // When state is not "ok", the state text itself is shown as the toast.
                        ShowToast(jsonObject.getString("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TongdaDailyWriteActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                }
                // Reached after success, a server error or a JSON parse failure, so the progress
                // dialog always closes once a response arrives.
                dialog.closeProgressDialog();
            }
        });
    }
}
