package com.obnenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that measures all of its rows (it sits in a ScrollView) and draws thin lines between
 * its cells.
 */
public class LineGridView extends GridView {

  private Paint linePaint;

  public LineGridView(Context context) {
    super(context);
    init();
  }

  public LineGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    linePaint = new Paint();
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(1);
    linePaint.setColor(0xffdddddd);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int childCount = getChildCount();
    if (childCount == 0) {
      return;
    }
    int column = getNumColumns();
    if (column <= 0) {
      column = 1;
    }
    for (int i = 0; i < childCount; i++) {
      View cell = getChildAt(i);
      // A line under every cell, and one to the right of every cell but the last of its row.
      canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
      if ((i + 1) % column != 0) {
        canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
      }
    }
  }
}
