/*
 * Stand-in for RongCloud IM kit's RongIM: hands the discussion and conversation work on to the
 * in-memory RongIMClient, keeps the app's listeners, and opens the app's own chat screen by the
 * intent the app declares: action android.intent.action.VIEW with data
 * rong://<packageName>/conversation/<type name>?targetId=<id>&title=<title>.
 * It has no chat screen of its own, so input providers and message templates are taken and not used.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.List;

public class RongIM {

	private static RongIM instance;

	private static UserInfoProvider userInfoProvider;
	private static LocationProvider locationProvider;
	private static ConversationBehaviorListener conversationBehaviorListener;
	private static ConversationListBehaviorListener conversationListBehaviorListener;

	public static void init(Context context) {
		RongContext.init(context);
	}

	/**
	 * The callback is never invoked in this stub, unlike RongCloud's kit, which reports the
	 * connection's success or failure through it.
	 */
	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.getInstance().connect(token, callback);
		return getInstance();
	}

	public static synchronized RongIM getInstance() {
		if (instance == null) {
			instance = new RongIM();
		}
		return instance;
	}

	/**
	 * Here isCacheUserInfo is ignored and the provider is only stored, never asked; RongCloud's
	 * kit calls it to fetch user info for display.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		conversationListBehaviorListener = listener;
	}

	public static ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		RongIMClient.getInstance().setConnectionStatusListener(listener);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.getInstance().setOnReceiveMessageListener(listener);
	}

	public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
	}

	/**
	 * Does nothing in this stub; RongCloud's kit registers the message type so it can be sent and
	 * received.
	 */
	public static void registerMessageType(Class<? extends MessageContent> type) {
	}

	public static void registerMessageTemplate(Object template) {
	}

	/**
	 * The given providers are dropped here, unlike RongCloud's kit, which shows them in the
	 * extension panel for that conversation type.
	 */
	public static void resetInputExtensionProvider(Conversation.ConversationType type,
			InputProvider.ExtendProvider[] providers) {
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startDiscussionChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.DISCUSSION, targetId, title);
	}

	/** Keeps the conversation and opens the app's chat screen for it. */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId,
			String title) {
		RongIMClient.getInstance().startConversation(type, targetId, title);
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void createDiscussion(String name, List<String> userIdList,
			RongIMClient.CreateDiscussionCallback callback) {
		RongIMClient.getInstance().createDiscussion(name, userIdList, callback);
	}

	public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
		RongIMClient.getInstance().getDiscussion(discussionId, callback);
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIdList,
			RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().addMemberToDiscussion(discussionId, userIdList, callback);
	}

	public void quitDiscussion(String discussionId, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().quitDiscussion(discussionId, callback);
	}

	public void setDiscussionName(String discussionId, String name, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().setDiscussionName(discussionId, name, callback);
	}

	public void refreshDiscussionCache(Discussion discussion) {
		RongIMClient.getInstance().refreshDiscussion(discussion);
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		RongIMClient.getInstance().refreshUserInfo(userInfo);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().removeConversation(type, targetId, callback);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);
		}
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);

		boolean onConversationClick(Context context, View view, UIConversation conversation);
	}

	public interface OnSelectMemberListener {
		void startSelectMember(Context context, Conversation.ConversationType conversationType, String targetId);
	}
}
