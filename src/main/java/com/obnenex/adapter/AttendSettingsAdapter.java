/*
 * Lists attendance settings in swipeable rows showing a title and a shortened location, with a
 * delete action revealed by swiping. BaseSwipeAdapter calls generateView to inflate a row and
 * fillValues to bind it, and getSwipeLayoutResourceId tells it which child is the ZSwipeItem.
 * Delete closes the swipe item, posts a request to the server and removes the row from the shared
 * list only when the reply reports success.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.bean.AttendSettingListBean;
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

public class AttendSettingsAdapter extends BaseSwipeAdapter {

	private List<AttendSettingListBean> mList;
	private Context mActivity;

	public AttendSettingsAdapter(Context context,
			List<AttendSettingListBean> list) {
		this.mActivity = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.item_attend_settings, parent, false);
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView
				.findViewById(R.id.swipe);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView location = (TextView) convertView.findViewById(R.id.location);
		title.setText(mList.get(position).getTitle());
		// A location with three or more comma-separated parts shows only the third, so
		// "x,y,Office" shows "Office"; otherwise the whole text is shown.
		if (mList.get(position).getLocation().split(",").length >= 3) {
			location.setText(mList.get(position).getLocation().split(",")[2]);
		}else{
			location.setText(mList.get(position).getLocation());
		}

		LinearLayout llDel = ((LinearLayout) convertView
				.findViewById(R.id.ll_settings_del));
		// The entry whose sid is "1" gets no delete action; visibility is set both ways because
		// rows are rebound.
		if (mList.get(position).getSid().equals("1")) {
			llDel.setVisibility(View.GONE);
		} else {
			llDel.setVisibility(View.VISIBLE);
		}
		// delete
		llDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swipeItem.close();
				deleteItem(mList.get(position).getSid(), position);
			}
		});
	}

	/**
	 * Sends the removal for one sid; position is captured so the success callback removes the
	 * matching list entry.
	 */
	private void deleteItem(String sid, final int position) {
		BaseService service = new BaseService(mActivity);
		RequestParams params = new RequestParams();
		// 7（删除考勤点）
		params.addBodyParameter("flag", "7");
		params.addBodyParameter("sid", sid);
		service.executePostRequest("/app/web/attend/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure a short toast reports that the delete failed and
						// the list is left as it is.
						Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Only a state of "ok", in any letter case, removes the row; any other
							// state leaves the list unchanged, and a reply that is not JSON or
							// lacks state is only printed.
							if (json.getString("state").equalsIgnoreCase("ok")) {
								mList.remove(position);
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
