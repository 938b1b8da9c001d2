/*
 * Holds one row of the message center, either a header or a server row, in a single shape; type
 * tells them apart, and any field never set stays null, or 0 for num.
 */
package com.obnenex.bean;

/**
 * One row of the message center. A header row has type "TITLE_..." set by the screen, num (the
 * section's count) and img; the other rows come from the server.
 */
public class MessageBean {

	private String type;
	/**
	 * A primitive int, unlike the text counts of beans such as SNSBean, so a row whose count was
	 * never set reads 0 rather than null.
	 */
	private int num;
	private String img;
	private String avatar;
	private String from_name;
	private String mtitle;
	private String stime;
	private String has_file;
	/**
	 * The ids did, sms_id, email_id and data_id, with url, sit side by side; this class does not
	 * say which one a row uses, so read type first.
	 */
	private String did;
	private String sms_id;
	private String email_id;
	private String data_id;
	private String url;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getFrom_name() {
		return from_name;
	}
	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}
	public String getMtitle() {
		return mtitle;
	}
	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getHas_file() {
		return has_file;
	}
	public void setHas_file(String has_file) {
		this.has_file = has_file;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getSms_id() {
		return sms_id;
	}
	public void setSms_id(String sms_id) {
		this.sms_id = sms_id;
	}
	public String getEmail_id() {
		return email_id;
	}
	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}
	public String getData_id() {
		return data_id;
	}
	public void setData_id(String data_id) {
		this.data_id = data_id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
