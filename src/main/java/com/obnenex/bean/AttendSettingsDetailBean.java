/*
 * A flat serializable form of attendance settings. For each index from 1 to 6 it keeps a swi,
 * commute and atime string side by side. It also holds ids, title, work-time bounds, range,
 * location, the outside flag, a location switch, a datetime and three wifi strings. The accessors
 * only store and return values, with no conversion or checks.
 */
package com.obnenex.bean;

import java.io.Serializable;

public class AttendSettingsDetailBean implements Serializable {
	/**
	 * A fixed version id keeps the serialized form readable even if fields are added later.
	 */
	private static final long serialVersionUID = 1L;
	private String sid;
	private String uid;
	private String title;
	/**
	 * The fields come in groups of three per index, so swi_1, commute_1 and atime1 hold the first
	 * index and swi_6, commute_6 and atime6 the sixth.
	 */
	private String swi_1;
	private String commute_1;
	private String atime1;
	private String swi_2;
	private String commute_2;
	private String atime2;
	private String swi_3;
	private String commute_3;
	private String atime3;
	private String swi_4;
	private String commute_4;
	private String atime4;
	private String swi_5;
	private String commute_5;
	private String atime5;
	private String swi_6;
	private String commute_6;
	private String atime6;
	/**
	 * The work-time bounds are plain strings, and nothing here enforces a time format.
	 */
	private String worktime_f;
	private String worktime_b;
	private String workafter_f;
	private String workafter_b;
	private String range;
	private String location;
	private String is_out;
	private String location_on;

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	/**
	 * The datetime field is declared below its accessors. Java allows this because field order in
	 * a class does not affect access.
	 */
	private String datetime;
	/**
	 * These three fields start with a capital letter. Their setters assign them without "this."
	 * because the lower-case parameters differ in case and do not shadow them.
	 */
	private String Wifi_on;
	private String Wifi_addr;
	private String Wifi_name;

	public String getLocation_on() {
		return location_on;
	}


	public void setLocation_on(String location_on) {
		this.location_on = location_on;
	}

	public String getWifi_on() {
		return Wifi_on;
	}

	public void setWifi_on(String wifi_on) {
		Wifi_on = wifi_on;
	}

	public String getWifi_addr() {
		return Wifi_addr;
	}

	public void setWifi_addr(String wifi_addr) {
		Wifi_addr = wifi_addr;
	}

	public String getWifi_name() {
		return Wifi_name;
	}

	public void setWifi_name(String wifi_name) {
		Wifi_name = wifi_name;
	}

	/**
	 * Each setter stores its argument as given, including null.
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSwi_1(String swi_1) {
		this.swi_1 = swi_1;
	}

	public void setCommute_1(String commute_1) {
		this.commute_1 = commute_1;
	}

	public void setAtime1(String atime1) {
		this.atime1 = atime1;
	}

	public void setSwi_2(String swi_2) {
		this.swi_2 = swi_2;
	}

	public void setCommute_2(String commute_2) {
		this.commute_2 = commute_2;
	}

	public void setAtime2(String atime2) {
		this.atime2 = atime2;
	}

	public void setSwi_3(String swi_3) {
		this.swi_3 = swi_3;
	}

	public void setCommute_3(String commute_3) {
		this.commute_3 = commute_3;
	}

	public void setAtime3(String atime3) {
		this.atime3 = atime3;
	}

	public void setSwi_4(String swi_4) {
		this.swi_4 = swi_4;
	}

	public void setCommute_4(String commute_4) {
		this.commute_4 = commute_4;
	}

	public void setAtime4(String atime4) {
		this.atime4 = atime4;
	}

	public void setSwi_5(String swi_5) {
		this.swi_5 = swi_5;
	}

	public void setCommute_5(String commute_5) {
		this.commute_5 = commute_5;
	}

	public void setAtime5(String atime5) {
		this.atime5 = atime5;
	}

	public void setSwi_6(String swi_6) {
		this.swi_6 = swi_6;
	}

	public void setCommute_6(String commute_6) {
		this.commute_6 = commute_6;
	}

	public void setAtime6(String atime6) {
		this.atime6 = atime6;
	}

	public void setWorktime_f(String worktime_f) {
		this.worktime_f = worktime_f;
	}

	public void setWorktime_b(String worktime_b) {
		this.worktime_b = worktime_b;
	}

	public void setWorkafter_f(String workafter_f) {
		this.workafter_f = workafter_f;
	}

	public void setWorkafter_b(String workafter_b) {
		this.workafter_b = workafter_b;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setIs_out(String is_out) {
		this.is_out = is_out;
	}

	public String getSid() {
		return sid;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getSwi_1() {
		return swi_1;
	}

	public String getCommute_1() {
		return commute_1;
	}

	public String getAtime1() {
		return atime1;
	}

	public String getSwi_2() {
		return swi_2;
	}

	public String getCommute_2() {
		return commute_2;
	}

	public String getAtime2() {
		return atime2;
	}

	public String getSwi_3() {
		return swi_3;
	}

	public String getCommute_3() {
		return commute_3;
	}

	public String getAtime3() {
		return atime3;
	}

	public String getSwi_4() {
		return swi_4;
	}

	public String getCommute_4() {
		return commute_4;
	}

	public String getAtime4() {
		return atime4;
	}

	public String getSwi_5() {
		return swi_5;
	}

	public String getCommute_5() {
		return commute_5;
	}

	public String getAtime5() {
		return atime5;
	}

	public String getSwi_6() {
		return swi_6;
	}

	public String getCommute_6() {
		return commute_6;
	}

	public String getAtime6() {
		return atime6;
	}

	public String getWorktime_f() {
		return worktime_f;
	}

	public String getWorktime_b() {
		return worktime_b;
	}

	public String getWorkafter_f() {
		return workafter_f;
	}

	public String getWorkafter_b() {
		return workafter_b;
	}

	public String getRange() {
		return range;
	}

	public String getLocation() {
		return location;
	}

	public String getIs_out() {
		return is_out;
	}

	/**
	 * Builds one string of name=value pairs in the order shown, and unset fields print as null.
	 */
	@Override
	public String toString() {
		return "AttendSettingsDetailBean [sid=" + sid + ", uid=" + uid
				+ ", title=" + title + ", swi_1=" + swi_1 + ", commute_1="
				+ commute_1 + ", atime1=" + atime1 + ", swi_2=" + swi_2
				+ ", commute_2=" + commute_2 + ", atime2=" + atime2
				+ ", swi_3=" + swi_3 + ", commute_3=" + commute_3 + ", atime3="
				+ atime3 + ", swi_4=" + swi_4 + ", commute_4=" + commute_4
				+ ", atime4=" + atime4 + ", swi_5=" + swi_5 + ", commute_5="
				+ commute_5 + ", atime5=" + atime5 + ", swi_6=" + swi_6
				+ ", commute_6=" + commute_6 + ", atime6=" + atime6
				+ ", worktime_f=" + worktime_f + ", worktime_b=" + worktime_b
				+ ", workafter_f=" + workafter_f + ", workafter_b="
				+ workafter_b + ", range=" + range + ", location=" + location
				+ ", is_out=" + is_out + ", location_on=" + location_on
				+ ", Wifi_on=" + Wifi_on + ", Wifi_addr=" + Wifi_addr
				+ ", Wifi_name=" + Wifi_name + "]";
	}

}
