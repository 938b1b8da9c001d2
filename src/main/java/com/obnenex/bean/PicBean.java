package com.obnenex.bean;

public class PicBean implements java.io.Serializable {
}
