package com.obnenex.bean;

public class NavBean implements java.io.Serializable {
}
