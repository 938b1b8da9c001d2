/*
 * Holds one formula entry as five Strings, with plain getter/setter pairs and a toString that
 * lists all of them; nothing is parsed or evaluated here.
 */
package com.obnenex.bean;

/**
 * 
 * 公式项的bean
 */
public class FormulaBean {
	private String key;
	private String formual_text;
	private String formual_data;
	private String formual_style;
	/**
	 * The date format is kept as text; no pattern check is done on it here, so an invalid pattern
	 * is stored without complaint.
	 */
	private String formual_dateFormat;
	@Override
	public String toString() {
		return "FormulaBean [key=" + key + ", formual_text=" + formual_text
				+ ", formual_data=" + formual_data + ", formual_style="
				+ formual_style + ", formual_dateFormat=" + formual_dateFormat
				+ "]";
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getFormual_text() {
		return formual_text;
	}
	public void setFormual_text(String formual_text) {
		this.formual_text = formual_text;
	}
	public String getFormual_data() {
		return formual_data;
	}
	public void setFormual_data(String formual_data) {
		this.formual_data = formual_data;
	}
	public String getFormual_style() {
		return formual_style;
	}
	public void setFormual_style(String formual_style) {
		this.formual_style = formual_style;
	}
	public String getFormual_dateFormat() {
		return formual_dateFormat;
	}
	public void setFormual_dateFormat(String formual_dateFormat) {
		this.formual_dateFormat = formual_dateFormat;
	}
	
	
}
