/*
 * Shows one community post (author, time, text, and either one large picture or a grid of
 * thumbnails) with a comments list and a likes list that share one list view and swap adapters.
 * Every server call goes through requestPraiseData, which posts to the same endpoint with a flag:
 * "5" loads comment pages, "10" loads the like list once, and "2" sends the current user's like
 * toggle. Comment responses are flattened so each reply row sits directly under its parent
 * (getReply fills listadd), then sortData turns them into ReplyBean rows. onCreate must run
 * initView before setListener and setData, since both use the views initView looks up, and
 * onResume then loads the first comment page. Both back paths return position, comment count, like
 * count and like state to the caller.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.NineGridVeiwAdapter;
import com.obnenex.adapter.SNSDetailsAdapter;
import com.obnenex.adapter.SNSLinkesAdapter;
import com.obnenex.bean.CommentBean;
import com.obnenex.bean.LikesBean;
import com.obnenex.bean.PicBean;
import com.obnenex.bean.ReplyBean;
import com.obnenex.bean.SNSBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;
import com.obnenex.view.MyGridView;
import com.obnenex.view.MyListView;
import com.obnenex.view.activity.ImageActivity;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Collections;

public class SNSDetailsActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	/**
	 * The two arrow images mark the active tab: the left one under comments, the right one under
	 * likes.
	 */
	private ImageView mBack, mPicture, mComment_iv, mPraise_iv, mLeft_jt,
			mRight_jt;

	private TextView mComment, mPraise, mTitle;
	private TextView mName, mTime, mContent;
	private CircleImageView mIcon;
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private MyListView mListView;
	private MyGridView mGridView;
	private ArrayList<ReplyBean> mList;
	private ArrayList<LikesBean> mLikesBeans;
	private Context mContext;
	private SNSDetailsAdapter snsDetailsAdapter;
	private SNSLinkesAdapter snsLinkesAdapter;
	/**
	 * Not the screen width: it holds 80dp converted to pixels, the width of one grid cell, used to
	 * size the thumbnail grid.
	 */
	private int widthPixels;
	
	/**
	 * list holds the latest parsed comment page; listadd collects the flattened replies of one
	 * top-level comment while a response is being spliced.
	 */
	private ArrayList<CommentBean> list,listadd = new ArrayList<CommentBean>();
	/**
	 * Offset sent as "curid" on "getmore" requests; it grows by 10 per pull-up, is reset to 0 on
	 * refresh and resume, and is rolled back by 10 when a page comes back empty or fails.
	 */
	private int curid = 0;

	/**
	 * Reused buffer for the comma-joined image URLs handed to ImageActivity.
	 */
	private StringBuffer pathStr;
	/**
	 * True while the likes tab is shown; it decides the refresh mode and whether the likes adapter
	 * is notified after a toggle.
	 */
	private boolean praiseFlag = false;
	/**
	 * Whether the current user likes this post, seeded from is_like "1" and flipped by each tap on
	 * the praise icon.
	 */
	private boolean isFlag = false;
	/**
	 * Becomes true once the like list request is sent; a parse error or failed request sets it
	 * back to false so the next tap on the likes tab retries.
	 */
	private boolean isLike = false; // 是否为第一次(第一次使用List<LikesBean> 等于空)
	private SNSBean mBean;
	private int position;
	/**
	 * Comment rows currently counted, replies included; set by the first page, raised by each
	 * further page, lowered by upDateNum.
	 */
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_details);
		initView();
		setListener();
		setData();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means every return to this screen, for example after writing a comment,
		// reloads from the first page, and "getlist" clears mList first.
		curid = 0;
		requestPraiseData("getlist", "", mBean.getUid(), "5");
		
	}
	private void setData() {
		mContext = this;
		pathStr = new StringBuffer();
		mBean = (SNSBean) getIntent().getSerializableExtra("data");
		position = getIntent().getIntExtra("position", 0);

		widthPixels = DensityUtil.dip2px(mContext, 80);
		mLikesBeans = new ArrayList<LikesBean>();
		mList = new ArrayList<ReplyBean>();
		UtilsTool.imageload(this, mIcon, mBean.getAvatar(), 1);
		mName.setText(mBean.getName());
		mTime.setText(mBean.getTime());
		if (!TextUtils.isEmpty(mBean.getMessage())) {
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(mBean.getMessage());
		} else {
			mContent.setVisibility(View.GONE);
		}
		mComment.setText("评论  " + mBean.getComment_num());
		mPraise.setText("赞  " + mBean.getLike_num());
		// getIs_like() is called without a null check, so the post passed in as "data" must carry
		// an is_like value.
		if (mBean.getIs_like().equals("1")) {
			isFlag = true;
			mPraise_iv.setImageResource(R.drawable.praise_ok);
		}
		// 图片
		int size = mBean.getPic().size();
		// One picture is shown full width and scaled to Info.widthPixels - 40; every other count,
		// zero included, goes to the grid branch.
		if (size == 1) {
			mPicture.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			UtilsTool.imageload(mContext, mPicture, mBean.getPic().get(0)
					.getFile_real_path(), new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView iv, String arg1,
						Bitmap bitmap, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					iv.setImageBitmap(ImageTools.zoomImg(bitmap,
							Info.widthPixels - 40));

				}

				@Override
				public void onLoadFailed(ImageView arg0, String arg1,
						Drawable arg2) {

				}
			});
		} else {
			mPicture.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			// Four pictures use a 2x2 grid and any other count uses three columns; the width is
			// the cell width times the columns plus gap space, e.g. at density 2 a cell is 160px,
			// so three columns give 160*3 + 8 = 488px.
			if (size == 4) {
				mGridView.setNumColumns(2);
				mGridView.setLayoutParams(new LinearLayout.LayoutParams(
						widthPixels * 2 + DensityUtil.dip2px(mContext, 2), LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				mGridView.setNumColumns(3);
				mGridView.setLayoutParams(new LinearLayout.LayoutParams(
						widthPixels * 3 + DensityUtil.dip2px(mContext, 4), LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			NineGridVeiwAdapter mGridVeiwAdapter = new NineGridVeiwAdapter(
					mBean.getPic(), mContext, 2);
			mGridView.setAdapter(mGridVeiwAdapter);
		}

		// Both adapters wrap lists that are later filled in place, so notifyDataSetChanged is
		// enough to show new rows.
		snsDetailsAdapter = new SNSDetailsAdapter(mContext, mList);
		snsLinkesAdapter = new SNSLinkesAdapter(mContext, mLikesBeans);
		mListView.setAdapter(snsDetailsAdapter);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setListener() {
		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mPraise.setOnClickListener(this);
		mComment_iv.setOnClickListener(this);
		mPraise_iv.setOnClickListener(this);
		mPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The single-picture path joins one URL with a trailing comma, while the grid path
				// below leaves none; ImageActivity receives both forms.
				pathStr.delete(0, pathStr.length());
				pathStr.append(new StringBuilder().append(
						mBean.getPic().get(0).getFile_real_path()).append(",")
						.toString());

				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", 0);
				mContext.startActivity(intent);
			}
		});

		// Consumes ACTION_MOVE events so the grid does not act on drags; other events pass
		// through, which keeps item clicks working.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, final MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every picture URL is joined as "a,b,c", and the tapped position is passed so the
				// viewer opens on that image.
				pathStr.delete(0, pathStr.length());
				for (int i = 0; i < mBean.getPic().size(); i++) {
					pathStr.append(mBean.getPic().get(i).getFile_real_path());
					if (i != mBean.getPic().size() - 1) {
						pathStr.append(",");
					}
				}

				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("picurl", pathStr.toString());
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});

	}

	private void initView() {
		// Registering with AppManager is what lets finishActivity(this) in both back paths close
		// this screen.
		AppManager.getAppManager().addActivity(this);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mIcon = (CircleImageView) findViewById(R.id.sns_details_picture);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("社区正文");

		mName = (TextView) findViewById(R.id.sns_details_name);
		mTime = (TextView) findViewById(R.id.sns_details_time);
		mContent = (TextView) findViewById(R.id.sns_details_content);

		mComment = (TextView) findViewById(R.id.sns_details_comment);
		mPraise = (TextView) findViewById(R.id.sns_details_praise);
		mComment_iv = (ImageView) findViewById(R.id.sns_details_comment_iv);
		mPraise_iv = (ImageView) findViewById(R.id.sns_details_praise_iv);
		mPicture = (ImageView) findViewById(R.id.sns_details_iv);

		mLeft_jt = (ImageView) findViewById(R.id.sns_details_left_jiantou);
		mRight_jt = (ImageView) findViewById(R.id.sns_details_right_jiantou);

		mGridView = (MyGridView) findViewById(R.id.sns_details_gridView);
		mListView = (MyListView) findViewById(R.id.sns_details_lv);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sns_details_ScrollView);
		// BOTH means a pull down reloads the first comment page and a pull up loads the next one.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshScrollView.setOnRefreshListener(this);

		// Only the pull-up (end) loading layout gets the custom label; the pull-down labels stay
		// as the library sets them.
		ILoadingLayout endLabels = mPullToRefreshScrollView.getLoadingLayoutProxy(
				false, true);

		endLabels.setPullLabel(getString(R.string.text_pull_up));

	}
	@Override
	public void onBackPressed() {
		// Mirrors the title back button in onClick, so the two must change together; num stays 0
		// until a comment page has arrived.
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("com_num", num);
		data.putExtra("like_num", mBean.getLike_num());
		data.putExtra("is_like", mBean.getIs_like());
		setResult(RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		case R.id.imageTitleBack:
			Intent data = new Intent();
			data.putExtra("position", position);
			data.putExtra("com_num", num);
			data.putExtra("like_num", mBean.getLike_num());
			data.putExtra("is_like", mBean.getIs_like());
			setResult(RESULT_OK, data);
			AppManager.getAppManager().finishActivity(this);
			break;
		// Switching back to comments restores the comment adapter and the pull-up load-more mode.
		case R.id.sns_details_comment:
			mComment.setEnabled(false);
			mPraise.setEnabled(true);
			mListView.setAdapter(snsDetailsAdapter);
			mLeft_jt.setVisibility(View.VISIBLE);
			mRight_jt.setVisibility(View.GONE);
			praiseFlag = false;
			mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			
			break;
		case R.id.sns_details_praise:
			mComment.setEnabled(true);
			mPraise.setEnabled(false);
			// The like list is fetched only on the first visit; its adapter is attached when the
			// "10" response arrives, and later visits reuse mLikesBeans.
			if (isLike) {
				mListView.setAdapter(snsLinkesAdapter);
			} else {
				requestPraiseData("", "",  mBean.getUid(), "10");
				isLike = true;
			}
			mLeft_jt.setVisibility(View.GONE);
			mRight_jt.setVisibility(View.VISIBLE);
			praiseFlag = true;
			// Pull-up is turned off on the likes tab, and onPullDownToRefresh just ends the pull
			// there.
			mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			break;
		case R.id.sns_details_comment_iv:
			 // Opens the comment writer for this post; the new comment appears when onResume
			 // reloads the first page.
			 Intent intent = new Intent(this,SNSWriteCommentActivity.class);
			 intent.putExtra("wid", mBean.getWid());
			 intent.putExtra("flag", 4);
			 startActivity(intent);
			break;
		case R.id.sns_details_praise_iv:
			int mNum = 0;
			// Before the like list is loaded the count comes from the post's like_num: with "7"
			// and not yet liked the label becomes 8, and unliking 8 gives 7. parseInt throws if
			// like_num is not numeric.
			if (!isLike) { // 点赞列表尚未加载
				 mNum = Integer.parseInt(mBean.getLike_num());
				if (!isFlag) {
					mNum = mNum + 1;
					mPraise.setText("赞 " + mNum);
					isFlag = true;
					mBean.setIs_like("1");
					mPraise_iv.setImageResource(R.drawable.praise_ok);

				} else {
					mNum = mNum - 1;
					mPraise.setText("赞 " + mNum);
					isFlag = false;
					mBean.setIs_like("0");
					mPraise_iv.setImageResource(R.drawable.praise_no);
				}
			
				mBean.setLike_num(String.valueOf(mNum));
				// The toggle is sent with flag "2" and the current user's uid as "ouid"; onSuccess
				// acts on flags "5" and "10" only, so this reply is just logged.
				requestPraiseData("", "", Cfg.loadStr(this, "uid", ""), "2");
				return;
			}
			// Once the like list is loaded, the count is its size instead: unliking removes the
			// first entry whose uid matches the stored uid.
			if (isFlag) { // 取消赞
				for (int i = 0; i < mLikesBeans.size(); i++) {
					if (mLikesBeans.get(i).getUid()
							.equals(Cfg.loadStr(this, "uid", ""))) {
						mLikesBeans.remove(i);
						break;
					}
				}

				if (praiseFlag) {
					snsLinkesAdapter.notifyDataSetChanged();
				}
				mPraise.setText("赞 " + mLikesBeans.size());
				isFlag = false;
				mBean.setIs_like("0");
				mPraise_iv.setImageResource(R.drawable.praise_no);

			} else {
				// The local entry is built from the stored uid, name and avatar, so the list shows
				// the current user without a new request.
				LikesBean mLikesBean = new LikesBean();
				mLikesBean.setUid(Cfg.loadStr(this, "uid", ""));
				mLikesBean.setName(Cfg.loadStr(this, "name", ""));
				mLikesBean.setAvatar(Cfg.loadStr(this, "avatar", ""));

				mLikesBeans.add(mLikesBean);

				if (praiseFlag) {
					snsLinkesAdapter.notifyDataSetChanged();
				}

				mPraise.setText("赞 " + mLikesBeans.size());
				isFlag = true;
				mBean.setIs_like("1");
				mPraise_iv.setImageResource(R.drawable.praise_ok);
			}
			// Keeping like_num equal to the list size makes the result returned on back match what
			// is on screen.
			mBean.setLike_num(String.valueOf(mLikesBeans.size()));
			requestPraiseData("", "", Cfg.loadStr(this, "uid", ""), "2");
			break;
		}
	}

	/**
	 * The curid parameter shadows the field of the same name, which is why the callbacks write
	 * SNSDetailsActivity.this.curid.
	 */
	private void requestPraiseData(final String type, String curid, String uid, final String flag) {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ouid", uid);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("wid", mBean.getWid());
		params.addBodyParameter("user_id",
				Cfg.loadStr(getApplicationContext(), "user_id", null));
		params.addBodyParameter("curid", curid);
		params.addBodyParameter("type",type);
		params.addBodyParameter("eid",Cfg.loadStr(getApplicationContext(),"eid",""));
		service.executePostRequest("/app/web/wechat/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							// i and add are fields, so they are reset at the start of each
							// response before the splicing loop uses them.
							i = 0;
							add = 0;
							LogUtil.e("snsdetail", ":"+data.result);
							if (flag.equals("5")) {
								// The body is parsed twice: typed beans for the top-level
								// comments, and a raw array to reach each nested "reply" array.
								list = (ArrayList<CommentBean>) JSON.parseArray(data.result, CommentBean.class);
								
								JSONArray array = JSONArray.parseArray(data.result);
								// A blank placeholder goes at the end while replies are inserted,
								// and it is removed again after the loop.
								CommentBean bean = new CommentBean();
								list.add(bean);
								i = 0;
								// Top-level comment i sits at index i + add once earlier replies
								// are in. With comments A and B, where A has replies r1 and r2,
								// reversing gives [r2, r1], and inserting each at index 1 yields
								// A, r1, r2, B, so B is then found at 1 + 2.
								while (i < array.size()) {
									listadd.clear();
									if (array.getJSONObject(i).getJSONArray("reply").size()!=0) {
										getReply(array.getJSONObject(i).getJSONArray("reply"),fadd);
										Collections.reverse(listadd);
										for (int j = 0; j < listadd.size(); j++) {
											list.add(i + add + 1, listadd.get(j));
										}
										add = add + listadd.size();
									}
									i = i + 1;
								}
								// Drops the placeholder, so list holds only real comment and reply
								// rows.
								list.remove(list.size()-1);
								
								if (list != null) {
									// "getlist" replaces the rows. On "getmore", an empty page
									// undoes the offset step and stops before any count or list
									// change.
									if (type.equals("getlist")) {
										mList.clear();
										// num counts flattened rows, so replies add to the "评论"
										// total as well as top-level comments.
										num = list.size();
									}else{
										if (list.size() == 0) {
											SNSDetailsActivity.this.curid = SNSDetailsActivity.this.curid - 10;
											Toast.makeText(mContext,"亲~没有更多数据了!",Toast.LENGTH_SHORT).show();
											mPullToRefreshScrollView.onRefreshComplete();
											return;
										}
										num = num + list.size(); 
									}
									mComment.setText("评论  " + num);
									mList.addAll(sortData(list));
									snsDetailsAdapter.notifyDataSetChanged();
									mPullToRefreshScrollView.onRefreshComplete();
								}

								return;

							} else if (flag.equals("10")) {
								ArrayList<LikesBean> list;

								list = (ArrayList<LikesBean>) JSON.parseArray(data.result, LikesBean.class);
								mLikesBeans.addAll(list);

								mListView.setAdapter(snsLinkesAdapter);
							}

						} catch (Exception e) {
							// A parse failure during the likes load resets isLike, so the next tap
							// on the likes tab requests again.
							if (flag.equals("10")) {
								isLike = false;
							}
							Toast.makeText(mContext, "数据错误，请联系管理员",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (flag.equals("10")) {
							isLike = false;
						} else if (flag.equals("5")) {
							// A failed "getmore" undoes the offset step, so the next pull-up asks
							// for the same page again.
							if (type.equals("getmore")) {
								SNSDetailsActivity.this.curid = SNSDetailsActivity.this.curid - 10;
							}
							mPullToRefreshScrollView.onRefreshComplete();
						}
						Toast.makeText(mContext, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Copies every CommentBean field one-to-one into a ReplyBean in the same order, so top-level
	 * comments and replies become one row type, told apart by their rid, tid and target-name
	 * fields.
	 */
	private ArrayList<ReplyBean> sortData(ArrayList<CommentBean> list) {
		ArrayList<ReplyBean> mReplyBeans = new ArrayList<ReplyBean>();
		for (int i = 0; i < list.size(); i++) {
			CommentBean mCommentBean = list.get(i);
			ReplyBean replyBean = new ReplyBean();
			replyBean.setCid(mCommentBean.getCid());
			replyBean.setWid(mCommentBean.getWid());
			replyBean.setUid(mCommentBean.getUid());
			replyBean.setAvatar(mCommentBean.getAvatar());
			replyBean.setName(mCommentBean.getName());
			replyBean.setNname(mCommentBean.getNname());
			replyBean.setMessage(mCommentBean.getMessage());
			replyBean.setTime(mCommentBean.getTime());
			replyBean.setTname(mCommentBean.getTname());
			replyBean.setTnname(mCommentBean.getTnname());
			replyBean.setRid(mCommentBean.getRid());
			replyBean.setTavatar(mCommentBean.getTavatar());
			replyBean.setTid(mCommentBean.getTid());

			mReplyBeans.add(replyBean);
		}

		return mReplyBeans;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Refresh works only on the comments tab; on the likes tab the pull is closed at once.
		if (!praiseFlag) {
			requestPraiseData("getlist", "", mBean.getUid(), "5");
			curid = 0;
		} else {
			mPullToRefreshScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!praiseFlag) {
			// The offset moves forward before the request; the empty-page and failure branches in
			// requestPraiseData move it back.
			curid = curid + 10;
			requestPraiseData("getmore", String.valueOf(curid), mBean.getUid(), "5");
		}

	}

	/**
	 * Public so other code can lower the shown comment count by one after a comment is removed,
	 * without reloading.
	 */
	public void upDateNum() {
		num = num - 1;
		mComment.setText("评论" + num);
	}
/**
 * i is the index of the top-level comment being spliced, and add is how many reply rows have been
 * inserted before it.
 */
int i = 0;
int add = 0,fadd=0;
/**
 * Walks a reply array depth-first, appending each reply to listadd and then its own nested replies
 * right after it, so each reply row comes before its sub-replies. Every reply object is read for a
 * "reply" array, and any exception here falls to the catch in onSuccess.
 */
public void getReply(JSONArray array, int fadd) {
	CommentBean bean;
	for (int j = 0; j < array.size(); j++) {
		
		bean = new CommentBean();
		bean.setAvatar(array.getJSONObject(j).getString("avatar"));
		bean.setCid(array.getJSONObject(j).getString("cid"));
		bean.setMessage(array.getJSONObject(j).getString("message"));
		bean.setName(array.getJSONObject(j).getString("name"));
		bean.setNname(array.getJSONObject(j).getString("nname"));
		bean.setTime(array.getJSONObject(j).getString("time"));
		bean.setUid(array.getJSONObject(j).getString("uid"));
		bean.setWid(array.getJSONObject(j).getString("wid"));
		bean.setRid(array.getJSONObject(j).getString("rid"));
		bean.setTavatar(array.getJSONObject(j).getString("tavatar"));
		bean.setTname(array.getJSONObject(j).getString("tname"));
		bean.setTnname(array.getJSONObject(j).getString("tnname"));
		bean.setTid(array.getJSONObject(j).getString("tid"));
		listadd.add(bean);
		
		if (array.getJSONObject(j).getJSONArray("reply").size()!=0) {
			fadd = fadd + 1;
			getReply(array.getJSONObject(j).getJSONArray("reply"),fadd);
		}
	}
	
}
}
