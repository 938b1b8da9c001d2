/*
 * Places its visible children in rows, where each child follows the last one after the horizontal
 * spacing. onMeasure runs the same line-breaking walk as onLayout to find the widest line and the
 * total height of the lines with vertical spacing between them. onLayout then puts each child at
 * its measured size. Children that are GONE are skipped in both passes.
 */
package com.obnenex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obnenex.R;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits.
 */
public class FlowLayout extends ViewGroup {

  private int horizontalSpacing;
  private int verticalSpacing;

  public FlowLayout(Context context) {
    super(context);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
    horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontal_spacing, 0);
    verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_vertical_spacing, 0);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    // An UNSPECIFIED width means no limit, so every child stays on one line.
    int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
        : widthSize - getPaddingLeft() - getPaddingRight();

    int lineWidth = 0;
    int lineHeight = 0;
    int usedWidth = 0;
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      // Passing the parent's spec lets measureChild take the padding off, so no child is measured
      // wider than the content area.
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      // The lineWidth > 0 test keeps the first child of a line on that line even when it is wider
      // than the limit, so no line is left empty. With a limit of 200 and spacing of 10, a line of
      // 120 wraps before an 80 px child, since 210 > 200.
      if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > maxLineWidth) {
        // Wraps: the finished line adds its height.
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight + verticalSpacing;
        lineWidth = childWidth;
        lineHeight = childHeight;
      } else {
        lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + childWidth;
        lineHeight = Math.max(lineHeight, childHeight);
      }
    }
    // The last line is never closed inside the loop, so it is counted here; with no visible
    // children, both width and height stay 0.
    usedWidth = Math.max(usedWidth, lineWidth);
    height += lineHeight;

    int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
    setMeasuredDimension(width,
        resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The right limit is in the layout's own coordinates, taken from its width r - l.
    int maxRight = r - l - getPaddingRight();
    int x = getPaddingLeft();
    int y = getPaddingTop();
    int lineHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      // Since x already holds the spacing after the last child, this is the same test as the one
      // in onMeasure. Lines break at the same children whenever the laid-out width equals the
      // measured one.
      if (x > getPaddingLeft() && x + childWidth > maxRight) {
        x = getPaddingLeft();
        y += lineHeight + verticalSpacing;
        lineHeight = 0;
      }
      child.layout(x, y, x + childWidth, y + childHeight);
      // Spacing is added after every child; any spacing left at the end of a line is dropped when
      // the next line resets x.
      x += childWidth + horizontalSpacing;
      lineHeight = Math.max(lineHeight, childHeight);
    }
  }
}
