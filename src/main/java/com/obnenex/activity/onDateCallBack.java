/*
 * Declares one callback method, setDate, which takes a date string.
 */
package com.obnenex.activity;

interface onDateCallBack {
	public void setDate(String date);
}
