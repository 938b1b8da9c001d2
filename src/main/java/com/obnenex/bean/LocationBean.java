package com.obnenex.bean;

/**
 * One point of a footprint track: lng and lat as text, the place, the time and how many minutes
 * were spent there (residence_time).
 */
public class LocationBean {

	private String lng;
	private String lat;
	private String location;
	private String time;
	private String residence_time;

	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getResidence_time() {
		return residence_time;
	}
	public void setResidence_time(String residence_time) {
		this.residence_time = residence_time;
	}
}
