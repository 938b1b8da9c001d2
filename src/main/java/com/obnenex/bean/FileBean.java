/*
 * Holds one attachment's details as text with plain accessors and no parsing, so file_size and
 * is_image stay strings and every field is null until set.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * One attachment. is_image is "1" for a picture.
 */
public class FileBean implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable across builds as long as the
	 * fields match.
	 */
	private static final long serialVersionUID = 1L;
	private String file_id;
	private String file_name;
	private String file_real_path;
	private String file_url;
	private String file_mimetype;
	private String file_size;
	private String is_image;

	public String getFile_id() {
		return file_id;
	}
	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public String getFile_real_path() {
		return file_real_path;
	}
	public void setFile_real_path(String file_real_path) {
		this.file_real_path = file_real_path;
	}
	public String getFile_url() {
		return file_url;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public String getFile_mimetype() {
		return file_mimetype;
	}
	public void setFile_mimetype(String file_mimetype) {
		this.file_mimetype = file_mimetype;
	}
	public String getFile_size() {
		return file_size;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}
	/**
	 * Returns the raw text, so compare it with "1" as a string; no conversion to a boolean happens
	 * here, and null means it was never set.
	 */
	public String getIs_image() {
		return is_image;
	}
	public void setIs_image(String is_image) {
		this.is_image = is_image;
	}
}
