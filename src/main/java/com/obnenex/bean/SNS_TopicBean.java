/*
 * Carries one topic's id, name, text and usage count as serializable strings, each read or written
 * directly.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * 话题对应的bean
 */
public class SNS_TopicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Held as a String, so callers must parse it before doing arithmetic or numeric sorting.
	 */
	private String count;//被用多少次数
	private String topic_id;//话题ID
	private String topic_name;//话题名称
	private String topic_name_str;//话题内容
	

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public void setTopic_name_str(String topic_name_str) {
		this.topic_name_str = topic_name_str;
	}

	public String getTopic_name_str() {
		return topic_name_str;
	}
	
}
