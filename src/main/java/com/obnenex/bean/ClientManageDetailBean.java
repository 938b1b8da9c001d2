package com.obnenex.bean;

public class ClientManageDetailBean implements java.io.Serializable {
}
