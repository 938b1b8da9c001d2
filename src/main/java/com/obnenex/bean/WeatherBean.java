package com.obnenex.bean;

public class WeatherBean implements java.io.Serializable {
}
