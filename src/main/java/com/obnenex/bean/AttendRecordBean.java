package com.obnenex.bean;

import java.io.Serializable;

/**
 * One attendance record: its time, state text (such as "正常" or "未签到"), address (of
 * comma-separated parts, the third is shown), remark, and commute ("1" or not picks the icon).
 */
public class AttendRecordBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String atime;
	private String atime_state;
	private String commute;
	private String address;
	private String remark;

	public String getAtime() {
		return atime;
	}
	public void setAtime(String atime) {
		this.atime = atime;
	}
	public String getAtime_state() {
		return atime_state;
	}
	public void setAtime_state(String atime_state) {
		this.atime_state = atime_state;
	}
	public String getCommute() {
		return commute;
	}
	public void setCommute(String commute) {
		this.commute = commute;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
