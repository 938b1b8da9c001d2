package com.obnenex.bean;

import java.io.Serializable;

/**
 * One entry of a task's discussion. type "0" is text in data; "1" (picture), "2" (file) and "3"
 * (voice) have data holding the JSON text of a FileBean array; "4" links an app record (gapp_name,
 * gapp_pic, and the record's gapp_id and did).
 */
public class TogetherBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String avatar;
	private String type;
	private String data;
	private String gapp_name;
	private String gapp_pic;
	private String gapp_id;
	private String did;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getGapp_name() {
		return gapp_name;
	}
	public void setGapp_name(String gapp_name) {
		this.gapp_name = gapp_name;
	}
	public String getGapp_pic() {
		return gapp_pic;
	}
	public void setGapp_pic(String gapp_pic) {
		this.gapp_pic = gapp_pic;
	}
	public String getGapp_id() {
		return gapp_id;
	}
	public void setGapp_id(String gapp_id) {
		this.gapp_id = gapp_id;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
}
