// Stand-in for xUtils 2's BitmapCommonUtils (com.lidroid.xutils.bitmap): a small working replacement.
package com.lidroid.xutils.bitmap;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

	/**
	 * The given size where it is positive; otherwise the view's layout size, its measured size,
	 * or the screen's.
	 */
	public static BitmapSize optimizeMaxSizeByView(View view, int maxImageWidth, int maxImageHeight) {
		int width = maxImageWidth;
		int height = maxImageHeight;
		if (width > 0 && height > 0) {
			return new BitmapSize(width, height);
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (width <= 0) {
			width = params != null && params.width > 0 ? params.width : view.getWidth();
		}
		if (height <= 0) {
			height = params != null && params.height > 0 ? params.height : view.getHeight();
		}
		DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
		if (width <= 0) {
			width = metrics.widthPixels;
		}
		if (height <= 0) {
			height = metrics.heightPixels;
		}
		return new BitmapSize(width, height);
	}
}
