/*
 * Holds one internal mail as strings through plain accessors: its ids, sender, the to and copy
 * names, title, body, time, attachment names and read flag.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One internal mail. read_flag is "1" once read; att_name lists the attachment names.
 */
public class TongdaMailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String email_id;
	/**
	 * read_id is kept beside email_id as a separate value; this class does not link the two.
	 */
	private String read_id;
	private String uid;
	private String from_name;
	/**
	 * to_name and copy_name are each a single string, so several names are held as one piece of
	 * text that its reader must split.
	 */
	private String to_name;
	private String copy_name;
	private String mtitle;
	private String content;
	private String time;
	private String att_name;
	/**
	 * Text, not a boolean, and null until set, so a check for a read mail should compare it with
	 * "1" as a string.
	 */
	private String read_flag;

	public String getEmail_id() {
		return email_id;
	}
	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}
	public String getRead_id() {
		return read_id;
	}
	public void setRead_id(String read_id) {
		this.read_id = read_id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getFrom_name() {
		return from_name;
	}
	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}
	public String getTo_name() {
		return to_name;
	}
	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}
	public String getCopy_name() {
		return copy_name;
	}
	public void setCopy_name(String copy_name) {
		this.copy_name = copy_name;
	}
	public String getMtitle() {
		return mtitle;
	}
	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAtt_name() {
		return att_name;
	}
	public void setAtt_name(String att_name) {
		this.att_name = att_name;
	}
	public String getRead_flag() {
		return read_flag;
	}
	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}
}
