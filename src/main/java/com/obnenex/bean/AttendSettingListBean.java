package com.obnenex.bean;

/**
 * One attendance rule in the rule list: its id, title and location (of comma-separated parts, the
 * third is shown).
 */
public class AttendSettingListBean {

	private String sid;
	private String title;
	private String location;

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
