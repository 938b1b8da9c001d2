/*
 * Holds one row's identifier and creator strings, a selectflag boolean and a list of GappItemBean
 * items, each behind a plain getter/setter pair with no checks. toString prints every field,
 * including ITEM through each element's own toString.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class ClientManageDataBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String GAPP_ID;
	private String TAB_ID;
	private String DID;
	/**
	 * CREATE_UTIME and CREATE_TIME are separate strings; nothing here derives one from the other,
	 * so a caller that sets one must set the other itself.
	 */
	private String CREATE_UTIME;
	private String CREATE_TIME;
	private String UID;
	private String UNAME;
	private String TITLE;
	private String LOGIN_USER;
	private String GNAME;
	/**
	 * Starts false and changes only through setSelectflag; as a primitive it is never null, unlike
	 * the other fields.
	 */
	private boolean selectflag;
	private List<GappItemBean> ITEM;
	@Override
	public String toString() {
		return "ClientManageDataBean [GAPP_ID=" + GAPP_ID + ", TAB_ID=" + TAB_ID
				+ ", DID=" + DID + ", CREATE_UTIME=" + CREATE_UTIME
				+ ", CREATE_TIME=" + CREATE_TIME + ", UID=" + UID + ", UNAME="
				+ UNAME + ", TITLE=" + TITLE + ", LOGIN_USER=" + LOGIN_USER
				+ ", GNAME=" + GNAME + ", selectflag=" + selectflag + ", ITEM="
				+ ITEM + "]";
	}
	public String getGAPP_ID() {
		return GAPP_ID;
	}
	public void setGAPP_ID(String gAPP_ID) {
		GAPP_ID = gAPP_ID;
	}
	public String getTAB_ID() {
		return TAB_ID;
	}
	public void setTAB_ID(String tAB_ID) {
		TAB_ID = tAB_ID;
	}
	public String getDID() {
		return DID;
	}
	public void setDID(String dID) {
		DID = dID;
	}
	public String getCREATE_UTIME() {
		return CREATE_UTIME;
	}
	public void setCREATE_UTIME(String cREATE_UTIME) {
		CREATE_UTIME = cREATE_UTIME;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getUNAME() {
		return UNAME;
	}
	public void setUNAME(String uNAME) {
		UNAME = uNAME;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}
	public String getLOGIN_USER() {
		return LOGIN_USER;
	}
	public void setLOGIN_USER(String lOGIN_USER) {
		LOGIN_USER = lOGIN_USER;
	}
	
	public String getGNAME() {
		return GNAME;
	}
	public void setGNAME(String gNAME) {
		GNAME = gNAME;
	}
	
	/**
	 * Named with get rather than is; for a boolean property JavaBeans introspection accepts either
	 * form, so the property name is still selectflag.
	 */
	public boolean getSelectflag() {
		return selectflag;
	}
	public void setSelectflag(boolean selectflag) {
		this.selectflag = selectflag;
	}
	public List<GappItemBean> getITEM() {
		return ITEM;
	}
	/**
	 * Keeps the caller's list reference, so later edits the caller makes to that list are visible
	 * here.
	 */
	public void setITEM(List<GappItemBean> iTEM) {
		ITEM = iTEM;
	}
}
