package com.obnenex.internface;

/**
 * 列表条目的点击事件
 *
 */
public interface MyOnItemClick {

	/**
	 * 条目的点击事件
	 * @param position 位置
	 * @param type 类型
	 */
	public void onItemClick(int position,int type);
}
