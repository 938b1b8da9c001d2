package com.obnenex.bean;

public class TongdaMailBean implements java.io.Serializable {
}
