package com.obnenex.bean;

public class UserDept2Bean implements java.io.Serializable {
}
