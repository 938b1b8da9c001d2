/*
 * Lets the user view and edit their profile. On creation it posts flag "1" to the person data
 * endpoint with the "uid" intent extra and fills the form from the JSON reply. Saving checks name,
 * email and phone, then posts flag "2" with the form values and, if set, an avatar file. The
 * avatar can come from the camera (request 5) or the gallery (4 or 6 by SDK level); each leads to
 * the crop screen (7), whose image is saved as a new jpg under Info.PHOTO_DIR. That saved file's
 * path sits in photoPath until the next save.
 */
package com.obnenex.activity;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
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
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息修改
 *
 */
public class MineChangeInfoActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText nname, uname, tel_work, email, sign, phone;
    private TextView birtime, dept, part, toptext, righttext;
    private RadioGroup sexGroup;
    private RadioButton button1, button2;
    private ImageView icon;
    /**
     * Holds the profile parsed from the load reply; it is only read to fill the form fields.
     */
    private UserBean loginBean;
    /**
     * File name under Info.PHOTO_DIR of the latest camera or crop output; written to the saved
     * instance state so a recreated activity can still find a pending camera file.
     */
    private String photoName;
    /**
     * Stays null until a camera or crop result assigns it.
     */
    private String photoPath = null;
    /**
     * Sex code sent on save: first the server value, then rewritten to "0" or "1" by the radio
     * group listener.
     */
    private String sexstr;
    /**
     * Target file handed to the camera in EXTRA_OUTPUT; the request-5 result crops from it.
     */
    private File mCurrentPhotoFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera is open; restoring photoName and
        // rebuilding the file lets the later camera result find the capture.
        if (savedInstanceState != null && savedInstanceState.getString("photoName") != null) {
            photoName = savedInstanceState.getString("photoName");
            mCurrentPhotoFile = new File(Info.PHOTO_DIR, photoName);
        }
        setContentView(R.layout.activity_minechangeinfo);
        initview();
        // Starts the profile load; the form stays empty until the reply arrives.
        submit();
    }


    private void initview() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        righttext = (TextView) findViewById(R.id.textTitleRight);
        icon = (ImageView) findViewById(R.id.iv_ginfo_icon);

        nname = (EditText) findViewById(R.id.et_ginfo_nname);
        uname = (EditText) findViewById(R.id.et_ginfo_uname);
        button1 = (RadioButton) findViewById(R.id.rb_ginfo_r1);
        button2 = (RadioButton) findViewById(R.id.rb_ginfo_r2);
        sexGroup = (RadioGroup) findViewById(R.id.rg_ginfo);
        birtime = (TextView) findViewById(R.id.tv_ginfo_birtime);
        tel_work = (EditText) findViewById(R.id.et_ginfo_tel_work);
        email = (EditText) findViewById(R.id.et_ginfo_email);
        sign = (EditText) findViewById(R.id.et_ginfo_sign);
        dept = (TextView) findViewById(R.id.tv_ginfo_dept);
        part = (TextView) findViewById(R.id.tv_ginfo_part);
        phone = (EditText) findViewById(R.id.tv_ginfo_phone);

        // Only these three views are clickable; onClick dispatches on their ids.
        righttext.setOnClickListener(this);
        icon.setOnClickListener(this);
        birtime.setOnClickListener(this);

        toptext.setText("信息修改");

        righttext.setText("保存");
    }


    /**
     * Loads the current profile for the user id passed in the launching intent and copies it into
     * the form widgets.
     */
    public void submit() {
        BaseService service = new BaseService(this);
        RequestParams rp = new RequestParams();
        // Flag "1" reads the profile; save() sends flag "2" to the same path to write it.
        rp.addBodyParameter("flag", "1");
        service.executePostRequest("/app/web/person/data.php", rp,
                getIntent().getStringExtra("uid"),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("mwq", "----" + arg0.result);
                        try {
                            // getString throws if any key is absent, so one missing key skips all
                            // the widget filling below; the catch still lets the progress dialog
                            // close.
                            JSONObject checknewjson = new JSONObject(arg0.result);
                            loginBean = new UserBean();
                            loginBean.setAvatar(checknewjson.getString("img"));
                            loginBean.setNname(checknewjson.getString("nick_name"));
                            loginBean.setName(checknewjson.getString("name"));
                            loginBean.setSex(checknewjson.getString("sex"));
                            loginBean.setPhone(checknewjson.getString("phone"));
                            loginBean.setTel(checknewjson.getString("tel"));
                            loginBean.setEmail(checknewjson.getString("email"));
                            loginBean.setDept(checknewjson.getString("dept"));
                            loginBean.setBirthday(checknewjson
                                    .getString("birthday"));
                            loginBean.setBbs(checknewjson.getString("bbs"));
                            loginBean.setLast_time(checknewjson
                                    .getString("last_time"));
                            loginBean.setPriv(checknewjson.getString("priv"));
                            loginBean.setBbs(checknewjson.getString("bbs"));
                            // The listener is attached before a button is checked, so if the
                            // server value changes the checked button, the listener rewrites
                            // sexstr to match. For example, a server value of "2" checks button2
                            // and sexstr becomes "1".
                            sexstr = checknewjson.getString("sex");
                            sexGroup
                                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                RadioGroup group, int checkedId) {
                                            if (checkedId == button1.getId()) {
                                                sexstr = "0";
                                            } else if (checkedId == button2
                                                    .getId()) {
                                                sexstr = "1";
                                            }
                                        }
                                    });
                            if (sexstr.equalsIgnoreCase("0")) {
                                button1.setChecked(true);
                            } else {
                                button2.setChecked(true);
                            }

                            UtilsTool.imageload(MineChangeInfoActivity.this, icon, loginBean.getAvatar());
                            nname.setText(loginBean.getNname());
                            uname.setText(loginBean.getName());
                            // The server's empty-date value is shown as an empty field, so saving
                            // without picking a date sends an empty birthday.
                            if (loginBean.getBirthday().equals("0000-00-00")) {
                                birtime.setText("");
                            } else {
                                birtime.setText(loginBean.getBirthday());
                            }
                            tel_work.setText(loginBean.getTel());
                            email.setText(loginBean.getEmail());
                            sign.setText(loginBean.getBbs());
                            dept.setText(loginBean.getDept());
                            part.setText(loginBean.getPriv());
                            phone.setText(loginBean.getPhone());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, so the dialog closes whether or not parsing
                        // succeeded.
                        dialog.closeProgressDialog();

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Only a toast is shown on failure; the form keeps whatever it already
                        // holds.
                        ShowToast("请求失败!");
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ginfo_icon:
                addimage();
                break;
            case R.id.tv_ginfo_birtime:
                showOnlyDatedialog(birtime).show();
                break;
            case R.id.textTitleRight:
                save();
                break;
        }
    }


    /**
     * Checks run in order: the name is required, a non-empty email must match the pattern, and a
     * non-empty phone must be exactly 11 characters long. The first check that fails shows a toast
     * and nothing is sent.
     */
    private void save() {
        if (TextUtils.isEmpty(uname.getText().toString().trim())) {
            Toast.makeText(MineChangeInfoActivity.this, R.string.err_msg4,
                    Toast.LENGTH_SHORT).show();
        } else {
            Pattern pattern = Pattern
                    .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
            // The emptiness test uses the untrimmed text but the match uses the trimmed text, so
            // an email of only spaces counts as non-empty, then fails the match and shows the
            // error.
            if ((!email.getText().toString().equals(""))
                    && !(pattern.matcher(email.getText().toString().trim()))
                    .matches()) {
                Toast.makeText(MineChangeInfoActivity.this, "输入电子邮件格式有误",
                        Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(phone.getText().toString()) && phone.getText().toString().length() != 11) {
                Toast.makeText(MineChangeInfoActivity.this, "输入电话号码格式有误",
                        Toast.LENGTH_SHORT).show();
            } else {
                BaseService service = new BaseService(this);
                RequestParams rp = new RequestParams();
                rp.addBodyParameter("flag", "2");
                /** ============基本个人资料设置============ */
                // 姓名
                rp.addBodyParameter("name", uname.getText().toString().trim());
                // 用户昵称
                rp.addBodyParameter("nick_name", nname.getText().toString()
                        .trim());
                //手机号码
                rp.addBodyParameter("phone", phone.getText().toString().trim());
                // 设置邮箱
                rp.addBodyParameter("email", email.getText().toString().trim());
                // The birthday is sent as shown: either the server's string or the picker's
                // unpadded year-month-day form.
                rp.addBodyParameter("birthday", birtime.getText().toString());
                rp.addBodyParameter("tel", tel_work.getText().toString().trim());
                rp.addBodyParameter("bbs", sign.getText().toString().trim());
                rp.addBodyParameter("sex", sexstr);
                // The image is attached only once photoPath has been set by a camera result or by
                // a crop result. Otherwise the server gets no "img" part.
                if (photoPath != null) {
                    rp.addBodyParameter("img", new File(photoPath));
                }
                service.executePostRequest("/app/web/person/data.php", rp, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(MineChangeInfoActivity.this, arg1,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("mine", arg0.result);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    arg0.result);
                            // Reply type "0" means saved and closes this screen through
                            // AppManager, "2" means the user already exists, and any other type
                            // reports failure. A reply that is not JSON shows no message but still
                            // closes the dialog.
                            if (jsonObject.getString("type").equals("0")) {
                                ShowToast("保存成功!");
                                AppManager.getAppManager().finishActivity();
                            } else if (jsonObject.getString("type").equals("2")) {
                                ShowToast("该用户已经存在!");
                            } else {
                                ShowToast("保存失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.closeProgressDialog();
                    }
                });
            }
        }
    }


    /**
     * 选择生日时间
     *
     * @param birtime 显示所选日期的控件
     * @return 日期选择对话框
     */
    public DatePickerDialog showOnlyDatedialog(final TextView birtime) {
        // The picker always opens at today's date, not at the date already in the field.
        Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only the last line of this callback, which writes the text, has a visible
                // effect; the calendar updates are not read afterwards.
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateAndTime.setTimeInMillis(dateAndTime.getTime().getTime());
                dateAndTime.get(Calendar.DAY_OF_WEEK);
                // DatePicker months are zero-based, hence the +1. Parts are not zero-padded, so 5
                // March 1990 becomes "1990-3-5".
                birtime.setText(new StringBuilder().append(year).append("-")
                        .append(monthOfYear + 1).append("-").append(dayOfMonth));
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(MineChangeInfoActivity.this, d,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }


    /** 添加头像对话框 */
    public void addimage(){
        // Item 0 opens the camera and item 1 the gallery, matching the positions handled below.
        final String[] photosStyle = new String[] {
                getString(R.string.str_takephoto),
                getString(R.string.str_choosephoto) };
        MyDialogTool.showCustomDialog(MineChangeInfoActivity.this, getResources()
                        .getString(R.string.email_addfile), photosStyle,
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        switch (position) {
                            case 0:// 拍照
                                // The camera writes into Info.PHOTO_DIR, so it is only started
                                // when ImageTools reports the SD card is available.
                                if (ImageTools.checkSDCardAvailable()) {
                                    doTakePhoto();
                                } else {
                                    Toast.makeText(MineChangeInfoActivity.this,
                                            R.string.no_sdcard, Toast.LENGTH_LONG)
                                            .show();
                                }
                                break;
                            case 1:// 选择图库
                                Intent intents = new Intent();
                                intents.setType("image/*");
                                intents.setAction(Intent.ACTION_GET_CONTENT);
                                // On API 19 and up the returned URI goes through request 6, which
                                // turns it into a file path before cropping; older versions use
                                // request 4 and crop the URI directly.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    startActivityForResult(intents, 6);
                                } else {
                                    startActivityForResult(intents, 4);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }



    /**
     * Sets photoName and mCurrentPhotoFile before the camera starts. The result for code 5 needs
     * them to find the captured image.
     */
    protected void doTakePhoto() {
        try {
            // A millisecond timestamp gives each capture its own file name.
            photoName = System.currentTimeMillis() + ".jpg";
            mCurrentPhotoFile = new File(Info.PHOTO_DIR, photoName);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to this file, and the result
            // intent may have no data, so request 5 relies on the stored file instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, 5);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Photo NotFound", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; if no photo has been taken, a null name is stored
        // and ignored on restore.
        outState.putString("photoName", photoName);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so a cancelled pick or crop leaves photoPath
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                    if (data != null && data.getData() != null) {
                        // ImageTools.getPath maps the content URI to a filesystem path, which is
                        // then wrapped as a file URI for the crop screen.
                        String uri = ImageTools.getPath(MineChangeInfoActivity.this,
                                data.getData());
                        startPhotoZoom(Uri.parse("file://" + uri));
                    }
                    break;
                case 4:
                    if (data != null&&data.getData() != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case 5:
                    // photoPath is set before cropping so the capture can be uploaded even if no
                    // crop result arrives.
                    photoPath = Info.PHOTO_DIR +"/"+ photoName;
                    startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
                    break;
                // The crop result is always written to a fresh timestamped file, and photoPath
                // moves to it. An earlier capture or crop file is left on disk but no longer
                // attached.
                case 7:
                    if (data != null) {
                        photoName = System.currentTimeMillis() + ".jpg";
                        photoPath = Info.PHOTO_DIR +"/"+ photoName;
                        mCurrentPhotoFile = new File(Info.PHOTO_DIR, photoName);

                        Bitmap bmap;
                        // With "return-data" set, the cropped bitmap usually comes back in the
                        // "data" extra; if the result carries a URI instead, the image is decoded
                        // from that URI.
                        if (data.getData() == null) {
                            Bundle extras = data.getExtras();
                            bmap = extras.getParcelable("data");
                            icon.setImageBitmap(bmap);
                            // The bitmap goes through ImageTools.compressImage with Info.ImageSize
                            // before being written, so the uploaded file is the compressed
                            // version, not the bitmap shown in the icon.
                            ImageTools.savePhotoToSDCard(
                                    ImageTools.compressImage(bmap, Info.ImageSize),
                                    Info.PHOTO_DIR.toString(), photoName);
                        } else {
                            bmap = decodeUriAsBitmap(this, data.getData());
                            ImageTools.savePhotoToSDCard(
                                    ImageTools.compressImage(bmap, Info.ImageSize),
                                    Info.PHOTO_DIR.toString(), photoName);
                            icon.setImageBitmap(bmap);
                        }

                    }
                    break;
            }

        }
    }



    /**
     * Returns null when the file does not exist; otherwise it returns whatever
     * BitmapFactory.decodeFile gives, which is also null if the data cannot be decoded.
     */
    public static Bitmap loadFromPath(String path) {
        File mFile = new File(path);
        if (mFile.exists()) {
            return BitmapFactory.decodeFile(path);
        } else {
            return null;
        }
    }

    /**
     * 将Uri转换为Bitmap
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap decodeUriAsBitmap(Context context,Uri uri){
        // Opens the URI through the content resolver and decodes the stream. It returns null if
        // the URI cannot be opened or the data is not an image, and the stream is closed in the
        // finally block on every path.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Sends the image to a crop activity with a 1:1 aspect ratio and a 300×300 output. With
     * "return-data" set, the cropped bitmap comes back in the result intent and is read under
     * request 7.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);//去除人脸识别
        try {
            startActivityForResult(intent, 7);
        } catch (ActivityNotFoundException anfe) {
            String errorMessage = "您的设备不支持照片剪裁";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
