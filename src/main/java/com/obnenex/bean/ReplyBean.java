package com.obnenex.bean;

public class ReplyBean implements java.io.Serializable {
}
