/*
 * Keeps at most one MyLoadingDialog showing loadText. showProgressDialog creates it, and
 * closeProgressDialog drops it so the next show builds a new one. Calling show while the dialog is
 * visible does nothing.
 */
package com.obnenex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class MyProgressDialog {
  private boolean isCancelable = false;
  private MyLoadingDialog mProgressDialog = null;
  private Context context;
  private String loadText;

  public boolean isCancelable() {
    return isCancelable;
  }

  public void setCancelable(boolean isCancelable) {
    this.isCancelable = isCancelable;
  }

  public MyProgressDialog(Context context, String tv) {
    this.context = context;
    this.loadText = tv;
  }

  /**
   * 显示进度框对象
   */
  public void showProgressDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = new MyLoadingDialog(context);
      mProgressDialog.show(loadText);
      mProgressDialog.setCanceledOnTouchOutside(false);
      mProgressDialog.show();
    } else if (!mProgressDialog.isShowing()) {
      // 已初始化, 但是不可见
      mProgressDialog = null;
      // A dialog that exists but is hidden is replaced by a new one. Unlike the first branch, the
      // new one is made cancelable and gets the key listener.
      mProgressDialog = new MyLoadingDialog(context);
      mProgressDialog.show(loadText);
      mProgressDialog.setCancelable(true);
      mProgressDialog.setCanceledOnTouchOutside(false);
      mProgressDialog.setOnKeyListener(keylistener);
      mProgressDialog.show();
    }
  }

  /**
   * 隐藏进度框对象
   */
  public void closeProgressDialog() {
    // 隐藏进度框对象
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.cancel();
      mProgressDialog.dismiss();
    }
    // Cleared even when nothing was showing, so a hidden dialog is forgotten as well.
    mProgressDialog = null;
  }

  // 返回键不做额外处理，交给对话框默认逻辑
  private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK &&
          event.getRepeatCount() == 0) {
      }
      return false;
    }
  };
}
