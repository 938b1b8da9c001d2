/*
 * Binds the replies of one community post to list rows, reusing rows through a ViewHolder stored
 * in the row's tag. Each row shows avatar, name, time and the message, prefixed with a reply
 * marker when the reply targets someone. The delete link appears only for the current user's own
 * replies. After confirmation it calls deleteData with flag "8", which on success removes the
 * reply and asks the hosting SNSDetailsActivity to update its count. Tapping the name opens a card
 * screen, and tapping the row opens the reply writer.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.activity.MyCardActivity;
import com.obnenex.activity.SNSDetailsActivity;
import com.obnenex.activity.SNSWriteCommentActivity;
import com.obnenex.bean.ReplyBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

/**
 * 社区详细页面的适配器
 */
public class SNSDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ReplyBean> mList;
	private LayoutInflater inflater;

	public SNSDetailsAdapter(Context mContext, ArrayList<ReplyBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		inflater = LayoutInflater.from(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sns_details, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UtilsTool.imageload(mContext,holder.picture, mList.get(position).getAvatar(), 1);
		holder.name.setText(mList.get(position).getName());
		holder.time.setText(mList.get(position).getTime());
		// With tname "A" and message "hi", the text becomes "回复@A:hi"; a null tname shows the bare
		// message.
		if (mList.get(position).getTname() == null) {
			holder.content.setText(mList.get(position).getMessage());
		} else {
			holder.content.setText("回复@" + mList.get(position).getTname()
					+ ":" + mList.get(position).getMessage());
		}
		// 判断回复是否属于自己回复的
		if (mList.get(position).getUid()
				.equals(Cfg.loadStr(mContext, "uid", ""))) {
			// Ownership is checked against the stored "uid" value, while deleteData sends the
			// stored "user_id".
			holder.del.setVisibility(View.VISIBLE);
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyDialogTool.showCustomDialog(mContext, "确定删除？", "确定",
							"取消", new MyDialogTool.DialogCallBack() {
								@Override
								public void setOnConfrimListener() {
									// Both branches make the same call: flag "8", the reply's cid
									// sent as wid, and an empty rid.
									if (mList.get(position).getTname() == null) {
										deleteData(
												"8",
												mList.get(position).getCid(),
												"", position);
									} else {
										deleteData("8", mList.get(position)
												.getCid(), "", position);
									}
								}

								@Override
								public void setOnCancelListener() {
								}
							});
				}
			});
		} else {
			// Hidden explicitly so a recycled row does not keep the delete link of an earlier
			// reply.
			holder.del.setVisibility(View.GONE);
		}
		// 点击名字查看名片
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyCardActivity.class);
				intent.putExtra("uid", mList.get(position).getUid());
				intent.putExtra("name", mList.get(position).getName());
				intent.putExtra("time", mList.get(position).getTime());				
				// The card screen receives the reply author's uid, name and time, plus iflag 1.
				intent.putExtra("iflag", 1);							
				mContext.startActivity(intent);
			}
		});
		// 单击回复
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SNSWriteCommentActivity.class);
				intent.putExtra("data", mList.get(position));
				// The flag goes out as the String "6", and the writer is started without waiting
				// for a result.
				intent.putExtra("flag", "6");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView picture;
		private TextView name, content, time, del;

		public ViewHolder(View view) {
			// 图像
			picture = (ImageView) view.findViewById(R.id.sns_details_item_picture);
			// 名字
			name = (TextView) view.findViewById(R.id.sns_details_item_name);
			// 描述内容
			content = (TextView) view.findViewById(R.id.sns_details_item_content);
			// 时间
			time = (TextView) view.findViewById(R.id.sns_details_item_time);
			// 删除
			del = (TextView) view.findViewById(R.id.sns_details_item_del);
			view.setTag(this);
		}
	}

	/**
	 * 删除数据
	 */
	private void deleteData(final String flag, String wid, String rid,
			final int position) {
		// Captured before the request so the success callback removes this exact reply even if the
		// list has shifted.
		final ReplyBean item = mList.get(position);
		BaseService baseService = new BaseService(mContext);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("flag", flag);
		requestParams.addBodyParameter("wid", wid);
		requestParams.addBodyParameter("user_id",
				Cfg.loadStr(mContext, "user_id", null));
		requestParams.addBodyParameter("rid", rid);
		baseService.executePostRequest("/app/web/wechat/a/data.php",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Any successful response removes the reply, whatever the flag.
						mList.remove(item);
						notifyDataSetChanged();
						if (flag.equals("8")) {
							// For flag "8" the context must be an SNSDetailsActivity, or this cast
							// throws.
							SNSDetailsActivity sdDetailsActivity = (SNSDetailsActivity) mContext;
							sdDetailsActivity.upDateNum();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the list is left unchanged and only a toast is shown.
						Toast.makeText(mContext, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
