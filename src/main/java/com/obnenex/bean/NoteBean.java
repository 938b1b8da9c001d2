package com.obnenex.bean;

public class NoteBean implements java.io.Serializable {
}
