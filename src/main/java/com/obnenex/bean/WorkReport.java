package com.obnenex.bean;

public class WorkReport implements java.io.Serializable {
}
