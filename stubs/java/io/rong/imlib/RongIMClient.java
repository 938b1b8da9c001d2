/*
 * Stand-in for RongCloud IM's client (RongIMClient): keeps the discussions, conversations, the
 * messages sent in them and user info the app hands it in memory, in this process only, and answers
 * the app's callbacks on the calling thread. connect takes its token as the current user's IM id
 * (no server issues tokens here) and reports CONNECTED. A change to a discussion also sends a
 * DiscussionNotificationMessage into that discussion, delivered to the receive listener on the main
 * thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RongIMClient {

	private static RongIMClient instance;

	private String currentUserId;
	private Map<String, Discussion> discussions = new HashMap<String, Discussion>();
	/** Keyed by type name plus target id; the most recently started conversation is last. */
	private LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
	private Map<String, UserInfo> userInfos = new HashMap<String, UserInfo>();
	/** Sent messages, keyed like the conversations, oldest first. */
	private Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private ConnectionStatusListener connectionStatusListener;
	private OnReceiveMessageListener onReceiveMessageListener;

	public static synchronized RongIMClient getInstance() {
		if (instance == null) {
			instance = new RongIMClient();
		}
		return instance;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		onReceiveMessageListener = listener;
	}

	/** The token is taken as the user's IM id: the current user from now on, reported CONNECTED. */
	public void connect(String token, ConnectCallback callback) {
		currentUserId = token;
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		}
	}

	/** The current user joins the new discussion as its creator. */
	public void createDiscussion(String name, List<String> userIdList, CreateDiscussionCallback callback) {
		List<String> members = new ArrayList<String>();
		if (currentUserId != null) {
			members.add(currentUserId);
		}
		for (String id : userIdList) {
			if (!members.contains(id)) {
				members.add(id);
			}
		}
		String id = UUID.randomUUID().toString();
		discussions.put(id, new Discussion(id, name, currentUserId, members));
		if (callback != null) {
			callback.onSuccess(id);
		}
	}

	/** Answers a copy, so the caller's changes reach the kit only through its methods. */
	public void getDiscussion(String discussionId, ResultCallback<Discussion> callback) {
		Discussion discussion = discussions.get(discussionId);
		if (discussion == null) {
			callback.onError(ErrorCode.UNKNOWN);
		} else {
			callback.onSuccess(new Discussion(discussion.getId(), discussion.getName(),
					discussion.getCreatorId(), discussion.getMemberIdList()));
		}
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIdList, OperationCallback callback) {
		Discussion discussion = discussions.get(discussionId);
		if (discussion == null) {
			if (callback != null) {
				callback.onError(ErrorCode.UNKNOWN);
			}
			return;
		}
		for (String id : userIdList) {
			if (!discussion.getMemberIdList().contains(id)) {
				discussion.getMemberIdList().add(id);
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
		notifyDiscussion(discussionId, DiscussionNotificationMessage.ADD_MEMBER);
	}

	public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
		Discussion discussion = discussions.get(discussionId);
		if (discussion == null) {
			if (callback != null) {
				callback.onError(ErrorCode.UNKNOWN);
			}
			return;
		}
		discussion.getMemberIdList().remove(userId);
		if (callback != null) {
			callback.onSuccess();
		}
		notifyDiscussion(discussionId, DiscussionNotificationMessage.REMOVE_MEMBER);
	}

	public void quitDiscussion(String discussionId, OperationCallback callback) {
		Discussion discussion = discussions.get(discussionId);
		if (discussion == null) {
			if (callback != null) {
				callback.onError(ErrorCode.UNKNOWN);
			}
			return;
		}
		discussion.getMemberIdList().remove(currentUserId);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
		Discussion discussion = discussions.get(discussionId);
		if (discussion == null) {
			if (callback != null) {
				callback.onError(ErrorCode.UNKNOWN);
			}
			return;
		}
		discussion.setName(name);
		refreshDiscussion(discussion);
		if (callback != null) {
			callback.onSuccess();
		}
		notifyDiscussion(discussionId, DiscussionNotificationMessage.RENAME);
	}

	/** Takes the discussion's name as the title of its conversation. */
	public void refreshDiscussion(Discussion discussion) {
		Conversation conversation = conversations.get(Conversation.ConversationType.DISCUSSION.getName()
				+ discussion.getId());
		if (conversation != null) {
			conversation.setConversationTitle(discussion.getName());
		}
	}

	public void refreshUserInfo(UserInfo userInfo) {
		userInfos.put(userInfo.getUserId(), userInfo);
	}

	/** Adds the conversation, or moves it to the end with the new title. */
	public void startConversation(Conversation.ConversationType type, String targetId, String title) {
		String key = type.getName() + targetId;
		conversations.remove(key);
		conversations.put(key, new Conversation(type, targetId, title));
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		conversations.remove(type.getName() + targetId);
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	/** Keeps the message in its conversation; no other user is online here to receive it. */
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			ResultCallback<Message> callback) {
		String key = type.getName() + targetId;
		List<Message> list = messages.get(key);
		if (list == null) {
			list = new ArrayList<Message>();
			messages.put(key, list);
		}
		Message message = Message.obtain(targetId, type, content);
		list.add(message);
		if (callback != null) {
			callback.onSuccess(message);
		}
	}

	/** The last count messages of the conversation, oldest first. */
	public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
			ResultCallback<List<Message>> callback) {
		List<Message> list = messages.get(type.getName() + targetId);
		if (list == null) {
			list = new ArrayList<Message>();
		}
		callback.onSuccess(new ArrayList<Message>(list.subList(Math.max(0, list.size() - count), list.size())));
	}

	/** The conversations, most recently started first. */
	public List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>(conversations.values());
		Collections.reverse(list);
		return list;
	}

	private void notifyDiscussion(String discussionId, int type) {
		final Message message = Message.obtain(discussionId, Conversation.ConversationType.DISCUSSION,
				new DiscussionNotificationMessage(type, currentUserId));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onReceiveMessageListener != null) {
					onReceiveMessageListener.onReceived(message, 0);
				}
			}
		});
	}

	public enum ErrorCode {
		UNKNOWN
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class CreateDiscussionCallback extends ResultCallback<String> {
	}

	public static abstract class ConnectCallback {
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {

		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			NETWORK_UNAVAILABLE("Network is unavailable."), CONNECTED("Connect Success."),
			CONNECTING("Connecting"), DISCONNECTED("Disconnected"),
			KICKED_OFFLINE_BY_OTHER_CLIENT("Login on the other device, and be kicked offline."),
			TOKEN_INCORRECT("Token incorrect."), SERVER_INVALID("Server invalid.");

			private String message;

			ConnectionStatus(String message) {
				this.message = message;
			}

			public String getMessage() {
				return message;
			}
		}
	}
}
