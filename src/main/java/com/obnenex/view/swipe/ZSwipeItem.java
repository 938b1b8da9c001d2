package com.obnenex.view.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal row. The last child is the surface, the first the bottom view behind it (for
 * example the delete button, placed at the right end with layout_gravity). Dragging the surface
 * to the left reveals the bottom view, by at most its width; a tap on an open row closes it, a tap
 * on a closed row is an item click of the list it is in.
 */
public class ZSwipeItem extends FrameLayout {

  /**
   * Lets BaseSwipeAdapter keep a single row open.
   */
  interface OnOpenListener {
    void onOpen(ZSwipeItem item);
  }

  private int mTouchSlop;
  private float mDownX;
  private float mDownY;
  private float mLastX;
  private boolean mDragging;
  // Current left shift of the surface, from 0 (closed) to minus the bottom view's width (open).
  private int mOffset;
  private ValueAnimator mAnimator;
  private OnOpenListener mOnOpenListener;

  public ZSwipeItem(Context context) {
    super(context);
    init(context);
  }

  public ZSwipeItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  void setOnOpenListener(OnOpenListener listener) {
    mOnOpenListener = listener;
  }

  private View getSurfaceView() {
    return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
  }

  private int getDragDistance() {
    if (getChildCount() < 2) {
      return 0;
    }
    View bottom = getChildAt(0);
    return bottom.getVisibility() == View.GONE ? 0 : bottom.getWidth();
  }

  public boolean isOpen() {
    return mOffset != 0;
  }

  /**
   * Slides the surface back over the bottom view.
   */
  public void close() {
    animateTo(0);
  }

  /**
   * Closes at once, without animation (rows reused by the adapter).
   */
  void closeNow() {
    stopAnimation();
    setOffset(0);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    View surface = getSurfaceView();
    if (surface != null) {
      mOffset = Math.max(mOffset, -getDragDistance());
      surface.offsetLeftAndRight(mOffset);
    }
  }

  private void setOffset(int offset) {
    View surface = getSurfaceView();
    if (surface == null) {
      return;
    }
    offset = Math.max(-getDragDistance(), Math.min(0, offset));
    surface.offsetLeftAndRight(offset - mOffset);
    mOffset = offset;
    invalidate();
  }

  private void stopAnimation() {
    if (mAnimator != null) {
      mAnimator.cancel();
      mAnimator = null;
    }
  }

  private void animateTo(final int target) {
    stopAnimation();
    if (target != 0 && mOnOpenListener != null) {
      mOnOpenListener.onOpen(this);
    }
    if (mOffset == target) {
      return;
    }
    mAnimator = ValueAnimator.ofInt(mOffset, target);
    mAnimator.setDuration(200);
    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Integer) animation.getAnimatedValue());
      }
    });
    mAnimator.addListener(new AnimatorListenerAdapter() {
      private boolean mCancelled;

      @Override
      public void onAnimationCancel(Animator animation) {
        mCancelled = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!mCancelled) {
          setOffset(target);
        }
      }
    });
    mAnimator.start();
  }

  private boolean startsHorizontalDrag(MotionEvent ev) {
    float dx = ev.getX() - mDownX;
    float dy = ev.getY() - mDownY;
    return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getDragDistance() > 0;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
        stopAnimation();
        // While open, a touch on the surface belongs to this row (it closes it); the bottom
        // view's buttons still get theirs.
        View surface = getSurfaceView();
        return isOpen() && surface != null && ev.getX() >= surface.getLeft();
      case MotionEvent.ACTION_MOVE:
        if (startsHorizontalDrag(ev)) {
          mDragging = true;
          mLastX = ev.getX();
          getParent().requestDisallowInterceptTouchEvent(true);
          return true;
        }
        return false;
      default:
        return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
        stopAnimation();
        return true;
      case MotionEvent.ACTION_MOVE:
        if (!mDragging && startsHorizontalDrag(ev)) {
          mDragging = true;
          mLastX = ev.getX();
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mDragging) {
          setOffset(mOffset + (int) (ev.getX() - mLastX));
          mLastX = ev.getX();
        }
        return true;
      case MotionEvent.ACTION_UP:
        if (mDragging) {
          settle();
        } else if (isOpen()) {
          close();
        } else {
          performListItemClick();
        }
        mDragging = false;
        return true;
      case MotionEvent.ACTION_CANCEL:
        if (mDragging) {
          settle();
        }
        mDragging = false;
        return true;
      default:
        return true;
    }
  }

  // Opens when dragged past half of the bottom view, closes otherwise.
  private void settle() {
    if (mOffset < -getDragDistance() / 2) {
      animateTo(-getDragDistance());
    } else {
      close();
    }
  }

  private void performListItemClick() {
    ViewParent parent = getParent();
    while (parent != null && !(parent instanceof AdapterView)) {
      parent = parent.getParent();
    }
    if (parent == null) {
      return;
    }
    AdapterView<?> adapterView = (AdapterView<?>) parent;
    int position = adapterView.getPositionForView(this);
    if (position != AdapterView.INVALID_POSITION) {
      View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
      adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
    }
  }
}
