/*
 * A serializable container for an app title plus three lists: nav entries, special apps and favor2
 * groups. The getters and setters store and return the lists by reference with no checks, so
 * callers share the same list objects.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class AppBean implements Serializable {

	/**
	 * A fixed version id stops Java serialization from computing one from the class shape, so
	 * streams written before fields change can still be read.
	 */
	private static final long serialVersionUID = 1L;
	private String app_title;
	private List<NavBean> nav;
	private List<FavorBean> special_app;
	private List<FavorBeanList> favor2;

	public List<FavorBeanList> getFavor2() {
		return favor2;
	}

	public void setFavor2(List<FavorBeanList> favor2) {
		this.favor2 = favor2;
	}

	public String getApp_title() {
		return app_title;
	}

	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}

	public List<NavBean> getNav() {
		return nav;
	}

	public void setNav(List<NavBean> nav) {
		this.nav = nav;
	}

	public List<FavorBean> getSpecial_app() {
		return special_app;
	}

	public void setSpecial_app(List<FavorBean> special_app) {
		this.special_app = special_app;
	}
}
