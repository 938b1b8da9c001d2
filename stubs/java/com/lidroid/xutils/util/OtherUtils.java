// Stand-in for xUtils 2's OtherUtils (com.lidroid.xutils.util): a small working replacement.
package com.lidroid.xutils.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

public class OtherUtils {

	/**
	 * dirName under the app's external cache folder when storage is mounted, else under its
	 * internal cache folder.
	 */
	public static String getDiskCacheDir(Context context, String dirName) {
		String cachePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir != null) {
				cachePath = externalCacheDir.getPath();
			}
		}
		if (cachePath == null) {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath + File.separator + dirName;
	}
}
