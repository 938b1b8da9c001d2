/*
 * Stand-in for RongCloud IM kit's PhotoView: an ImageView whose taps (a click, at the point last
 * touched, else at the middle) go to its PhotoViewAttacher's tap listeners. No zooming.
 */
package io.rong.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;
	private float touchX = -1;
	private float touchY = -1;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
		setClickable(true);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (touchX < 0) {
			attacher.onTap(getWidth() / 2f, getHeight() / 2f);
		} else {
			attacher.onTap(touchX, touchY);
		}
		touchX = -1;
		touchY = -1;
		return true;
	}
}
