/*
 * Stand-in for RongCloud IM kit's UIConversation: a row of the conversation list, handed to the
 * app's ConversationListBehaviorListener.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {

	private Conversation conversation;

	public UIConversation(Conversation conversation) {
		this.conversation = conversation;
	}
}
