/*
 * Groups the schedule message beans of one calendar date; the setter keeps the caller's list
 * itself, so later changes to it show through the getter.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class ScheBean implements Serializable {

	private String  cal_date;
	private List<ScheMegBean> cal_messages;
	
	public void setCal_date(String cal_date) {
		this.cal_date = cal_date;
	}
	public String getCal_date() {
		return cal_date;
	}
	public void setCal_message(List<ScheMegBean> cal_message) {
		this.cal_messages = cal_message;
	}
	public List<ScheMegBean> getCal_message() {
		return cal_messages;
	}
	
}
