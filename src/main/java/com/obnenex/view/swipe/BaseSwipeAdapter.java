package com.obnenex.view.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of swipe rows: subclasses make a row in generateView and bind it in fillValues; the
 * row's ZSwipeItem has the id getSwipeLayoutResourceId gives. One row is open at a time, and a
 * reused row starts closed.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

  private ZSwipeItem mOpenedItem;

  private final ZSwipeItem.OnOpenListener mOnOpenListener = new ZSwipeItem.OnOpenListener() {
    @Override
    public void onOpen(ZSwipeItem item) {
      if (mOpenedItem != null && mOpenedItem != item) {
        mOpenedItem.close();
      }
      mOpenedItem = item;
    }
  };

  public abstract int getSwipeLayoutResourceId(int position);

  public abstract View generateView(int position, ViewGroup parent);

  public abstract void fillValues(int position, View convertView);

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = generateView(position, parent);
    }
    View swipe = view.findViewById(getSwipeLayoutResourceId(position));
    if (swipe instanceof ZSwipeItem) {
      ZSwipeItem item = (ZSwipeItem) swipe;
      item.setOnOpenListener(mOnOpenListener);
      if (convertView != null) {
        item.closeNow();
      }
    }
    fillValues(position, view);
    return view;
  }
}
