/*
 * Holds the summary of one task: id, name, begin, end and current times, completion, manager id,
 * name and avatar, and the time fields. Unlike MyTaskDetailBean it does not implement Serializable
 * and has no subtasks or participants. Each accessor reads or writes its field directly.
 */
package com.obnenex.bean;

public class TaskBean {

	private String tid;
	private String tname;
	private String begin_time;
	private String end_time;
	private String now_time;// 当前时间
	private int completion;// 完成度 0-100
	private String manager;// 主管ID
	private String avatar;// 头像字段
	private String manager_name;// 主管姓名
	private String time_do;// 已耗时间
	private String time_has;
	public String getTask_time() {
		return task_time;
	}

	public void setTask_time(String task_time) {
		this.task_time = task_time;
	}

	/**
	 * Declared after its accessors; the position of a field in a Java class does not affect
	 * access.
	 */
	private String task_time;
	public String getTime_has() {
		return time_has;
	}

	public void setTime_has(String time_has) {
		this.time_has = time_has;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTid() {
		return tid;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getTname() {
		return tname;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}

	public String getNow_time() {
		return now_time;
	}

	/**
	 * Stores any int, so the 0-100 range noted on the field must be kept by callers.
	 */
	public void setCompletion(int completion) {
		this.completion = completion;
	}

	public int getCompletion() {
		return completion;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getManager() {
		return manager;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setManager_name(String manager_name) {
		this.manager_name = manager_name;
	}

	public String getManager_name() {
		return manager_name;
	}

	public void setTime_do(String time_do) {
		this.time_do = time_do;
	}

	public String getTime_do() {
		return time_do;
	}

}
