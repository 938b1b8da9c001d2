/*
 * Lets the user keep up to five named server addresses and mark one as active. Each row is a map
 * with check, write, mUrlName and mUrlAddress, loaded from the saved "address" JSON or, if none is
 * saved, a single default built from resources. CreateView binds each row's widgets to its map, so
 * edits and checkbox changes write straight into list. Leaving by back or the back view saves the
 * whole list as JSON and stores the checked row's address under "regUrl".
 */
package com.obnenex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetAddressActivity extends Activity {
	private LinearLayout listView;
	/**
	 * Rows appear in list order; each map is shared with its row's listeners, so the list always
	 * reflects what is on screen.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * These three fields are overwritten by each CreateView call and refer only to the most
	 * recently built row.
	 */
	private CheckBox mCheckBox;
	private EditText mUrlName;
	private EditText mUrlAddress;
	/**
	 * The checkbox currently checked, used so that checking one row unchecks the previous one.
	 */
	private CheckBox trueCheck = null;
	private TextView add;
	private TextView toptext;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setting_url);
		AppManager.getAppManager().addActivity(this);
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText("极限OA云办公地址");
		toptext.setFocusable(true);   
		toptext.setFocusableInTouchMode(true);
		add = (TextView) findViewById(R.id.textTitleRight2);
		add.setBackgroundResource(R.drawable.btn_add);
		add.setOnClickListener(listener);
		listView = (LinearLayout) findViewById(R.id.setting_url_ll);
		list = new ArrayList<Map<String, String>>();
		// Each saved object is read for all four keys, and the array order becomes the row order.
		if (!Cfg.loadStr(this, "address", "").equals("")) {
			JSONArray array = JSON.parseArray(Cfg.loadStr(this, "address", ""));
			for (int i = 0; i < array.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject obj = array.getJSONObject(i);
				map.put("check", obj.getString("check"));
				map.put("write", obj.getString("write"));
				map.put("mUrlName", obj.getString("mUrlName"));
				map.put("mUrlAddress", obj.getString("mUrlAddress"));
				list.add(map);
			}
		} else {
			// The default row is checked and editable, with name and address from string
			// resources.
			Map<String, String> mapUrl = new HashMap<String, String>();
			mapUrl.put("check", "1");
			mapUrl.put("write", "0");
			mapUrl.put("mUrlName", getResources().getString(R.string.comp_url));
			mapUrl.put("mUrlAddress",
					getResources().getString(R.string.text_login_url));
			list.add(mapUrl);
		}
		for (int j = 0; j < list.size(); j++) {
			listView.addView(CreateView(list.get(j)));
		}

	}

	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The limit is five rows; the sixth tap only shows a toast.
			if(list.size()==5){
				Toast.makeText(SetAddressActivity.this, "最多创建五个地址", Toast.LENGTH_SHORT).show();
			}else{
				Map<String, String> mapUrl = new HashMap<String, String>();
				mapUrl.put("check", "0");
				mapUrl.put("write", "0");
				mapUrl.put("mUrlName", "");
				mapUrl.put("mUrlAddress", "");
				// New rows start unchecked with empty name and address.
				listView.addView(CreateView(mapUrl));
				list.add(mapUrl);
			}
		}
	};

	private View CreateView(final Map<String, String> map) {

		View view = View.inflate(SetAddressActivity.this,
				R.layout.item_login_setting_url, null);
		mCheckBox = (CheckBox) view.findViewById(R.id.setting_url_checkbox);
		mUrlName = (EditText) view.findViewById(R.id.setting_url_name);
		mUrlAddress = (EditText) view.findViewById(R.id.setting_url_address);
		// The listener is set before the initial setChecked below, so loading rows also records
		// trueCheck. If two saved rows both have check "1", the second unchecks the first and its
		// map becomes "0".
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// only one address can be selected at a time
					if (trueCheck == null) {
						trueCheck = (CheckBox) buttonView;
					} else if (buttonView != trueCheck) {
						// Unchecking the old box fires its own listener with false, which writes
						// "0" into its map.
						trueCheck.setChecked(false);
						trueCheck = (CheckBox) buttonView;
					}
					map.put("check", "1");
				} else {
					map.put("check", "0");
				}

			}
		});

		if (map.get("check").equals("1")) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}

		// A write value of "1" locks both text fields; the rows created in this class use "0".
		if (map.get("write").equals("1")) {
			mUrlName.setEnabled(false);
			mUrlAddress.setEnabled(false);
		}
		mUrlName.setText(map.get("mUrlName"));
		mUrlName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The name is stored as typed, while the address below is trimmed.
				map.put("mUrlName", s.toString());
			}
		});
		mUrlAddress.setText(map.get("mUrlAddress"));
		mUrlAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				map.put("mUrlAddress", s.toString().trim());
			}
		});

		return view;
	}

	private void saveUrl() {
		// If several rows have check "1", the last one's address wins; if none is checked,
		// "regUrl" keeps its previous value.
		Cfg.saveStr(this, "address", JSON.toJSONString(list));
		 for (Map<String, String> map : list) {
		 	if(map.get("check").equals("1")){
		 		Cfg.saveStr(getApplicationContext(), "regUrl", map.get("mUrlAddress"));
		 	}
		 }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saving still runs after the default back handling has started finishing the activity.
		saveUrl();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * Saves and finishes in the same way as onBackPressed, but without the default back handling.
	 */
	public void back(View v){
		saveUrl();
		AppManager.getAppManager().finishActivity(this);
	}
}
