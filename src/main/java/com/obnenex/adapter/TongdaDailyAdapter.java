/*
 * Binds a list of daily-log entries to swipeable rows, where swiping reveals a delete action that
 * removes the entry on the server. The swipe base class calls generateView to inflate a row and
 * then fillValues to bind it. fillValues wires the delete button to deleteNote. deleteNote posts
 * the entry id and, only after the server answers with state "1", removes that bean from the
 * shared list and refreshes. The status string decides whether the delete button is shown, and
 * fillValues reads it each time a row is bound.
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
import com.obnenex.bean.TongdaDailyBean;
import com.obnenex.utils.BaseService;
import com.obnenex.view.swipe.BaseSwipeAdapter;
import com.obnenex.view.swipe.ZSwipeItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TongdaDailyAdapter extends BaseSwipeAdapter {
	private Context context;
	private int flag;
	private List<TongdaDailyBean> noticeBeans;
	/**
	 * Compared with "1" on every bind, so it must not be null or fillValues throws.
	 */
	private String sflag_status;
	
	public TongdaDailyAdapter(List<TongdaDailyBean> noticeBeans,Context context,int flag,String sflag_status) {
		this.noticeBeans = noticeBeans;
		this.context = context;
		this.flag = flag;
		this.sflag_status = sflag_status;
	}
	
	
	/**
	 * Replaces the status string, not the int flag. Only rows bound after this call see the new
	 * value, so the list must be redrawn for a change to show.
	 */
	public void setFlag(String sflag_status) {
		this.sflag_status = sflag_status;
	}


	@Override
	public int getCount() {
		return noticeBeans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return noticeBeans.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same id. fillValues uses it to find the swipe container so it can
		// close it after a delete tap.
		return R.id.daily_swipe;
	}

	@Override
	public View generateView(int position,ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_tddaily_list, parent, false);
		return convertView;
	}

	@Override
	public void fillValues(final int position, final View convertView) {
		final ZSwipeItem swipeLayout = (ZSwipeItem) (convertView.findViewById(getSwipeLayoutResourceId(position)));
		LinearLayout delete = (LinearLayout) convertView.findViewById(R.id.daily_delete);
		// Status "1" hides the delete action with GONE, so it takes no space. Any other value
		// shows it.
		if (sflag_status.equals("1")) {
			delete.setVisibility(View.GONE);
		}else {
			delete.setVisibility(View.VISIBLE);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's position is passed now, and deleteNote turns it into a bean right
				// away, before the request is sent.
				deleteNote(position);
				// The row closes at once and does not wait for the server's answer.
				swipeLayout.close();
			}
		});
		TextView title = (TextView) convertView.findViewById(R.id.from_nameText);
		TextView content = (TextView) convertView.findViewById(R.id.contentText);
		ImageView iv = (ImageView) convertView.findViewById(R.id.work_imageview);
		ImageView file_flag = (ImageView) convertView.findViewById(R.id.attachView);
		title.setText(noticeBeans.get(position).getSubject());
		content.setText(noticeBeans.get(position).getF_name() + "  " + noticeBeans.get(position).getContent());
		// getAtt_name must not be null. An empty name hides the clip icon with INVISIBLE, which
		// keeps its space so row text stays aligned.
		if (!noticeBeans.get(position).getAtt_name().isEmpty()) {
			file_flag.setVisibility(View.VISIBLE);
		}else {
			file_flag.setVisibility(View.INVISIBLE);
		}
		if (noticeBeans.get(position).getType().equals("1")) {
			iv.setBackgroundResource(R.drawable.daily_self);
			iv.setBackgroundResource(R.drawable.daily_work);
		}else {
			iv.setBackgroundResource(R.drawable.daily_work);
			iv.setBackgroundResource(R.drawable.daily_self);
		}
	}
	
	class ViewHolder {
		public TextView notice_title;
		public TextView notice_con;
		public ImageView notice_attach;
		public ImageView notice_isread;
		public ImageView file_flag;
		public ImageView iv_work_per_flag;
	}
	/**
	 * Posts the entry id with flag "5" to the daily data endpoint through BaseService. On a
	 * network failure it only shows a toast and leaves the list unchanged.
	 */
	private void deleteNote(final int position) {
		BaseService httpUtils = new BaseService(context);
		RequestParams params = new RequestParams();
		// The bean is captured before the request so the callback removes this exact object. An
		// index could point at a different entry if the list changes while the request is in
		// flight.
		final TongdaDailyBean bean = noticeBeans.get(position);
		params.addBodyParameter("dia_id", bean.getDia_id());
		params.addBodyParameter("flag", "5");
		
		httpUtils.executePostRequest("/app/web/daily/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				try {
					JSONObject o = new JSONObject(data.result);
					// Only state "1" counts as success. Any other state shows the failure toast. A
					// reply without "state", or one that is not JSON, throws JSONException: it is
					// caught below and shows no toast.
					if (o.getString("state").equals("1")) {
						noticeBeans.remove(bean);
						// This redraw is what removes the deleted row from the screen.
						notifyDataSetChanged();
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
