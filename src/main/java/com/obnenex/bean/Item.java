package com.obnenex.bean;

public class Item implements java.io.Serializable {
}
