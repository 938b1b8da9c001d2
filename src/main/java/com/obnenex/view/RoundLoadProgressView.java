/*
 * Draws a circular progress ring: a full circle in roundColor, then an arc in roundProgressColor
 * covering roundProgress out of roundMax of 360 degrees. Starting values come from the
 * TodayWorksRoundProgressBar styleable, read by position. Only setRoundProgress asks for a redraw;
 * the other setters take effect at the next draw.
 */
package com.obnenex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obnenex.R;

public class RoundLoadProgressView extends View {

  public final int STROKE = 0;

  private int roundColor;

  private int roundProgressColor;

  private float roundWidth;

  private int roundMax;

  private int roundProgress;

  /**
   * One Paint is reused by every onDraw call.
   */
  private Paint paint = new Paint();

  private int style;

  public RoundLoadProgressView(Context context) {
    this(context, null);
  }

  public RoundLoadProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundLoadProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Attributes are read by index, and each default applies when that attribute is not set.
    TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TodayWorksRoundProgressBar);
    initDefaultStyle(mTypedArray);

  }

  public void initDefaultStyle(TypedArray mTypedArray) {
    // The defaults are width 5, max 100 and style 0, the arc style. roundProgressColor is not read
    // here and stays 0, which Paint draws fully transparent until setRoundProgressColor is called.
    roundColor = mTypedArray.getColor(0, 0xffD2D1D1);
    roundWidth = mTypedArray.getDimension(2, 5);
    // getColor also reads roundMax and style, as plain integers.
    roundMax = mTypedArray.getColor(5, 100);

    style = mTypedArray.getColor(7, 0);

    // The array must not be used after recycle.
    mTypedArray.recycle();
  }

  @SuppressLint({"ResourceAsColor", "DrawAllocation"})
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Half the width serves as both centre coordinates; the height is not read.
    int circleCoord = getWidth() / 2;
    // Pulling the radius in by half the stroke keeps the ring inside the view. Width 100 and
    // roundWidth 10 give centre 50 and radius 45, so the stroke runs from 40 to 50 away from the
    // centre.
    int r = (int) (circleCoord - roundWidth / 2);

    // 画最外层大圈
    paint.setColor(roundColor);// 设置圆环颜色
    paint.setStyle(Paint.Style.STROKE);//
    paint.setStrokeWidth(roundWidth);// 设定宽度
    paint.setAntiAlias(true);// 消除锯齿
    canvas.drawCircle(circleCoord, circleCoord, r, paint);

    paint.setStrokeWidth(roundWidth);
    paint.setColor(roundProgressColor);
    RectF rf = new RectF(circleCoord - r, circleCoord - r,
            circleCoord + r, circleCoord + r);
    //画圆弧
    switch (style) {
      case STROKE:
        paint.setStyle(Paint.Style.STROKE);
        // The arc starts at 0 degrees, on the right-hand side, and sweeps clockwise. Integer math
        // turns 25 of 100 into 90 degrees and 1 of 7 into 51, and roundMax 0 draws no arc. Any
        // style other than STROKE draws only the ring.
        canvas.drawArc(rf, 0, roundMax == 0 ? 0 : roundProgress * 360 / roundMax, false, paint);
        break;
      default:
        break;
    }


  }

  /**
   * 设置最大值
   *
   * @param roundMax
   */
  public synchronized void setRoundMax(int roundMax) {
    // Zero is allowed. The current progress is not re-clamped and no redraw is requested.
    if (roundMax < 0) {
      throw new IllegalArgumentException("最大值不能小于0");
    }
    this.roundMax = roundMax;
  }

  /**
   * 设置进度， 同步， 子线程可用postInvalidate
   *
   * @param roundProgess
   */
  public synchronized void setRoundProgress(int roundProgess) {
    if (roundProgess < 0) {
      throw new IllegalArgumentException("this progess can't be 0");
    }
    // A value above roundMax is clamped, so 150 with a max of 100 is stored as 100.
    if (roundProgess > roundMax) {
      roundProgess = roundMax;
    }
    if (roundProgess <= roundMax) {
      this.roundProgress = roundProgess;
      // postInvalidate lets this be called from a background thread.
      postInvalidate();
    }
  }

  public void setRoundColor(int roundColor) {
    this.roundColor = roundColor;
  }

  public void setRoundProgressColor(int roundProgressColor) {
    this.roundProgressColor = roundProgressColor;
  }

  public void setRoundWidth(float roundWidth) {
    this.roundWidth = roundWidth;
  }

  public void setStyle(int style) {
    this.style = style;
  }

}
