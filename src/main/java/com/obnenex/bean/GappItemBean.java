package com.obnenex.bean;

public class GappItemBean implements java.io.Serializable {
}
