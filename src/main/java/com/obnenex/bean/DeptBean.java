package com.obnenex.bean;

/**
 * Data of one node of the department trees: a department (did, dname, detele) or a person
 * (uid, dname holding the person's name, avatar, post_priv, active). uid stays null for a department.
 */
public class DeptBean {

	private String did;
	private String dname;
	private String detele;
	private String uid;
	private String avatar;
	private String post_priv;
	private String active;

	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getDname() {
		return dname;
	}
	public void setDname(String dname) {
		this.dname = dname;
	}
	public String getDetele() {
		return detele;
	}
	public void setDetele(String detele) {
		this.detele = detele;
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
	public String getPost_priv() {
		return post_priv;
	}
	public void setPost_priv(String post_priv) {
		this.post_priv = post_priv;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
}
