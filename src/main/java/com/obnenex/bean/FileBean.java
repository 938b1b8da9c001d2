package com.obnenex.bean;

public class FileBean implements java.io.Serializable {
}
