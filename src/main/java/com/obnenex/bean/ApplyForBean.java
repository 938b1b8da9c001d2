package com.obnenex.bean;

import java.io.Serializable;

/**
 * Reply to saving an application form (state "ok" on success), handed on to the approval screen:
 * id is the saved main record; sid, step and fgid are sent back with the approval.
 */
public class ApplyForBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String state;
	private String id;
	private String sid;
	private String step;
	private String fgid;

	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getFgid() {
		return fgid;
	}
	public void setFgid(String fgid) {
		this.fgid = fgid;
	}
}
