package com.obnenex.bean;

public class IconBean implements java.io.Serializable {
}
