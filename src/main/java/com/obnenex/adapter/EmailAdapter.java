/*
 * Binds a caller-owned list of EmailBean into swipeable rows, showing a name, subject, message
 * text, send time, a status icon and an attachment marker for each mail. Each row's swipe buttons
 * call setsign, which posts the mailbox type, mail id and action to the mail data endpoint and
 * then updates or removes the bean and refreshes the list once the reply arrives. SetAllRead posts
 * a single mark-all-read request and, on an "ok" state, flips every unread bean locally. The click
 * handlers, the callbacks and the rendering all read and change the same emailBeans list, and
 * mtype decides both what is shown and what is sent.
 */
package com.obnenex.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.bean.EmailBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.swipe.BaseSwipeAdapter;
import com.obnenex.view.swipe.ZSwipeItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONObject;

public class EmailAdapter extends BaseSwipeAdapter {
    /**
     * The constructor stores the caller's list reference, so the flag changes and removals made
     * here are made on that same list.
     */
    private List<EmailBean> emailBeans;
    /**
     * Values sent as the "sod" and "do" request parameters. sod_sign is paired with do_add or
     * do_cal, while sod_delete is sent with a null "do".
     */
    private String sod_sign = "sign";
    private String sod_delete = "delete";
    private String do_add = "add";
    private String do_cal = "cal";
    /**
     * Mailbox type. It is compared against "smail", "omail", "dmail" and "signmail" and is posted
     * with every setsign request.
     */
    private String mtype;
    private Activity mContext;
    /**
     * These are reassigned on every fillValues call and only hold the last bound row, so they are
     * only meaningful inside that call.
     */
    private TextView contentText, subjectText, send_timeText, from_nameText;
    private ImageView attachView, read_flag_imageview;


    public EmailAdapter(Activity mContext, List<EmailBean> emailBeans, String mtype) {
        this.mContext = mContext;
        this.emailBeans = emailBeans;
        this.mtype = mtype;
    }

    @Override
    public int getCount() {
        // Both branches yield the list size, so an empty list gives 0.
        return emailBeans.size() == 0 ? 0 : emailBeans.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the EmailBean at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Returns the same swipe container id for every position.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        // Inflates a fresh row on each call; fillValues then binds the data and listeners into it.
        View v = mContext.getLayoutInflater().inflate(R.layout.item_email_list1, viewGroup, false);
        return v;
    }

