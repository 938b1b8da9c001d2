package com.obnenex.bean;

public class CommentBean implements java.io.Serializable {
}
