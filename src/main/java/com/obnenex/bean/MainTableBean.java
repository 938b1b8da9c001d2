package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The main table of an app form: its ids, the app's name, its columns (item) and the tables it is
 * linked to (connect_array).
 */
public class MainTableBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tab_id;
	private String did;
	private String gapp_name;
	private List<NewItemBean> item;
	private List<ConnectBean> connect_array;

	public String getTab_id() {
		return tab_id;
	}
	public void setTab_id(String tab_id) {
		this.tab_id = tab_id;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getGapp_name() {
		return gapp_name;
	}
	public void setGapp_name(String gapp_name) {
		this.gapp_name = gapp_name;
	}
	public List<NewItemBean> getItem() {
		return item;
	}
	public void setItem(List<NewItemBean> item) {
		this.item = item;
	}
	public List<ConnectBean> getConnect_array() {
		return connect_array;
	}
	public void setConnect_array(List<ConnectBean> connect_array) {
		this.connect_array = connect_array;
	}
}
