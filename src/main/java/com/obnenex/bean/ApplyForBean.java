package com.obnenex.bean;

public class ApplyForBean implements java.io.Serializable {
}
