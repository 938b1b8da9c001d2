package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One group of favourite apps: its title and its apps.
 */
public class FavorBeanList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tname;
	private List<FavorBean> app;

	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public List<FavorBean> getApp() {
		return app;
	}
	public void setApp(List<FavorBean> app) {
		this.app = app;
	}
}
