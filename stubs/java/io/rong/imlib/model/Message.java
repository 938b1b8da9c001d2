/*
 * Stand-in for RongCloud IM's Message model: a message of a conversation with its content.
 */
package io.rong.imlib.model;

public class Message {

	private String targetId;
	private Conversation.ConversationType conversationType;
	private MessageContent content;

	public static Message obtain(String targetId, Conversation.ConversationType conversationType,
			MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = conversationType;
		message.content = content;
		return message;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}
}
