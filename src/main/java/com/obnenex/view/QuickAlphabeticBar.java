package com.obnenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The "#" and A to Z side bar of the contact lists. Touching a letter shows it in the overlay
 * text view and scrolls the list to the first row of that letter, as the adapter finds it.
 */
public class QuickAlphabeticBar extends View {

  /**
   * Implemented by the list's adapter: the first position of a letter's section (the letter's
   * char code, '#' is 35), or -1 when there is none.
   */
  public interface getSelectIndex {
    int getPositionForSection(int section);
  }

  private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
      "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

  private getSelectIndex mSelectIndex;
  private ListView mListView;
  private TextView mSelectCharTv;
  private int mChoose = -1;
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public QuickAlphabeticBar(Context context) {
    super(context);
  }

  public QuickAlphabeticBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setmSelectIndex(getSelectIndex selectIndex) {
    mSelectIndex = selectIndex;
  }

  public void setQuickAlphabeticLv(ListView listView) {
    mListView = listView;
  }

  public void setSelectCharTv(TextView textView) {
    mSelectCharTv = textView;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mChoose != -1) {
      // A light shade behind the bar while a finger is on it.
      canvas.drawColor(0x22000000);
    }
    int height = getHeight() - getPaddingTop() - getPaddingBottom();
    float singleHeight = height / (float) LETTERS.length;
    mPaint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
    mPaint.setTextAlign(Paint.Align.CENTER);
    for (int i = 0; i < LETTERS.length; i++) {
      mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.GRAY);
      mPaint.setFakeBoldText(i == mChoose);
      float y = getPaddingTop() + singleHeight * i + (singleHeight - mPaint.ascent() - mPaint.descent()) / 2;
      canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int height = getHeight() - getPaddingTop() - getPaddingBottom();
    int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
    index = Math.max(0, Math.min(LETTERS.length - 1, index));
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        if (index != mChoose) {
          mChoose = index;
          select(LETTERS[index]);
          invalidate();
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mChoose = -1;
        if (mSelectCharTv != null) {
          mSelectCharTv.setVisibility(View.INVISIBLE);
        }
        invalidate();
        return true;
      default:
        return true;
    }
  }

  private void select(String letter) {
    if (mSelectCharTv != null) {
      mSelectCharTv.setText(letter);
      mSelectCharTv.setVisibility(View.VISIBLE);
    }
    if (mSelectIndex != null && mListView != null) {
      int position = mSelectIndex.getPositionForSection(letter.charAt(0));
      if (position != -1) {
        mListView.setSelection(position);
      }
    }
  }
}
