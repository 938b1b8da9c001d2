package com.obnenex.bean;

public class UnitBean implements java.io.Serializable {
}
