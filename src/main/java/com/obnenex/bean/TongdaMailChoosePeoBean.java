package com.obnenex.bean;

public class TongdaMailChoosePeoBean implements java.io.Serializable {
}
