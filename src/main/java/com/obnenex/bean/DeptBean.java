package com.obnenex.bean;

public class DeptBean implements java.io.Serializable {
}
