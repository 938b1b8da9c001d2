package com.obnenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose background color is drawn as a circle behind its text (badges and map marker
 * numbers). It measures itself square so the circle holds the text.
 */
public class CircleTextView extends TextView {

  private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int circleColor;

  public CircleTextView(Context context) {
    super(context);
  }

  public CircleTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The color fills the circle instead of the whole view.
   */
  @Override
  public void setBackgroundColor(int color) {
    circleColor = color;
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
    setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    circlePaint.setColor(circleColor);
    float radius = Math.min(getWidth(), getHeight()) / 2f;
    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
    super.onDraw(canvas);
  }
}
