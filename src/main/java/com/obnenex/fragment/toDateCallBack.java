/*
 * Callback through which a new date string is handed to a list so that it reloads.
 */
package com.obnenex.fragment;

interface toDateCallBack {

	void setDate(String date);
}
