package com.obnenex.bean;

public class UserBean implements java.io.Serializable {
}
