/*
 * A plain holder for one weather report: five String fields with a getter and setter each. There
 * is no parsing or checking, so each field stays null until set.
 */
package com.obnenex.bean;

/**
 * Weather of the user's city.
 */
public class WeatherBean {

	private String city;
	private String weather;
	private String temperature;
	/**
	 * A field separate from temperature. Both are text, so whatever string was set is what gets
	 * shown.
	 */
	private String cur_temperature;
	private String img;

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getCur_temperature() {
		return cur_temperature;
	}
	public void setCur_temperature(String cur_temperature) {
		this.cur_temperature = cur_temperature;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
