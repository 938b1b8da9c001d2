/*
 * Shows a tickable contact list, lets the user filter it by keyword, and then either returns the
 * chosen people or starts a chat action, depending on the int extra "request". onCreate reads that
 * code, builds the views, loads the contacts and pre-ticks some of them in initData, and then
 * binds ItemAdapter. Tick state is the select flag stored on each UserBean, and the adapter only
 * displays it. The complete button copies every ticked bean in userBeans into userBeanPeo.
 * ResultFinish then branches on the code: it returns the list, creates a discussion, adds members,
 * opens a private chat, or returns prefixed ids.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.Item;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.HanziSearchUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ChoosePeoActivity extends BaseActivity {
	/**
	 * Defaults to 0 when the extra is missing, and 0 matches no branch in ResultFinish, so
	 * pressing complete then does nothing.
	 */
	private int requestcode = 0;// 选择经办人1;邀请2、3;紧急任务6;创建讨论组7;添加讨论组成员8;创建单聊9;返回所选人员10;增删讨论组成员101
	private TextView toptext;
	private TextView righttext;// 全选
	private TextView righttext2;// 完成
	private ListView listView;
	private List<UserBean> userBeans;
	private ItemAdapter adapter;
	private Handler handler;
	/**
	 * Toggles between select-all and cancel-all, and the right title text follows it.
	 */
	private boolean isall = false;
	/**
	 * True while the search box holds non-blank text, so select-all acts on searchBeanPeo instead
	 * of the full list.
	 */
	private Boolean isflag = false;
	private EditText editText;
	private String keyword;
	private List<UserBean> searchBeanPeo;// 搜索结果人员
	private List<UserBean> userBeanPeo;// 已选择的人员信息
	private ACache mACache;
	/**
	 * Filled in initData with one first-pinyin entry per contact, in the same order as userBeans.
	 */
	private ArrayList<String> strings;// 拼音数组
	private ArrayList<UserInfo> addDisList;
	private ArrayList<UserInfo> deleDisList;
	/**
	 * Chat ids, each built as the saved "user_token" value followed by a uid; cleared before every
	 * rebuild.
	 */
	private ArrayList<String> mIds;

	// 为空时的提示
	private LinearLayout nodate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_edittext);
		mIds = new ArrayList<String>();
		userBeans = new ArrayList<UserBean>();// 数据源
		searchBeanPeo = new ArrayList<UserBean>();
		strings = new ArrayList<String>();
		handler = new Handler();
		requestcode = getIntent().getIntExtra("request", 0);
		initView();
		initData();
		// The adapter is created after initData because initData may replace the userBeans
		// reference, and the adapter keeps whatever list it is given.
		adapter = new ItemAdapter(userBeans);
		listView.setAdapter(adapter);
	}

	private void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.select_pepople));
		righttext2 = (TextView) findViewById(R.id.textTitleRight2);
		righttext2.setText(R.string.text_complete);
		righttext2.setOnClickListener(rightcomplete);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		righttext.setText(R.string.chooseall);
		righttext.setOnClickListener(rightchoose);
		// Codes 2 and 9 hide select-all because item clicks make those modes single-choice.
		if (requestcode == 2 || requestcode == 9) {
			righttext.setVisibility(View.GONE);
		}
		editText = (EditText) findViewById(R.id.et_search);
		editText.addTextChangedListener(textWatcher);
		// 如果是从社交圈分享进来，则隐藏搜索框
		if (getIntent().getIntExtra("social", 0)==101) {
			editText.setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.lv_chooselist);
		listView.setOnItemClickListener(itemClickListener);
		nodate = (LinearLayout) findViewById(R.id.ll_nodata);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// 判断数据是否从社交圈分享过来
		if (getIntent().getIntExtra("social", 0) ==101) {
			// 获取从社交圈分享数据到关注好友数据源
			userBeans = (List<UserBean>) getIntent().getSerializableExtra(
					"userBeanPeo");
		} else {
			// 获取本地缓存的数据
			mACache = ACache.get(getApplicationContext());
			userBeans = JSON.parseArray(mACache.getAsString("addressbook"),
					UserBean.class);
			// 取从其他地方选择的数据
			userBeanPeo = (List<UserBean>) getIntent().getSerializableExtra(
					"userBeanPeo");
		}
		// Builds the pinyin list in step with userBeans.
		for (int i = 0; i < userBeans.size(); i++) {
			String name = userBeans.get(i).getName();
			String fsl = HanziSearchUtil.getFirstPinYin1(name, false);
			strings.add(fsl);
		}
		// Makes sure later loops and the complete handler can add to the list without a null
		// check.
		if (userBeanPeo == null) {
			userBeanPeo = new ArrayList<UserBean>();
		}
		// Ticks each contact whose uid equals a previously chosen uid; the break stops at the
		// first match for that contact.
		if (requestcode == 1) {// 选择经办人
			for (int i = 0; i < userBeans.size(); i++) {
				for (int j = 0; j < userBeanPeo.size(); j++) {
					// 如果通讯录中的id和已选择的id相同
					if (userBeans.get(i).getUid()
							.equals(userBeanPeo.get(j).getUid())) {
						// 设置多选框为选中状态
						userBeans.get(i).setSelectflag(true);
						break;
					}
				}
			}
		} else if (requestcode == 2 || requestcode == 3) {// 邀请
			// "takers" is a comma-separated uid string, so "12,34" ticks the contacts whose uid is
			// "12" or "34".
			if (!TextUtils.isEmpty(getIntent().getStringExtra("takers"))) {
				String[] takers = getIntent().getStringExtra("takers").split(",");
				for (int i = 0; i < userBeans.size(); i++) {
					for (int j = 0; j < takers.length; j++) {
						// 如果通讯录中的id和已选择的id相同
						if (userBeans.get(i).getUid().equals(takers[j])) {
							// 设置多选框为选中状态
							userBeans.get(i).setSelectflag(true);
							break;
						}
					}
				}
			}
		} else if (getIntent() != null
				&& requestcode == 6
				&& getIntent().hasExtra("REPLY_CONVERSATIONTYPE")
				&& getIntent().hasExtra("REPLY_TARGETID")) { // 紧急任务
		} else if (getIntent() != null && requestcode==101) { // 选择讨论组成员
			// 传过来的需要操作的讨论组成员
			addDisList = (ArrayList<UserInfo>)getIntent().getSerializableExtra("AddDiscuMember");
			deleDisList = (ArrayList<UserInfo>)getIntent().getSerializableExtra("DeleteDiscuMember");
			// The add list is checked first, so the delete branch runs only when no add members
			// were passed.
			if (addDisList!=null&&addDisList.size()>0) {
				toptext.setText("增加讨论组成员");
				for (UserInfo userInfo : addDisList) {
					for (int i = 0; i < userBeans.size(); i++) {
						//从userBeans里面找出添加到讨论组的人，加以标记
					String userId =	Cfg.loadStr(this, "user_token", "")+ userBeans.get(i).getUid();
						if (userId.equals(userInfo.getUserId())) {
						userBeans.get(i).setSelectflag(true);
						userBeanPeo.add(userBeans.get(i));
						 break;
						} 
					}
				}
			 } else if (deleDisList!=null&&deleDisList.size()>0) {
				 toptext.setText("移除讨论组成员");
				 editText.setVisibility(View.GONE);
				 // The current user's own chat id is this token followed by the saved "uid", and
				 // that member is skipped below.
				 String user_token = Cfg.loadStr(this, "user_token", "");
				 // 添加讨论组成员到userBeanPeo，deleDisList存放的是讨论组原始成员
				 for (int i = 0; i < deleDisList.size(); i++) {
					for (int j = 0; j < userBeans.size(); j++) {
						//将讨论组成员除去当前用户，存入userBeanPeo
						if (!deleDisList.get(i).getUserId().equals(user_token+Cfg.loadStr(this, "uid", ""))) {
							String userId =	Cfg.loadStr(this, "user_token", "")+ userBeans.get(j).getUid();
							if (userId.equals(deleDisList.get(i).getUserId())) {
								userBeanPeo.add(userBeans.get(j));
							}
						}
					}
				}
				// 清除userBeans，并添加筛选出的讨论组成员到userBeans并显示
				userBeans.clear();
				userBeans.addAll(userBeanPeo);
				resetData();
			 }
		}
	}

	/**
	 * 将已经选择的人员标记为选中
	 */
	public void resetData() {
		// Matches uids case-insensitively and only ever sets flags to true; it never clears a
		// tick.
		for (int i = 0; i < userBeanPeo.size(); i++) {
			for (int j = 0; j < userBeans.size(); j++) {
				if (userBeans.get(j).getUid().equalsIgnoreCase(userBeanPeo.get(i).getUid())) {
					if (userBeanPeo.get(i).getSelectflag() == true) {
						userBeans.get(j).setSelectflag(true);
					}
				}
			}
		}
	}

	/**
	 * 全选监听
	 */
	View.OnClickListener rightchoose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While a search is shown, only the visible results are ticked or cleared.
			if (isflag) {
				if (isall) {
					for (int i = 0; i < searchBeanPeo.size(); i++) {
						searchBeanPeo.get(i).setSelectflag(false);
					}
					isall = false;
					righttext.setText(R.string.chooseall);
				} else {
					for (int i = 0; i < searchBeanPeo.size(); i++) {
						searchBeanPeo.get(i).setSelectflag(true);
					}
					isall = true;
					righttext.setText(R.string.text_cancel);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (isall) {
					for (int i = 0; i < userBeans.size(); i++) {
						userBeans.get(i).setSelectflag(false);
					}
					isall = false;
					righttext.setText(R.string.chooseall);
				} else {
					for (int i = 0; i < userBeans.size(); i++) {
						userBeans.get(i).setSelectflag(true);
					}
					isall = true;
					righttext.setText(R.string.text_cancel);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 完成监听
	 */
	View.OnClickListener rightcomplete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 清空之前已选择的人员
			if (userBeanPeo != null && userBeanPeo.size() > 0) {
				userBeanPeo.clear();
			}
			if (userBeanPeo == null) {
				userBeanPeo = new ArrayList<UserBean>();
			}
			// 添加选中人员
			for (int i = 0; i < userBeans.size(); i++) {
				if (userBeans.get(i).getSelectflag()) {
					userBeanPeo.add(userBeans.get(i));
				}
			}
			ResultFinish();
		}
	};
	/**
	 * 点击实现多选功能监听
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the item from the adapter currently attached, which may be the filtered list
			// rather than userBeans.
			UserBean userBean = ((UserBean) ((Adapter) parent.getAdapter())
					.getItem(position));
			// Single choice: every flag is cleared before the toggle, so tapping an already ticked
			// entry sets it false and then true again, and it stays ticked.
			if (requestcode == 2 || requestcode == 9) {
				for (UserBean userBean2 : userBeans) {
					userBean2.setSelectflag(false);
				}
			}
			userBean.setSelectflag(!userBean.getSelectflag());
			adapter.notifyDataSetChanged();
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 每输入或删除一个字时触发
			keyword = s.toString().trim();
			if (keyword.isEmpty()) {
				isflag = false;
				listView.setVisibility(View.VISIBLE);
				nodate.setVisibility(View.GONE);
				// Blank text restores the full list in the adapter and hides the empty-result
				// view.
				adapter.UpdataAdapter(userBeans);
			} else {
				isflag = true;
				// The Thread is never started; the Handler runs its run() on the main thread, and
				// removing the callback first leaves at most one search pending.
				handler.removeCallbacks(thread);
				handler.post(thread);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			// Combines pinyin matches from HanziSearchUtil with substring matches on name, Pname
			// and Dname.
			searchBeanPeo.clear();
			ArrayList<Item> items = new ArrayList<Item>();
			List<Item> searchBean = HanziSearchUtil.search(keyword, userBeans,
					items);
			Iterator<Item> it = searchBean.iterator();
			while (it.hasNext()) {
				searchBeanPeo.add(it.next().userBean);
			}
			for (int i = 0; i < userBeans.size(); i++) {
				if (userBeans.get(i).getName().contains(keyword)
						|| userBeans.get(i).getPname().contains(keyword)
						|| userBeans.get(i).getDname().contains(keyword)) {
					searchBeanPeo.add(userBeans.get(i));
				}
			}
			// 排除重复数据
			HashSet<UserBean> h = new HashSet<UserBean>(searchBeanPeo);
			searchBeanPeo.clear();
			searchBeanPeo.addAll(h);
			// No match hides the list and shows the empty-result view.
			if (searchBeanPeo.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				nodate.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				nodate.setVisibility(View.VISIBLE);
			}
			adapter.UpdataAdapter(searchBeanPeo);
		}
	});

	/**
	 * 人员列表适配器
	 */
	public class ItemAdapter extends BaseAdapter {
		/**
		 * The list currently shown; UpdataAdapter swaps the reference and does not copy it.
		 */
		private List<UserBean> listUserBeans;

		public ItemAdapter(List<UserBean> listUserBeans) {
			super();
			this.listUserBeans = listUserBeans;
		}

		public void UpdataAdapter(List<UserBean> listUserBeans) {
			this.listUserBeans = listUserBeans;
			notifyDataSetChanged();
		}

		class ViewHolder {
			CheckBox checkBox;
			TextView textView1;
			TextView textView2;
			TextView textView3;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return listUserBeans.get(position);
		}

		@Override
		public int getCount() {
			return listUserBeans.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the tag of a recycled row so the child views are looked
			// up only once per row.
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(ChoosePeoActivity.this,
						R.layout.item_choose_list, null);
				viewholder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_chitem_checkBox1);
				viewholder.textView1 = (TextView) convertView
						.findViewById(R.id.tv_chitem_textView1);
				viewholder.textView2 = (TextView) convertView
						.findViewById(R.id.tv_chitem_textView2);
				viewholder.textView3 = (TextView) convertView
						.findViewById(R.id.tv_chitem_textView5);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			UserBean userBean = this.listUserBeans.get(position);
			viewholder.textView1.setText(userBean.getName());
			viewholder.textView2.setText(userBean.getPname());
			viewholder.textView3.setText(userBean.getDname());
			// The checkbox mirrors the bean's flag on every bind, so recycled rows never keep a
			// stale tick.
			viewholder.checkBox.setChecked(userBean.getSelectflag());
			return convertView;
		}

	}

	public void ResultFinish() {
		// Codes 1, 2 and 3 return the selection as a JSON string under "user" with RESULT_OK.
		if (requestcode == 1 || requestcode == 2 || requestcode == 3) {
			Intent intent = new Intent();
			intent.putExtra("user", JSON.toJSONString(userBeanPeo));
			setResult(RESULT_OK, intent);
			AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
		} else {
			if (requestcode == 7) {
				// Builds the chat ids and a comma-joined title from the selected names.
				StringBuilder titleBuilder = new StringBuilder();
				mIds.clear();
				for (int i = 0; i < userBeanPeo.size(); i++) {
					mIds.add(Cfg.loadStr(ChoosePeoActivity.this, "user_token", "")
							+ userBeanPeo.get(i).getUid());
					titleBuilder.append(userBeanPeo.get(i).getName()).append(
							",");
				}
				// This return must come before the substring below, because an empty builder would
				// make substring(0, -1) throw.
				if (mIds.size() == 0) {
					ShowToast("请选择好友");
					return;
				}
				// Drops the trailing comma: names A and B give "A,B," and then the title "A,B".
				final String discussionName = titleBuilder.substring(0,
						titleBuilder.length() - 1).toString();
				RongIM.getInstance().createDiscussion(discussionName, mIds,
						new RongIMClient.CreateDiscussionCallback() {

							@Override
							public void onSuccess(String arg0) {
								RongIM.getInstance().startDiscussionChat(
										ChoosePeoActivity.this, arg0,
										discussionName);
								AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
							}

							@Override
							public void onError(RongIMClient.ErrorCode arg0) {
							}
						});
			} else if (requestcode == 8) {
				// 邀请成员入讨论组
				mIds.clear();
				for (int i = 0; i < userBeanPeo.size(); i++) {
					mIds.add(Cfg.loadStr(ChoosePeoActivity.this, "user_token", "")
							+ userBeanPeo.get(i).getUid());
				}
				if (mIds.size() == 0) {
					Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
					return;
				}
				// 添加成员到讨论组
				final String targetId = getIntent().getStringExtra("targetId");
				RongIM.getInstance().addMemberToDiscussion(targetId, mIds,
						new RongIMClient.OperationCallback() {

							@Override
							public void onSuccess() {
								Uri uri = Uri.parse("demo://"
										+ getApplicationInfo().packageName)
										.buildUpon()
										.appendPath("conversationSetting")
										.appendPath(
												String.valueOf(Conversation.ConversationType.DISCUSSION))
										.appendQueryParameter("targetId",
												targetId).build();

								Intent intent = new Intent("android.intent.action.VIEW");
								intent.setData(uri);
								startActivity(intent);
								ShowToast("添加成功");
								AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
								AppManager.getAppManager().finishActivity(ChatSettingActivity.class);
							}

							@Override
							public void onError(RongIMClient.ErrorCode arg0) {
								// Only a toast is shown on failure, and this screen stays open.
								ShowToast("添加失败");
							}
						});
			} else if (requestcode == 9) {
				if (userBeanPeo.size() == 0) {
					ShowToast("请选择好友");
				} else {
					// Uses the first selected person; for code 9, clicks keep at most one entry
					// ticked.
					UserBean userBean = userBeanPeo.get(0);
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().startPrivateChat(ChoosePeoActivity.this,
								Cfg.loadStr(ChoosePeoActivity.this, "user_token", "") + userBean.getUid(),
								userBean.getName());
					}
					AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
				}
			} else if (requestcode == 10) {
				Intent intent = new Intent();
				// Returns the list object itself as a Serializable, with result code 6 rather than
				// RESULT_OK.
				intent.putExtra("user", (Serializable) userBeanPeo);
				setResult(6, intent);
				AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
			} else if (requestcode ==101) {
				// 选择讨论组成员返回“增加、删除”数据源
				mIds.clear();
				// Converts the ticked members into prefixed chat ids for the caller.
				for (int i = 0; i < userBeanPeo.size(); i++) {
					String userId = Cfg.loadStr(ChoosePeoActivity.this, "user_token", "") + userBeanPeo.get(i).getUid();
					mIds.add(userId);
				}
				// 在讨论组成员选择删除
					if (deleDisList!=null&&mIds!=null&&mIds.size()>0) {
					Intent intent =new Intent();
					intent.putExtra("deleteDiscuMember", mIds);
					setResult(RESULT_OK, intent);
					AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
					return;
				}
				// 增加讨论组成员
					if (addDisList!=null&&mIds!=null&&mIds.size()>0) {
					Intent intent =new Intent();
					intent.putExtra("addDiscuMember", mIds);
					setResult(RESULT_OK, intent);
					AppManager.getAppManager().finishActivity(ChoosePeoActivity.this);
				}
			}
		}
	}
}
