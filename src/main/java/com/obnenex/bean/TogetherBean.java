package com.obnenex.bean;

public class TogetherBean implements java.io.Serializable {
}
