package com.obnenex.bean;

import java.io.Serializable;

/**
 * One department. did/dname and dept_id/dept_name name it as the two lists that give it do;
 * selectflag marks it chosen.
 */
public class UserDeptBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String did;
	private String dname;
	private String dept_id;
	private String dept_name;
	private boolean selectflag;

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
	public String getDept_id() {
		return dept_id;
	}
	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}
	public String getDept_name() {
		return dept_name;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
	public boolean getSelectflag() {
		return selectflag;
	}
	public void setSelectflag(boolean selectflag) {
		this.selectflag = selectflag;
	}
}
