/*
 * Binds a list of community posts (SNSBean) to list rows, reusing each inflated row through a
 * ViewHolder kept in the row's tag. For each row, getView fills avatar, name, text and time, picks
 * comment and like drawables and labels from the post's counts, and attaches click handlers. The
 * handlers open the comment writer (request code 3), the details screen (request code 2) or the
 * image viewer. Likes and deletes both go through DeleteData, which posts a flag for the post to
 * the server. The constructor casts the context to SnsActivity, so the adapter only works when
 * hosted by that activity.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.activity.SNSDetailsActivity;
import com.obnenex.activity.SNSWriteCommentActivity;
import com.obnenex.activity.SnsActivity;
import com.obnenex.bean.SNSBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.Info;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.MyGridView;
import com.obnenex.view.activity.ImageActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

/**
 * 社区列表的Adapter
 */
@SuppressLint("InflateParams")
public class SNSAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SNSBean> mList;
	private LayoutInflater inflater;
	private int widthPixels;
	/**
	 * One shared buffer for both image click handlers; each handler empties it before building the
	 * path string.
	 */
	private StringBuffer pathStr;
	private SnsActivity tabActivity;

	public SNSAdapter(Context mContext, ArrayList<SNSBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		this.pathStr = new StringBuffer();
		inflater = LayoutInflater.from(mContext);
		// Throws ClassCastException when the context is not an SnsActivity; this reference is then
		// used to start screens that return a result.
		tabActivity = (SnsActivity) mContext;
		// Width of one picture cell: the screen width minus 92dp, split into three. For example,
		// with a 1080px screen at density 3, 92dp is 276px, so each cell is (1080 - 276) / 3 =
		// 268px.
		widthPixels = (Info.widthPixels - DensityUtil.dip2px(mContext, 92)) / 3;	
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

		// Recycled rows already carry their ViewHolder, so inflation and the findViewById lookups
		// happen once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_sns_item, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SNSBean snsBean = mList.get(position);
		//显示头像
		UtilsTool.imageload(mContext, holder.picture, snsBean.getAvatar(), 1);
		//显示名称
		holder.name.setText(snsBean.getName());
		//显示内容
		holder.content.setText(snsBean.getMessage());
		//显示日期
		holder.time.setText(DateUtils.getTime(snsBean.getTime()));
		// 判断评论数
		Drawable drawable;
		
		// A missing or "0" comment count shows the placeholder label and opens the comment writer;
		// any other count is shown as-is and opens the details screen instead.
		if (mList.get(position).getComment_num() == null || mList.get(position).getComment_num().equals("0")) {	
			drawable = mContext.getResources().getDrawable(R.drawable.comment_no);
			holder.comment.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			holder.comment.setText("评论");
			// Listeners are set again on every bind because the row may be recycled, and each
			// closure captures the position of the post it now shows.
			holder.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SNSWriteCommentActivity.class);
					intent.putExtra("wid", mList.get(position).getWid());
					intent.putExtra("flag", 4);
					intent.putExtra("position", position);
					// Request code 3 marks a return from the comment writer, while the details
					// screens opened below use 2.
					tabActivity.startActivityForResult(intent, 3);
				}
			});
		} else {
			drawable = mContext.getResources().getDrawable(R.drawable.comment_ok);
			holder.comment.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			holder.comment.setText(mList.get(position).getComment_num());
			holder.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SNSDetailsActivity.class);
					intent.putExtra("data", mList.get(position));
					intent.putExtra("position", position);
					tabActivity.startActivityForResult(intent, 2);
				}
			});
		}
		//判断是不是自己发的
		if (mList.get(position).getUid().equals(Cfg.loadStr(mContext, "user_id", null)) || Cfg.loadStr(mContext, "is_p", null).equals("1")) {
			// Reached when the post's uid equals the stored user_id, or when the stored is_p value
			// is "1".
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除此条动态
					MyDialogTool.showCustomDialog(mContext, "确定删除此条动态？", "确定",
							"取消", new MyDialogTool.DialogCallBack() {
								@Override
								public void setOnConfrimListener() {
									// Flag "7" is the only flag for which DeleteData removes the
									// post from the list on success.
									DeleteData(position, "7");
								}
								@Override
								public void setOnCancelListener() {
									
								}
							});
				}
			});;
		} else {
			// A recycled row may still show the delete icon from an earlier post, so it must be
			// hidden explicitly.
			holder.delete.setVisibility(View.GONE);
		}
		//判断是否已赞
		if (mList.get(position).getIs_like().equals("null") || mList.get(position).getIs_like().equals("0")) {
			drawable = mContext.getResources().getDrawable(R.drawable.praise_no);
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		} else {
			drawable = mContext.getResources().getDrawable(R.drawable.praise_ok);
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}	
		if (mList.get(position).getLike_num() == null || mList.get(position).getLike_num().equals("0")) {
			holder.praise.setText("赞");
		} else {
			holder.praise.setText(mList.get(position).getLike_num());
		}
		holder.praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether this tap likes or unlikes is read from the drawable currently on the
				// view, not from is_like: it counts as a like when the left drawable shares its
				// constant state with praise_no.
				Drawable.ConstantState mConstantStatePraiseOk = mContext.getResources().getDrawable(R.drawable.praise_no).getConstantState();
				Drawable[] drawables = ((TextView)v).getCompoundDrawables();
				// like_num must be null (counted as 0) or hold a decimal number here, or parseInt throws.
				int likes = mList.get(position).getLike_num() == null ? 0 : Integer.parseInt(mList.get(position).getLike_num());
				if (drawables[0].getCurrent().getConstantState().equals(mConstantStatePraiseOk)) {// 未赞
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(R.drawable.praise_ok), null, null, null);
					// For example, like_num "3" on an unliked post becomes "4" with is_like "1"; a
					// second tap brings it back to "3" and "0".
					mList.get(position).setLike_num((++likes) + "");
					mList.get(position).setIs_like("1");
				} else {
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(R.drawable.praise_no), null, null, null);
					mList.get(position).setLike_num((--likes) + "");
					mList.get(position).setIs_like("0");
				}
				// A count that drops to "0" shows the placeholder label again instead of the
				// number.
				if (mList.get(position).getLike_num().equals("0")) {
					((TextView)v).setText("赞");
				} else {
					((TextView)v).setText(mList.get(position).getLike_num());
				}
				// Likes and unlikes both send flag "2". The count and the icon are already changed
				// locally, and a failed request only shows a toast.
				DeleteData(position, "2");
			}
		});
		// 使用gridviewLayout展示动态图片
		// 判断图片的数量，4张时每行显示两张
		int imagesize = mList.get(position).getPic().size();
		holder.iv.setVisibility(View.VISIBLE);
		holder.mGridView.setVisibility(View.VISIBLE);
		// Four pictures are laid out two per row, in two cells plus 2dp. Any other count uses
		// three cells plus 4dp. With 268px cells at density 3, that gives 542px or 816px.
		if (imagesize == 4) {
			holder.mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					widthPixels * 2 + DensityUtil.dip2px(mContext, 2), LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.mGridView.setNumColumns(2);
		} else {
			holder.mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					widthPixels * 3 + DensityUtil.dip2px(mContext, 4), LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.mGridView.setNumColumns(3);
		}
		holder.mGridView.setAdapter(new NineGridVeiwAdapter(mList.get(position).getPic(), mContext,1));
		// The row position is stored on the grid because onItemClick's own position parameter is
		// the index of the tapped picture.
		holder.mGridView.setTag(position);
		holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Builds a comma-separated list of every picture's file_real_path. For example,
				// paths a, b and c give "a,b,c".
				pathStr.delete(0, pathStr.length());
				int pos = (Integer) ((MyGridView) parent).getTag();
				for (int i = 0; i < mList.get(pos).getPic().size(); i++) {					
					pathStr.append(mList.get(pos).getPic().get(i).getFile_real_path());
					if (i != mList.get(pos).getPic().size()-1) {
						pathStr.append(",");
					}	
				}
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				// This position is the index of the tapped picture within the post.
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		// 点击单张图片
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pathStr.delete(0, pathStr.length());
				// Sends only the first picture's path followed by a comma; the post must have at
				// least one picture, or get(0) throws.
				pathStr.append(mList.get(position).getPic().get(0).getFile_real_path() + ",");
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		// 点击Item
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SNSDetailsActivity.class);
				intent.putExtra("data", mList.get(position));
				intent.putExtra("position", position);
				tabActivity.startActivityForResult(intent, 2);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so rebinding a recycled row skips the view lookups.
	 */
	class ViewHolder {
		private ImageView picture, iv;
		private TextView name, content, time, comment, praise;
		private ImageView delete;
		private MyGridView mGridView;

		public ViewHolder(View view) {
			// 单张图片
			iv = (ImageView) view.findViewById(R.id.sns_item_iv);
			// 头像
			picture = (ImageView) view.findViewById(R.id.sns_item_picture);
			// 名字
			name = (TextView) view.findViewById(R.id.sns_item_name);
			// 描述内容
			content = (TextView) view.findViewById(R.id.sns_item_content);
			// 时间
			time = (TextView) view.findViewById(R.id.sns_item_time);
			// 评论
			comment = (TextView) view.findViewById(R.id.sns_item_comment);
			// 赞
			praise = (TextView) view.findViewById(R.id.sns_item_praise);
			// 删除
			delete = (ImageView) view.findViewById(R.id.sns_item_del);
			// 图片
			mGridView = (MyGridView) view.findViewById(R.id.sns_item_gridView);
			view.setTag(this);
		}
	}

	/**
	 * Posts flag, wid and user_id for the item at `position`. Only flag "7" changes the local list
	 * on success, by removing that item. Any failure shows err_msg_upload.
	 */
	private void DeleteData(final int position, final String flag) {

		BaseService baseService = new BaseService(mContext);
		// The post is captured here so that a successful delete removes this object rather than
		// whatever sits at the position by then.
		final SNSBean bean = mList.get(position);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("flag", flag);
		requestParams.addBodyParameter("wid", mList.get(position).getWid());
		requestParams.addBodyParameter("user_id",
				Cfg.loadStr(mContext, "user_id", ""));
		baseService.executePostRequest("/app/web/wechat/a/data.php",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (flag.equals("7")) {
							// The item captured when the request was sent is removed, wherever it
							// now sits in the list.
							mList.remove(bean);
							notifyDataSetChanged();
							Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(mContext, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
