/*
 * Lists VoiceBean recordings in swipeable rows: generateView inflates gapp_voice_item, and
 * fillValues binds the time text, the icon and a delete action. Deleting removes the recording's
 * file, drops the bean from the list shared with the caller by reference, closes the swipe item
 * and refreshes the list.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.VoiceBean;
import com.obnenex.view.swipe.BaseSwipeAdapter;
import com.obnenex.view.swipe.ZSwipeItem;

import java.io.File;
import java.util.List;

public class ApprovalVoiceAdapter extends BaseSwipeAdapter {

	private List<VoiceBean> mList;
	private Context mContext;

	public ApprovalVoiceAdapter(List<VoiceBean> list, Context context) {
		this.mList = list;
		this.mContext = context;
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
		// Every row reports the same id: the ZSwipeItem inside gapp_voice_item, which fillValues
		// looks up.
		return R.id.voice_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflates with the parent for layout params but without attaching; binding happens in
		// fillValues.
		return LayoutInflater.from(mContext).inflate(R.layout.gapp_voice_item,
				parent, false);
	}

	@SuppressLint("NewApi")
	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeLayout = (ZSwipeItem) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		LinearLayout delete = (LinearLayout) convertView
				.findViewById(R.id.voice_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured when the row is bound and is used for both the file lookup
				// and the removal, so the list must not change between binding and the tap without
				// a refresh.
				VoiceBean voiceBean = mList.get(position);
				File file = new File(voiceBean.getPath());
				file.delete();
				mList.remove(position);
				swipeLayout.close();
				notifyDataSetChanged();
			}
		});
		TextView time = (TextView) convertView.findViewById(R.id.voice_tv);
		time.setText(mList.get(position).getTime());
		ImageView record_iv = (ImageView) convertView
				.findViewById(R.id.voice_iv);
		record_iv.setBackgroundResource(R.drawable.ad0);

	}

}
