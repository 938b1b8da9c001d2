package com.obnenex.bean;

public class WorkStreamBean implements java.io.Serializable {
}
