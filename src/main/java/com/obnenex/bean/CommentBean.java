/*
 * Plain holder of one comment's text fields, filled by setters and read by getters with no checks
 * or conversion, so every field stays null until set and values such as time stay as text.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One comment of a post. tid, tname, tnname and tavatar describe the person replied to (tname is
 * null for a plain comment).
 */
public class CommentBean implements Serializable {

	/**
	 * Fixed at 1 so that a stream written by one build of this class reads back in another while
	 * the field set is unchanged; ReplyBean, which extends this class, declares its own.
	 */
	private static final long serialVersionUID = 1L;
	private String cid;
	private String wid;
	private String uid;
	private String avatar;
	private String name;
	private String nname;
	private String message;
	private String time;
	private String rid;
	private String tid;
	/**
	 * Null-test this field to tell a reply from a plain comment, since the class comment ties only
	 * tname to that case, not tid, tnname or tavatar.
	 */
	private String tname;
	private String tnname;
	private String tavatar;

	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getWid() {
		return wid;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNname() {
		return nname;
	}
	public void setNname(String nname) {
		this.nname = nname;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getTnname() {
		return tnname;
	}
	public void setTnname(String tnname) {
		this.tnname = tnname;
	}
	public String getTavatar() {
		return tavatar;
	}
	public void setTavatar(String tavatar) {
		this.tavatar = tavatar;
	}
}
