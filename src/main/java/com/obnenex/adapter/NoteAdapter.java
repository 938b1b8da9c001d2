/*
 * Shows notes in swipeable rows: generateView inflates a row, and fillValues fills it with the
 * trimmed message, the time and a background chosen from color codes "0" to "5". The row's delete
 * button posts flag "4" and the note's nid to the note endpoint. When the reply's state is "ok",
 * the adapter removes that note from the shared list and refreshes. Every other outcome only shows
 * a failure toast.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.bean.NoteBean;
import com.obnenex.utils.BaseService;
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

public class NoteAdapter extends BaseSwipeAdapter {

	private List<NoteBean> mList;
	private Context mContext;

	public NoteAdapter(List<NoteBean> list, Context context) {
		mList = list;
		mContext = context;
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
		// Every row uses the same swipe layout id, whatever the position.
		return R.id.note_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.item_note, parent, false);
	}

	@SuppressLint("NewApi")
	@Override
	public void fillValues(final int position, final View convertView) {
		// The click listener is set again on each fill, so it always holds the position from the
		// latest bind.
		final ZSwipeItem swipeLayout = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
		LinearLayout delete = (LinearLayout) convertView.findViewById(R.id.note_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The nid is read from mList when the button is clicked, using the position
				// captured at bind time.
				deleteNote(mList.get(position).getNid(), position);
				swipeLayout.close();
			}
		});
		TextView content = (TextView) convertView.findViewById(R.id.note_item_content);
		TextView time = (TextView) convertView.findViewById(R.id.note_item_time);
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.note_rl);
		// 名称控制
		content.setText(mList.get(position).getMessage().trim());
		time.setText(mList.get(position).getTime());
		// Switching on a String throws NullPointerException if getColor is null; a code outside
		// "0" to "5" leaves the background unchanged.
		switch (mList.get(position).getColor()) {
		case "0":
			rl.setBackgroundResource(R.drawable.round_color0_note_item);
			break;
		case "1":
			rl.setBackgroundResource(R.drawable.round_color1_note_item);
			break;
		case "2":
			rl.setBackgroundResource(R.drawable.round_color2_note_item);
			break;
		case "3":
			rl.setBackgroundResource(R.drawable.round_color3_note_item);
			break;
		case "4":
			rl.setBackgroundResource(R.drawable.round_color4_note_item);
			break;
		case "5":
			rl.setBackgroundResource(R.drawable.round_color5_note_item);
			break;

		default:
			break;
		}
	}

	/**
	 * 删除便签
	 * 
	 * @param nid
	 * @param position
	 */
	private void deleteNote(String nid, final int position) {
		BaseService fs = new BaseService(mContext);
		// Captures the NoteBean itself so the callback removes that object, even if the list
		// shifts before the reply arrives.
		final NoteBean note = mList.get(position);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "4");
		params.addBodyParameter("nid", nid);
		fs.executePostRequest("/app/web/note/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							LogUtil.i("BaseSwipeAdapter","--data--"+data.result);
							JSONObject obj = new JSONObject(data.result);
							// getString throws JSONException when "state" is missing; the catch
							// below shows the same failure toast as any non-"ok" state.
							String state = obj.getString("state");
							if(state.equals("ok")){
								// Removal uses the note captured when the request was sent.
								// notifyDataSetChanged then rebinds the rows, so later listeners
								// get the shifted positions.
								mList.remove(note);
								notifyDataSetChanged();
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						// On a network failure the list is left unchanged, so the note stays
						// visible.
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
