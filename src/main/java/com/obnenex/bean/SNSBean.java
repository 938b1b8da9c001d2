package com.obnenex.bean;

public class SNSBean implements java.io.Serializable {
}
