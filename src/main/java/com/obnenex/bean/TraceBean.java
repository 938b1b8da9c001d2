package com.obnenex.bean;

import java.io.Serializable;

/**
 * One person's footprint of one day: who (uid, name, dname) and the day (time, yyyy-MM-dd).
 */
public class TraceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String dname;
	private String time;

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
	public String getDname() {
		return dname;
	}
	public void setDname(String dname) {
		this.dname = dname;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
