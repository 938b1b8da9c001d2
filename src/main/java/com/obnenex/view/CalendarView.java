package com.obnenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Month grid: a week-day header row and six weeks of days, Sunday first. Tapping a day reports it
 * through OnItemClickListener; with select-more on, two taps choose a range.
 */
public class CalendarView extends View {

  private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
  private static final int ROWS = 6;

  /**
   * selectedStartDate and selectedEndDate are the chosen range (both the tapped day when
   * select-more is off); downDate is the day tapped.
   */
  public interface OnItemClickListener {
    void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
  }

  private OnItemClickListener onItemClickListener;
  private boolean selectMore;

  // First day of the month shown.
  private final Calendar calendar = Calendar.getInstance();
  // The 42 days of the grid, from the Sunday on or before the first of the month.
  private final Date[] days = new Date[ROWS * 7];

  private Date downDate;
  private Date selectedStartDate;
  private Date selectedEndDate;
  // In select-more mode, whether the next tap ends a range.
  private boolean completed = true;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float cellWidth;
  private float cellHeight;
  private float weekHeight;

  public CalendarView(Context context) {
    super(context);
    init();
  }

  public CalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setCalendarData(new Date());
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  public void setSelectMore(boolean selectMore) {
    this.selectMore = selectMore;
  }

  public boolean isSelectMore() {
    return selectMore;
  }

  /**
   * Shows the month of the given date.
   */
  public void setCalendarData(Date date) {
    calendar.setTime(date);
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    clearTime(calendar);
    fillDays();
    invalidate();
  }

  /**
   * The month shown as "year-month", e.g. "2015-1".
   */
  public String getYearAndmonth() {
    return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
  }

  /**
   * Goes to the previous month and returns it as getYearAndmonth does.
   */
  public String clickLeftMonth() {
    calendar.add(Calendar.MONTH, -1);
    fillDays();
    invalidate();
    return getYearAndmonth();
  }

  /**
   * Goes to the next month and returns it as getYearAndmonth does.
   */
  public String clickRightMonth() {
    calendar.add(Calendar.MONTH, 1);
    fillDays();
    invalidate();
    return getYearAndmonth();
  }

  private static void clearTime(Calendar c) {
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
  }

  private void fillDays() {
    Calendar c = (Calendar) calendar.clone();
    c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
    for (int i = 0; i < days.length; i++) {
      days[i] = c.getTime();
      c.add(Calendar.DAY_OF_MONTH, 1);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
      width = (int) (getResources().getDisplayMetrics().density * 320);
    }
    // Header row plus six rows of cells 0.8 of a cell width high.
    int wanted = (int) (width / 7f * 0.7f + ROWS * width / 7f * 0.8f);
    setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    cellWidth = w / 7f;
    // The header row takes 0.7 of a cell's share of height, the day rows the rest.
    float unit = h / (0.7f + ROWS * 0.8f);
    weekHeight = unit * 0.7f;
    cellHeight = unit * 0.8f;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setTextAlign(Paint.Align.CENTER);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.parseColor("#f5f5f5"));
    canvas.drawRect(0, 0, getWidth(), weekHeight, paint);
    paint.setTextSize(weekHeight * 0.45f);
    paint.setColor(Color.GRAY);
    for (int i = 0; i < 7; i++) {
      canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), textBaseline(0, weekHeight), paint);
    }

    Calendar today = Calendar.getInstance();
    clearTime(today);
    int month = calendar.get(Calendar.MONTH);
    Calendar c = Calendar.getInstance();
    paint.setTextSize(cellHeight * 0.4f);
    for (int i = 0; i < days.length; i++) {
      float left = cellWidth * (i % 7);
      float top = weekHeight + cellHeight * (i / 7);
      c.setTime(days[i]);
      boolean selected = isSelected(days[i]);
      if (selected) {
        paint.setColor(Color.parseColor("#3399ff"));
        canvas.drawCircle(left + cellWidth / 2, top + cellHeight / 2,
            Math.min(cellWidth, cellHeight) * 0.4f, paint);
      }
      if (selected) {
        paint.setColor(Color.WHITE);
      } else if (c.get(Calendar.MONTH) != month) {
        paint.setColor(Color.LTGRAY);
      } else if (days[i].getTime() == today.getTimeInMillis()) {
        paint.setColor(Color.parseColor("#3399ff"));
      } else {
        paint.setColor(Color.DKGRAY);
      }
      canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2,
          textBaseline(top, cellHeight), paint);
    }
  }

  private float textBaseline(float top, float height) {
    return top + (height - paint.ascent() - paint.descent()) / 2;
  }

  private boolean isSelected(Date day) {
    if (selectMore) {
      if (selectedStartDate == null) {
        return false;
      }
      Date end = selectedEndDate == null ? selectedStartDate : selectedEndDate;
      return !day.before(selectedStartDate) && !day.after(end);
    }
    return downDate != null && downDate.equals(day);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        return true;
      case MotionEvent.ACTION_UP:
        Date day = dayAt(event.getX(), event.getY());
        if (day != null) {
          onDayClicked(day);
        }
        return true;
      default:
        return true;
    }
  }

  private Date dayAt(float x, float y) {
    if (y < weekHeight || cellWidth <= 0 || cellHeight <= 0) {
      return null;
    }
    int column = (int) (x / cellWidth);
    int row = (int) ((y - weekHeight) / cellHeight);
    if (column < 0 || column >= 7 || row < 0 || row >= ROWS) {
      return null;
    }
    return days[row * 7 + column];
  }

  private void onDayClicked(Date day) {
    downDate = day;
    if (selectMore) {
      if (completed) {
        selectedStartDate = day;
        selectedEndDate = null;
        completed = false;
      } else {
        // The second tap ends the range, in whichever order the two days came.
        if (day.before(selectedStartDate)) {
          selectedEndDate = selectedStartDate;
          selectedStartDate = day;
        } else {
          selectedEndDate = day;
        }
        completed = true;
      }
    } else {
      selectedStartDate = day;
      selectedEndDate = day;
    }
    invalidate();
    if (onItemClickListener != null && (!selectMore || completed)) {
      onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
    }
  }
}
