/*
 * Lists the phone's contacts and lets the user invite one of them to the enterprise with a server
 * request. onCreate registers this activity with ContactsHelper, finds the views, adds the letter
 * overlay window and then wires the adapter, which starts the contact load behind a progress
 * dialog that onContactsLoadSuccess or onContactsLoadFailed closes. Typing in the search box runs
 * qwertySearch and refreshes the list, and the alphabet bar is shown only while the query is
 * empty. A tap asks for confirmation, then requestData posts the contact and showDialog turns the
 * reply into one message; onDestroy unregisters the listener and removes the overlay.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MobileContactsAdapter;
import com.obnenex.bean.ContactsBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.ContactsHelper;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.PinnedSectionListView;
import com.obnenex.view.QuickAlphabeticBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MineInviteActivity extends BaseActivity implements
		ContactsHelper.OnContactsLoad, TextWatcher, MyOnItemClick {
	// 联系人列表
	private PinnedSectionListView listView;
	private MobileContactsAdapter mContactsAdapter;
	/**
	 * True until the first onResume, which skips the refresh because onCreate has just filled the
	 * list; every later resume refreshes it.
	 */
	private boolean mFirstRefreshView = true;
	// 搜索框
	private EditText mSearchBox;
	// 快速查找时显示所选字母的浮层
	private TextView overlay;
	// 快速查找选项条
	private QuickAlphabeticBar mQuickAlphabeticBar;
	private TextView mTitleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_comm_contact);
		// Registered before setListener starts the load, so the load callbacks can reach this
		// activity.
		ContactsHelper.getInstance().setOnContactsLoad(this);
		mFirstRefreshView = true;
		inteView();
		// Must run before setListener, which hands overlay to the alphabet bar; reversing the two
		// would pass null.
		initOverlay();
		setListener();
	}

	private void inteView() {
		mTitleTV = (TextView) findViewById(R.id.textTitleName);
		mTitleTV.setText("邀请同事加入本企业");
		mSearchBox = (EditText) findViewById(R.id.et_search);
		listView = (PinnedSectionListView) findViewById(R.id.lv_contact_list);
		mQuickAlphabeticBar = (QuickAlphabeticBar) this
				.findViewById(R.id.MyLetterListView01);
	}

	private void setListener() {
		mContactsAdapter = new MobileContactsAdapter(this, this);
		// setList is called only here; later searches change results through ContactsHelper and
		// reach the screen via notifyDataSetChanged in refreshContactsLv.
		mContactsAdapter.setList(ContactsHelper.getInstance()
				.getSearchContacts());
		listView.setAdapter(mContactsAdapter);
		// 设置查找监听
		mSearchBox.addTextChangedListener(this);
		boolean startLoad = ContactsHelper.getInstance().startLoadContacts();
		// The progress dialog is shown only when startLoadContacts reports that it began a load;
		// otherwise the list shows whatever the helper already holds.
		if (startLoad) {
			contactsLoading();
		}
		// 设置快速查找选项条选择监听
		mQuickAlphabeticBar.setmSelectIndex(mContactsAdapter);
		mQuickAlphabeticBar.setQuickAlphabeticLv(listView);
		mQuickAlphabeticBar.setSelectCharTv(overlay);
	}

	/**
	 * 再次显示界面时刷新联系人列表
	 */
	@Override
	public void onResume() {
		if (!mFirstRefreshView) {
			refreshContactsLv();
		} else {
			mFirstRefreshView = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared so the helper no longer calls back into this destroyed activity, and the overlay
		// is removed because it was added straight to the WindowManager.
		ContactsHelper.getInstance().setOnContactsLoad(null);
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.removeView(overlay);
		}
		super.onDestroy();
	}

	/**
	 * 联系人加载中
	 */
	public void contactsLoading() {
		dialog.showProgressDialog();
	}

	/**
	 * 联系人加载完成
	 */
	@Override
	public void onContactsLoadSuccess() {
		dialog.closeProgressDialog();
		// A null query resets the search to all contacts, and passing true makes the alphabet bar
		// visible.
		ContactsHelper.getInstance().qwertySearch(null);
		updateContactsList(true);
	}

	/**
	 * 联系人加载失败
	 */
	@Override
	public void onContactsLoadFailed() {
		dialog.closeProgressDialog();
		// The list is made visible even if the failed load left it empty.
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * searchEmpty true means no filter is active, so the alphabet bar is shown; while filtering it
	 * is GONE.
	 */
	public void updateContactsList(boolean searchEmpty) {
		if (listView != null) {
			if (searchEmpty) {
				mQuickAlphabeticBar.setVisibility(View.VISIBLE);
			} else {
				mQuickAlphabeticBar.setVisibility(View.GONE);
			}
			refreshContactsLv();
		}
	}

	public void refreshContactsLv() {
		if (listView != null && mContactsAdapter != null) {
			mContactsAdapter.notifyDataSetChanged();
			// A search with no matches gives a count of 0 and hides the list entirely.
			if (mContactsAdapter.getCount() > 0) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable curCharacter) {
		// Only afterTextChanged drives the search; the other two TextWatcher callbacks do nothing.
		updateSearch(curCharacter.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * 根据输入更新查找
	 * 
	 * @param search
	 *            输入的查找内容
	 * 
	 */
	private void updateSearch(String search) {
		// The query is trimmed first, so "  Li " searches "Li" and a query of only spaces counts
		// as empty, clearing the filter.
		String curCharacter = search;
		if (search != null) {
			curCharacter = search.trim();
		}
		if (TextUtils.isEmpty(curCharacter)) {
			ContactsHelper.getInstance().qwertySearch(null);
		} else {
			ContactsHelper.getInstance().qwertySearch(curCharacter);
		}
		updateContactsList(TextUtils.isEmpty(curCharacter));
	}

	/**
	 * 初始化overlay
	 */
	@SuppressWarnings("deprecation")
	private void initOverlay() {
		// Inflated with no parent and added as its own window; FLAG_NOT_TOUCHABLE and
		// FLAG_NOT_FOCUSABLE let touches and focus pass to the activity, and it starts INVISIBLE.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.item_contact_list_title, null);
		overlay.setVisibility(View.INVISIBLE);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		final WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onItemClick(int id, int position) {
		// The dialog text is the invite_text resource formatted with the enterprise name stored
		// under "ename".
		String str = getString(R.string.invite_text,
				Cfg.loadStr(MineInviteActivity.this, "ename", ""));
		MyDialogTool.showCustomDialog(MineInviteActivity.this, str,
				new MyDialogTool.DialogCallBack() {
					@Override
					public void setOnConfrimListener() {
						// The row is read from the adapter only when the user confirms, at the
						// position captured from the click.
						ContactsBean item = mContactsAdapter
								.getItem(position);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", item.getName());
						map.put("phone", item.getPhoneNumber());
						requestData(JSON.toJSONString(map));
					}

					@Override
					public void setOnCancelListener() {

					}
				});
	}

	// 发送网络请求
	private void requestData(String jsonContact) {
		BaseService httpUtils = new BaseService(MineInviteActivity.this);
		RequestParams params = new RequestParams();
		// Wraps the single contact object in brackets to send a one-item array, e.g.
		// {"name":"A","phone":"1"} becomes [{"name":"A","phone":"1"}].
		params.addBodyParameter("fs", "[" + jsonContact + "]");
		params.addBodyParameter("ename",
				Cfg.loadStr(getApplicationContext(), "ename", ""));
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("uname",
				Cfg.loadStr(getApplicationContext(), "name", ""));
		params.addBodyParameter("cuid",
				Cfg.loadStr(getApplicationContext(), "uid", ""));
		params.addBodyParameter("sid", getString(R.string.text_sid));
		httpUtils.executePostRequest(
				"/app/web/user/a/invite.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(MineInviteActivity.this, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject object = new JSONObject(response.result);
							// A reply containing "state" is an error: "0" shows a general invite
							// error, any other value shows the member-limit message; a reply
							// without it goes to showDialog.
							if (object.has("state")) {
								if (object.getString("state").equals("0")) {
									MyDialogTool.showSigleDialog(
											MineInviteActivity.this, "邀请发生错误",
											getString(R.string.text_right), false);
								} else {
									MyDialogTool
											.showSigleDialog(
													MineInviteActivity.this,
													"已经达到企业人数上限,请升级",
													getString(R.string.text_right),
													false);
								}
							} else {
								showDialog(object);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MineInviteActivity.this, R.string.err_msg_upload,
									Toast.LENGTH_SHORT).show();
						}
						// Closes the progress dialog on every path, including after a
						// JSONException.
						dialog.closeProgressDialog();
					}
				});

	}

	private void showDialog(JSONObject object) throws JSONException {
		// All four arrays must be present; a missing one throws JSONException, which onSuccess
		// catches and reports with a toast.
		JSONArray isExist = object.getJSONArray("isExist");
		JSONArray isFail = object.getJSONArray("isFail");
		JSONArray unnormal = object.getJSONArray("unnormal");
		JSONArray nobody = object.getJSONArray("nobody");
		String tipText = "";
		// Only one message is shown, chosen in this order: isExist, isFail, unnormal, nobody; the
		// success message appears only when all four arrays are empty.
		if (isExist.length() != 0) {
			tipText = "邀请的用户已加入其它企业，无法完成邀请。可通知对方通过本APP-我的-更多设置中的解除企业绑定功能，解除其与之前的企业绑定后，才能再次邀请加入本企业。";
		} else if (isFail.length() != 0) {
			// A JSONArray concatenates as its JSON text, e.g. ["111","222"], which the replace
			// below turns into 111,222.
			tipText = isFail + " 发送邀请失败  ";
		} else if (unnormal.length() != 0) {
			tipText = unnormal + " 为无效的电话号码  ";
		} else if (nobody.length() != 0) {
			tipText = nobody + " 因企业人数达到上限不能邀请  ";
		} else if(tipText.isEmpty()) {
			tipText = "邀请同事加入成功，恭喜你获得5个绿币";
		}
		// Strips brackets and quotes from whichever message was chosen so array entries read as a
		// plain comma-separated list.
		tipText = tipText.replace("[", "").replace("]", "").replace("\"", "");
		MyDialogTool.showSigleDialog(MineInviteActivity.this, tipText,
				getString(R.string.text_right), false);
	}

}
