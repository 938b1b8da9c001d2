package com.obnenex.bean;

import java.io.Serializable;

/**
 * One navigation entry of the app screen; the app reads nothing of it.
 */
public class NavBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
