/*
 * Adds a clear mark to an EditText by placing a self-drawn ClearDrawable in the right
 * compound-drawable slot. The text watcher and onFocusChanged both put the mark in that slot or
 * take it out, keeping it present exactly while the field has focus and text. onTouchEvent treats
 * an up event inside the mark's area as a tap on it. Setting the text to empty then fires the
 * watcher, which hides the mark again.
 */
package com.obnenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear mark at its right end, shown while it has focus and text; tapping the
 * mark empties the text.
 */
public class ClearEditText extends EditText {

  private Drawable mClearDrawable;

  public ClearEditText(Context context) {
    super(context);
    init();
  }

  public ClearEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // 18 dp in pixels, e.g. 36 px at density 2.
    int size = (int) (getResources().getDisplayMetrics().density * 18);
    mClearDrawable = new ClearDrawable();
    // setCompoundDrawables draws a drawable with the bounds it already has, so the bounds must be
    // set before the mark is first shown.
    mClearDrawable.setBounds(0, 0, size, size);
    setClearIconVisible(false);
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including the setText("") from onTouchEvent, which hides the mark
        // again.
        setClearIconVisible(hasFocus() && s.length() > 0);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // Called from the super constructor too, before init has made the drawable.
    if (mClearDrawable != null) {
      setClearIconVisible(focused && length() > 0);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The right slot holds the mark only while it is shown, so a tap near the right edge of a
    // field without the mark clears nothing.
    if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
      int right = getWidth() - getPaddingRight();
      // The hit area is the mark's width to the left of the right padding edge, over the full
      // height. With width 300, right padding 10 and a 36 px mark, x must lie between 254 and 290.
      boolean touchable = event.getX() > right - mClearDrawable.getBounds().width()
          && event.getX() < right;
      if (touchable) {
        setText("");
      }
    }
    // The event is still passed on, so focus and cursor placement go on as usual.
    return super.onTouchEvent(event);
  }

  private void setClearIconVisible(boolean visible) {
    Drawable[] drawables = getCompoundDrawables();
    // The other three slots are passed back unchanged, so drawables set on the left, top or bottom
    // are kept.
    setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
  }

  /**
   * A grey circle with a white cross, drawn in code.
   */
  private static class ClearDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
      Rect b = getBounds();
      float cx = b.exactCenterX();
      float cy = b.exactCenterY();
      float r = Math.min(b.width(), b.height()) / 2f;
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xffbbbbbb);
      canvas.drawCircle(cx, cy, r, paint);
      paint.setColor(0xffffffff);
      // The stroke is a quarter of the radius and each arm reaches 0.4 of it from the centre. For
      // r = 18 that gives a 4.5 px stroke and a cross spanning ±7.2.
      paint.setStrokeWidth(r / 4);
      float d = r * 0.4f;
      canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
      canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
    }

    @Override
    public void setAlpha(int alpha) {
      paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
      paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
      // The corners around the circle are left transparent.
      return PixelFormat.TRANSLUCENT;
    }
  }
}
