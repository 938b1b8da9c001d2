package com.obnenex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.Info;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText username, password;
    private Button login;
    private ImageView set;
    private String usernameStr, passwordStr;
    private MyProgressDialog dialog;
    /**
     * Filled by getPhoneIp as a side effect, so that call must run before a login click; it stays
     * empty when no non-loopback IPv4 address is found, and an empty ipstring is then sent.
     */
    private static String IpString = "";
    private String registerUrl;
    private TextView user_reigster, password_retrieve;

    /**
     * Runs on the main thread and turns posted messages into a single-button dialog: what 1 uses
     * the cancel label and what 2 uses a re-enter label, while other codes are ignored. msg.obj
     * must be non-null because toString is called on it.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MyDialogTool.showSigleDialog(LoginActivity.this, msg.obj.toString(),
                        getString(R.string.text_cancel), false);
            } else if (msg.what == 2) {
                MyDialogTool.showSigleDialog(LoginActivity.this, msg.obj.toString(), "重新输入",
                        false);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Clears the first-login flag on the first run; the default of 1 makes a missing value
        // count as a first run.
        if (Cfg.loadInt(this, "isFirstLogin", 1) == 1) {
            Cfg.saveInt(this, "isFirstLogin", 0);
        }
        // Called only for its side effect of filling IpString; the returned string is not used
        // here.
        getPhoneIp();
        initViews();
        initDatas();
    }

    public void initViews() {
        username = (EditText) findViewById(R.id.act_login_username);
        password = (EditText) findViewById(R.id.act_login_password);
        login = (Button) findViewById(R.id.act_login_loginBtn);
        set = (ImageView) findViewById(R.id.act_login_set);
        user_reigster = (TextView) findViewById(R.id.user_register);
        password_retrieve = (TextView) findViewById(R.id.password_retrieve);
        user_reigster.setVisibility(View.GONE);
        password_retrieve.setVisibility(View.GONE);

        // Prefills the fields with the username and password that a successful login saved, or
        // leaves them blank when none exist.
        username.setText(Cfg.loadStr(this, "username", ""));
        password.setText(Cfg.loadStr(this, "password", ""));
        dialog = new MyProgressDialog(this, getString(R.string.loading));
        login.setOnClickListener(this);
        set.setOnClickListener(this);
    }

    public void initDatas() {
        // Seeds the server base URL with the built-in default only when none is stored, so an
        // address set on the settings screen is kept.
        if (TextUtils.isEmpty(Cfg.loadStr(this, "regUrl", ""))) {
            Cfg.saveStr(this, "regUrl", getString(R.string.text_login_url));
        }
    }

    /**
     * Builds the login POST body from the values read in onClick, plus ids and tokens saved by an
     * earlier login, which are empty strings on a first login. It sends the body asynchronously to
     * the stored base URL plus the login path. Both callbacks close the progress dialog that
     * onStart shows. usernameStr and passwordStr must be set before this is called.
     */
    public void submit(String ipString) {
        final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", usernameStr);
        params.addBodyParameter("password", passwordStr);
        params.addBodyParameter("app", "6");
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("ipstring", ipString);
        params.addBodyParameter("login_uid", Cfg.loadStr(this, "uid", ""));
        // login_uid and uid carry the same saved uid value.
        params.addBodyParameter("uid", Cfg.loadStr(this, "uid", ""));
        params.addBodyParameter("user_id", Cfg.loadStr(this, "user_id", ""));
        params.addBodyParameter("login_token", Cfg.loadStr(this, "login_token", ""));
        registerUrl = Cfg.loadStr(this, "regUrl", getString(R.string.text_login_url));
        httpUtils.send(HttpRequest.HttpMethod.POST, registerUrl + "/app/web/login.php", params,
                new RequestCallBack<String>() {
                    // 开始执行方法
                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    // 请求成功执行方法
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // 响应中含有令牌,只记录长度
                        Log.e("login返回的消息:", "----"
                                + (response.result == null ? 0 : response.result.length()));
                        try {
                            // A body that is not JSON, or that lacks a key read with getString,
                            // throws and lands in the catch block, which shows the generic
                            // network-failure message.
                            JSONObject checknewjson = new JSONObject(response.result);
                            UserBean loginBean = JSON.parseObject(response.result, UserBean.class);
                            //缓存用户信息到本地,以便于其他地方使用
                            ACache.get(getApplicationContext()).put("userBean", loginBean);
                            // 获得cookie
                            DefaultHttpClient basehttpclient = (DefaultHttpClient) httpUtils
                                    .getHttpClient();
                            CookieStore mCookieStore = basehttpclient.getCookieStore();
                            List<Cookie> cookies = mCookieStore.getCookies();
                            // Saves the value of the first PHPSESSID cookie as "session"; when no
                            // such cookie exists, the previously saved session stays.
                            for (int i = 0; i < cookies.size(); i++) {
                                if ("PHPSESSID".equals(cookies.get(i).getName())) {
                                    Cfg.saveStr(getApplicationContext(), "session", cookies.get(i)
                                            .getValue());
                                    break;
                                }
                            }
                            // Shares the whole cookie store through Info so that later requests
                            // can reuse the server session.
                            Info.cookieStore = mCookieStore;
                            String uid = checknewjson.getString("uid");
                            String type = checknewjson.getString("type");
                            // Only type "2" means success; every field is read with getString, so
                            // one missing key here also ends in the catch block and none of the
                            // values below are saved.
                            if (type.equals("2")) {
                                String avatar = checknewjson.getString("img");
                                String name = checknewjson.getString("name");
                                String user_id = checknewjson.getString("user_id");
                                String is_p = checknewjson.getString("is_p");
                                String personsign = checknewjson.getString("bbs");
                                String ename = checknewjson.getString("ename");
                                String ban = checknewjson.getString("ban");
                                String user_token = checknewjson.getString("user_token");
                                // An empty ban value is replaced by a fixed default label before
                                // it is saved.
                                if (ban.equals("")) {
                                    Cfg.saveStr(getApplicationContext(), "ban", "示例协同平台");
                                } else {
                                    Cfg.saveStr(getApplicationContext(), "ban", ban);
                                }
                                Cfg.saveStr(getApplicationContext(), "did", checknewjson.getString("did"));
                                Cfg.saveStr(getApplicationContext(), "pid", checknewjson.getString("pid"));
                                Cfg.saveStr(getApplicationContext(), "is_p", is_p);
                                Cfg.saveStr(getApplicationContext(), "user_id", user_id);
                                Cfg.saveStr(getApplicationContext(), "personsign", personsign);
                                Cfg.saveStr(getApplicationContext(), "name", name);
                                Cfg.saveStr(getApplicationContext(), "avatar", avatar);
                                Cfg.saveStr(getApplicationContext(), "uid", uid);
                                Cfg.saveStr(getApplicationContext(), "user_token", checknewjson.getString("user_token"));
                                // "user_token" and "tokens" both receive the same token value.
                                Cfg.saveStr(getApplicationContext(), "tokens", user_token);
                                Cfg.saveStr(getApplicationContext(), "login_token", checknewjson.getString("login_token"));
                                Cfg.saveStr(getApplicationContext(), "ename", ename);
                                // The credentials are saved only on success; the form prefill and
                                // the launch screen's automatic login read them back.
                                Cfg.saveStr(getApplicationContext(), "username", usernameStr);
                                Cfg.saveStr(getApplicationContext(), "password", passwordStr);
                                Cfg.saveBool(getApplicationContext(), "login", true);
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                // The push alias is the token and the user id joined together, so
                                // token "ab" and id "12" give "ab12".
                                MyApplication.RegisterPush(user_token + user_id);
                                Intent intnet = new Intent(LoginActivity.this, MainTabActivity.class);
                                intnet.putExtra("uid", uid);
                                startActivity(intnet);
                                // Closes the login screen so that back from the main tabs does not
                                // return here.
                                finish();
                            } else if (type.equals("1")) {
                                // Type 1 uses the re-enter dialog (what 2), while types 0, 5, 6
                                // and 7 use the cancel dialog (what 1); any other type shows
                                // nothing and only closes the progress dialog.
                                handler.obtainMessage(2, "密码输入错误").sendToTarget();
                            } else if (type.equals("0")) {
                                handler.obtainMessage(1, "该用户不存在").sendToTarget();
                            } else if (type.equals("5")) {
                                handler.obtainMessage(1, "超出时间限制").sendToTarget();
                            } else if (type.equals("6")) {
                                handler.obtainMessage(1, "超出试用用户限制").sendToTarget();
                            } else if (type.equals("7")) {
                                handler.obtainMessage(1, "超出APP人数限制").sendToTarget();
                            }
                        } catch (Exception e) {
                            handler.obtainMessage(1, "网络请求失败,请稍后重试").sendToTarget();
                        }
                        // Reached after both the normal path and the catch block.
                        dialog.closeProgressDialog();
                    }

                    // 失败
                    @Override
                    public void onFailure(HttpException error, String message) {
                        dialog.closeProgressDialog();
                        handler.obtainMessage(1, "网络请求失败,请稍后重试").sendToTarget();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The settings icon opens the server address screen; the login button checks the input and
        // submits.
        switch (view.getId()) {
            case R.id.act_login_set:// 设置
                Intent intent = new Intent(this, SetAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.act_login_loginBtn:// 登录
                // Both fields are trimmed, so input made only of spaces counts as empty; an empty
                // password is still sent.
                usernameStr = username.getText().toString().trim();
                passwordStr = password.getText().toString().trim();
                if (TextUtils.isEmpty(usernameStr)) {
                    handler.obtainMessage(1, "请输入正确账号").sendToTarget();
                } else {
                    // initDatas seeds this value, so it is empty here only if it was cleared
                    // later, for example on the settings screen.
                    if (Cfg.loadStr(getApplicationContext(), "regUrl", "").isEmpty()) {
                        handler.obtainMessage(1, "请设置网络IP地址").sendToTarget();
                    } else {
                        if (!Cfg.loadStr(getApplicationContext(), "regUrl", "").contains("http://")
                                && !Cfg.loadStr(getApplicationContext(), "regUrl", "").contains("Http://")
                                && !Cfg.loadStr(getApplicationContext(), "regUrl", "").contains("HTTP://")
                                && !Cfg.loadStr(getApplicationContext(), "regUrl", "").toLowerCase().contains("https://")) {
                            Cfg.saveStr(this, "regUrl", "http://" + Cfg.loadStr(getApplicationContext(), "regUrl", ""));
                        }
                        submit(IpString);
                        // Hides the soft keyboard once the request has been started.
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 获取手机IP
    public static String getPhoneIp() {
        try {
            // Walks every network interface and its addresses in enumeration order and returns the
            // first non-loopback IPv4 address, also storing it in IpString.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses and loopback addresses are skipped, so a device with only
                    // those ends with an empty result.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        IpString = inetAddress.getHostAddress().toString();
                        return IpString;
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Reached both when nothing matches and after an exception from the interface lookup,
        // which is swallowed; IpString keeps its previous value in both cases.
        return "";
    }
}
