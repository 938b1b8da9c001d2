/*
 * Draws the image of an ImageView as a circle. onDraw works out a circle that fits the padded
 * content area and rebuilds a BitmapShader only when the drawable or the content size has changed.
 * setupShader scales and offsets the bitmap through a matrix so that it covers that area, and the
 * paint then fills the circle with it. The border ring is stroked last, on top of the image.
 */
package com.obnenex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnenex.R;

/**
 * ImageView that draws its image center-cropped and clipped to a circle, with an optional border
 * (border_width, border_color, border_overlay).
 */
public class CircleImageView extends ImageView {

  /**
   * Border width in pixels read from border_width; 0 draws no ring.
   */
  private int borderWidth;
  private int borderColor = Color.BLACK;
  private boolean borderOverlay;

  private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Matrix shaderMatrix = new Matrix();

  // The shader is rebuilt when the drawable or the view size changes.
  private Drawable shaderDrawable;
  private int shaderWidth;
  private int shaderHeight;

  public CircleImageView(Context context) {
    super(context);
  }

  public CircleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
    borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
    borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
    borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
    a.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int height = getHeight() - getPaddingTop() - getPaddingBottom();
    if (drawable == null || width <= 0 || height <= 0) {
      return;
    }
    float cx = getPaddingLeft() + width / 2f;
    float cy = getPaddingTop() + height / 2f;
    // The outer radius fits the smaller side of the content area: a content area of 100x80 gives
    // 40.
    float outer = Math.min(width, height) / 2f;
    // Without overlay the image sits inside the border ring.
    float imageRadius = borderOverlay ? outer : outer - borderWidth;

    // The cached shaderDrawable, shaderWidth and shaderHeight are compared by identity and size,
    // so a new shader is built only when one of them changes and ordinary redraws reuse it.
    if (drawable != shaderDrawable || width != shaderWidth || height != shaderHeight) {
      setupShader(drawable, width, height);
    }
    // The shader is null when no bitmap could be made. imageRadius drops to zero or below when
    // there is no overlay and the border is at least as wide as the outer radius; in either case
    // no image is drawn.
    if (bitmapPaint.getShader() != null && imageRadius > 0) {
      canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
    }
    if (borderWidth > 0) {
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setStrokeWidth(borderWidth);
      borderPaint.setColor(borderColor);
      // A stroke is centred on its path, so a radius of outer minus half the width keeps the ring
      // inside the outer circle. With outer 40 and border 4 the path is at 38 and the ring covers
      // 36 to 40, which meets the image radius of 36 when there is no overlay.
      canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
    }
  }

  private void setupShader(Drawable drawable, int width, int height) {
    shaderDrawable = drawable;
    shaderWidth = width;
    shaderHeight = height;
    Bitmap bitmap = toBitmap(drawable);
    if (bitmap == null) {
      bitmapPaint.setShader(null);
      return;
    }
    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    // Center-crop the bitmap into the content area.
    float scale;
    float dx = 0;
    float dy = 0;
    // Compares the two aspect ratios by cross-multiplying, without division. For a 200x100 bitmap
    // in a 100x100 area, 20000 > 10000, so the scale is 1.0 and dx = (100 - 200) / 2 = -50, which
    // crops both sides evenly.
    if (bitmap.getWidth() * height > width * bitmap.getHeight()) {
      scale = height / (float) bitmap.getHeight();
      dx = (width - bitmap.getWidth() * scale) * 0.5f;
    } else {
      scale = width / (float) bitmap.getWidth();
      dy = (height - bitmap.getHeight() * scale) * 0.5f;
    }
    shaderMatrix.reset();
    shaderMatrix.setScale(scale, scale);
    // The shader works in view coordinates, so the padding is added here to line the bitmap up
    // with the padded circle centre.
    shaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
    shader.setLocalMatrix(shaderMatrix);
    bitmapPaint.setShader(shader);
  }

  private Bitmap toBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      // A null bitmap here makes setupShader clear the shader.
      return ((BitmapDrawable) drawable).getBitmap();
    }
    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();
    // Drawables without a size (colors) are drawn into a small bitmap.
    if (w <= 0 || h <= 0) {
      w = 2;
      h = 2;
    }
    // A new bitmap is made on every shader rebuild for a drawable that is not a BitmapDrawable.
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, w, h);
    drawable.draw(canvas);
    return bitmap;
  }
}
