package com.obnenex.bean;

/**
 * One comment as the post detail screen shows it, copied from a CommentBean: the same fields.
 */
public class ReplyBean extends CommentBean {

	private static final long serialVersionUID = 1L;
}
