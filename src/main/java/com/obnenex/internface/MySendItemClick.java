/*
 * Single no-argument callback raised when an item's delete action is clicked.
 */
package com.obnenex.internface;

public interface MySendItemClick {

	/**
	 * 删除条目的点击事件
	 */
	public void DelitemClick();
}
