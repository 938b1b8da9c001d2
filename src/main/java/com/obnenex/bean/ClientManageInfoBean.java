/*
 * Carries a set of permission, column and flow settings, all as Strings, through plain
 * getter/setter pairs, plus a toString that lists every field. Values such as IS_NEW are text
 * rather than booleans, so callers must compare them as strings; this class neither parses nor
 * validates them. Serializable with a fixed version id of 1L, so its fields make up the serialized
 * form.
 */
package com.obnenex.bean;

import java.io.Serializable;

public class ClientManageInfoBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set; to any caller that checks it, null and an empty string are distinct values.
	 */
	private String IS_NEW;
	private String IS_EDIT;
	private String IS_DELETE;
	private String IS_QUERY;
	private String NEW_TITLE ;
	/**
	 * Stored as a single String, with no splitting or trimming applied here.
	 */
	private String COL_NOT_VIEW_EDIT;
	private String COL_NOT_VIEW_READ;
	private String COL_QUERY;
	private String IS_LIST_ALL;
	private String FLOW_STYLE;
	private String FLOW_NEXT_APP;
	private String FLOW_STOP;
	private String FLOW_BACK;
	public String getIS_NEW() {
		return IS_NEW;
	}
	public void setIS_NEW(String iS_NEW) {
		IS_NEW = iS_NEW;
	}
	public String getIS_EDIT() {
		return IS_EDIT;
	}
	public void setIS_EDIT(String iS_EDIT) {
		IS_EDIT = iS_EDIT;
	}
	public String getIS_DELETE() {
		return IS_DELETE;
	}
	public void setIS_DELETE(String iS_DELETE) {
		IS_DELETE = iS_DELETE;
	}
	public String getIS_QUERY() {
		return IS_QUERY;
	}
	public void setIS_QUERY(String iS_QUERY) {
		IS_QUERY = iS_QUERY;
	}
	public String getNEW_TITLE() {
		return NEW_TITLE;
	}
	public void setNEW_TITLE(String nEW_TITLE) {
		NEW_TITLE = nEW_TITLE;
	}
	public String getCOL_NOT_VIEW_EDIT() {
		return COL_NOT_VIEW_EDIT;
	}
	public void setCOL_NOT_VIEW_EDIT(String cOL_NOT_VIEW_EDIT) {
		COL_NOT_VIEW_EDIT = cOL_NOT_VIEW_EDIT;
	}
	public String getCOL_NOT_VIEW_READ() {
		return COL_NOT_VIEW_READ;
	}
	public void setCOL_NOT_VIEW_READ(String cOL_NOT_VIEW_READ) {
		COL_NOT_VIEW_READ = cOL_NOT_VIEW_READ;
	}
	public String getCOL_QUERY() {
		return COL_QUERY;
	}
	public void setCOL_QUERY(String cOL_QUERY) {
		COL_QUERY = cOL_QUERY;
	}
	public String getIS_LIST_ALL() {
		return IS_LIST_ALL;
	}
	public void setIS_LIST_ALL(String iS_LIST_ALL) {
		IS_LIST_ALL = iS_LIST_ALL;
	}
	public String getFLOW_STYLE() {
		return FLOW_STYLE;
	}
	public void setFLOW_STYLE(String fLOW_STYLE) {
		FLOW_STYLE = fLOW_STYLE;
	}
	public String getFLOW_NEXT_APP() {
		return FLOW_NEXT_APP;
	}
	public void setFLOW_NEXT_APP(String fLOW_NEXT_APP) {
		FLOW_NEXT_APP = fLOW_NEXT_APP;
	}
	public String getFLOW_STOP() {
		return FLOW_STOP;
	}
	public void setFLOW_STOP(String fLOW_STOP) {
		FLOW_STOP = fLOW_STOP;
	}
	public String getFLOW_BACK() {
		return FLOW_BACK;
	}
	public void setFLOW_BACK(String fLOW_BACK) {
		FLOW_BACK = fLOW_BACK;
	}
	/**
	 * Lists every field in declaration order; the final FLOW_BACK entry is joined by "," with no
	 * space, unlike the ", " used between the others, which matters to anything that splits this
	 * text.
	 */
	@Override
	public String toString() {
		return "ClientManageInfoBean [IS_NEW=" + IS_NEW + ", IS_EDIT="
				+ IS_EDIT + ", IS_DELETE=" + IS_DELETE + ", IS_QUERY="
				+ IS_QUERY + ", NEW_TITLE=" + NEW_TITLE + ", COL_NOT_VIEW_EDIT="
				+ COL_NOT_VIEW_EDIT + ", COL_NOT_VIEW_READ="
				+ COL_NOT_VIEW_READ + ", COL_QUERY=" + COL_QUERY
				+ ", IS_LIST_ALL=" + IS_LIST_ALL + ", FLOW_STYLE=" + FLOW_STYLE
				+ ", FLOW_NEXT_APP=" + FLOW_NEXT_APP + ", FLOW_STOP="
				+ FLOW_STOP
				+",FLOW_BACK="+ FLOW_BACK+"]";
	}
}
