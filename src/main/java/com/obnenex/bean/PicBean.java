package com.obnenex.bean;

import java.io.Serializable;

/**
 * One picture attached to a record; file_real_path is the address it is fetched from.
 */
public class PicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String file_real_path;

	public String getFile_real_path() {
		return file_real_path;
	}
	public void setFile_real_path(String file_real_path) {
		this.file_real_path = file_real_path;
	}
}
