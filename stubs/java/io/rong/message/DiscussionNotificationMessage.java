/*
 * Stand-in for RongCloud IM's DiscussionNotificationMessage: the notice a discussion's change (members
 * added or removed, renamed, member quit) sends into that discussion.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class DiscussionNotificationMessage extends MessageContent {

	public static final int ADD_MEMBER = 1;
	public static final int QUIT = 2;
	public static final int RENAME = 3;
	public static final int REMOVE_MEMBER = 4;

	private int type;
	private String operator;

	public DiscussionNotificationMessage(int type, String operator) {
		this.type = type;
		this.operator = operator;
	}
}
