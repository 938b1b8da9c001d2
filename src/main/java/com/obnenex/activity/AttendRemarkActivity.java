/*
 * Lets the user enter a remark of up to 300 characters and, in field-work mode, attach camera
 * photos, then posts them to the attendance endpoint and returns the server's result to the
 * calling screen. onCreate reads the address, isOut and aflag extras, then finds the views, wires
 * the counter watcher and sets up the photo grid, in that order, because each later step uses
 * views found earlier. Taken photos are kept as file paths in mList, which the grid adapter
 * displays and upLoadingData reads. On an "ok" response the activity sets RESULT_OK with an
 * AttendBean extra and finishes; "repeat" and other states only show messages.
 */
package com.obnenex.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.AttendOutSendAdapter;
import com.obnenex.bean.AttendBean;
import com.obnenex.bean.AttendOutBean;
import com.obnenex.internface.MySendItemClick;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 签到备注 与 外勤备注
 *
 */
public class AttendRemarkActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private TextView mNum;
    private String photoName;
    private GridView mGridView;
    private EditText mInput;
    private ArrayList<String> mList;
    private AttendOutSendAdapter adapter;
    private boolean isOut;      //是否为外勤
    private String aflag;       //拿上一个页面的aflag
    private String address;     //地址
    private TextView mTitleTv;  //顶部标题
    private TextView mRelease;  //签到

    private LinearLayout lly_bottom; //底部提交栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsay);
        Intent mIntent = getIntent();
        address = mIntent.getStringExtra("address");
        // Defaults to true when the extra is missing, so the photo grid shows and the field-work
        // parameters are sent unless the caller passes false.
        isOut = mIntent.getBooleanExtra("isOut", true);
        aflag = mIntent.getStringExtra("aflag");
        initView();
        setListener();
        setData();
        // The counter starts at 0/300 before any typing, because the watcher only updates it when
        // the text changes.
        mNum.setText("0/300");
    }


    private void initView() {
        lly_bottom = (LinearLayout) findViewById(R.id.lly_bottom);
        mTitleTv = (TextView) findViewById(R.id.textTitleName);
        mTitleTv.setText("备注");
        mRelease = (TextView) findViewById(R.id.textTitleRight);
        mRelease.setText("签到");
        mNum = (TextView) findViewById(R.id.newsay_num);
        mGridView = (GridView) findViewById(R.id.newsay_gv);
        mInput = (EditText) findViewById(R.id.newsay_input);
        mInput.setHint("备注：");
        // Photos are offered only in field-work mode; in sign-in remark mode the grid is hidden,
        // so mList stays empty.
        if (!isOut){
            mGridView.setVisibility(View.GONE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
        }
        lly_bottom.setVisibility(View.GONE);
    }

    private void setListener() {
        mRelease.setOnClickListener(this);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Over the limit the counter turns red and shows how many characters to remove,
                // e.g. 305 characters displays "-5"; otherwise it shows e.g. "120/300" in black.
                if(s.length()>300){
                    mNum.setTextColor(Color.RED);
                    mNum.setText("-"+(s.length()-300));
                }else{
                    mNum.setTextColor(Color.BLACK);
                    mNum.setText(s.length()+"/"+300);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setData() {
        // mContext is first set here, and the toast in doTakePhoto and the exit dialogs use it, so
        // they work only after setData has run.
        mContext = this;
        mList = new ArrayList<String>();
        // The adapter shares mList, so adding a path and calling notifyDataSetChanged is enough to
        // show a new photo; its item callback opens the camera.
        adapter = new AttendOutSendAdapter(this,mList,new MySendItemClick() {
            @Override
            public void DelitemClick() {
                doTakePhoto();
            }
        });
        mGridView.setAdapter(adapter);
    }
    protected void doTakePhoto() {
        try {
            // The name is the current time in milliseconds plus .jpg, kept in photoName so
            // onActivityResult can find the same file after the camera returns.
            photoName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full image to this file instead of returning it in the
            // result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Info.PHOTO_DIR, photoName)));
            // Request code 5 is the one onActivityResult checks for.
            startActivityForResult(intent, 5);
        } catch (ActivityNotFoundException e) {
            // Reached when no app can handle the capture intent.
            Toast.makeText(mContext, "Photo NotFound", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 5) {
            String fileName = Info.PHOTO_DIR.getPath();
            File mFile = new File(Info.PHOTO_DIR, photoName);
            // RESULT_OK alone is not enough; the file must actually exist before its path is added
            // to the list.
            if (mFile.exists()) {
                fileName = fileName + "/" + photoName;
                mList.add(fileName);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(
                        AttendRemarkActivity.this,
                        getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Leaves at once when nothing has been typed or photographed; otherwise asks for
        // confirmation, and cancelling keeps the screen open.
        if(mInput.length()==0&&mList.size()==0){
            AppManager.getAppManager().finishActivity(this);
        }else{
            MyDialogTool.showCustomDialog(mContext, "是否退出编辑?", new MyDialogTool.DialogCallBack() {

                @Override
                public void setOnConfrimListener() {
                    AppManager.getAppManager().finishActivity(AttendRemarkActivity.this);
                }

                @Override
                public void setOnCancelListener() {
                }
            });
        }
    }

    // 返回
    @Override
    public void back(View v) {
        // Same exit rule as onBackPressed, used by the back handler inherited from BaseActivity,
        // with the keyboard hidden first.
        CloseKeyBoard();
        if(mInput.length()==0&&mList.size()==0){
            AppManager.getAppManager().finishActivity(this);
        }else{
            MyDialogTool.showCustomDialog(mContext, "是否退出编辑?", new MyDialogTool.DialogCallBack() {

                @Override
                public void setOnConfrimListener() {
                    AppManager.getAppManager().finishActivity(AttendRemarkActivity.this);
                }

                @Override
                public void setOnCancelListener() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textTitleRight: // 签到 提交备注
                // An over-long remark is rejected here with a toast and nothing is sent; the
                // watcher only warns.
                if (mInput.length() > 300) {
                    Toast.makeText(AttendRemarkActivity.this, "最多只能300字", Toast.LENGTH_SHORT).show();
                    break;
                }
                CloseKeyBoard();
                upLoadingData();
                break;
            default:
                break;
        }

    }

    /* 发送数据到服务器 */
    private void upLoadingData() {
        BaseService mService = new BaseService(mContext);
        RequestParams params = new RequestParams();
        //外勤
        if (isOut) {
            params.addBodyParameter("flag","5");
            // Each photo is decoded with ImageTools.getimage and saved again through
            // saveBitmapToSDcard, and that saved copy is uploaded as file0, file1 and so on by
            // list index; a photo that fails to decode is skipped, leaving a gap in the numbering.
            for(int i=0;i<mList.size();i++){
                Bitmap it = ImageTools.getimage(mList.get(i));
                if(it != null){
                    String path = ImageTools.saveBitmapToSDcard(mContext, it);
                    File  uploadFile = new File(path);
                    params.addBodyParameter("file"+i,uploadFile);
                }
            }
        } else {
            //签到
            params.addBodyParameter("flag", "3");
            // Sign-in mode sends the aflag passed from the previous screen and no photos.
            params.addBodyParameter("aflag", aflag);
        }
        params.addBodyParameter("device", UtilsTool.getDevice2());
        // 时间
        params.addBodyParameter("time",DateUtils.getNowDate("yyyy-MM-dd"));
        params.addBodyParameter("address", address);                        //地址
        params.addBodyParameter("remark", mInput.getText().toString()); //备注
        TelephonyManager tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE);
        // phone_id is the telephony device ID.
        params.addBodyParameter("phone_id", tm.getDeviceId());          //手机tm的唯一标识
        // 上传服务器
        mService.executePostRequest("/app/web/attend/a/data.php", params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // dialog is inherited, since this class does not declare it; it is shown here and
                // closed in both onSuccess and onFailure.
                dialog.showProgressDialog();
            }
            @SuppressWarnings("unused")
            @Override
            public void onSuccess(ResponseInfo<String> data) {
                LogUtil.e("mwq", "添加备注和照片: " + data.result);
                try {
                    JSONObject mObject = new JSONObject(data.result);
                    // The state field of the response selects the outcome: "repeat" means already
                    // signed in, "ok" returns data to the caller, and any other value goes to
                    // erralert.
                    if(mObject.getString("state").equals("repeat")){
                        Toast.makeText(AttendRemarkActivity.this, "您已经签到了，请不要重复签到", Toast.LENGTH_SHORT).show();
                    }else if(mObject.getString("state").equals("ok")){
                        Intent mInten = new Intent();
                        AttendBean mAttend = new AttendBean();
                        if(isOut){
                            // For field work only the waiqin array is parsed, into a fresh
                            // AttendBean; for sign-in the whole bean is replaced by the parsed
                            // info object.
                            List<AttendOutBean> jsonList = JSON.parseArray(mObject.getJSONArray("waiqin").toString(), AttendOutBean.class);
                            mAttend.setWaiqin(jsonList);
                        }else{
                            mAttend = JSON.parseObject(mObject.getString("info"), AttendBean.class);
                        }
                        // The caller receives the bean under the key AttendBean with RESULT_OK.
                        mInten.putExtra("AttendBean",mAttend);
                        setResult(RESULT_OK,mInten);
                        Toast.makeText(mContext, "签到成功", Toast.LENGTH_SHORT).show();
                        AppManager.getAppManager().finishActivity(AttendRemarkActivity.this);
                    }else {
                        erralert(mObject.getString("state"));
                    }
                } catch (Exception e) {
                    // A parse error is only printed, and the progress dialog is still closed
                    // because the close sits outside the try.
                    e.printStackTrace();
                }
                dialog.closeProgressDialog();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.closeProgressDialog();
                Toast.makeText(AttendRemarkActivity.this,R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Opens the URI through the content resolver and decodes it, returning null if the URI cannot
     * be opened or the stream does not decode; the stream is closed in finally.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return bitmap;
    }
}
