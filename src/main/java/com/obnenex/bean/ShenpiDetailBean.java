/*
 * Bundles what is needed to show one approval item: a request url, the run, flow, step and
 * step-order ids, an operation flag, and the flow, run and step names with the step's status text.
 * All values are Strings passed through the accessors unchanged, so the ids keep whatever form the
 * source gave them.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * 审批详情
 */
public class ShenpiDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String url;//请求数据地址
	private String q_id;
	private String q_run_id;//run_id，事务ID
	private String q_flow_id;//flow_id，流程ID
	private String q_prcs_id;//prcs_id，当前经办步骤ID
	private String q_flow_prcs;//flow_prcs，当前经办步骤流程顺序号
	private String q_op_flag;//op_flag
	private String flow_name;//流程名称
	private String run_name;//事务名称
	private String PRCS_NAME;//当前步骤名称
	private String OP_FLAG_DESC;//当前步骤状态（待办步骤，经办步骤...）
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}
	public String getQ_run_id() {
		return q_run_id;
	}
	public void setQ_run_id(String q_run_id) {
		this.q_run_id = q_run_id;
	}
	public String getQ_flow_id() {
		return q_flow_id;
	}
	public void setQ_flow_id(String q_flow_id) {
		this.q_flow_id = q_flow_id;
	}
	public String getQ_prcs_id() {
		return q_prcs_id;
	}
	public void setQ_prcs_id(String q_prcs_id) {
		this.q_prcs_id = q_prcs_id;
	}
	public String getQ_flow_prcs() {
		return q_flow_prcs;
	}
	public void setQ_flow_prcs(String q_flow_prcs) {
		this.q_flow_prcs = q_flow_prcs;
	}
	public String getQ_op_flag() {
		return q_op_flag;
	}
	public void setQ_op_flag(String q_op_flag) {
		this.q_op_flag = q_op_flag;
	}
	public String getFlow_name() {
		return flow_name;
	}
	public void setFlow_name(String flow_name) {
		this.flow_name = flow_name;
	}
	public String getRun_name() {
		return run_name;
	}
	public void setRun_name(String run_name) {
		this.run_name = run_name;
	}
	public String getPRCS_NAME() {
		return PRCS_NAME;
	}
	/**
	 * The upper-case setters assign through a parameter that differs from the field only in letter
	 * case, so no this is needed.
	 */
	public void setPRCS_NAME(String pRCS_NAME) {
		PRCS_NAME = pRCS_NAME;
	}
	public String getOP_FLAG_DESC() {
		return OP_FLAG_DESC;
	}
	public void setOP_FLAG_DESC(String oP_FLAG_DESC) {
		OP_FLAG_DESC = oP_FLAG_DESC;
	}
	/**
	 * Static, so it is called on the class and always returns the constant 1 fixed above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
