package com.obnenex.bean;

public class KnowCdataBean implements java.io.Serializable {
}
