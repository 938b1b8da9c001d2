package com.obnenex.bean;

public class KnowSdataBean implements java.io.Serializable {
}
