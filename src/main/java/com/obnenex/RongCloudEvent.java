/*
 * Keeps one process-wide object that plugs this app into the RongIM chat SDK. init creates it
 * once, and the constructor registers every provider and listener through initDefaultListener, so
 * getInstance returns null until init has run. User info comes from the local map first and from
 * RongUserInfoEngine otherwise; the engine's listener then pushes each result into the SDK cache.
 * Location requests and message taps open app activities, and the location callback is kept in
 * mCallback for another component to use. A separate stack records which conversation activity is
 * on top, keyed by conversation type name plus target id.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.obnenex.activity.MyCardActivity;
import com.obnenex.japp.GpsActivity;
import com.obnenex.japp.LookGpsActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.activity.ImageActivity;
import com.obnenex.view.selectpicture.PhotoCollectionsProvider;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.FileInputProvider;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public final class RongCloudEvent {

	/**
	 * Set once by init and never cleared.
	 */
	private static RongCloudEvent mRongCloudInstance;

	/**
	 * The context given to init, used later to start activities and send broadcasts from SDK
	 * callbacks.
	 */
	private Context mContext;
	/**
	 * Each entry is a map with one key, the conversation type name joined to the target id, mapped
	 * to that conversation's activity; pop and lookup only look at the top entry.
	 */
	private Stack<Map<String, Activity>> mActivityStack;
	/**
	 * Replaced by every onStartLocation call, so it always holds the callback of the latest
	 * location request.
	 */
	public RongIM.LocationProvider.LocationCallback mCallback;

	private RongCloudEvent(Context mContext) {
		this.mContext = mContext;
		mActivityStack = new Stack<Map<String, Activity>>();

		initDefaultListener();
	
	}

	/**
	 * Only the first call creates the instance; the context passed to any later call is ignored.
	 */
	public static void init(Context context) {

		if (mRongCloudInstance == null) {

			synchronized (RongCloudEvent.class) {

				if (mRongCloudInstance == null) {
					mRongCloudInstance = new RongCloudEvent(context);
				}
			}
		}
	}

	/**
	 * <p/>
	 * 获取RongCloud 实例。
	 *
	 * @return RongCloud。
	 */
	public static RongCloudEvent getInstance() {

		// Null if init has not been called yet.
		return mRongCloudInstance;
	}

	/**
	 * Null arguments push nothing and return false. The key is plain concatenation, so type name
	 * "N" with target "42" gives "N42". Pushing the same pair twice adds two entries.
	 */
	public boolean pushActivity(Conversation.ConversationType conversationType,String targetId,Activity activity){
		
		if(conversationType == null || targetId == null || activity == null)
			return false;
		
		String conver = conversationType.getName()+targetId;
		Map<String, Activity> element = new HashMap<String, Activity>();
		element.put(conver, activity);
		
		mActivityStack.push(element);
		return true;
	}
	
	/**
	 * Pops only when the top entry matches; a matching entry lower in the stack is left in place
	 * and the call returns false. An empty stack also returns false.
	 */
	public boolean popActivity(Conversation.ConversationType conversationType,String targetId){
		if(conversationType == null || targetId == null || mActivityStack.size() == 0)
			return false;
		
		String conver = conversationType.getName()+targetId;
		Map<String, Activity> element = mActivityStack.peek();
		 
		if(element.containsKey(conver)){
			mActivityStack.pop();
			return true;
		}else{
			return false;
		}
		 
	}
	
	/**
	 * Despite the name, this checks only the top entry, not the whole stack, and removes nothing.
	 */
	public boolean containsInQue(Conversation.ConversationType conversationType,String targetId){
		
		if(conversationType == null || targetId == null || mActivityStack.size() == 0)
			return false;
		
		String conver = conversationType.getName()+targetId;
		Map<String, Activity> element = mActivityStack.peek();
		 
		if(element.containsKey(conver)){
		
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 初始化 RongCloud.
	 */

	private void initDefaultListener() {
		
		// Registers the SDK hooks first, then the input and message setup in setOtherListener,
		// then the engine listener that feeds user info back into the SDK cache.
		RongIM.setUserInfoProvider(userInfoProvider, true);
		RongIM.setLocationProvider(locationProvider);
		RongIM.setConversationBehaviorListener(conversationBehaviorListener);//设置会话界面操作的监听器。
		RongIM.setConversationListBehaviorListener(conversationListBehaviorListener);//设置会话列表界面操作的监听器。

		RongIM.setConnectionStatusListener(statusListener);//设置连接状态变化的监听器。
		RongIM.setOnReceiveMessageListener(onReceiveMessageListener);//设置接收消息的监听器。
		setOtherListener();
		setUserInfoEngineListener();
	}
	
	/**
	 * Every received message returns false; only discussion notifications trigger a discussion
	 * refresh, keyed by the message's target id.
	 */
	RongIMClient.OnReceiveMessageListener onReceiveMessageListener = new RongIMClient.OnReceiveMessageListener(){
		@Override
		   public boolean onReceived(Message message, int left) {
		        if (message.getContent() instanceof DiscussionNotificationMessage) {
		            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) message.getContent();
		            setDiscutionName(message.getTargetId());
		        }
		        return false;
		    }
	};
	
	
	/**
	 * Fetches the discussion through the SDK; on success it refreshes the SDK's discussion cache
	 * before broadcasting the name-change action. On error nothing is refreshed or broadcast, and
	 * if RongIM has no instance nothing happens.
	 */
	protected void setDiscutionName(String targetId) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion discussion) {

                    RongIM.getInstance().refreshDiscussionCache(discussion);
                	Intent intent = new Intent("com.obnenex.activity.CHANGENAMEDIS");
                	mContext.sendBroadcast(intent);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

        }

    }
	
	/**
	 * Checked before any network lookup; nothing here writes to it, so it only holds what setMap
	 * supplies.
	 */
	private Map<String, UserInfo> map = new HashMap<String, UserInfo>();
	
	/**
	 * A null id gives null, and a cached id returns the map entry. Otherwise the engine starts a
	 * request and this returns whatever the engine holds at that moment; the parsed result also
	 * reaches the SDK cache through the listener set in setUserInfoEngineListener.
	 */
	RongIM.UserInfoProvider userInfoProvider = new RongIM.UserInfoProvider() {
		@Override
		public UserInfo getUserInfo(String userId) {
			if(userId==null){
				return null;
			}
			if(map.containsKey(userId)){
				return map.get(userId);
			}
			return RongUserInfoEngine.getInstance(mContext).startEngine(userId);
		}
	};
	
	
	
	
	/**
     * 融云SDK事件监听处理。
     * 设置地理位置提供者的监听器。
     */
    RongIM.LocationProvider locationProvider = new RongIM.LocationProvider() {
        @Override
        public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {

        	// Stored so that a later step can return the chosen location to the SDK; a second
        	// request before that overwrites the first callback.
        	mCallback = callback;
        	Intent intent = new Intent(context, GpsActivity.class);
            // NEW_TASK lets the start succeed when the given context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("state",3);
            context.startActivity(intent);
        }
    };
    
	/**
     * 融云SDK事件监听处理。
     *
     * 设置会话中，点击消息内容的事件监听器。
     */
    RongIM.ConversationBehaviorListener conversationBehaviorListener = new RongIM.ConversationBehaviorListener() {
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo info) {
        	// With null info nothing opens, but the click is still reported as handled (true).
        	if(info != null){
        		Intent in = new Intent(context, MyCardActivity.class);
        		// The card gets the user id with every occurrence of the saved "user_token" string
        		// removed.
        		in.putExtra("uid", info.getUserId().replace(Cfg.loadStr(context, "user_token", ""), ""));
        		in.putExtra("name", info.getName());
        		in.putExtra("conversationType", conversationType.getValue());
        		in.putExtra("isChat", 1);
        		context.startActivity(in);
        	}
            return true;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            //地理位置。
        	
            if (message.getContent() instanceof LocationMessage) {
                LocationMessage loc = (LocationMessage) message.getContent();
                // Launched from the stored context rather than the tap's context, so NEW_TASK is
                // required. The extra puts longitude first, e.g. lng 116.4 and lat 39.9 give
                // "116.4,39.9".
                Intent intent = new Intent(mContext, LookGpsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("LanLon", loc.getLng()+","+loc.getLat());
                mContext.startActivity(intent);
                return false;
            } else if (message.getContent() instanceof ImageMessage) {
            	ImageMessage imagemessage = (ImageMessage) message.getContent();
            	// Only the remote URI is used; an image with none returns false and opens nothing.
            	Uri uri = imagemessage.getRemoteUri();
            	if (uri == null) {
            		return false;
            	}
            	Intent intent = new Intent(mContext, ImageActivity.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.putExtra("picurl", uri.toString());
               // One picture is passed, so the viewer starts at index 0.
               intent.putExtra("position", 0);
               mContext.startActivity(intent);
               return true;
               } 
            // Any other message content, and location taps above, return false.
            return false;
        }

		@Override
		public boolean onMessageLinkClick(Context arg0, String arg1) {
			return false;
		}

		@Override
		public boolean onMessageLongClick(Context arg0, View arg1, Message arg2) {
			return false;
		}
    };
    
    
    /**
     * 会话列表界面操作的监听器。
     */
    RongIM.ConversationListBehaviorListener conversationListBehaviorListener = new RongIM.ConversationListBehaviorListener() {
        @Override
        public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
           
            // Every handler in this listener does nothing and returns false.
            return false;
        }

        @Override
        public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {

            return false;
        }

        @Override
        public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {

            return false;
        }

        @Override
        public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

            return false;
        }
    };
    
    /**
     * 连接状态的监听器。
     */
    RongIMClient.ConnectionStatusListener statusListener = new RongIMClient.ConnectionStatusListener() {
		
		@Override
		public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

	        // Only a kick by another client leads to action (intentLogin); the listed statuses are
	        // otherwise just logged, and statuses not listed are ignored.
	        switch (connectionStatus){

	            case CONNECTED://连接成功。

	            	LogUtil.e("RongStatus", "连接成功");
	                break;
	            case DISCONNECTED://断开连接。

	            	LogUtil.e("RongStatus", "断开连接");
	                break;
	            case CONNECTING://连接中。

	                LogUtil.e("RongStatus", "连接中");
	                break;
	            case NETWORK_UNAVAILABLE://网络不可用。

	                LogUtil.e("RongStatus", "网络不可用");
	                break;
	            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
	            	intentLogin();
	                break;
	            case TOKEN_INCORRECT:
	            	LogUtil.e("RongStatus", "TOKEN_INCORRECT");
	            	break;
	            case SERVER_INVALID:
	            	LogUtil.e("RongStatus", "SERVER_INVALID");
	            	break;
	        }
		}
	};
	
	/**
     * 设置用户信息引擎的监听器。
     */
    public void setUserInfoEngineListener() {

        // The listener fires from the engine's success and failure callbacks; a null result
        // (failure) changes nothing.
        RongUserInfoEngine.getInstance(mContext).setListener(new RongUserInfoEngine.UserInfoListener() {

            @Override
            public void onResult(UserInfo result) {

                if (result != null) {

                    if (RongIM.getInstance() != null) {

                    	// String.valueOf turns a null URI into "null", which is not empty, so only
                    	// a URI whose string form is empty gets the default portrait.
                    	if(TextUtils.isEmpty(String.valueOf(result.getPortraitUri()))){
                    		result.setPortraitUri(Uri.parse("http://dl.files.example/file0/avatar1.png"));
                    	}
                        // Refreshing the cache is how results fetched after getUserInfo has
                        // returned still reach the chat screens.
                        RongIM.getInstance().refreshUserInfoCache(result);
                    }               
                }
            }
        });
    } 
    
    
    /**
     * Sets plain text as the primary input, registers the file message type with its display
     * template, and builds one array of four extension providers shared by every conversation type
     * below.
     */
    public void setOtherListener() {

    	TextInputProvider inputProvider = new TextInputProvider(RongContext.getInstance());
    	RongIM.setPrimaryInputProvider(inputProvider);
    	
        RongIM.registerMessageType(FileMessage.class);//注册一种消息类型实现消息类型的扩展

        RongIM.registerMessageTemplate(new FileMessageItemProvider());//注册一种消息展现的模板，在会话界面,即以上消息类型对应的消息模版

        InputProvider.ExtendProvider[] singleProvider = {//输入栏扩展功能的模板
            new PhotoCollectionsProvider(RongContext.getInstance()),//根据需求自定义的图片Provider
            new CameraInputProvider(RongContext.getInstance()),//使用默认照相功能
            new LocationInputProvider(RongContext.getInstance()),//使用默认定位功能
            new FileInputProvider(RongContext.getInstance()),//使用默认文件功能
        };

        // PRIVATE and DISCUSSION are set again further down with the same array, so every listed
        // type ends with the same four extensions.
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, singleProvider);//融云 SDK 会话页面支持扩展栏的展示的控制
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, singleProvider);//讨论组会话中扩展栏的展示
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, singleProvider);//单聊会话中扩展栏的展示
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, singleProvider);//多人会话中扩展栏的展示
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CHATROOM, singleProvider);//聊天室会话中扩展栏的展示
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, singleProvider);//群组会话中扩展栏的展示
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, singleProvider);//客户服务会话中扩展栏的展示
    	
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it are seen by the
     * provider.
     */
    public void setMap(Map<String, UserInfo> map) {
		this.map = map;
	}
	public void intentLogin(){
		AppManager.getAppManager().currentActivity();
	}
}
