/*
 * Carries one knowledge-base file as server text: its fields are stored and returned unchanged, so
 * file_info must still be parsed into FileBean objects by whoever reads it, and the rights are
 * strings, not booleans.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One file of the knowledge base. file_info is the JSON text of its attachments (a FileBean
 * array), read when has_file is "1"; has_down and has_delete are the user's rights on it.
 */
public class KnowCdataBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sid;
	private String name;
	private String stime;
	private String uid;
	private String uname;
	private String message;
	private String file_desc;
	private String has_file;
	/**
	 * Stored as raw JSON text and never parsed by this class, so each caller that shows the
	 * attachments parses it itself.
	 */
	private String file_info;
	/**
	 * These two rights belong to this one file and are held apart from the folder's rights in
	 * KnowSdataBean, which carries its own has_down; this class links them in no way.
	 */
	private String has_down;
	private String has_delete;

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getFile_desc() {
		return file_desc;
	}
	public void setFile_desc(String file_desc) {
		this.file_desc = file_desc;
	}
	public String getHas_file() {
		return has_file;
	}
	public void setHas_file(String has_file) {
		this.has_file = has_file;
	}
	public String getFile_info() {
		return file_info;
	}
	public void setFile_info(String file_info) {
		this.file_info = file_info;
	}
	public String getHas_down() {
		return has_down;
	}
	public void setHas_down(String has_down) {
		this.has_down = has_down;
	}
	public String getHas_delete() {
		return has_delete;
	}
	public void setHas_delete(String has_delete) {
		this.has_delete = has_delete;
	}
}
