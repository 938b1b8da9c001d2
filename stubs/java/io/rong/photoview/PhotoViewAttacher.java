/*
 * Stand-in for RongCloud IM kit's PhotoViewAttacher: takes the taps of a PhotoView and hands them to
 * its tap listeners (a tap on the shown picture, with the point as fractions of the picture, or
 * outside it; and a tap on the view). No zooming.
 */
package io.rong.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

	private ImageView imageView;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/** A single tap at (x, y) in the view's coordinates. */
	void onTap(float x, float y) {
		if (photoTapListener != null) {
			RectF displayRect = getDisplayRect();
			if (displayRect != null) {
				if (displayRect.contains(x, y)) {
					photoTapListener.onPhotoTap(imageView, (x - displayRect.left) / displayRect.width(),
							(y - displayRect.top) / displayRect.height());
					return;
				} else {
					photoTapListener.onOutsidePhotoTap();
				}
			}
		}
		if (viewTapListener != null) {
			viewTapListener.onViewTap(imageView, x, y);
		}
	}

	/** Where the picture is drawn in the view; null without a picture. */
	private RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Matrix matrix = imageView.getImageMatrix();
		if (matrix != null) {
			matrix.mapRect(rect);
		}
		rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		return rect;
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);

		void onOutsidePhotoTap();
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
