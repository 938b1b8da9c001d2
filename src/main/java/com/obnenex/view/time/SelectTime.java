package com.obnenex.view.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obnenex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog for the forms. The given layout holds a DatePicker and a
 * TimePicker; on confirm the chosen moment is written into the text view, by default as
 * "yyyy-MM-dd HH:mm:ss" (seconds 00).
 */
public class SelectTime {

  public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

  private Activity activity;

  public SelectTime(Activity activity) {
    this.activity = activity;
  }

  public void showTimerPicker(int layout, TextView textView) {
    showTimerPicker(layout, textView, DEFAULT_FORMAT);
  }

  /**
   * Shows only the pickers the format needs: the date picker when it has a year, month or day,
   * the time picker when it has hours or minutes. The dialog starts at the text view's time when
   * it reads in the format, otherwise at now.
   */
  public void showTimerPicker(int layout, final TextView textView, String dateFormat) {
    final SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
    View view = LayoutInflater.from(activity).inflate(layout, null);
    final DatePicker datePicker = findView(view, DatePicker.class);
    final TimePicker timePicker = findView(view, TimePicker.class);

    Calendar calendar = Calendar.getInstance();
    String text = textView.getText().toString().trim();
    if (text.length() > 0) {
      try {
        calendar.setTime(format.parse(text));
      } catch (ParseException e) {
        // Not a time in this format: start at now.
      }
    }
    String pattern = format.toPattern();
    boolean hasDate = pattern.contains("y") || pattern.contains("M") || pattern.contains("d");
    boolean hasTime = pattern.contains("H") || pattern.contains("h") || pattern.contains("m");

    datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH), null);
    datePicker.setVisibility(hasDate ? View.VISIBLE : View.GONE);
    timePicker.setIs24HourView(true);
    timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    timePicker.setVisibility(hasTime ? View.VISIBLE : View.GONE);

    new AlertDialog.Builder(activity).setTitle("选择时间").setView(view)
        .setPositiveButton(activity.getString(R.string.text_right), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            datePicker.clearFocus();
            timePicker.clearFocus();
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            textView.setText(format.format(chosen.getTime()));
          }
        })
        .setNegativeButton(activity.getString(R.string.text_cancel), null)
        .show();
  }

  // The first view of the given type in the tree, depth first.
  private static <V extends View> V findView(View view, Class<V> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        V found = findView(group.getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
