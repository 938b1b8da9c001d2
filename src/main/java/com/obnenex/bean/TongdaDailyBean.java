/*
 * Carries one log report as serializable strings: id, subject, content, type, submit time,
 * attachment and user name, each passed through its accessor unchanged.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * 通达日志bean
 */
public class TongdaDailyBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String dia_id;// 日志id，唯一
	private String subject;// 标题内容
	private String content;// 日志内容
	/**
	 * Stored as a String, so a daily report is matched as "1", not as the number 1.
	 */
	private String type;// 1日报，2周报，3月报
	private String sub_time;// 上报时间
	private String att_name;// 附件
	private String f_name;// 用户名

	
	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	/**
	 * Static; always returns the constant 1 set above, without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getSub_time() {
		return sub_time;
	}

	public void setSub_time(String sub_time) {
		this.sub_time = sub_time;
	}

	public String getAtt_name() {
		return att_name;
	}

	public void setAtt_name(String att_name) {
		this.att_name = att_name;
	}

	public String getDia_id() {
		return dia_id;
	}

	public void setDia_id(String dia_id) {
		this.dia_id = dia_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
