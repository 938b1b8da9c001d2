package com.obnenex.bean;

import java.io.Serializable;

/**
 * One role (post). pid/pname and priv_id/priv_name name it as the two lists that give it do;
 * selectflag marks it chosen.
 */
public class UserActorBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pid;
	private String pname;
	private String priv_id;
	private String priv_name;
	private boolean selectflag;

	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public String getPriv_id() {
		return priv_id;
	}
	public void setPriv_id(String priv_id) {
		this.priv_id = priv_id;
	}
	public String getPriv_name() {
		return priv_name;
	}
	public void setPriv_name(String priv_name) {
		this.priv_name = priv_name;
	}
	public boolean getSelectflag() {
		return selectflag;
	}
	public void setSelectflag(boolean selectflag) {
		this.selectflag = selectflag;
	}
}
