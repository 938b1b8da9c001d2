/*
 * Shows an enterprise's departments and users as a tree list, fetched by POST with the stored
 * "eid". getDept walks the nested JSON and fills two shared field lists: users whose "active" is
 * "1" go to unlists, and departments plus all other users go to deptlists. The radio group, or the
 * flag given to getJson, picks which list notifyData wraps in a new UserAdapter. getDept only
 * appends to those fields, so every refetch clears both lists first: after a detail screen returns
 * result code 100, and after an activation succeeds.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.UserAdapter;
import com.obnenex.bean.DeptBean;
import com.obnenex.bean.UserDept2Bean;
import com.obnenex.internface.UserInterface;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.tree.Node;
import com.obnenex.view.tree.TreeListViewAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity implements UserInterface {
	private ListView listView;
	private ProgressBar mProgressBar;
	private UserAdapter<UserDept2Bean> mAdapter;
	/**
	 * Departments and users whose "active" is not "1", in tree order; getDept appends here and
	 * also returns this same list.
	 */
	private List<UserDept2Bean> deptlists = new ArrayList<UserDept2Bean>();
	/**
	 * Users whose "active" is "1"; each entry gets parent id 1.
	 */
	private List<UserDept2Bean> unlists = new ArrayList<UserDept2Bean>();
	private RadioGroup mRadioGroup;
	private TextView imageview;
	private TextView compName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);
		initTop();
		getJson(false);

	}

	void initTop() {
		compName = (TextView) findViewById(R.id.textTitleName);
		compName.setText("用户管理");
		imageview = (TextView) findViewById(R.id.textTitleRight2);
		imageview.setBackgroundResource(R.drawable.ic_title_add);
		listView = (ListView) findViewById(R.id.user_listView1);
		// mAdapter is still null here, so the list stays empty until getJson succeeds and
		// notifyData attaches a real adapter.
		listView.setAdapter(mAdapter);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_person_type);
		mProgressBar = (ProgressBar) findViewById(R.id.user_progressBar1);
		// The add button appears only when the stored "is_p" is "1"; a missing value defaults to
		// "0" and hides it.
		if (Cfg.loadStr(this, "is_p", "0").equals("1")) {
			imageview.setVisibility(View.VISIBLE);
		} else {
			imageview.setVisibility(View.GONE);
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_user) {
					notifyData(deptlists, false);
				} else if (checkedId == R.id.rb_nuser) {
					notifyData(unlists, true);
				}

			}
		});
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserActivity.this, UserInfosActivity.class);
				intent.putExtra("creatnew", true);
				// Opens the detail screen in create mode; onActivityResult refetches when it
				// returns result code 100.
				startActivityForResult(intent, 100);
			}
		});
	}

	/**
	 * unactive only chooses which list is displayed after loading: true shows unlists and false
	 * shows deptlists, while both lists are rebuilt either way.
	 */
	public void getJson(final Boolean unactive) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", "1");
		httpUtils.executePostRequest("/app/web/user/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressBar.setVisibility(View.GONE);
				ShowToast(getString(R.string.err_msg_upload));
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtil.d("user", "00000" + response.result);
				try {
					JSONArray array = new JSONArray(response.result);
					// getDept adds to the existing lists, so callers clear them first; onCreate
					// relies on them starting empty.
					deptlists = getDept(array, 0);
					if (unactive) {
						notifyData(unlists, unactive);
					} else {
						notifyData(deptlists, unactive);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// When the top-level array is malformed, the error toast is shown, and the
					// progress bar is still hidden and the list revealed below.
					ShowToast(getString(R.string.err_msg_upload));
				}
				mProgressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		});
	}

	void notifyData(List<UserDept2Bean> userDepts, Boolean b) {
		try {
			// A fresh adapter is built on every call; this activity is passed as the UserInterface
			// that receives onItemClick.
			mAdapter = new UserAdapter<UserDept2Bean>(listView, this, userDepts, 10, b, UserActivity.this);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Department beans from getDept only get a name, so a null uid marks a
					// department row and the tap is ignored.
					DeptBean bean = (DeptBean) node.getName();
					if (bean.getUid() != null) {
						Intent intent = new Intent(UserActivity.this, UserInfosActivity.class);
						intent.putExtra("uid", bean.getUid());
						intent.putExtra("post_priv", bean.getPost_priv());
						intent.putExtra("active", bean.getActive());
						intent.putExtra("isboolean", "1");
						startActivityForResult(intent, 100);
					}
				}
			});
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} catch (IllegalArgumentException e) {
			// If the adapter cannot be built, the error is only logged and the previously attached
			// adapter stays.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to result code 100 whatever the request code was.
		if (resultCode == 100) {
			deptlists.clear();
			unlists.clear();
			getJson(false);
		}
	}

	/**
	 * Flattens one JSON level, recursing into "child" arrays; f is the parent row id, 0 at the
	 * top. Ids are 1-based positions taken as deptlists.size() + 1. Example: [{dname:"A",
	 * user:[{active:"0"}], child:[{dname:"B"}]}] gives A (id 1, parent 0), its user (id 2, parent
	 * 1), then B (id 3, parent 1).
	 */
	private List<UserDept2Bean> getDept(JSONArray arr, int f) {
		int id = f;
		int nf = id;
		for (int i = 0; i < arr.length(); i++) {
			try {
				JSONObject obj = arr.getJSONObject(i);
				String dname = obj.getString("dname");
				DeptBean bean = new DeptBean();
				bean.setDname(dname);
				deptlists.add(new UserDept2Bean(deptlists.size() + 1, id, bean));
				nf = deptlists.size();
				if (obj.optJSONArray("user") != null) {
					JSONArray arr1 = obj.getJSONArray("user");
					for (int j = 0; j < arr1.length(); j++) {
						JSONObject obj2 = arr1.getJSONObject(j);
						DeptBean bean2 = new DeptBean();
						bean2.setDname(obj2.getString("name"));
						bean2.setUid(obj2.getString("uid"));
						bean2.setAvatar(obj2.getString("avatar"));
						bean2.setPost_priv(obj2.getString("post_priv"));
						bean2.setActive(obj2.getString("active"));
						if (bean2.getActive().equals("1")) {
							// The id comes from deptlists' size, not unlists'.
							unlists.add(new UserDept2Bean(deptlists.size() + 1, 1, bean2));
						} else {
							deptlists.add(new UserDept2Bean(deptlists.size() + 1, nf, bean2));
						}
					}

				}
				if (obj.has("child")) {
					JSONArray sonArr = obj.getJSONArray("child");
					getDept(sonArr, nf);
				}
				// Restores the parent id for the next sibling. A JSONException inside an element
				// skips the rest of that element, keeps the rows already added, and continues with
				// the next element.
				nf = id;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deptlists;
	}

	@Override
	public void onItemClick(int id, final String uid) {
		// Only taps on the id_treenode_tv2 view start activation, and only once the dialog is
		// confirmed.
		if (id == R.id.id_treenode_tv2) {
			MyDialogTool.showCustomDialog(this, "是否激活该用户？", new MyDialogTool.DialogCallBack() {

				@Override
				public void setOnConfrimListener() {
					setJson(uid);
				}

				@Override
				public void setOnCancelListener() {
				}
			});
		}
	}

	/**
	 * Posts flag "4" and state "0", with the uid handed to BaseService separately. A reply whose
	 * "state" is "1" clears both lists and reloads with getJson(true), so unlists is shown.
	 */
	private void setJson(final String uid) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid", Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", "4");
		params.addBodyParameter("state", "0");
		httpUtils.executePostRequest("/app/web/user/a/data.php", params, uid, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtil.d("user", "激活" + response.result);
				if (JSON.parseObject(response.result).getString("state").equals("1")) {
					MyDialogTool.showSigleDialog(UserActivity.this, "激活成功", getString(R.string.text_right), false);
					unlists.clear();
					deptlists.clear();
					getJson(true);
				} else {
					MyDialogTool.showSigleDialog(UserActivity.this, "激活失败", getString(R.string.text_right), false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UserActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
