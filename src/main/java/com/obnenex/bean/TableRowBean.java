package com.obnenex.bean;

public class TableRowBean implements java.io.Serializable {
}
