package com.obnenex.bean;

/**
 * One row of the contact list: a letter header (type 1, text holding the letter) or a person
 * (type 0, userBean).
 */
public class Item {

	public final int type;
	public final String text;
	public final UserBean userBean;

	public Item(int type, String text, UserBean userBean) {
		this.type = type;
		this.text = text;
		this.userBean = userBean;
	}
}
