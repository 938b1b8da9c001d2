package com.obnenex.bean;

import java.io.Serializable;

/**
 * One column value of a record in an app's record list. is_title is "1" for the column shown as
 * the record's title.
 */
public class GappItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String colid;
	private String colname;
	private String colvalue;
	private String is_title;

	public String getColid() {
		return colid;
	}
	public void setColid(String colid) {
		this.colid = colid;
	}
	public String getColname() {
		return colname;
	}
	public void setColname(String colname) {
		this.colname = colname;
	}
	public String getColvalue() {
		return colvalue;
	}
	public void setColvalue(String colvalue) {
		this.colvalue = colvalue;
	}
	public String getIs_title() {
		return is_title;
	}
	public void setIs_title(String is_title) {
		this.is_title = is_title;
	}
}
