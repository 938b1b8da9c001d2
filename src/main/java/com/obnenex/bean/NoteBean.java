/*
 * Keeps one note's id, text, time and colour as strings with plain accessors and no checks.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One note. color is "0" to "5", the index of the note's background colour.
 */
public class NoteBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nid;
	private String message;
	private String time;
	/**
	 * Stored as text, not a number: parse it before using it as an index, and nothing in this
	 * class keeps it inside "0" to "5".
	 */
	private String color;

	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
}
