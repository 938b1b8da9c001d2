/*
 * Lets the user pick a topic from a list, from a short history of recent topics, or by typing one
 * and pressing send. The history is stored under the "topic" key as one string joined by "|", and
 * is split into nString on create. Every choice ends in setTopic, which returns the name wrapped
 * in '#' marks with result code 3 and finishes the activity. List picks and typed topics are moved
 * to the front of the history; picks from the history list leave the stored order unchanged.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.TopicListAdapter;
import com.obnenex.adapter.TopicReAdapter;
import com.obnenex.bean.SNS_TopicBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表
 */
public class TopicListActivity extends BaseActivity {
	private EditText et_search;
	private List<SNS_TopicBean> sns_TopicBeans;
	private ListView lv_topiclist;
	private LinearLayout lly;
	private TopicListAdapter adapter;
	private ListView listView;
	private String str = "";
	/**
	 * Starts as three null slots so setTopic's loop still works when no history exists;
	 * TextUtils.isEmpty skips the nulls.
	 */
	private String[] nString = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		sns_TopicBeans = new ArrayList<SNS_TopicBean>();
		init();

		str = Cfg.loadStr(this, "topic", "");
		if (!TextUtils.isEmpty(str)) {
			lly.setVisibility(View.VISIBLE);
			// split takes a regex, so the pipe must be escaped; "a|b|c" becomes {"a","b","c"}.
			nString = str.split("\\|");
			TopicReAdapter topicReAdapter = new TopicReAdapter(this, nString);
			lv_topiclist.setAdapter(topicReAdapter);

			// The history list only gets a click listener when there is stored history to show.
			lv_topiclist.setOnItemClickListener(itemClickListener);
		}
	}

	private void init() {
		et_search = (EditText) findViewById(R.id.et_search);
		lly = (LinearLayout) findViewById(R.id.lly);
		lv_topiclist = (ListView) findViewById(R.id.lv_topiclist);
		adapter = new TopicListAdapter(this, sns_TopicBeans);
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SNS_TopicBean bean = (SNS_TopicBean) parent
						.getItemAtPosition(position);
				setTopic(true, bean.getTopic_name());
			}
		});

		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On gaining focus, the soft keyboard is set to stay hidden and the cursor is
					// moved to the end of any existing text.
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					Editable etext = et_search.getText();
					Selection.setSelection(etext, etext.length());

				} else {
					et_search.setHint("参与此话题评论");
				}

			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the send action with non-empty text commits a topic; returning false leaves
				// the event to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND
						&& !TextUtils.isEmpty(et_search.getText().toString())) {
					setTopic(true, et_search.getText().toString());
				}

				return false;
			}
		});
	}

	/**
	 * 传递话题名称
	 */
	private void setTopic(Boolean saveTopic, String topic) {
		if (saveTopic) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(topic);
			// Puts the chosen topic first, then adds up to two other non-empty, distinct old
			// entries. With history {"b","a","c"}, picking "a" saves "a|b|c" and picking "d" saves
			// "d|b|a", which drops "c".
			for (int i = 0, n = 0; i < nString.length && n < 2; i++) {
				if(!TextUtils.isEmpty(nString[i]) && !nString[i].equals(topic)){
					stringBuilder.append("|").append(nString[i]);
					n++;
				}
			}
			Cfg.saveStr(this, "topic", stringBuilder.toString());
		}

		Bundle bundle = new Bundle();
		// The caller receives the name wrapped in '#' marks, so "java" is returned as "#java#".
		bundle.putString("topic_name", "#" + topic + "#");
		setResult(3, new Intent().putExtras(bundle));
		AppManager.getAppManager().finishActivity(this);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String string = (String) parent.getItemAtPosition(position);
			// Passes false so reusing a history entry does not rewrite the stored list.
			setTopic(false, string);
		}
	};

}
