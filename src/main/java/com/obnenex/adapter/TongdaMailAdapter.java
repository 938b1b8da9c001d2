/*
 * Binds mail items to swipeable rows, showing sender, title, content, time, an unread marker and
 * an attachment marker. The swipe action deletes the mail on the server. fillValues closes the
 * swipe item and calls setsign, which posts the mail id with the stored uid and user_id. On state
 * "1" setsign removes the bean from the shared list and refreshes. The mtype given at construction
 * decides which flag value the request carries.
 */
package com.obnenex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.bean.TongdaMailBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.swipe.BaseSwipeAdapter;
import com.obnenex.view.swipe.ZSwipeItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TongdaMailAdapter extends BaseSwipeAdapter {
	private List<TongdaMailBean> emailBeans;
	private Activity mContext;
	private ImageView attachView;
	/**
	 * These view fields are overwritten on every fillValues call, so they only hold the row bound
	 * most recently. They are used only inside that call.
	 */
	private TextView from_nameText, subjectText, contentText, send_timeText;
	private ImageView read_flag_imageview;
	/**
	 * Passed to setsign as its sod argument.
	 */
	private String sod_delete = "delete";
	/**
	 * A value of 1 makes delete requests carry flag "6"; any other value makes them carry "7".
	 */
	private int mtype;

	public TongdaMailAdapter(List<TongdaMailBean> emailBeans, Activity mContext, int mtype) {
		super();
		this.mContext = mContext;
		this.emailBeans = emailBeans;
		this.mtype = mtype;
	}

	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list yields 0.
		return emailBeans.size() == 0 ? 0 : emailBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the bean. Callers must look the bean up in the
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position,ViewGroup parent) {
		View convertView = mContext.getLayoutInflater().inflate(R.layout.item_email_list, parent, false);
		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem  swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
		//滑动删除点击方法
		convertView.findViewById(R.id.ll_email_del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closing first snaps the row back even if the deletion later fails.
				swipeItem.close();
				setsign(emailBeans.get(position).getEmail_id(), sod_delete, null, position);
			}
		});
		
		from_nameText = (TextView) convertView.findViewById(R.id.from_nameText);
		subjectText = (TextView) convertView.findViewById(R.id.subjectText);
		contentText = (TextView) convertView.findViewById(R.id.contentText);
		send_timeText = (TextView) convertView.findViewById(R.id.send_timeText);
		read_flag_imageview = (ImageView) convertView.findViewById(R.id.read_flag_imageview);
		attachView =  (ImageView) convertView.findViewById(R.id.attachView);
		
		from_nameText.setText(emailBeans.get(position).getFrom_name());
		subjectText.setText(emailBeans.get(position).getMtitle());
		contentText.setText(emailBeans.get(position).getContent());
		send_timeText.setText(emailBeans.get(position).getTime());
		// Any read_flag other than "1" (compared ignoring case) shows the unread icon. "1" hides
		// it with INVISIBLE. read_flag must not be null.
		if (! emailBeans.get(position).getRead_flag().equalsIgnoreCase("1")) {
			read_flag_imageview.setVisibility(View.VISIBLE);
			read_flag_imageview.setBackgroundResource(R.drawable.email_icon_read);
		}else {
			read_flag_imageview.setVisibility(View.INVISIBLE);
		}
		// getAtt_name must not be null. An empty name hides the attachment icon but keeps its
		// space.
		if (!emailBeans.get(position).getAtt_name().isEmpty()) {
			attachView.setVisibility(View.VISIBLE);
		}else {
			attachView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Deletes the mail whose id is mid. The position is turned into a bean at once, so the success
	 * callback removes that object, not whatever is at the index later.
	 */
	private void setsign(String mid, String sod, String dostr, final int position) {

		BaseService httpUtils = new BaseService(mContext);
		final TongdaMailBean bean = emailBeans.get(position);
		RequestParams params = new RequestParams();
		// Both ids are read from Cfg using the application context, with null as the default when
		// nothing is stored.
		params.addBodyParameter("oa_id", Cfg.loadStr(mContext.getApplicationContext(), "uid", null));
		params.addBodyParameter("email_id", mid);
		// For example, an adapter built with mtype 1 sends flag "6", and one built with mtype 2
		// sends flag "7".
		if (mtype == 1) {
			params.addBodyParameter("flag", "6");
		}else {
			params.addBodyParameter("flag", "7");
		}
		params.addBodyParameter("user_id", Cfg.loadStr(mContext.getApplicationContext(), "user_id", null));

	 
		httpUtils.executePostRequest("/app/web/mail/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			 
				Toast.makeText(mContext, "删除失败请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.i("TongdaMailAdapter", arg0.result);
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String state = obj.getString("state");
					// Success is state "1", compared ignoring case. A malformed reply is caught
					// below without a toast. A network failure gets the separate check-network
					// toast in onFailure.
					if (state.equalsIgnoreCase("1")) {
						emailBeans.remove(bean);
						notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, "删除失败请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
