package com.obnenex.bean;

public class ContactsBean implements java.io.Serializable {
}
