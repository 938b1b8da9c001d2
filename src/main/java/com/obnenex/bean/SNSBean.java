/*
 * Holds one post of the colleague circle as text plus a picture list, with accessors that store
 * and return values unchanged.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One post of the colleague circle: its author, text, time, pictures, and the like and comment
 * counts (is_like is "1" when the user likes it).
 */
public class SNSBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String wid;
	private String uid;
	private String avatar;
	private String name;
	private String message;
	private String time;
	/**
	 * The list is kept by reference: setPic stores the caller's list and getPic returns that same
	 * list, so a change made through either side shows in the post; it is null until set.
	 */
	private List<PicBean> pic;
	/**
	 * Both counts are strings, so adding one after a like means parsing, adding and writing the
	 * text back, for example "3" becomes "4".
	 */
	private String like_num;
	private String is_like;
	private String comment_num;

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
	public List<PicBean> getPic() {
		return pic;
	}
	public void setPic(List<PicBean> pic) {
		this.pic = pic;
	}
	public String getLike_num() {
		return like_num;
	}
	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}
	public String getIs_like() {
		return is_like;
	}
	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}
	public String getComment_num() {
		return comment_num;
	}
	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}
}
