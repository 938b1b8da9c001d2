package com.obnenex.bean;

public class GSelectBean implements java.io.Serializable {
}
