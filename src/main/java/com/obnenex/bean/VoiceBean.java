package com.obnenex.bean;

/**
 * One recorded voice note: its file and its length as shown.
 */
public class VoiceBean {

	private String path;
	private String time;

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
