/*
 * A serializable pair of a router MAC string and a wifi name, plus a boolean bl_isCheak flag that
 * is false until set, with plain accessors.
 */
package com.obnenex.bean;

import java.io.Serializable;

public class AttendWIFIBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String route_Mac;
	private String wifi_name;
	private boolean bl_isCheak;

	/**
	 * This is a primitive boolean, so a new instance reads false until setBl_isCheak is called.
	 */
	public boolean isBl_isCheak() {
		return bl_isCheak;
	}

	public void setBl_isCheak(boolean bl_isCheak) {
		this.bl_isCheak = bl_isCheak;
	}

	public String getRoute_Mac() {
		return route_Mac;
	}

	public void setRoute_Mac(String route_Mac) {
		this.route_Mac = route_Mac;
	}

	public String getWifi_name() {
		return wifi_name;
	}

	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}

	/**
	 * Prints all three fields, with null for unset strings.
	 */
	@Override
	public String toString() {
		return "AttendWIFIBean [route_Mac=" + route_Mac + ", wifi_name="
				+ wifi_name + ", bl_isCheak=" + bl_isCheak + "]";
	}
}
