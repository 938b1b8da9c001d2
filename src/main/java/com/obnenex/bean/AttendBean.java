package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One day of attendance: the sign-in records (attend) and the field-work records (waiqin).
 */
public class AttendBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<AttendRecordBean> attend;
	private List<AttendOutBean> waiqin;

	public List<AttendRecordBean> getAttend() {
		return attend;
	}
	public void setAttend(List<AttendRecordBean> attend) {
		this.attend = attend;
	}
	public List<AttendOutBean> getWaiqin() {
		return waiqin;
	}
	public void setWaiqin(List<AttendOutBean> waiqin) {
		this.waiqin = waiqin;
	}
}
