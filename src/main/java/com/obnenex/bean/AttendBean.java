package com.obnenex.bean;

public class AttendBean implements java.io.Serializable {
}
