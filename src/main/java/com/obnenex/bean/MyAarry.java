/*
 * Holds seven int values with plain getter/setter pairs; there is no explicit constructor, so each
 * value starts at 0 until set. The class is not Serializable.
 */
package com.obnenex.bean;

public class MyAarry {
	/**
	 * Primitive ints, so an unset value reads as 0 and cannot be told apart from one explicitly
	 * set to 0.
	 */
	private int myset;
	private int myinfo;
	private int myphone;
	private int mytask;
	private int myriche;
	private int myrizhi;
	private int mydaiban;
	public int getMyset() {
		return myset;
	}
	public void setMyset(int myset) {
		this.myset = myset;
	}
	public int getMyinfo() {
		return myinfo;
	}
	public void setMyinfo(int myinfo) {
		this.myinfo = myinfo;
	}
	public int getMyphone() {
		return myphone;
	}
	public void setMyphone(int myphone) {
		this.myphone = myphone;
	}
	public int getMyrizhi() {
		return myrizhi;
	}
	public void setMyrizhi(int myrizhi) {
		this.myrizhi = myrizhi;
	}
	public int getMyriche() {
		return myriche;
	}
	public void setMyriche(int myriche) {
		this.myriche = myriche;
	}
	
	public int getMytask() {
		return mytask;
	}
	public void setMytask(int mytask) {
		this.mytask = mytask;
	}
	public int getMydaiban() {
		return mydaiban;
	}
	public void setMydaiban(int mydaiban) {
		this.mydaiban = mydaiban;
	}
	
}
