/*
 * Holds one news or notice entry as a serializable record: its id, title, message text, top and
 * read markers, times, file fields, type name, publisher and user ids, and a block of delegator
 * fields. Every field is a String, and every accessor stores or returns it unchanged, so the top,
 * has_file and read markers carry whatever text the source supplied. The class defines no
 * toString, so printing an instance shows only the default class name and hash form.
 */
package com.obnenex.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nid;
	private String mtitle;
	private String message;
	private String top;
	private String stime;
	private String fname;
	private String fid;
	/**
	 * A String rather than a boolean, so any check must match the exact value the source sends.
	 */
	private String has_file;
	private String stime2;
	private String type_name;//新闻公告名称：新闻，公告。
	/**
	 * These six delegator fields travel together, but each setter changes only its own field, so
	 * ids and names can drift apart if set separately.
	 */
	private String t_did;// (非重要字段)委托人部门
	private String t_pid;// (非重要字段)委托人部门主管
	private String t_uid;// (非重要字段)委托人id
	private String t_dname;// (非重要字段)委托人部门名称
	private String t_pname;// (非重要字段)委托人主管名称
	private String t_uname;// (非重要字段)委托人名称
	private String read;
	
	/**
	 * Stored separately from fuid; nothing here links the two ids.
	 */
	private String user_id;
	private String fuid;//发表人员id

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getNid() {
		return nid;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getMtitle() {
		return mtitle;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getTop() {
		return top;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getStime() {
		return stime;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getFname() {
		return fname;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFid() {
		return fid;
	}

	public void setHas_file(String has_file) {
		this.has_file = has_file;
	}

	public String getHas_file() {
		return has_file;
	}

	public void setStime2(String stime2) {
		this.stime2 = stime2;
	}

	public String getStime2() {
		return stime2;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getType_name() {
		return type_name;
	}
	public String getT_did() {
		return t_did;
	}

	public void setT_did(String t_did) {
		this.t_did = t_did;
	}

	public String getT_pid() {
		return t_pid;
	}

	public void setT_pid(String t_pid) {
		this.t_pid = t_pid;
	}

	public String getT_uid() {
		return t_uid;
	}

	public void setT_uid(String t_uid) {
		this.t_uid = t_uid;
	}

	public String getT_dname() {
		return t_dname;
	}

	public void setT_dname(String t_dname) {
		this.t_dname = t_dname;
	}

	public String getT_pname() {
		return t_pname;
	}

	public void setT_pname(String t_pname) {
		this.t_pname = t_pname;
	}

	public String getT_uname() {
		return t_uname;
	}

	public void setT_uname(String t_uname) {
		this.t_uname = t_uname;
	}
	public void setRead(String read) {
		this.read = read;
	}

	public String getRead() {
		return read;
	}
}
