package com.obnenex.bean;

public class UserActorBean implements java.io.Serializable {
}
