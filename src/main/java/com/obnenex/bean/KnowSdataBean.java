/*
 * Stores one folder's id, name and right flags as text that is set and read through accessors with
 * no checks, so a flag left unset reads as null.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One folder of the knowledge base and the rights the user has on it.
 */
public class KnowSdataBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sid;
	private String sname;
	/**
	 * Four right flags follow, each a string; this class compares none of them, so what value
	 * grants a right is decided by the code that reads them.
	 */
	private String has_new;
	private String has_new_file;
	private String has_manage;
	private String has_down;

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getHas_new() {
		return has_new;
	}
	public void setHas_new(String has_new) {
		this.has_new = has_new;
	}
	public String getHas_new_file() {
		return has_new_file;
	}
	public void setHas_new_file(String has_new_file) {
		this.has_new_file = has_new_file;
	}
	public String getHas_manage() {
		return has_manage;
	}
	public void setHas_manage(String has_manage) {
		this.has_manage = has_manage;
	}
	public String getHas_down() {
		return has_down;
	}
	public void setHas_down(String has_down) {
		this.has_down = has_down;
	}
}
