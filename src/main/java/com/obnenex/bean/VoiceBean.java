package com.obnenex.bean;

public class VoiceBean implements java.io.Serializable {
}
