package com.obnenex.bean;

public class TraceBean implements java.io.Serializable {
}
