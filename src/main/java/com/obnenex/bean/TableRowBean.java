package com.obnenex.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One row typed into a detail table: column id to value.
 */
public class TableRowBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private HashMap<String, String> item;

	public HashMap<String, String> getItem() {
		return item;
	}
	public void setItem(HashMap<String, String> item) {
		this.item = item;
	}
}
