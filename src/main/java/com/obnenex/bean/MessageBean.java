package com.obnenex.bean;

public class MessageBean implements java.io.Serializable {
}
