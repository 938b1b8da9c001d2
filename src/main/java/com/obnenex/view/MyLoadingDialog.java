/*
 * Builds a title-less dialog whose content is a centered vertical panel with a dark rounded
 * background, holding a spinner above a white text line; show(String) sets that line and then
 * shows the dialog.
 */
package com.obnenex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog of MyProgressDialog: a spinner above a line of text, built in code.
 */
public class MyLoadingDialog extends Dialog {

  private TextView mTextView;

  public MyLoadingDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The pixel value of 16 dp, which sets all spacing: at density 2 it is 32, so the panel gets
    // 64 px side padding, 32 px top and bottom, 16 px corners and a 16 px gap above the text.
    int pad = (int) (context.getResources().getDisplayMetrics().density * 16);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    layout.setPadding(pad * 2, pad, pad * 2, pad);
    GradientDrawable bg = new GradientDrawable();
    // Alpha 0xcc of 0xff leaves the black panel slightly see-through.
    bg.setColor(0xcc000000);
    bg.setCornerRadius(pad / 2f);
    layout.setBackgroundDrawable(bg);

    ProgressBar progressBar = new ProgressBar(context);
    layout.addView(progressBar);

    mTextView = new TextView(context);
    mTextView.setTextColor(Color.WHITE);
    mTextView.setPadding(0, pad / 2, 0, 0);
    layout.addView(mTextView);

    setContentView(layout);
    if (getWindow() != null) {
      // Clearing the window's own background makes only the rounded panel show.
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
  }

  /**
   * Sets the text under the spinner and shows the dialog.
   */
  public void show(String text) {
    // The text is set before show() so the dialog never appears with the previous line.
    mTextView.setText(text);
    show();
  }
}
