/*
 * Shows the notices of a notice-message sub page as swipeable rows with sender, subject, content,
 * time, type and an attachment icon. It also lets the user delete a row through a server request.
 * fillValues binds one notice per position and hooks the row's delete button to deleteNote.
 * deleteNote posts the deletion and changes the shared list only on an "ok" reply. Unlike the rows
 * in NoticeAdapter, these rows have no read marker. zflag controls whether deletion is offered and
 * which endpoint receives it.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.bean.NoticeBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.obnenex.view.swipe.BaseSwipeAdapter;
import com.obnenex.view.swipe.ZSwipeItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息子消息页面的Adapter
 */
public class NoticeMessageAdatpter extends BaseSwipeAdapter {
    /**
     * Same list object the caller passed in. Successful deletions remove items from it directly.
     */
    private List<NoticeBean> noticeBeans;
    private Context context;
    /**
     * Values 1 and 3 hide the delete button. Value 2 routes deletions to the news path and 4 to
     * the notice path.
     */
    private int zflag;
    /**
     * Holds the endpoint chosen by the most recent deleteNote call.
     */
    String url;

    public NoticeMessageAdatpter(List<NoticeBean> noticeBeans, Context context, int zflag) {
        this.noticeBeans = noticeBeans;
        this.context = context;
        this.zflag = zflag;
    }

    @Override
    public int getCount() {
        return noticeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids change whenever an earlier item is removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.daily_swipe1;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated against the parent without attaching, so the list can attach and recycle the
        // row itself.
        return LayoutInflater.from(context).inflate(R.layout.item_noticemessage_list, parent, false);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final ZSwipeItem swipeLayout = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
        LinearLayout delete = (LinearLayout) convertView.findViewById(R.id.daily_delete1);
        // The button is only hidden here. For any other zflag value it stays shown.
        if (zflag == 1 || zflag == 3) {
            delete.setVisibility(View.GONE);
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row closes right away, while the request is still pending. The item is
                // removed later, in the success callback.
                deleteNote(position);
                swipeLayout.close();
            }
        });
        TextView notice_fname = (TextView) convertView.findViewById(R.id.from_nameText);//发件人
        TextView notice_title = (TextView) convertView.findViewById(R.id.subjectText);//主题
        TextView notice_cont = (TextView) convertView.findViewById(R.id.contentText);//内容
        TextView notice_date = (TextView) convertView.findViewById(R.id.send_timeText);//时间
        TextView notice_type = (TextView) convertView.findViewById(R.id.tv_notice_codetype);//类型
        ImageView notice_attach=(ImageView)convertView.findViewById(R.id.attachView);

        notice_fname.setText(noticeBeans.get(position).getFname());
        notice_title.setText(noticeBeans.get(position).getMtitle());
        notice_date.setText(DateUtils.getTime2(noticeBeans.get(position).getStime2()));
        notice_type.setText(noticeBeans.get(position).getType_name());
        // The literal text "false" is treated as an empty message and cleared from the row.
        if(noticeBeans.get(position).getMessage().equals("false")){
            notice_cont.setText("");
        }else{
            notice_cont.setText(noticeBeans.get(position).getMessage());
        }

        // The value "1", in any case, shows the attachment icon. Other values hide it but keep its
        // space.
        if(noticeBeans.get(position).getHas_file().equalsIgnoreCase("1")) {  //是不是有附件
            notice_attach.setVisibility(View.VISIBLE);
        }else{
            notice_attach.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Posts flag 3, the stored user_id and the notice's nid to the endpoint picked by zflag. The
     * reply's "state" field decides the outcome.
     */
    private void deleteNote(final int position) {
        BaseService service = new BaseService(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "3");
        params.addBodyParameter("user_id", Cfg.loadStr(context, "user_id", ""));  //uid
        // The object is kept rather than the index, so the reply removes this exact notice even if
        // the list changes meanwhile.
        final NoticeBean bean = noticeBeans.get(position);
        params.addBodyParameter("nid_str", bean.getNid());  //nid
        // Example: with zflag 2 the request goes to the news path, and with zflag 4 to the notice
        // path.
        if (zflag == 2) {
            url = "/app/web/news/a/data.php";
        } else if (zflag == 4) {
            url = "/app/web/notice/a/data.php";
        }
        service.executePostRequest(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> data) {
                String state;
                try {
                    JSONObject jsonObject = new JSONObject(data.result);
                    // A reply that is not JSON, or has no "state", throws into the catch below.
                    // That only prints the trace and shows no message.
                    state = jsonObject.getString("state");
                    // Removes the item captured when the request was sent. Any state
                    // besides "ok" or "error" is ignored silently.
                    if (state.equals("ok")) {
                        noticeBeans.remove(bean);
                        // Redraws the list so the removed notice disappears and later rows shift
                        // up.
                        notifyDataSetChanged();
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    } else if (state.equals("error")) {
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String message) {
                // Transport failures show the same failure toast as an "error" reply and leave the
                // list untouched.
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    class ViewHolder {
        ImageView notice_isread;
        TextView notice_fname;
        TextView notice_title;
        TextView notice_cont;
        TextView notice_date;
        TextView notice_type;
        ImageView notice_attach; //附件
    }

}
