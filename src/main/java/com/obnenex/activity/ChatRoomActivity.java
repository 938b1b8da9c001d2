/*
 * Shows one chat and sends text into it. onCreate reads the conversation type and target id from
 * the intent's URI, loads up to MESSAGE_COUNT latest messages and registers the screen with
 * RongCloudEvent. It also starts listening for the discussion-changed broadcast. messageList backs
 * the adapter: a load replaces its contents, and a send appends the text only after the kit
 * confirms it. The title comes from the URI and can later change through the broadcast or through
 * the name that the settings screen returns. onDestroy undoes the receiver and the RongCloudEvent
 * registration.
 */
package com.obnenex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.RongCloudEvent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 会话界面: a private chat or a discussion, opened by RongIM with
 * rong://<package>/conversation/<private|discussion>?targetId=<id>&title=<title>.
 */
public class ChatRoomActivity extends BaseActivity implements View.OnClickListener {
	// How many of the latest messages are shown when the screen opens.
	private static final int MESSAGE_COUNT = 50;
	private TextView mTitle, mSetting;
	private ListView mListView;
	private EditText mInput;
	private Button mSend;
	private ArrayAdapter<String> adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<String> messageList = new ArrayList<String>();
	private Conversation.ConversationType mConversationType;
	/**
	 * Set once in onCreate together with mConversationType. Every kit call, the settings URI and
	 * popActivity use the pair.
	 */
	private String targetId;

	/**
	 * RongCloudEvent sends this after a discussion changed (renamed, members added or removed), once
	 * the kit has the new discussion.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only discussions have a name to fetch again; for a private chat the broadcast is
			// ignored.
			if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
				setDiscussionName();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		Uri uri = getIntent().getData();
		targetId = uri.getQueryParameter("targetId");
		// The last path segment, for example "discussion", is upper-cased to "DISCUSSION" to match
		// the enum constant. Locale.US keeps that mapping the same on every device locale, and
		// valueOf throws for a segment with no matching constant.
		mConversationType = Conversation.ConversationType.valueOf(uri
				.getLastPathSegment().toUpperCase(Locale.US));
		initView();
		mTitle.setText(uri.getQueryParameter("title"));
		getMessages();
		// MyCardActivity checks this to go back to an open chat instead of opening it again.
		RongCloudEvent.getInstance().pushActivity(mConversationType, targetId, this);
		IntentFilter filter = new IntentFilter("com.obnenex.activity.CHANGENAMEDIS");
		// From API level 33 a receiver registered in code can carry an export flag; NOT_EXPORTED
		// keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mSetting = (TextView) findViewById(R.id.textTitleRight);
		mSetting.setText("设置");
		mListView = (ListView) findViewById(R.id.lv_list);
		mInput = (EditText) findViewById(R.id.et_commInput);
		mSend = (Button) findViewById(R.id.btn_send);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messageList);
		mListView.setAdapter(adapter);
		mSetting.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}

	/**
	 * 会话消息
	 */
	private void getMessages() {
		RongIMClient.getInstance().getLatestMessages(mConversationType, targetId, MESSAGE_COUNT,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						// Cleared first, so loading again does not repeat the rows.
						messageList.clear();
						for (Message message : messages) {
							// Only text content is shown; any other message type is skipped, so
							// fewer than MESSAGE_COUNT rows can appear.
							if (message.getContent() instanceof TextMessage) {
								messageList.add(((TextMessage) message.getContent()).getContent());
							}
						}
						adapter.notifyDataSetChanged();
						mListView.setSelection(messageList.size() - 1);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
	}

	private void sendMessage() {
		final String text = mInput.getText().toString();
		// Whitespace-only input is ignored, but other text is sent as typed, without trimming.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		RongIMClient.getInstance().sendMessage(mConversationType, targetId, TextMessage.obtain(text),
				new RongIMClient.ResultCallback<Message>() {
					@Override
					public void onSuccess(Message message) {
						// The field is cleared and the row is added only on success, so after a
						// failed send the text stays in the field to retry. The final copy taken
						// before the call is what gets listed.
						mInput.setText("");
						messageList.add(text);
						adapter.notifyDataSetChanged();
						mListView.setSelection(messageList.size() - 1);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						ShowToast("发送失败");
					}
				});
	}

	private void setDiscussionName() {
		RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
			@Override
			public void onSuccess(Discussion discussion) {
				mTitle.setText(discussion.getName());
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight:
			// ChatSettingActivity reads the type from the last path segment and the id from targetId.
			Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversationSetting")
					.appendPath(String.valueOf(mConversationType))
					.appendQueryParameter("targetId", targetId).build();
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(uri);
			// onActivityResult does not check the request code; any RESULT_OK carrying "name"
			// renames the title.
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_send:
			sendMessage();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChatSettingActivity hands back the discussion's name when it was edited there.
		if (resultCode == RESULT_OK && data != null && data.hasExtra("name")) {
			mTitle.setText(data.getCharSequenceExtra("name"));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// Uses the same type and id as the pushActivity call in onCreate, so the matching entry is
		// removed.
		RongCloudEvent.getInstance().popActivity(mConversationType, targetId);
		super.onDestroy();
	}
}
