/*
 * A plain holder for one workflow run's row: four String fields, each with a getter and setter
 * that store and return it unchanged. Nothing is checked, so unset fields stay null.
 */
package com.obnenex.bean;

/**
 * One workflow run as the list shows it.
 */
public class WorkStreamBean {

	private String run_id;
	private String work_type;
	private String work_name;
	private String work_step;

	public String getRun_id() {
		return run_id;
	}
	public void setRun_id(String run_id) {
		this.run_id = run_id;
	}
	public String getWork_type() {
		return work_type;
	}
	public void setWork_type(String work_type) {
		this.work_type = work_type;
	}
	public String getWork_name() {
		return work_name;
	}
	public void setWork_name(String work_name) {
		this.work_name = work_name;
	}
	public String getWork_step() {
		return work_step;
	}
	public void setWork_step(String work_step) {
		this.work_step = work_step;
	}
}
