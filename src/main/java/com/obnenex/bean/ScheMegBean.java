/*
 * Holds one schedule entry as strings: its linked record, message, type, state, and a start and an
 * end, each split into a date and a time.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One schedule entry. dtype is "个人" or "工作"; did is the linked app record.
 */
public class ScheMegBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String did;
	private String message;
	/**
	 * Holds one of the two values as text, so a check on it must match the string exactly.
	 */
	private String dtype;
	private String state;
	/**
	 * Date and time are stored apart, so a full start is begin_date with begin_time and a full end
	 * is end_date with end_time; nothing here checks that the end comes after the start.
	 */
	private String begin_date;
	private String begin_time;
	private String end_date;
	private String end_time;

	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDtype() {
		return dtype;
	}
	public void setDtype(String dtype) {
		this.dtype = dtype;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getBegin_date() {
		return begin_date;
	}
	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
