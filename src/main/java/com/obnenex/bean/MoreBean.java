/*
 * Holds one entry with an int image id, a name and two text fields; only the two-argument
 * constructor exists, so num and read start as null.
 */
package com.obnenex.bean;

public class MoreBean {
	private int moreImaID;
	private String moreName ;
	
	private String num ; 
	private String read ;
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}

	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}

	public int getMoreImaID() {
		return moreImaID;
	}
	public void setMoreImaID(int moreImaID) {
		this.moreImaID = moreImaID;
	}
	public String getMoreName() {
		return moreName;
	}
	public void setMoreName(String moreName) {
		this.moreName = moreName;
	}
	/**
	 * The only constructor, so there is no no-arg form, and code that instantiates the class
	 * reflectively through one cannot build it.
	 */
	public MoreBean(int moreImaID, String moreName) {
		super();
		this.moreImaID = moreImaID;
		this.moreName = moreName;
	}
	
}
