/*
 * Holds one chart entry as String fields. step, did, uid and utime are private and reachable only
 * through their setters and getters. The remaining fields are public, so code can also assign them
 * directly; since the setters add no logic, both routes have the same effect. toString lists every
 * field, and the class is not Serializable.
 */
package com.obnenex.bean;

/**
 * 流程图bean
 */
public class FlowChartBean {
	private String step;
	private String did;
	private String uid;
	private String utime;
	/**
	 * Public from here on: callers may read or write these fields directly as well as through the
	 * accessors.
	 */
	public String endtime;
	public String view;
	public String state;
	public String cur_app;
	public String cur_app_user;
	public String next_app;
	public String next_app_user;
	public String audio;
	/**
	 * Prints all twelve fields in declaration order, so a null field appears as the text null.
	 */
	@Override
	public String toString() {
		return "FlowChartBean [step=" + step + ", did=" + did + ", uid=" + uid
				+ ", utime=" + utime + ", endtime=" + endtime + ", view="
				+ view + ", state=" + state + ", cur_app=" + cur_app
				+ ", cur_app_user=" + cur_app_user + ", next_app=" + next_app
				+ ", next_app_user=" + next_app_user + ", audio=" + audio
				+ "]";
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUtime() {
		return utime;
	}
	public void setUtime(String utime) {
		this.utime = utime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getView() {
		return view;
	}
	public void setView(String view) {
		this.view = view;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCur_app() {
		return cur_app;
	}
	public void setCur_app(String cur_app) {
		this.cur_app = cur_app;
	}
	public String getCur_app_user() {
		return cur_app_user;
	}
	public void setCur_app_user(String cur_app_user) {
		this.cur_app_user = cur_app_user;
	}
	public String getNext_app() {
		return next_app;
	}
	public void setNext_app(String next_app) {
		this.next_app = next_app;
	}
	public String getNext_app_user() {
		return next_app_user;
	}
	public void setNext_app_user(String next_app_user) {
		this.next_app_user = next_app_user;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	
	
}
