/*
 * Launch screen that fades in a full-screen logo, stores display metrics in Info and then sends
 * the user on. When the one-second fade ends and a network is available, loadMainUI sends
 * first-time users to the guide, users with a saved login flag through an automatic login, and
 * everyone else to LoginActivity. The automatic login saves the returned profile and session
 * cookie as the login form does, opens the main tabs on success and reports other result codes
 * through handler dialogs. Parse errors and request failures fall back to intentLogin, which also
 * clears the saved login flag. Without a network, a dialog lets the user exit the app.
 */
package com.obnenex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.CheckNetwork;
import com.obnenex.utils.Info;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.activity.DownloadActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {
    /**
     * what 1 and what 2 show single-button dialogs as on the login screen; what 4 shows a dialog
     * whose confirm button leads to the login screen and whose cancel does nothing.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MyDialogTool.showSigleDialog(LogoActivity.this, msg.obj.toString(),
                        getString(R.string.text_cancel), false);
            } else if (msg.what == 2) {
                MyDialogTool.showSigleDialog(LogoActivity.this, msg.obj.toString(), "重新输入",
                        false);
            } else if (msg.what == 4) {
                MyDialogTool.showSigleDialog(LogoActivity.this, msg.obj.toString(), false,
                        new MyDialogTool.DialogCallBack() {

                            @Override
                            public void setOnConfrimListener() {
                                intentLogin();
                            }

                            @Override
                            public void setOnCancelListener() {

                            }
                        });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保证入口唯一
        int flag = getIntent().getFlags();
        // When the launcher brings an existing task to the front, this new instance closes at once
        // so the running task is shown instead of the launch screen starting again.
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 已被带到前台时直接结束
            finish();
        } else {
            RelativeLayout layout = new RelativeLayout(this);
            layout.setBackgroundResource(R.drawable.im_logo_guide);
            setContentView(layout);
            // 入栈
            AppManager.getAppManager().addActivity(LogoActivity.this);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen width, height and density in dpi are stored globally in Info before any
            // routing happens, so later screens can read them.
            Info.widthPixels = dm.widthPixels;
            Info.heightPixels = dm.heightPixels;
            Info.density = dm.densityDpi;
            // Fades from half to full opacity over 1000 ms; all routing waits for onAnimationEnd.
            AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Connectivity is checked once, when the fade ends; with no network, confirm
                    // reports the process kill to analytics and exits the app, and cancel leaves
                    // the launch screen in place.
                    if (CheckNetwork.isNetworkConnected(LogoActivity.this)) {
                        // 跳转程序主页面
                        loadMainUI();
                    } else {
                        MyDialogTool.showSigleDialog(LogoActivity.this,
                                getString(R.string.err_msg_upload), false, new MyDialogTool.DialogCallBack() {
                                    @Override
                                    public void setOnConfrimListener() {
                                        MobclickAgent.onKillProcess(LogoActivity.this);
                                        AppManager.getAppManager().AppExit(LogoActivity.this);
                                    }

                                    @Override
                                    public void setOnCancelListener() {

                                    }
                                });
                    }
                }
            });
            aa.setDuration(1000);
            layout.startAnimation(aa);
        }
    }

    private void loadMainUI() {
        // The guide screen is shown until the "guide" preference is true; after that, a true
        // "login" flag, set by a successful login, triggers the automatic login.
        if (Cfg.loadBool(this, "guide", false)) {
            if (Cfg.loadBool(getApplicationContext(), "login", false)) {
                submit();
            } else {
                intentLogin();
            }
        } else {
            // 跳转到引导页面
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            // Finished through AppManager, to which onCreate added this activity.
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * Sends only the saved name, password and flag, not the IP, ids or tokens the login form adds,
     * and shows no progress dialog. The base URL is read with an empty default, so an unset value
     * produces a relative path.
     */
    public void submit() {
        final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", Cfg.loadStr(getApplicationContext(), "username", ""));
        params.addBodyParameter("password", Cfg.loadStr(getApplicationContext(), "password", ""));
        params.addBodyParameter("flag", "1");
        String registerUrl = Cfg.loadStr(this, "regUrl", "");
        httpUtils.send(HttpRequest.HttpMethod.POST, registerUrl + "/app/web/login.php", params,
                new RequestCallBack<String>() {
                    // 请求成功执行方法
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // 响应中含有令牌,只记录长度
                        Log.e("login返回的消息:", "----"
                                + (response.result == null ? 0 : response.result.length()));
                        try {
                            // As on the login form, a body that is not JSON or lacks a key read
                            // with getString ends in the catch block, which here moves to the
                            // login screen.
                            JSONObject checknewjson = new JSONObject(response.result);
                            UserBean loginBean = JSON.parseObject(response.result, UserBean.class);
                            //缓存用户信息到本地,以便于其他地方使用
                            ACache.get(getApplicationContext()).put("userBean", loginBean);
                            // 获得cookie
                            DefaultHttpClient basehttpclient = (DefaultHttpClient) httpUtils
                                    .getHttpClient();
                            CookieStore mCookieStore = basehttpclient.getCookieStore();
                            List<Cookie> cookies = mCookieStore.getCookies();
                            for (int i = 0; i < cookies.size(); i++) {
                                if ("PHPSESSID".equals(cookies.get(i).getName())) {
                                    Cfg.saveStr(getApplicationContext(), "session", cookies.get(i)
                                            .getValue());
                                    break;
                                }
                            }
                            Info.cookieStore = mCookieStore;
                            String uid = checknewjson.getString("uid");
                            String type = checknewjson.getString("type");
                            // All profile fields are read and saved before type is checked, so a
                            // failing type still overwrites the stored profile and tokens as long
                            // as every key is present.
                            String avatar = checknewjson.getString("img");
                            String name = checknewjson.getString("name");
                            String user_id = checknewjson.getString("user_id");
                            String is_p = checknewjson.getString("is_p");
                            String personsign = checknewjson.getString("bbs");
                            String ename = checknewjson.getString("ename");
                            String user_token = checknewjson.getString("user_token");
                            Cfg.saveStr(getApplicationContext(), "is_p", is_p);
                            Cfg.saveStr(getApplicationContext(), "user_id", user_id);
                            Cfg.saveStr(getApplicationContext(), "personsign", personsign);
                            Cfg.saveStr(getApplicationContext(), "name", name);
                            Cfg.saveStr(getApplicationContext(), "avatar", avatar);
                            Cfg.saveStr(getApplicationContext(), "uid", uid);
                            Cfg.saveStr(getApplicationContext(), "user_token", checknewjson.getString("user_token"));
                            Cfg.saveStr(getApplicationContext(), "tokens", user_token);
                            Cfg.saveStr(getApplicationContext(), "login_token", checknewjson.getString("login_token"));
                            Cfg.saveStr(getApplicationContext(), "ename", ename);

                            // "2" is success; "0" and "1" share one wrong-credentials message; "4"
                            // offers a route to the login screen; "5" to "7" show limit messages.
                            // Any other value shows nothing and the launch screen stays open.
                            if (type.equals("2")) {
                                Cfg.saveBool(getApplicationContext(), "login", true);
                                ShowToast("登录成功");
                                // The push alias is the token and the user id joined together, the
                                // same form the login form uses.
                                MyApplication.RegisterPush(user_token + user_id);
                                Intent intnet = new Intent(LogoActivity.this, MainTabActivity.class);
                                intnet.putExtra("uid", uid);
                                startActivity(intnet);
                                finish();
                            } else if (type.equals("0") || type.equals("1")) {
                                handler.obtainMessage(2, "用户名或密码错误").sendToTarget();
                            } else if (type.equals("4")) {
                                handler.obtainMessage(4, "您的账号已在其他设备登录请注意").sendToTarget();
                            } else if (type.equals("5")) {
                                handler.obtainMessage(1, "超出时间限制").sendToTarget();
                            } else if (type.equals("6")) {
                                handler.obtainMessage(1, "超出试用用户限制").sendToTarget();
                            } else if (type.equals("7")) {
                                handler.obtainMessage(1, "超出APP人数限制").sendToTarget();
                            }
                        } catch (Exception e) {
                            intentLogin();
                        }
                    }

                    // 失败
                    @Override
                    public void onFailure(HttpException error, String message) {
                        // A request failure shows a short toast and moves to the login screen,
                        // which clears the login flag so the next launch does not try again
                        // automatically.
                        Toast.makeText(LogoActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        intentLogin();
                    }
                });
    }

    // 跳转到登录页面
    @Override
    public void intentLogin() {
        // Opens the login form, finishes this screen through AppManager and clears the saved login
        // flag, so automatic login is skipped on later launches until a form login succeeds.
        Intent intent;
        intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        AppManager.getAppManager().finishActivity(this);
        Cfg.saveBool(getApplicationContext(), "login", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the analytics library for session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Dialog callback for a download prompt: confirm opens DownloadActivity with the APK address,
     * and cancel exits the app when isDown is true or otherwise continues with loadMainUI.
     */
    class MyDialogCallBack implements MyDialogTool.DialogCallBack {
        boolean isDown = true;

        public MyDialogCallBack(boolean isDown) {
            this.isDown = isDown;
        }

        @Override
        public void setOnConfrimListener() {
            Intent intent = new Intent(LogoActivity.this, DownloadActivity.class);
            // Falls back to the built-in default base URL when none is stored.
            String registerUrl = Cfg.loadStr(LogoActivity.this, "regUrl",
                    getString(R.string.text_login_url));
            intent.putExtra("url", registerUrl + "/app/get.php?type=apk");
            intent.putExtra("filename", getString(R.string.text_download_name));
            intent.putExtra("mime", "apk");
            intent.putExtra("location_folder", "reader");
            startActivity(intent);
        }

        @Override
        public void setOnCancelListener() {
            if (isDown) {
                MobclickAgent.onKillProcess(getApplicationContext());
                AppManager.getAppManager().AppExit(getApplicationContext());
            } else {
                loadMainUI();
            }

        }
    }

    /**
     * Dialog callback whose confirm opens the login screen when isLogin is true and otherwise
     * reports the process kill and exits the app; its cancel does nothing.
     */
    class MyDialogCallBack2 implements MyDialogTool.DialogCallBack {
        boolean isLogin = true;

        public MyDialogCallBack2(boolean isLogin) {
            this.isLogin = isLogin;
        }

        @Override
        public void setOnConfrimListener() {
            if (isLogin) {
                intentLogin();
            } else {
                MobclickAgent.onKillProcess(getApplicationContext());
                AppManager.getAppManager().AppExit(getApplicationContext());
            }
        }

        @Override
        public void setOnCancelListener() {

        }
    }
}
