/*
 * Composes a new notice, or edits one passed in through the intent, and posts it to the server as
 * either published or a draft. onCreate reads the intent extras. initView binds the views and the
 * attachment grid, and setListener attaches the handlers and, in edit mode, fills the form and the
 * recipient strings. Departments, actors and users come back from picker activities through
 * onActivityResult and are kept as parallel comma-joined name and id strings. Attachments from the
 * camera, the gallery or the file manager are appended to attachList, which the grid adapter
 * displays. SendJson gathers this shared state into one multipart POST, uploading only attachments
 * that have no server file id.
 */
package com.obnenex.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.bean.UserActorBean;
import com.obnenex.bean.UserBean;
import com.obnenex.bean.UserDeptBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.activity.FileManagerActivity;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the header button and the picker and attach icons, and as
 * the MyOnItemClick target for the attachment adapter's delete icon.
 */
public class NoticeWriteActivity extends BaseActivity implements View.OnClickListener, MyOnItemClick {
    private ImageView imdetar, imactor, imper, imfile;
    private TextView detart, actor, user, toptext, righttext;
    private RadioButton button1, button2, button3, button4, button5, button6, button7;
    /**
     * The id strings start empty and type_id and str_top start at "0", so a notice sent with
     * nothing chosen posts empty recipient ids, type "0" and not pinned. Each name string and its
     * id string are rebuilt together so that their comma-separated entries stay in the same order.
     */
    private String str_user, str_dept, str_actor, str_deptid = "", str_actorid = "", str_userid = "", str_top = "0", type_id = "0";
    private EditText mtitle, mcont;
    private RadioGroup group, group2;
    /**
     * Current user selection, serialized to JSON and handed to ChoosePeoActivity2 so the picker
     * opens with it. A picker result replaces the whole list.
     */
    private List<UserBean> userBeanPeo = new ArrayList<UserBean>();
    private NoticeBean noticeBean;
    private List<FileBean> fileBeans;
    private RelativeLayout attachLayout;
    private TextView attachTxt, btnattachhide, btnattachshow;
    private GridView attachGridView;
    /**
     * Camera output target. FileName holds only its name, which the camera result case reads back
     * to find the photo.
     */
    private File mCurrentPhotoFile;
    private String FileName;
    /**
     * Each entry has "fileName" and "filePath". Only entries loaded from an existing notice also
     * carry "fileId", and SendJson and the submit handlers use that key to tell files already on
     * the server from local files that still need uploading.
     */
    private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
    private MyAttachAdapter attachAdapter;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_write);
        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Both extras are absent for a new notice. In edit mode setListener dereferences
        // noticeBean without a check, so it must be supplied.
        noticeBean = (NoticeBean) getIntent().getSerializableExtra("noticebean");
        fileBeans = (List<FileBean>) getIntent().getSerializableExtra("noticeinfo");
        // "1" = new notice, "2" = edit an existing notice
        flag = getIntent().getStringExtra("flag");
        // initView must run first, because setListener uses the views and the attachment adapter
        // that it creates.
        initView();
        setListener();
    }

    public void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        righttext = (TextView) findViewById(R.id.textTitleRight);
        button1 = (RadioButton) findViewById(R.id.radio0);
        button2 = (RadioButton) findViewById(R.id.radio1);
        button3 = (RadioButton) findViewById(R.id.radio2);
        button4 = (RadioButton) findViewById(R.id.radio3);
        button5 = (RadioButton) findViewById(R.id.radio4);
        button6 = (RadioButton) findViewById(R.id.radio5);
        button7 = (RadioButton) findViewById(R.id.radio6);
        group = (RadioGroup) findViewById(R.id.rg_notice_radiogroup);
        group2 = (RadioGroup) findViewById(R.id.rg_notice_radiogroup2);
        mtitle = (EditText) findViewById(R.id.et_notice_newtitle);
        mcont = (EditText) findViewById(R.id.et_notice_cont);
        detart = (TextView) findViewById(R.id.tv_notice_depart);
        actor = (TextView) findViewById(R.id.tv_notice_actor);
        user = (TextView) findViewById(R.id.tv_notice_per);
        imdetar = (ImageView) findViewById(R.id.iv_notice_depart);
        imactor = (ImageView) findViewById(R.id.iv_notice_actor);
        imper = (ImageView) findViewById(R.id.iv_notice_per);
        imfile = (ImageView) findViewById(R.id.iv_notice_file);
        attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
        attachTxt = (TextView) findViewById(R.id.attachTxt);
        btnattachhide = (TextView) findViewById(R.id.btn_email_attachhide);
        btnattachshow = (TextView) findViewById(R.id.btn_email_attachshow);
        attachGridView = (GridView) findViewById(R.id.linearLayout7);
        // The adapter holds attachList itself, so every later change to the list only needs
        // notifyDataSetChanged to refresh the grid. Passing this routes the delete icon's clicks
        // to onItemClick.
        attachAdapter = new MyAttachAdapter(NoticeWriteActivity.this, attachList, this, true);
        attachGridView.setAdapter(attachAdapter);
    }

    void setListener() {
        // The right header text becomes the publish action, which onClick handles under
        // textTitleRight.
        righttext.setText("\u53d1\u5e03");
        righttext.setOnClickListener(this);
        imdetar.setOnClickListener(this);
        imactor.setOnClickListener(this);
        imper.setOnClickListener(this);
        imfile.setOnClickListener(this);
        // The listeners are attached before any setChecked call. That way the default check on
        // button6 and the edit-mode checks below also run the listeners and set str_top and
        // type_id to match. Swapping this order would leave both at their field defaults.
        group.setOnCheckedChangeListener(checkChange1);
        group2.setOnCheckedChangeListener(checkChange2);
        button6.setChecked(true);
        // The flag extra must be present, or this call throws. A value other than "1" or "2" skips
        // both branches, so the form stays blank and the header keeps its layout text.
        if (flag.equalsIgnoreCase("1")) {
            toptext.setText(getString(R.string.notice_text_new));
        } else if (flag.equalsIgnoreCase("2")) {
            // editing: fill the form with the existing notice
            toptext.setText("\u7f16\u8f91\u516c\u544a");
            mtitle.setText(noticeBean.getMtitle());
            // The stored message is rendered from HTML for editing. SendJson later posts the
            // field's plain text.
            mcont.setText(Html.fromHtml(noticeBean.getMessage()));
            str_user = noticeBean.getT_uname();
            str_userid = noticeBean.getUser_id();
            user.setText(str_user);
            // Names and ids are split by index, so t_uname must have at least as many
            // comma-separated entries as user_id. For example, "Ann,Bo" with "4,9" gives two
            // UserBeans, (Ann,4) and (Bo,9).
            if (!TextUtils.isEmpty(str_userid)) {
                String[] name = str_user.split(",");
                String[] split = str_userid.split(",");
                for (int j = 0; j < split.length; j++) {
                    UserBean userBean = new UserBean();
                    userBean.setName(name[j]);
                    userBean.setUser_id(split[j]);
                    userBeanPeo.add(userBean);
                }
            }
            str_dept = noticeBean.getT_dname();
            str_deptid = noticeBean.getT_did();
            detart.setText(str_dept);
            str_actor = noticeBean.getT_pname();
            str_actorid = noticeBean.getT_pid();
            actor.setText(str_actor);
            String str = noticeBean.getType_name();
            // The stored type name is compared with the localized labels. If none matches, no type
            // button is checked and type_id stays "0".
            if (str.equals(getString(R.string.notice_text_notice)))
                button1.setChecked(true);
            else if (str.equals(getString(R.string.notice_text_trends)))
                button2.setChecked(true);
            else if (str.equals(getString(R.string.notice_text_decide)))
                button3.setChecked(true);
            else if (str.equals(getString(R.string.notice_text_notify)))
                button4.setChecked(true);
            else if (str.equals(getString(R.string.notice_text_other)))
                button7.setChecked(true);
            // Only a top value of exactly "0" (any case) means not pinned. Any other value checks
            // button5, and the listener turns that into str_top "1".
            if (noticeBean.getTop().equalsIgnoreCase("0")) {
                button6.setChecked(true);
            } else {
                button5.setChecked(true);
            }
        }

        // show attachments already stored with the notice
        if (fileBeans != null) {
            for (int i = 0; i < fileBeans.size(); i++) {
                Map<String, String> attachMap = new HashMap<String, String>();
                attachMap.put("fileName", fileBeans.get(i).getFile_name());
                attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
                // The fileId marks this entry as already stored on the server, so it is sent by id
                // and name rather than uploaded again.
                attachMap.put("fileId", (fileBeans.get(i).getFile_id()));
                attachList.add(attachMap);
            }
            attachAdapter.notifyDataSetChanged();
            // The attachment area is made visible only when the notice actually has attachments.
            // With an empty list it keeps its layout visibility.
            if (attachList.size() > 0) {
                attachLayout.setVisibility(View.VISIBLE);
                attachGridView.setVisibility(View.VISIBLE);
            }
            // The label is the count followed by the afile string; for example, three entries give
            // "3" plus that suffix.
            attachTxt.setText(String.valueOf(attachList.size()) + this.getString(R.string.afile));
        }
    }

    RadioGroup.OnCheckedChangeListener checkChange1 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The type buttons map to ids: button1 to "0", button2 to "1", button3 to "2", button4
            // to "3" and button7 to "4". Any other id leaves type_id unchanged.
            if (checkedId == button1.getId()) {
                type_id = "0";
            } else if (checkedId == button2.getId()) {
                type_id = "1";
            } else if (checkedId == button3.getId()) {
                type_id = "2";
            } else if (checkedId == button4.getId()) {
                type_id = "3";
            } else if (checkedId == button7.getId()) {
                type_id = "4";
            }
        }
    };

    RadioGroup.OnCheckedChangeListener checkChange2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // button5 pins the notice (str_top "1") and button6 unpins it (str_top "0").
            if (checkedId == button5.getId()) {
                str_top = "1";
            } else if (checkedId == button6.getId()) {
                str_top = "0";
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three separate checks follow and are not exclusive: request 0 for the department or
        // actor picker, result code 5 carrying a "path" extra, and the RESULT_OK switch on the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from getJson's launch of ChooseActivity2. Only data being non-null is
        // checked here, not the result code.
        if (requestCode == 0 && data != null) {
            // A flag extra of 2 means a department list came back. Any other value, including a
            // missing one that defaults to 0, is treated as an actor list.
            if (data.getIntExtra("flag", 0) == 2) {
                List<UserDeptBean> deptBeans = (List<UserDeptBean>) data
                        .getSerializableExtra("deptbean");
                if (deptBeans != null) {
                    // Both strings are reset and then rebuilt with commas between entries but not
                    // after the last. For example, departments (Sales,3) and (HR,7) give
                    // "Sales,HR" and "3,7". A null list keeps the previous selection.
                    str_dept = "";
                    str_deptid = "";
                    for (int j = 0; j < deptBeans.size(); j++) {
                        str_dept = str_dept + deptBeans.get(j).getDname();
                        str_deptid = str_deptid + deptBeans.get(j).getDid();
                        if (j < deptBeans.size() - 1) {
                            str_dept = str_dept + ",";
                            str_deptid = str_deptid + ",";
                        }
                    }
                }

                detart.setText(str_dept);
            } else {
                List<UserActorBean> actorBeans = (List<UserActorBean>) data
                        .getSerializableExtra("actorbean");
                if (actorBeans != null) {
                    str_actor = "";
                    str_actorid = "";
                    for (int j = 0; j < actorBeans.size(); j++) {
                        str_actor = str_actor + actorBeans.get(j).getPname();
                        str_actorid = str_actorid + actorBeans.get(j).getPid();
                        if (j < actorBeans.size() - 1) {
                            str_actor = str_actor + ",";
                            str_actorid = str_actorid + ",";
                        }
                    }
                }

                actor.setText(str_actor);
            }
        }

        // Whatever the request, a result code of 5 adds the returned "path" as one local
        // attachment.
        if (resultCode == 5) {
            String picturePath = data.getStringExtra("path");
            Map<String, String> attachMap = new HashMap<String, String>();
            // The display name is the text after the last slash; for example, "/a/b/c.png" gives
            // "c.png". A path with no slash is used whole, because lastIndexOf returns -1.
            attachMap.put("fileName", picturePath.substring(picturePath.lastIndexOf("/") + 1));
            attachMap.put("filePath", picturePath);
            attachList.add(attachMap);
            attachAdapter.notifyDataSetChanged();
            if (attachList.size() > 0) {
                attachLayout.setVisibility(View.VISIBLE);
            }
            attachTxt.setText(String.valueOf(attachList.size()) + this.getString(R.string.afile));
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The "user" extra's string form is parsed as a JSON array of UserBean and
                    // replaces the stored selection. The joined name and id strings are then
                    // rebuilt as in the department case.
                    userBeanPeo = JSONArray
                            .parseArray(data.getSerializableExtra("user").toString(),
                                    UserBean.class);
                    if (userBeanPeo != null) {
                        str_user = "";
                        str_userid = "";
                        for (int j = 0; j < userBeanPeo.size(); j++) {
                            str_user = str_user + userBeanPeo.get(j).getName();
                            str_userid = str_userid + userBeanPeo.get(j).getUser_id();
                            if (j < userBeanPeo.size() - 1) {
                                str_user = str_user + ",";
                                str_userid = str_userid + ",";
                            }
                        }
                    }
                    user.setText(str_user);
                    break;
                case FILE_RESULT_PHOTO:
                    // The picked images arrive as a map whose values are file paths. Their order
                    // follows HashMap iteration, so the attachments need not appear in the order
                    // they were picked.
                    HashMap<String, String> Maps = (HashMap<String, String>) data
                            .getSerializableExtra("image_map");
                    for (String photoPath : Maps.values()) {
                        HashMap<String, String> attachPhotoMap = new HashMap<String, String>();
                        String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
                        attachPhotoMap.put("fileName", photoName);
                        attachPhotoMap.put("filePath", photoPath);
                        attachList.add(attachPhotoMap);
                    }
                    attachAdapter.notifyDataSetChanged();
                    if (attachList.size() > 0) {
                        attachLayout.setVisibility(View.VISIBLE);
                    }
                    attachTxt.setText(String.valueOf(attachList.size()) + this.getString(R.string.afile));
                    break;
                case FILE_RESULT_CODE:
                    Map<String, String> attachMap2 = new HashMap<String, String>();
                    String file = data.getExtras().getString("file");
                    String fileName = file.substring(file.lastIndexOf("/") + 1);
                    attachMap2.put("fileName", fileName);
                    attachMap2.put("filePath", file);
                    attachList.add(attachMap2);
                    attachAdapter.notifyDataSetChanged();
                    if (attachList.size() > 0) {
                        attachLayout.setVisibility(View.VISIBLE);
                        attachGridView.setVisibility(View.VISIBLE);
                    }
                    attachTxt.setText(String.valueOf(attachList.size()) + this.getString(R.string.afile));
                    break;
                case FILE_RESULT_CAMERA:
                    // FileName was set by the camera option in fileItme just before the capture
                    // intent started. The file is checked because the camera may return without
                    // writing it.
                    File file2 = new File(Info.PHOTO_DIR, FileName);
                    if (file2.exists()) {
                        String picturePath = Info.PHOTO_DIR + "/" + FileName;
                        Map<String, String> attachPhotoMap = new HashMap<String, String>();
                        attachPhotoMap.put("fileName", FileName);
                        attachPhotoMap.put("filePath", picturePath);
                        attachList.add(attachPhotoMap);
                        attachAdapter.notifyDataSetChanged();
                        if (attachList.size() > 0) {
                            attachLayout.setVisibility(View.VISIBLE);
                        }
                        attachTxt.setText(String.valueOf(attachList.size()) + this.getString(R.string.afile));
                    } else {
                        ShowToast(getString(R.string.file_not_exist));
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two picker icons fetch their lists through getJson, which opens ChooseActivity2 with
        // request code 0. The user icon opens ChoosePeoActivity2 directly with request code 1.
        switch (v.getId()) {
            case R.id.iv_notice_depart:
                getJson(2);
                break;
            case R.id.iv_notice_actor:
                getJson(3);
                break;
            case R.id.iv_notice_per:
                Intent intent = new Intent(NoticeWriteActivity.this, ChoosePeoActivity2.class);
                // Sends the current selection as JSON so that the picker can show it, and uses
                // request code 1 so that the result lands in case 1 of onActivityResult.
                intent.putExtra("request", 1);
                intent.putExtra("userBeanPeo", JSON.toJSONString(userBeanPeo));
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_notice_file:
                fileItme();
                break;
            case R.id.textTitleRight:
                // Checks run in order, and only the first failing one is reported: the title, then
                // the content, then the range. The range needs at least one of department, actor
                // or user to be non-empty.
                if (mtitle.getText().toString().isEmpty()) {
                    erralert(getString(R.string.notice_text_tittle_err));
                } else if (mcont.getText().toString().isEmpty()
                        && !mcont.getText().toString().equals(getString(R.string.notice_text_content))) {
                    erralert(getString(R.string.notice_text_cont_err));
                } else if (detart.getText().toString().isEmpty() && actor.getText().toString().isEmpty() && user.getText().toString().isEmpty()) {
                    erralert(getString(R.string.notice_text_range_err));
                } else {
                    // Only entries with a fileId contribute. Ids end with "," and names with "*";
                    // for example, files 12 (a.doc) and 15 (b.png) give "12,15," and
                    // "a.doc*b.png*". Local files are uploaded separately inside SendJson.
                    String file_id = "", file_name = "";
                    for (int i = 0; i < attachList.size(); i++) {
                        if (attachList.get(i).containsKey("fileId")) {
                            // attachments already on the server are sent by id and name
                            file_id = file_id + attachList.get(i).get("fileId") + ",";
                            file_name = file_name + attachList.get(i).get("fileName") + "*";
                        }
                    }
                    // sflag "1" publishes the notice, and the success toast uses the send message.
                    SendJson(type_id, file_id, file_name, "1", flag, getString(R.string.sendsuccessfully));
                }
        }
    }

    @Override
    public void back(View v) {
        saveAlert();
    }

    @Override
    public void onBackPressed() {
        saveAlert();
    }

    /**
     * Both back() and onBackPressed come here, so leaving always asks first. Confirming saves a
     * draft, and cancelling closes the screen without sending anything.
     */
    private void saveAlert() {
        MyDialogTool.showCustomDialog(this, "\u662f\u5426\u4fdd\u5b58\u4e3a\u8349\u7a3f\uff1f", "\u4fdd\u5b58", "\u4e0d\u4fdd\u5b58",
                new MyDialogTool.DialogCallBack() {

                    @Override
                    public void setOnConfrimListener() {
                        // Builds the server file id and name strings exactly as the publish path
                        // does, so a draft keeps its existing attachments.
                        String file_id = "", file_name = "";
                        for (int i = 0; i < attachList.size(); i++) {
                            if (attachList.get(i).containsKey("fileId")) {
                                file_id = file_id + attachList.get(i).get("fileId") + ",";
                                file_name = file_name + attachList.get(i).get("fileName") + "*";
                            }
                        }
                        // sflag "0" stores the notice as a draft, and the flag field still selects
                        // new or edit.
                        SendJson(type_id, file_id, file_name, "0", flag, getString(R.string.sendsuccessSave));
                    }

                    @Override
                    public void setOnCancelListener() {
                        AppManager.getAppManager().finishActivity(NoticeWriteActivity.this);
                    }
                });
    }

    @Override
    public void onItemClick(int id, final int position) {
        switch (id) {
            case R.id.iv_file_del:
                MyDialogTool.showCustomDialog(NoticeWriteActivity.this, getString(R.string.email_delete_photo),
                        new MyDialogTool.DialogCallBack() {
                            @Override
                            public void setOnConfrimListener() {
                                attachList.remove(position);
                                attachAdapter.notifyDataSetChanged();
                                attachTxt.setText(String.valueOf(attachList.size()) + NoticeWriteActivity.this.getString(R.string.afile));
                                // Hides the whole attachment area once the last entry is gone, so
                                // that an empty grid is not left showing.
                                if (attachList.size() == 0) {
                                    attachLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void setOnCancelListener() {

                            }
                        });
                break;
        }
    }

    public void fileItme() {
        // The menu has three options by position: 0 takes a photo, 1 picks gallery images and 2
        // picks any file through the file manager. Each is launched with its own request code,
        // which onActivityResult switches on.
        String[] photosStyle = {getString(R.string.str_takephoto), getString(R.string.str_choosephoto),
                getString(R.string.str_takefile)};
        MyDialogTool.showCustomDialog(this, getResources().getString(R.string.email_addfile), photosStyle, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // camera needs external storage for the output file
                        String status = Environment.getExternalStorageState();
                        // The camera writes into Info.PHOTO_DIR, so it is launched only when
                        // external storage is mounted; otherwise a no-sdcard toast is shown.
                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                if (!Info.PHOTO_DIR.exists()) {
                                    Info.PHOTO_DIR.mkdirs();
                                }
                                // A name made from the current time in milliseconds with a .jpg
                                // suffix keeps each capture in a new file. It is stored in the
                                // FileName field so that the result handler can find it.
                                FileName = System.currentTimeMillis() + ".jpg";
                                mCurrentPhotoFile = new File(Info.PHOTO_DIR, FileName);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                                // EXTRA_OUTPUT tells the camera to write the full image to this
                                // file. The result handler therefore reads the file and does not
                                // need the returned intent's data.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                                startActivityForResult(intent, FILE_RESULT_CAMERA);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(NoticeWriteActivity.this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(NoticeWriteActivity.this,
                                    NoticeWriteActivity.this.getString(R.string.no_sdcard),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        // The limit is a static field read by the image picker, so it is set
                        // before the picker starts.
                        BitmapBucket.max = 9;
                        Intent intent2 = new Intent(NoticeWriteActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent2, FILE_RESULT_PHOTO);
                        break;
                    case 2:
                        Intent intent3 = new Intent(NoticeWriteActivity.this, FileManagerActivity.class);
                        startActivityForResult(intent3, FILE_RESULT_CODE);
                        break;
                }
            }
        });
    }

    public void attachDelAll(View view) {
        // After confirmation, clears every attachment, including ones already on the server, so a
        // later send no longer lists their ids.
        MyDialogTool.showCustomDialog(NoticeWriteActivity.this, this.getString(R.string.delete_all_attachments), new MyDialogTool.DialogCallBack() {
            @Override
            public void setOnConfrimListener() {
                attachList.clear();
                attachAdapter.notifyDataSetChanged();
                attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
                attachLayout.setVisibility(View.GONE);
                attachGridView.setVisibility(View.VISIBLE);
                // Resets the hide/show toggle to the state in which the hide button is offered.
                btnattachhide.setVisibility(View.VISIBLE);
                btnattachshow.setVisibility(View.GONE);
            }

            @Override
            public void setOnCancelListener() {

            }
        });
    }

    /**
     * Collapses only the grid. attachList and the count label are unchanged.
     */
    public void attachHide(View view) {
        attachGridView.setVisibility(View.GONE);
        btnattachhide.setVisibility(View.GONE);
        btnattachshow.setVisibility(View.VISIBLE);
    }

    public void attachShow(View view) {
        // The grid is re-shown only when there is something to display, but the toggle buttons
        // switch either way.
        if (attachList != null && attachList.size() != 0)
            attachGridView.setVisibility(View.VISIBLE);
        btnattachhide.setVisibility(View.VISIBLE);
        btnattachshow.setVisibility(View.GONE);
    }

    /**
     * i is 2 for departments or 3 for actors. The same number is posted as "flag", passed to
     * ChooseActivity2 and read back in onActivityResult to pick the branch.
     */
    private void getJson(final int i) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", i + "");
        httpUtils.executePostRequest("/app/web/get/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // dialog is the shared progress dialog. It is closed on failure and at the end of
                // onSuccess, whether parsing worked or not.
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.closeProgressDialog();
                Toast.makeText(NoticeWriteActivity.this,
                        R.string.err_msg_upload, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The reply must be a JSON array; anything else raises JSONException, which is
                    // shown as an upload error toast without opening the picker.
                    org.json.JSONArray obj = new org.json.JSONArray(responseInfo.result);
                    Intent intent = new Intent(NoticeWriteActivity.this, ChooseActivity2.class);
                    intent.putExtra("flag", i);
                    if (i == 2) {
                        List<UserDeptBean> beans = JSON.parseArray(obj.toString(), UserDeptBean.class);
                        // The last element of the parsed department list is removed before the
                        // list is passed to the picker.
                        beans.remove(beans.size() - 1);
                        String[] spil;
                        // mark departments that are already selected
                        if (!TextUtils.isEmpty(detart.getText())) {
                            spil = detart.getText().toString().split(",");
                            for (int j = 0; j < beans.size(); j++) {
                                for (int k = 0; k < spil.length; k++) {
                                    // Preselection matches by display name, not id. For example, a
                                    // label of "Sales,HR" marks every department named Sales or
                                    // HR, and the inner loop stops at the first matching name.
                                    if (beans.get(j).getDname().equals(spil[k])) {
                                        beans.get(j).setSelectflag(true);
                                        break;
                                    }
                                }
                            }
                        }
                        intent.putExtra("listbean", (Serializable) beans);
                    } else if (i == 3) {
                        List<UserActorBean> beans = JSON.parseArray(obj.toString(), UserActorBean.class);
                        String[] spil;
                        if (!TextUtils.isEmpty(actor.getText())) {
                            spil = actor.getText().toString().split(",");
                            for (int j = 0; j < beans.size(); j++) {
                                for (int k = 0; k < spil.length; k++) {
                                    if (beans.get(j).getPname().equals(spil[k])) {
                                        beans.get(j).setSelectflag(true);
                                        break;
                                    }
                                }
                            }
                        }
                        intent.putExtra("listbean", (Serializable) beans);
                    }
                    // Request code 0 sends the picker's result to the first branch of
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NoticeWriteActivity.this,
                            R.string.err_msg_upload, Toast.LENGTH_SHORT)
                            .show();
                }
                dialog.closeProgressDialog();
            }
        });
    }

    public void SendJson(String typeid, String fileid, String filename,
                         String sflag, String flag, final String str) {
        // Reads the form fields and the shared recipient strings, not parameters, for everything
        // except the type, file lists and flags.
        if (!attachList.containsAll(attachList)) {
            attachList.addAll(attachList);
        }
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mtitle", mtitle.getText()
                .toString());
        params.addBodyParameter("message", mcont.getText().toString());
        // These are the comma-joined id strings built from the picker results or from the edited
        // notice; each is empty when nothing was chosen.
        params.addBodyParameter("did_str", str_deptid);
        params.addBodyParameter("pid_str", str_actorid);
        params.addBodyParameter("uid_str", str_userid);
        // The sender's department id is read from stored configuration and defaults to empty.
        params.addBodyParameter("did", Cfg.loadStr(this, "did", ""));
        params.addBodyParameter("type_id", typeid);
        params.addBodyParameter("top", str_top);
        params.addBodyParameter("sflag", sflag);// 0: save as draft, 1: publish
        params.addBodyParameter("charset", "utf-8");
        params.addBodyParameter("flag", flag);// 1: new, 2: edit
        // In edit mode the post also names the notice by nid and lists the attachments that were
        // already stored and are kept.
        if (flag.equalsIgnoreCase("2")) {
            params.addBodyParameter("nid", noticeBean.getNid());
            params.addBodyParameter("send_file_id", fileid);
            params.addBodyParameter("send_file_name", filename);
        }
        // only attachments without a fileId are new and get uploaded; images are compressed first
        for (int i = 0; i < attachList.size(); i++) {
            if (!attachList.get(i).containsKey("fileId")) {
                String path = attachList.get(i).get("filePath");
                String end = attachList.get(i).get("fileName");
                // The extension is the text after the last dot; for example, "report.v2.png" gives
                // "png". A name with no dot yields the whole name, which matches none of the image
                // types and so is uploaded as is.
                end = end.substring(end.lastIndexOf(".") + 1, end.length());
                if (end.equals("jpg") || end.equals("png") || end.equals("jpeg")) {
                    Bitmap image = ImageTools.getimage(path);
                    // An image that cannot be decoded is skipped entirely and not uploaded.
                    if (image == null) continue;

                    // Images are uploaded from the compressed copy that saveBitmapToSDcard writes,
                    // not from the original path.
                    path = ImageTools.saveBitmapToSDcard(this, image);
                }
                // Part names use the index in attachList, so server-side entries leave gaps. For
                // example, [stored file, new file] posts only "file1".
                params.addBodyParameter("file" + i, new File(path));
            }
        }
        httpUtils.executePostRequest("/app/web/notice/a/add.php", params,
                new RequestCallBack<String>() {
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
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // The reply must be a JSON object with a "state" key; a missing key
                            // raises JSONException and lands in the catch below.
                            String state = obj.getString("state");
                            // Any state other than "ok" shows an error and keeps the form open. A
                            // malformed reply shows an upload error and keeps the form open.
                            if (state.equalsIgnoreCase("ok")) {
                                ShowToast(str);
                                // The screen closes only when the server answers "ok", after a
                                // toast with the caller's message.
                                AppManager.getAppManager().finishActivity(NoticeWriteActivity.this);
                            } else {
                                erralert("\u4e0d\u80fd\u4fdd\u5b58\u76f8\u540c\u7684\u6587\u4ef6");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowToast(getString(R.string.err_msg_upload));
                        }
                        // The progress dialog is closed after both the parsed and the unparseable
                        // replies.
                        dialog.closeProgressDialog();
                    }
                });
    }

}
