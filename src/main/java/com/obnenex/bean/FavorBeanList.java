package com.obnenex.bean;

public class FavorBeanList implements java.io.Serializable {
}
