/*
 * Holds one mail entry's identifiers, flags, title, body text, times and name/id strings, each
 * reached through a plain getter/setter that stores or returns the value as given. It implements
 * Serializable but declares no serialVersionUID, so the JVM computes one from the class structure;
 * adding, removing or retyping a field changes that id, and previously serialized instances then
 * fail to load.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * 
 * 邮件的实体bean
 */
public class EmailBean implements Serializable {
	private String fid;
	private String fname;
	private String uid;
	private String mid;
	/**
	 * A String rather than a boolean, so callers compare its text; no parsing happens here.
	 */
	private String read_flag;
	private String mtitle;
	/**
	 * stime and stime2 are independent strings; setting one never changes the other.
	 */
	private String stime;
	private String from_uid;
	private String has_file;
	private String message;
	/**
	 * tid_str/tname_str and cid_str/cname_str are separate strings; nothing here keeps matching
	 * entries in step, so a caller that updates one must update its partner.
	 */
	private String tid_str;
	private String tname_str;
	private String cid_str;
	private String cname_str;
	private String from_name;
	private String stime2;
	private String sign_flag;

	/**
	 * The explicit no-arg constructor leaves every field null.
	 */
	public EmailBean() {
		super();
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public String getMtitle() {
		return mtitle;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getHas_file() {
		return has_file;
	}

	public void setHas_file(String has_file) {
		this.has_file = has_file;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTid_str() {
		return tid_str;
	}

	public void setTid_str(String tid_str) {
		this.tid_str = tid_str;
	}

	public String getTname_str() {
		return tname_str;
	}

	public void setTname_str(String tname_str) {
		this.tname_str = tname_str;
	}

	public String getCid_str() {
		return cid_str;
	}

	public void setCid_str(String cid_str) {
		this.cid_str = cid_str;
	}

	public String getCname_str() {
		return cname_str;
	}

	public void setCname_str(String cname_str) {
		this.cname_str = cname_str;
	}

	public String getStime2() {
		return stime2;
	}

	public void setStime2(String stime2) {
		this.stime2 = stime2;
	}

	public String getSign_flag() {
		return sign_flag;
	}

	public void setSign_flag(String sign_flag) {
		this.sign_flag = sign_flag;
	}
}
