// Stand-in for xUtils 2's BitmapLoadFrom (com.lidroid.xutils.bitmap.callback): a small working replacement.
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a shown bitmap came from.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
