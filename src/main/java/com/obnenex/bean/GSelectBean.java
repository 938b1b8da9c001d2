package com.obnenex.bean;

import java.io.Serializable;

/**
 * One search condition on a column of the customer list: the column (col_id, name, col_type,
 * col_ktype), the condition chosen (type, the 1-based choice) and the values typed (select_t1,
 * select_t2).
 */
public class GSelectBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String col_id;
	private String name;
	private String col_type;
	private String col_ktype;
	private String type;
	private String select_t1;
	private String select_t2;

	public String getCol_id() {
		return col_id;
	}
	public void setCol_id(String col_id) {
		this.col_id = col_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCol_type() {
		return col_type;
	}
	public void setCol_type(String col_type) {
		this.col_type = col_type;
	}
	public String getCol_ktype() {
		return col_ktype;
	}
	public void setCol_ktype(String col_ktype) {
		this.col_ktype = col_ktype;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSelect_t1() {
		return select_t1;
	}
	public void setSelect_t1(String select_t1) {
		this.select_t1 = select_t1;
	}
	public String getSelect_t2() {
		return select_t2;
	}
	public void setSelect_t2(String select_t2) {
		this.select_t2 = select_t2;
	}
}
