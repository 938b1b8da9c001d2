package com.obnenex.bean;

public class ScheMegBean implements java.io.Serializable {
}
