/*
 * Stand-in for RongCloud IM's Conversation model: one conversation the kit keeps in memory (its type,
 * target id and title) and the ConversationType enum.
 */
package io.rong.imlib.model;

public class Conversation {

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public enum ConversationType {
		NONE(0, "none"), PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"),
		CHATROOM(4, "chatroom"), CUSTOMER_SERVICE(5, "customer_service"), SYSTEM(6, "system");

		private int value;
		private String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		/** Lower-case name, used in the conversation uris. */
		public String getName() {
			return name;
		}

		/** The type with this value; PRIVATE when none has it. */
		public static ConversationType setValue(int code) {
			for (ConversationType type : values()) {
				if (type.value == code) {
					return type;
				}
			}
			return PRIVATE;
		}
	}
}
