package com.obnenex.bean;

public class AttendRecordBean implements java.io.Serializable {
}
