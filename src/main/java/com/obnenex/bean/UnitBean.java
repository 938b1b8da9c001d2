/*
 * A plain holder for the company's details. It has ten String fields, each read and written only
 * through its own getter and setter. Nothing is checked or converted, so every field stays null
 * until its setter runs.
 */
package com.obnenex.bean;

/**
 * The company's information.
 */
public class UnitBean {

	/**
	 * Unlike TraceBean and UserBean, this class is not Serializable, so an instance cannot go
	 * through ACache's put(String, Serializable).
	 */
	private String uname;
	private String tel;
	private String fax;
	private String post;
	private String address;
	private String url;
	private String mail;
	private String bname;
	private String bno;
	private String message;

	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getPost() {
		return post;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getBname() {
		return bname;
	}
	public void setBname(String bname) {
		this.bname = bname;
	}
	public String getBno() {
		return bno;
	}
	public void setBno(String bno) {
		this.bno = bno;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