    @Override
    public void fillValues(final int position, final View convertView) {

        // The listeners below capture position as final, so they act on whatever bean sits at that
        // index when the button is clicked.
        final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_email_sign);
        // For the sent mailbox type and the "omail" and "dmail" types, the sign button is hidden.
        // Its listener is still attached but cannot be reached.
        if ((mtype.equalsIgnoreCase("smail")) | (mtype.equalsIgnoreCase("omail")) | (mtype.equalsIgnoreCase("dmail"))) {//已发邮件没有签标 右侧按钮
            layout.setVisibility(View.GONE);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("email", emailBeans.get(position).getSign_flag());
                // Toggles the sign state optimistically before the request is sent. An empty or
                // "0" flag becomes "1" and requests "add"; any other value is cleared to "" and
                // requests "cal". For example, "0" becomes "1" with an add request, and if that
                // request fails, onFailure resets the flag to "".
                if (emailBeans.get(position).getSign_flag().equals("")) {
                    emailBeans.get(position).setSign_flag(String.valueOf(1));
                    swipeItem.close();
                    setsign(emailBeans.get(position).getMid(), sod_sign, do_add, position);
                } else {
                    if (emailBeans.get(position).getSign_flag().equals("0")) {
                        emailBeans.get(position).setSign_flag(String.valueOf(1));
                        swipeItem.close();
                        setsign(emailBeans.get(position).getMid(), sod_sign, do_add, position);
                    } else {
                        emailBeans.get(position).setSign_flag("");
                        swipeItem.close();
                        setsign(emailBeans.get(position).getMid(), sod_sign, do_cal, position);
                    }
                }
            }
        });
        // Delete only closes the swipe and sends the request. The bean stays in the list until the
        // server answers with state "ok".
        convertView.findViewById(R.id.ll_email_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                swipeItem.close();
                setsign(emailBeans.get(position).getMid(), sod_delete, null, position);
            }
        });
        from_nameText = (TextView) convertView.findViewById(R.id.from_nameText);
        subjectText = (TextView) convertView.findViewById(R.id.subjectText);
        contentText = (TextView) convertView.findViewById(R.id.contentText);
        send_timeText = (TextView) convertView.findViewById(R.id.send_timeText);
        read_flag_imageview = (ImageView) convertView.findViewById(R.id.read_flag_imageview);
        attachView = (ImageView) convertView.findViewById(R.id.attachView);

        // The "smail" and "omail" types show getTname_str, and every other type shows
        // getFrom_name.
        if (mtype.equals("smail")) {
            from_nameText.setText(emailBeans.get(position).getTname_str());
        } else if (mtype.equals("omail")) {
            from_nameText.setText(emailBeans.get(position).getTname_str());
        } else {
            from_nameText.setText(emailBeans.get(position).getFrom_name());
        }
        subjectText.setText(emailBeans.get(position).getMtitle());
        contentText.setText(emailBeans.get(position).getMessage());
        send_timeText.setText(emailBeans.get(position).getStime2());
        // The icon is chosen in order of precedence. Signed and unread shows the readflag icon,
        // signed and read shows the sign icon, unsigned and unread shows the read icon, and
        // anything else hides the icon with INVISIBLE, which keeps its layout space.
        if (emailBeans.get(position).getSign_flag() != null && emailBeans.get(position).getSign_flag().equalsIgnoreCase("1") && (!emailBeans.get(position).getRead_flag().equals("1"))) {
            read_flag_imageview.setVisibility(View.VISIBLE);
            read_flag_imageview.setBackgroundResource(R.drawable.email_icon_readflag);
        } else if (emailBeans.get(position).getSign_flag() != null && emailBeans.get(position).getSign_flag().equalsIgnoreCase("1")) {
            read_flag_imageview.setVisibility(View.VISIBLE);
            read_flag_imageview.setBackgroundResource(R.drawable.email_icon_sign);
        } else if (!emailBeans.get(position).getRead_flag().equalsIgnoreCase("1")) {
            read_flag_imageview.setVisibility(View.VISIBLE);
            read_flag_imageview.setBackgroundResource(R.drawable.email_icon_read);
        } else {
            read_flag_imageview.setVisibility(View.INVISIBLE);
        }
        // The attachment marker is shown only when Has_file equals "1" (case-insensitive).
        if (emailBeans.get(position).getHas_file().equalsIgnoreCase("1")) {
            attachView.setVisibility(View.VISIBLE);
        } else {
            attachView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Posts mtype, mid, sod and do; do is null for delete. position is read at click time and the
     * mail at that index is the one removed when the reply arrives.
     */
    private void setsign(String mid, final String sod, final String dostr, final int position) {
        BaseService httpUtils = new BaseService(mContext);
        // The bean is captured now, so the callbacks change or remove this object even if the list
        // has shifted before the reply arrives.
        final EmailBean bean = emailBeans.get(position);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mtype", mtype);
        params.addBodyParameter("mid", mid);
        params.addBodyParameter("sod", sod);
        // For a delete request this parameter is null.
        params.addBodyParameter("do", dostr);

        httpUtils.executePostRequest3("/app/web/mail/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Only sign requests are rolled back, and only with a toast. The flag is set to
                // the opposite of the requested action: "add" restores "", and "cal" restores "1".
                // A failed delete shows nothing.
                if (sod.equalsIgnoreCase("sign")) {
                    bean.setSign_flag(dostr.equalsIgnoreCase("add") ? "" : String.valueOf(1));
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String state = json.getString("state");
                    // Only state "ok" changes the list. A successful delete removes the bean, and
                    // a successful un-sign ("cal") in the "signmail" mailbox also removes it from
                    // that list.
                    if (state.equalsIgnoreCase("ok")) {
                        if (sod.equalsIgnoreCase("delete")) {
                            emailBeans.remove(bean);
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                        } else if (sod.equalsIgnoreCase("sign") && dostr.equalsIgnoreCase("cal") && mtype.equalsIgnoreCase("signmail")) {
                            emailBeans.remove(bean);
                        }
                    }
                    // The refresh runs for any parsed state, including non-"ok" states. It is
                    // skipped if parsing throws.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    // Malformed replies or a missing "state" key are only logged, and the list is
                    // not refreshed.
                    LogUtil.e("emailadapter", e.toString());
                }
            }
        });


    }

    /**
     * Posts only flag=readok, without mtype or ids. On an "ok" state, every bean whose Read_flag
     * is exactly "0" becomes "1", and other values are left as they are. Failures are ignored.
     */
    public void SetAllRead() {
        BaseService baseService = new BaseService(mContext);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "readok");
        baseService.executePostRequest3("/app/web/mail/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtil.e("Emailadapter", arg0.result);
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    if (jsonObject.has("state") && jsonObject.getString("state").equalsIgnoreCase("ok")) {
                        for (EmailBean mEmailBean : emailBeans) {
                            if (mEmailBean.getRead_flag().equals("0")) {
                                mEmailBean.setRead_flag("1");
                            }
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    LogUtil.e("err", e.getMessage());
                }


            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }
}
