package com.obnenex.internface;

/**
 * 条目的点击事件
 *
 */
public interface UserInterface {
	
	/**
	 * 回调每个item的点击事件
	 * @param position 位置
	 * @param info 条目信息
	 */
	public void onItemClick(int position,String info);

}
