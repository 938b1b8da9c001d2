package com.obnenex.bean;

public class UserDeptBean implements java.io.Serializable {
}
