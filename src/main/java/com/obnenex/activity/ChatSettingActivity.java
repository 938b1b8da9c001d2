/*
 * Shows the settings screen for an IM conversation that was opened from a URI whose query carries
 * targetId and whose last path segment names the conversation type. For a discussion, it fetches
 * the discussion through RongIM. GetMember then matches the discussion's member ids against the
 * cached address book to fill memberList, which GridAdapter shows with a trailing add cell and,
 * for the creator, a delete cell. Renaming, quitting, adding and removing members each run through
 * RongIM callbacks that update the views only on success. Add and delete picks come back from
 * ChoosePeoActivity through onActivityResult with request codes 0 and 1.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.MyGridView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mDeleteBtn;
	private GridAdapter adapter;
	private MyGridView mGridView;
	/**
	 * Members shown in the grid. GridAdapter holds this same list instance, so clearing it or
	 * removing from it here changes the grid once notifyDataSetChanged runs.
	 */
	private List<UserInfo> memberList = new ArrayList<UserInfo>();
	private Context mContext;
	/**
	 * Set only after a rename succeeds; back and onBackPressed check it to decide whether to hand
	 * the new name back to the caller.
	 */
	private boolean isEditChatName;
	private String mDiscussionName;
	private RelativeLayout mChatRoomRel;
	private TextView mChatRoomName;
	private Conversation.ConversationType mConversationType;
	private TextView mTitle;
	private String targetId;
	/**
	 * Creator id taken from the discussion; GetMember compares it with the current user's prefixed
	 * id.
	 */
	private String createId;
	/**
	 * True only when the current user created the discussion; the grid then gets an extra delete
	 * cell.
	 */
	private boolean isCreated;
	/**
	 * Member id list from the discussion; GetMember reads it, so GetMember must run only after
	 * getDiscussion has succeeded.
	 */
	private List<String> ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_settwo);
		this.mContext = this;
		// The launching intent must carry a data URI, otherwise getData() returns null and this
		// call throws.
		targetId = getIntent().getData().getQueryParameter("targetId");
		// The segment is uppercased with Locale.US, so "discussion" maps to DISCUSSION whatever
		// the device locale is; a segment naming no enum constant makes valueOf throw
		// IllegalArgumentException.
		mConversationType = Conversation.ConversationType.valueOf(getIntent()
				.getData().getLastPathSegment().toUpperCase(Locale.US));
		mChatRoomName = (TextView) findViewById(R.id.de_chatroom_name);
		mDeleteBtn = (Button) findViewById(R.id.de_fr_delete);
		mChatRoomRel = (RelativeLayout) findViewById(R.id.de_set_chatroom_name);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("设置");
		mGridView = (MyGridView) findViewById(R.id.discu_gridview);
		mDeleteBtn.setOnClickListener(this);
		mChatRoomRel.setOnClickListener(this);

		showViewByConversationType(mConversationType);

	}

	/**
	 * 根据会话类型显示特有view
	 */
	private void showViewByConversationType(
			Conversation.ConversationType mConversationType) {
		// Only discussions show the delete button and the rename row and load members; the PRIVATE
		// branch does nothing.
		if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
			mDeleteBtn.setVisibility(View.VISIBLE);
			mChatRoomRel.setVisibility(View.VISIBLE);

			// Asynchronous: the name, creator and member ids are stored before GetMember runs,
			// because GetMember depends on ids and createId.
			RongIM.getInstance().getDiscussion(targetId,
					new RongIMClient.ResultCallback<Discussion>() {
						@Override
						public void onSuccess(Discussion discussion) {
							mDiscussionName = discussion.getName();
							mChatRoomName.setText(mDiscussionName);
							createId = discussion.getCreatorId();
							ids = discussion.getMemberIdList();
							GetMember();
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {
							Toast.makeText(ChatSettingActivity.this,
									"获取讨论组信息失败", Toast.LENGTH_SHORT).show();
						}
					});

			// Registers a listener on the shared RongContext, so the IM kit's select-member action
			// opens ChoosePeoActivity with request 8 and the discussion id it passes in.
			RongContext.getInstance().setOnMemberSelectListener(
					new RongIM.OnSelectMemberListener() {

						@Override
						public void startSelectMember(
								Context context,
								io.rong.imlib.model.Conversation.ConversationType conversationType,
								final String tid) {
							Intent intent = new Intent(mContext,
									ChoosePeoActivity.class);
							intent.putExtra("request", 8);
							intent.putExtra("targetId", tid);
							startActivity(intent);
						}
					});
		} else if (mConversationType
				.equals(Conversation.ConversationType.PRIVATE)) {

		}
	}

	/**
	 * Rebuilds memberList from the JSON address book cached under "addressbook". Each entry's uid,
	 * prefixed with the stored user_token, forms its IM id, and the entry is kept when ids
	 * contains that id. For example, token "t" and uid "5" give "t5", which is kept only if ids
	 * holds "t5". A null or empty cache returns early and leaves the grid untouched.
	 */
	private void GetMember() {
		String json = ACache.get(mContext).getAsString("addressbook");
		List<UserBean> list = JSON.parseArray(json, UserBean.class);

		if (list == null) {
			return;
		} else if (list.size() == 0) {
			return;
		}
		memberList.clear();
		String user_token = Cfg.loadStr(this, "user_token", "");
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < ids.size(); j++) {
				if ((user_token + list.get(i).getUid()).equals(ids.get(j))) {
					UserInfo userinfo = new UserInfo(user_token
							+ list.get(i).getUid(), list.get(i).getName(),
							Uri.parse(list.get(i).getAvatar()));
					memberList.add(userinfo);
					// Stops at the first match, so each address-book entry is added at most once.
					break;
				}
			}
		}
		// The current user's IM id is built the same way, token plus own uid. isCreated has to be
		// set before the adapter is built, because getCount reads it.
		String uid = Cfg.loadStr(this, "user_token", "") + Cfg.loadStr(mContext, "uid", "");
		if(uid.equals(createId)){
			isCreated = true;
		}
		// The grid is filled only when at least two members matched. The first call creates the
		// adapter, and later calls refresh it.
		if (memberList != null && memberList.size() > 1) {
			if (adapter == null) {
				adapter = new GridAdapter(mContext, memberList);
				mGridView.setAdapter(adapter);
			} else {
				adapter.updateListView(memberList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.de_set_chatroom_name:
			final EditText editText = new EditText(this);
			// Pre-fills the dialog with the current name and puts the cursor at the end.
			editText.setText(mChatRoomName.getText().toString().trim());
			editText.setSelection(editText.getText().length());

			new AlertDialog.Builder(this).setTitle("修改讨论组名称")
					.setView(editText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int id) {
							// The trimmed text is sent as it is, including an empty string.
							ChangeDiscutionName(editText.getText().toString()
									.trim());
						}
					})
					.setNegativeButton("取消", null).show();
			break;
		case R.id.de_fr_delete:
			if (RongIM.getInstance() != null) {
				// Quitting and removing are nested, so the local conversation is dropped only
				// after the server quit succeeds. The success path closes both this screen and
				// ChatRoomActivity.
				RongIM.getInstance().quitDiscussion(targetId,
						new RongIMClient.OperationCallback() {
							@Override
							public void onSuccess() {
								RongIM.getInstance()
										.removeConversation(
												Conversation.ConversationType.DISCUSSION,
												targetId,
												new RongIMClient.ResultCallback<Boolean>() {
													@Override
													public void onSuccess(Boolean aBoolean) {
														Toast.makeText(
																ChatSettingActivity.this,
																"删除成功",
																Toast.LENGTH_SHORT)
																.show();
														AppManager.getAppManager()
																.finishActivity(
																		ChatSettingActivity.this);
														AppManager.getAppManager()
																.finishActivity(
																		ChatRoomActivity.class);
													}

													@Override
													public void onError(
															RongIMClient.ErrorCode errorCode) {
														Toast.makeText(
																ChatSettingActivity.this,
																"删除失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								Toast.makeText(ChatSettingActivity.this,
										"修改失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		}
	}

	/**
	 * Sends the new name to the server. Only on success does it update the label and set
	 * isEditChatName, so a failed rename is never returned to the caller.
	 */
	protected void ChangeDiscutionName(final String mNewName) {
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().setDiscussionName(targetId, mNewName,
					new RongIMClient.OperationCallback() {
						@Override
						public void onSuccess() {
							Toast.makeText(ChatSettingActivity.this,
									"讨论组名称修改成功", Toast.LENGTH_SHORT).show();
							mChatRoomName.setText(mNewName);
							isEditChatName = true;
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Toast.makeText(ChatSettingActivity.this,
									"讨论组名称修改失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Cells are laid out as the members, then the add cell, then the delete cell when isCreated is
	 * true. With 3 members and the creator viewing, the count is 5: positions 0 to 2 are members,
	 * 3 is add and 4 is delete. Without creator rights the count is 4 and position 3 is add.
	 */
	@SuppressLint("InflateParams")
	private class GridAdapter extends BaseAdapter {
		private List<UserInfo> list;
		Context context;

		public GridAdapter(Context context, List<UserInfo> mList) {
			list = mList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return isCreated ? list.size() + 2 : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in the given list reference and redraws.
		 */
		public void updateListView(List<UserInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles cells: the inflated child views are cached in a ViewHolder stored as the
			// view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_chatsetting, null);
				holder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.badge_delete = (ImageView) convertView
						.findViewById(R.id.badge_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The delete cell sends the current members under "DeleteDiscuMember" and uses request
			// code 1, which onActivityResult handles as a removal.
			if (position == getCount() - 1 && isCreated) {
				holder.tv_username.setText("");
				holder.badge_delete.setVisibility(View.GONE);
				holder.iv_avatar.setImageResource(R.drawable.icon_btn_deleteperson);
				holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ChoosePeoActivity.class);
						intent.putExtra("DeleteDiscuMember", (Serializable) memberList);
						intent.putExtra("request", 101);
						startActivityForResult(intent, 1);
					}
				});
			} else if((isCreated && position == getCount() - 2) || (!isCreated && position == getCount() - 1)) {
				// The add cell uses request code 0, which onActivityResult handles as an addition.
				holder.tv_username.setText("");
				holder.badge_delete.setVisibility(View.GONE);
				holder.iv_avatar.setImageResource(R.drawable.icon_btn_addperson);
				holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ChoosePeoActivity.class);
						intent.putExtra("AddDiscuMember", (Serializable) memberList);
						intent.putExtra("request", 101);
						startActivityForResult(intent, 0);
					}
				});
			} else {
				// Member cells come first, so position indexes the list directly here.
				UserInfo bean = list.get(position);
				if (!TextUtils.isEmpty(bean.getName())) {
					holder.tv_username.setText(bean.getName());
				}
				UtilsTool.imageload(mContext, holder.iv_avatar, bean
						.getPortraitUri().toString());
				// The empty listener replaces any add or delete listener left on a recycled view,
				// so tapping a member does nothing.
				holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds one grid cell's child views so getView can skip repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView iv_avatar;
		TextView tv_username;
		ImageView badge_delete;
	}

	/**
	 * Returns the name under "name" only for a discussion whose rename succeeded, then finishes
	 * through AppManager.
	 */
	@Override
	public void back(View v) {
		super.back(v);
		if (isEditChatName) {
			if (mConversationType
					.equals(Conversation.ConversationType.DISCUSSION)) {
				Intent intent = new Intent();
				intent.putExtra("name", mChatRoomName.getText());
				setResult(RESULT_OK, intent);
			}
		}
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		// Mirrors back() without calling super, so closing always goes through AppManager.
		if (isEditChatName) {
			if (mConversationType
					.equals(Conversation.ConversationType.DISCUSSION)) {
				Intent intent = new Intent();
				intent.putExtra("name", mChatRoomName.getText());
				setResult(RESULT_OK, intent);
			}
		}
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Request 0 adds members and request 1 removes
		// them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				@SuppressWarnings("unchecked")
				final List<String> addMember = (List<String>) data
						.getSerializableExtra("addDiscuMember");
				RongIMClient.getInstance().addMemberToDiscussion(targetId,
						addMember, new RongIMClient.OperationCallback() {

							@Override
							public void onSuccess() {
								// After the server accepts the addition, memberList is rebuilt
								// from the address-book entries whose prefixed id is among the
								// added ids, and the grid is refreshed.
								memberList.clear();
								String json = ACache.get(mContext)
										.getAsString("addressbook");
								List<UserBean> list = JSON.parseArray(json,
										UserBean.class);
								
								for (UserBean userBean : list) {
									for (String userId : addMember) {
										String friendid = Cfg.loadStr(ChatSettingActivity.this, "user_token", "")+userBean.getUid();
										if (userId.equals(friendid)) {
											memberList.add(new UserInfo(
													userId, userBean.getName(), Uri.parse(userBean.getAvatar())));
										}
									}
								}
								adapter.updateListView(memberList);
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {

							}
						});
				break;
			case 1:
				@SuppressWarnings("unchecked")
				final List<String> deleteMember = (List<String>) data
						.getSerializableExtra("deleteDiscuMember");
				// Ids are first resolved to the UserInfo objects already in memberList, so the
				// list is not modified while this loop walks it. The later remove(userInfo) then
				// matches those same objects.
				List<UserInfo> userInfos = new ArrayList<UserInfo>();
				for (String id : deleteMember) {
					for (int i = 0; i < memberList.size(); i++) {
						if(memberList.get(i).getUserId().equals(id)){
							userInfos.add(memberList.get(i));
						}
					}
				}
				for (final UserInfo userInfo : userInfos) {
					// Each member is removed locally only after the server confirms the removal.
					RongIMClient.getInstance().removeMemberFromDiscussion(targetId, userInfo.getUserId(), new RongIMClient.OperationCallback() {
						@Override
						public void onSuccess() {
							memberList.remove(userInfo);
							adapter.updateListView(memberList);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
				}
				// Refreshes straight away; each confirmed removal refreshes the grid again from
				// its callback.
				adapter.updateListView(memberList);
			default:
				break;
			}
		}
	}
}
