/*
 * Holds one card record as String fields, each reached through a plain setter/getter pair that
 * stores or returns the reference unchanged. Nothing checks format, length or null, so a value set
 * here is exactly what a later reader gets, and any field never set reads as null. Being
 * Serializable, an instance can be written out and read back by Java serialization with every
 * field included.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * 名片夹
 * 
 */
public class CamCardBean implements Serializable {
	
	/**
	 * Fixed at 1L; Java serialization rejects a stream whose stored id differs, so changing this
	 * value makes previously serialized cards unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String CID ;
	private String UID ;
	/**
	 * 创建时间
	 */
	private String CTIME ;
	private String CNO ; 
	private String N ;
	private String FN ;
	/**
	 * QQ号
	 */
	private String X_IS_IMQQWORK ;
	/**
	 * 邮箱
	 */
	private String EMAILWORK ;
	/**
	 * 单位
	 */
	private String ORGWORK ; 
	/**
	 * 职称/技术职务
	 */
	private String TITLE ; 
	/**
	 * 手机
	 */
	private String TELCELL ; 
	/**
	 * 办公电话
	 */
	private String TELWORK ; 
	/**
	 * 办公传真 
	 */
	private String TELWORKFAX ; 
	/**
	 * 主页
	 */
	private String URLHOMEPAGE ;
	/**
	 * 地址
	 */
	private String ADRWORK ;
	public void setCID( String CID ) {
		this.CID = CID ;
	}
	public String getCID() {
		return this.CID ;
	}
	public void setUID( String UID ) {
		this.UID = UID ;
	}
	public String getUID() {
		return this.UID ;
	}
	/**
	 * Stores the creation time as text exactly as the caller formatted it; no parsing or
	 * conversion happens, so sorting or comparing these values depends on every caller using the
	 * same format.
	 */
	public void setCTIME( String CTIME ) {
		this.CTIME = CTIME ;
	}

	public String getCTIME() {
		return this.CTIME ;
	}
	public void setCNO( String CNO ) {
		this.CNO = CNO ;
	}
	public String getCNO() {
		return this.CNO ;
	}
	
	public void setN( String N ) {
		this.N = N ;
	}
	
	public String getN() {
		return this.N ;
	}
	
	public void setFN( String FN ) {
		this.FN = FN ;
	}
	
	public String getFN() {
		return this.FN ;
	}
	
	/**
	 * The setter and getter keep the field's underscore spelling, so any bean property name
	 * derived from them keeps that spelling too.
	 */
	public void setX_IS_IMQQWORK( String X_IS_IMQQWORK ) {
		this.X_IS_IMQQWORK = X_IS_IMQQWORK ;
	}
	
	public String getX_IS_IMQQWORK() {
		return this.X_IS_IMQQWORK ;
	}
	
	public void setEMAILWORK( String EMAILWORK ) {
		this.EMAILWORK = EMAILWORK ;
	}
	
	public String getEMAILWORK() {
		return this.EMAILWORK ;
	}
	
	public void setORGWORK( String ORGWORK ) {
		this.ORGWORK = ORGWORK ;
	}
	
	public String getORGWORK() {
		return this.ORGWORK ;
	}
	
	public void setTITLE( String TITLE ) {
		this.TITLE = TITLE ;
	}
	
	public String getTITLE() {
		return this.TITLE ;
	}
	
	public void setTELCELL( String TELCELL ) {
		this.TELCELL = TELCELL ;
	}
	
	public String getTELCELL() {
		return this.TELCELL ;
	}
	
	public void setTELWORK( String TELWORK ) {
		this.TELWORK = TELWORK ;
	}
	
	public String getTELWORK() {
		return this.TELWORK ;
	}
	
	public void setTELWORKFAX( String TELWORKFAX ) {
		this.TELWORKFAX = TELWORKFAX ;
	}
	
	public String getTELWORKFAX() {
		return this.TELWORKFAX ;
	}
	
	public void setURLHOMEPAGE( String URLHOMEPAGE ) {
		this.URLHOMEPAGE = URLHOMEPAGE ;
	}
	
	public String getURLHOMEPAGE() {
		return this.URLHOMEPAGE ;
	}
	
	public void setADRWORK( String ADRWORK ) {
		this.ADRWORK = ADRWORK ;
	}
	
	public String getADRWORK() {
		return this.ADRWORK ;
	}
}
