/*
 * Edits an organization's profile: it loads the fields from the unit endpoint with flag "1" and
 * saves them back with flag "2". onCreate binds the ten edit fields before calling getJson,
 * because the load callback writes straight into them. On save, onClick checks the email format,
 * packs the trimmed field values into a JSON object with upper-case keys, and passes its text to
 * sendJson. A reply with state "1" also stores the entered unit name under "ename" in Cfg.
 */
package com.obnenex.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.UnitBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitActivity extends BaseActivity implements View.OnClickListener {

    private TextView title, righttext;
    private EditText post,address,fax,tel;
    private EditText uname,bname,bno,url,mail,message;
    /**
     * Holds the last loaded record; saving reads the edit fields instead of this bean.
     */
    private UnitBean unitBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        initView();
        // Must follow initView, since the success callback fills the views found there.
        getJson();
    }
    private void initView() {
        title = (TextView) findViewById(R.id.textTitleName);
        title.setText("单位管理");
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext.setText("保存");
        righttext.setOnClickListener(this);

        uname = (EditText) findViewById(R.id.et_unit_uname);
        tel = (EditText) findViewById(R.id.et_unit_tel);
        fax = (EditText) findViewById(R.id.et_unit_fax);
        post = (EditText) findViewById(R.id.et_unit_post);
        address = (EditText) findViewById(R.id.et_unit_address);
        url = (EditText) findViewById(R.id.et_unit_url);
        mail = (EditText) findViewById(R.id.et_unit_mail);
        bname = (EditText) findViewById(R.id.et_unit_bname);
        bno = (EditText) findViewById(R.id.et_unit_bno);
        message = (EditText) findViewById(R.id.et_unit_message);
    }

    private void getJson() {
        BaseService nservice = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        nservice.executePostRequest("/app/web/unit/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        LogUtil.e("unit",response.result);
                        try{
                            // The text is first parsed with org.json so malformed replies raise
                            // JSONException and show the error toast. It is then turned back into
                            // a string and mapped to UnitBean by fastjson.
                            JSONObject jsonObject = new JSONObject(response.result);
                            unitBean = JSON.parseObject(jsonObject.toString(),UnitBean.class);

                            uname.setText(unitBean.getUname());
                            tel.setText(unitBean.getTel());
                            fax.setText(unitBean.getFax());
                            post.setText(unitBean.getPost());
                            address.setText(unitBean.getAddress());
                            url.setText(unitBean.getUrl());
                            mail.setText(unitBean.getMail());
                            bname.setText(unitBean.getBname());
                            bno.setText(unitBean.getBno());
                            // The message may contain HTML, so it is shown rendered; a null
                            // message becomes an empty field.
                            message.setText(unitBean.getMessage() == null ? "" : Html.fromHtml(unitBean.getMessage()));
                        }catch (JSONException e){
                            ShowToast(getString(R.string.err_msg_upload));
                        }

                        // The dialog is closed after both a parsed reply and a JSONException.
                        dialog.closeProgressDialog();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.closeProgressDialog();
                        ShowToast(getString(R.string.err_msg_upload));
                    }

                });
    }

    void sendJson(String items) {
        BaseService nservice = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");
        // The items value is the JSON object text assembled in onClick.
        params.addBodyParameter("items",items);
        nservice.executePostRequest("/app/web/unit/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtil.i("info", response.result);
                        try {
                            JSONObject jsonObject = new JSONObject(response.result);
                            // Only "1" and "0" produce a toast; any other state is silent. A
                            // missing state key throws and shows the contact-administrator toast.
                            if (jsonObject.getString("state").equals("1")){
                                ShowToast("保存成功");
                                // The name is stored as the user typed it, trimmed, not as the
                                // server echoes it.
                                Cfg.saveStr(getApplicationContext(),"ename",uname.getText().toString().trim());
                            }else if (jsonObject.getString("state").equals("0")){
                                ShowToast("保存失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowToast("请联系管理员");
                        }

                        dialog.closeProgressDialog();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.closeProgressDialog();
                        ShowToast(getString(R.string.err_msg_upload));
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textTitleRight:

                String mailString = mail.getText().toString().trim();
                String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
                Pattern pattern = Pattern.compile(regex);
                // An empty email skips the check and is saved as empty.
                if(!TextUtils.isEmpty(mailString)&&!pattern.matcher(mailString).matches()){
                    Toast.makeText(UnitActivity.this,"输入电子邮件格式有误",Toast.LENGTH_SHORT).show();
                    return;
                }

                String uNameString = uname.getText().toString().trim();
                String telString = tel.getText().toString().trim();
                String faxString = fax.getText().toString().trim();
                String postString = post.getText().toString().trim();
                String addressString = address.getText().toString().trim();
                String urlString = url.getText().toString().trim();
                String bNameString = bname.getText().toString().trim();
                String bNoString = bno.getText().toString().trim();
                // getText returns the rendered plain text of the loaded HTML, and line breaks are
                // removed before sending.
                String messageString = message.getText().toString().trim().replace("\n","");
                // 用JSONObject组装，输入中的引号等字符会被正确转义
                JSONObject json = new JSONObject();
                try {
                    // Keys are upper-case, unlike the lower-case getters read when loading.
                    json.put("ADDRESS", addressString);
                    json.put("BNAME", bNameString);
                    json.put("BNO", bNoString);
                    json.put("FAX", faxString);
                    json.put("MAIL", mailString);
                    json.put("MESSAGE", messageString);
                    json.put("POST", postString);
                    json.put("TEL", telString);
                    json.put("UNAME", uNameString);
                    json.put("URL", urlString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saving always sends all ten fields, including empty ones.
                sendJson(json.toString());
                break;
        }

    }

}
