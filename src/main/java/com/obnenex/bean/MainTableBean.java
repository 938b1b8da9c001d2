package com.obnenex.bean;

public class MainTableBean implements java.io.Serializable {
}
