/*
 * Carries one task's detail as a serializable record: creator, manager and participant data,
 * times, completion and description. Subtasks nest as a list of the same type, so one object can
 * stand for a whole task tree, with the level field recording depth. Participants arrive twice, as
 * the comma-separated taker string and as the taker_info list of UserBean, and nothing here keeps
 * the two in step. Every accessor reads or writes its field directly, with no checks or
 * conversion.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class MyTaskDetailBean implements Serializable {

	/**
	 * Kept at 1 so serialized copies still read back after compatible field changes; changing it
	 * makes older copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String tid;
	private String tname;
	private String creater;// 创建人
	private String manager;// 主管ID
	private String manager_name;// 主管姓名
	private String manager_avatar;// 主管头像
	private String creater_name;// 创建人名字
	private String creater_avatar;// 创建人头像
	private String taker;// 参与者，逗号分割
	/**
	 * Serializing this object succeeds only if this list and each UserBean in it are serializable
	 * as well.
	 */
	private List<UserBean> taker_info;// 参与者信息
	private String begin_time;// 任务开始时间
	private String begin_time_show;
	private String end_time;// 结束时间，计划结束时间
	private String end_time_show;
	private String now_time;// 当前时间
	private int completion;// 完成度 0-100
	private String label;// 标签
	private String tdesc;// 描述
	private int level;// 层级，0：根节点，1：一级节点,.......
	/**
	 * Each child is itself a MyTaskDetailBean, so a subtask may hold its own child list to any
	 * depth.
	 */
	private List<MyTaskDetailBean> child;// 子任务，自身的结构
	private String time_do;
	private List<TogetherBean> together;
	
	/**
	 * Reads task_time, which is declared below these accessors; in Java the position of a field
	 * does not affect access.
	 */
	public String getTask_time() {
		return task_time;
	}
	public void setTask_time(String task_time) {
		this.task_time = task_time;
	}
	private String task_time;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getManager_name() {
		return manager_name;
	}

	public void setManager_name(String manager_name) {
		this.manager_name = manager_name;
	}

	public String getManager_avatar() {
		return manager_avatar;
	}

	public void setManager_avatar(String manager_avatar) {
		this.manager_avatar = manager_avatar;
	}

	public String getCreater_name() {
		return creater_name;
	}

	public void setCreater_name(String creater_name) {
		this.creater_name = creater_name;
	}

	public String getCreater_avatar() {
		return creater_avatar;
	}

	public void setCreater_avatar(String creater_avatar) {
		this.creater_avatar = creater_avatar;
	}

	public String getTaker() {
		return taker;
	}

	public void setTaker(String taker) {
		this.taker = taker;
	}

	public List<UserBean> getTaker_info() {
		return taker_info;
	}

	public void setTaker_info(List<UserBean> taker_info) {
		this.taker_info = taker_info;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getBegin_time_show() {
		return begin_time_show;
	}

	public void setBegin_time_show(String begin_time_show) {
		this.begin_time_show = begin_time_show;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_time_show() {
		return end_time_show;
	}

	public void setEnd_time_show(String end_time_show) {
		this.end_time_show = end_time_show;
	}

	public String getNow_time() {
		return now_time;
	}

	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}

	public int getCompletion() {
		return completion;
	}

	/**
	 * Stores any int as given, so the 0-100 range noted on the field is kept only by whoever calls
	 * this.
	 */
	public void setCompletion(int completion) {
		this.completion = completion;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTdesc() {
		return tdesc;
	}

	public void setTdesc(String tdesc) {
		this.tdesc = tdesc;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<MyTaskDetailBean> getChild() {
		return child;
	}

	/**
	 * Keeps the caller's list object itself, not a copy, so later changes to that list show
	 * through getChild.
	 */
	public void setChild(List<MyTaskDetailBean> child) {
		this.child = child;
	}

	public String getTime_do() {
		return time_do;
	}

	public void setTime_do(String time_do) {
		this.time_do = time_do;
	}
	
	public List<TogetherBean> getTogether() {
		return together;
	}

	public void setTogether(List<TogetherBean> together) {
		this.together = together;
	}

	/**
	 * Joins the fields into one string; null fields print as "null", and the child list prints
	 * each subtask through its own toString, so a deep tree yields a long string.
	 */
	@Override
	public String toString() {
		return "MyTaskDetailBean [tid=" + tid + ", tname=" + tname
				+ ", creater=" + creater + ", manager=" + manager
				+ ", manager_name=" + manager_name + ", manager_avatar="
				+ manager_avatar + ", creater_name=" + creater_name
				+ ", creater_avatar=" + creater_avatar + ", taker=" + taker
				+ ", taker_info=" + taker_info + ", begin_time=" + begin_time
				+ ", begin_time_show=" + begin_time_show + ", end_time="
				+ end_time + ", end_time_show=" + end_time_show + ", now_time="
				+ now_time + ", completion=" + completion + ", label=" + label
				+ ", tdesc=" + tdesc + ", level=" + level + ", child=" + child
				+ ", time_do=" + time_do + ", together=" + together + "]";
	}

}
