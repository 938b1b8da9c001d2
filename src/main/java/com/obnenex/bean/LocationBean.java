package com.obnenex.bean;

public class LocationBean implements java.io.Serializable {
}
