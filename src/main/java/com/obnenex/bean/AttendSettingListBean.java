package com.obnenex.bean;

public class AttendSettingListBean implements java.io.Serializable {
}
