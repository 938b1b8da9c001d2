/*
 * Holds one possible mail recipient's id, name, role and department as text, plus a choice flag
 * that is read and written in place.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One person who can receive a mail; ischecked marks them chosen.
 */
public class TongdaMailChoosePeoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user_id;
	private String user_name;
	private String user_priv_name;
	private String dept_name;
	/**
	 * A primitive boolean, so every new bean starts unchosen (false) and the flag is never null,
	 * unlike the text flags of the other beans.
	 */
	private boolean ischecked;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_priv_name() {
		return user_priv_name;
	}
	public void setUser_priv_name(String user_priv_name) {
		this.user_priv_name = user_priv_name;
	}
	public String getDept_name() {
		return dept_name;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
