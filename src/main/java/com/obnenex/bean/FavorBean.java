/*
 * Holds one favourite entry as six String fields with plain getter/setter pairs; values are stored
 * as given, and unset ones stay null.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * 
 * 收藏模块信息
 *
 */
public class FavorBean implements Serializable {

	/**
	 * Fixed at 1L; changing it breaks reading back previously serialized instances.
	 */
	private static final long serialVersionUID = 1L;
	private String aid;
	private String aname;
	private String code_type;
	private String img;
	private String path_url;
	private String tid;

	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getCode_type() {
		return code_type;
	}
	public void setCode_type(String code_type) {
		this.code_type = code_type;
	}
	/**
	 * The path is stored exactly as set; no joining, encoding or checking is done.
	 */
	public String getPath_url() {
		return path_url;
	}
	public void setPath_url(String path_url) {
		this.path_url = path_url;
	}
	public String getAname() {
		return aname;
	}
	public void setAname(String aname) {
		this.aname = aname;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
}
