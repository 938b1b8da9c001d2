/*
 * Three text fields stored and returned unchanged; unlike CommentBean it does not implement
 * Serializable, so it cannot be written with Java serialization.
 */
package com.obnenex.bean;

/**
 * One person who liked a post.
 */
public class LikesBean {

	private String uid;
	private String name;
	private String avatar;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
