// Stand-in for xUtils 2's BitmapSize (com.lidroid.xutils.bitmap.core): a small working replacement.
package com.lidroid.xutils.bitmap.core;

/**
 * The largest width and height a bitmap is decoded to.
 */
public class BitmapSize {
	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
