package com.obnenex.bean;

public class LikesBean implements java.io.Serializable {
}
