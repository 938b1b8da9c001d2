/*
 * Serializable attendance settings in a nested shape, with six numbered switch, time and commute
 * values grouped into SwitchEntity, TimeEntity and WorkEntity. Flat strings sit beside them for
 * ids, title, work-time bounds, range, location, the outside flag and the wifi and location
 * settings. Every value is a string with a plain getter and setter, and nothing is parsed or
 * validated here. AttendSettingsDetailBean keeps fields with the same names in one flat class.
 */
package com.obnenex.bean;

import java.io.Serializable;

public class AttendSettingBean implements Serializable {
	/**
	 * The outer class and each nested class declare their own version id, because each is
	 * serialized as a separate class.
	 */
	private static final long serialVersionUID = 1L;
	private String wifi_name;
	private String location_on;
	private String wifi_on;
	private String wifi_addr;

	public String getWifi_name() {
		return wifi_name;
	}

	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}

	/**
	 * The three groups stay null until their setters run, so callers must check before they read a
	 * numbered value.
	 */
	private SwitchEntity switchx;
	private TimeEntity time;
	private WorkEntity work;
	private String sid;
	private String uid;
	private String title;
	private String worktime_f;
	private String worktime_b;
	private String workafter_f;
	private String workafter_b;
	/**
	 * The range and location are kept as raw strings, and nothing here checks their format.
	 */
	private String range;
	private String location;
	private String is_out;

	/**
	 * SwitchEntity is a non-static inner class. Creating one needs an enclosing AttendSettingBean,
	 * for example outer.new SwitchEntity(), and serializing it also writes that outer object.
	 */
	public class SwitchEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String swi_1;
		private String swi_2;
		private String swi_3;
		private String swi_4;
		private String swi_5;
		private String swi_6;

		public void setSwi_1(String swi_1) {
			this.swi_1 = swi_1;
		}

		public void setSwi_2(String swi_2) {
			this.swi_2 = swi_2;
		}

		public void setSwi_3(String swi_3) {
			this.swi_3 = swi_3;
		}

		public void setSwi_4(String swi_4) {
			this.swi_4 = swi_4;
		}

		public void setSwi_5(String swi_5) {
			this.swi_5 = swi_5;
		}

		public void setSwi_6(String swi_6) {
			this.swi_6 = swi_6;

		}

		public String getSwi_1() {
			return swi_1;
		}

		public String getSwi_2() {
			return swi_2;
		}

		public String getSwi_3() {
			return swi_3;
		}

		public String getSwi_4() {
			return swi_4;
		}

		public String getSwi_5() {
			return swi_5;
		}

		public String getSwi_6() {
			return swi_6;
		}

	}

	/**
	 * Returns the same SwitchEntity object that the bean holds, so changes made through it also
	 * change this bean.
	 */
	public SwitchEntity getSwitchx() {
		return switchx;
	}

	public void setSwitchx(SwitchEntity switchx) {
		this.switchx = switchx;
	}

	public TimeEntity getTime() {
		return time;
	}

	public void setTime(TimeEntity time) {
		this.time = time;
	}

	public WorkEntity getWork() {
		return work;
	}

	public void setWork(WorkEntity work) {
		this.work = work;
	}

	/**
	 * TimeEntity is also non-static, so like SwitchEntity it carries a hidden reference to its
	 * enclosing AttendSettingBean.
	 */
	public class TimeEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String atime1;
		private String atime2;
		private String atime3;
		private String atime4;
		private String atime5;
		private String atime6;

		public void setAtime1(String atime1) {
			this.atime1 = atime1;
		}

		public void setAtime2(String atime2) {
			this.atime2 = atime2;
		}

		public void setAtime3(String atime3) {
			this.atime3 = atime3;
		}

		public void setAtime4(String atime4) {
			this.atime4 = atime4;
		}

		public void setAtime5(String atime5) {
			this.atime5 = atime5;
		}

		public void setAtime6(String atime6) {
			this.atime6 = atime6;
		}

		public String getAtime1() {
			return atime1;
		}

		public String getAtime2() {
			return atime2;
		}

		public String getAtime3() {
			return atime3;
		}

		public String getAtime4() {
			return atime4;
		}

		public String getAtime5() {
			return atime5;
		}

		public String getAtime6() {
			return atime6;
		}

	}

	/**
	 * WorkEntity is static, unlike the other two groups. It can be created as new
	 * AttendSettingBean.WorkEntity() without an outer instance, and it serializes on its own.
	 */
	public static class WorkEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String commute_1;
		private String commute_2;
		private String commute_3;
		private String commute_4;
		private String commute_5;
		private String commute_6;

		public void setCommute_1(String commute_1) {
			this.commute_1 = commute_1;
		}

		public void setCommute_2(String commute_2) {
			this.commute_2 = commute_2;
		}

		public void setCommute_3(String commute_3) {
			this.commute_3 = commute_3;
		}

		public void setCommute_4(String commute_4) {
			this.commute_4 = commute_4;
		}

		public void setCommute_5(String commute_5) {
			this.commute_5 = commute_5;
		}

		public void setCommute_6(String commute_6) {
			this.commute_6 = commute_6;
		}

		public String getCommute_1() {
			return commute_1;
		}

		public String getCommute_2() {
			return commute_2;
		}

		public String getCommute_3() {
			return commute_3;
		}

		public String getCommute_4() {
			return commute_4;
		}

		public String getCommute_5() {
			return commute_5;
		}

		public String getCommute_6() {
			return commute_6;
		}

	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWorktime_f() {
		return worktime_f;
	}

	public void setWorktime_f(String worktime_f) {
		this.worktime_f = worktime_f;
	}

	public String getWorktime_b() {
		return worktime_b;
	}

	public void setWorktime_b(String worktime_b) {
		this.worktime_b = worktime_b;
	}

	public String getWorkafter_f() {
		return workafter_f;
	}

	public void setWorkafter_f(String workafter_f) {
		this.workafter_f = workafter_f;
	}

	public String getWorkafter_b() {
		return workafter_b;
	}

	public void setWorkafter_b(String workafter_b) {
		this.workafter_b = workafter_b;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIs_out() {
		return is_out;
	}

	public void setIs_out(String is_out) {
		this.is_out = is_out;
	}

	public String getLocation_on() {
		return location_on;
	}

	public void setLocation_on(String location_on) {
		this.location_on = location_on;
	}

	public String getWifi_on() {
		return wifi_on;
	}

	public void setWifi_on(String wifi_on) {
		this.wifi_on = wifi_on;
	}

	public String getWifi_addr() {
		return wifi_addr;
	}

	public void setWifi_addr(String wifi_addr) {
		this.wifi_addr = wifi_addr;
	}

}
