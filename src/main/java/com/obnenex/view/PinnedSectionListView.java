/*
 * Draws a copy of the section row that the first visible row belongs to on top of the list. On
 * each dispatchDraw, updatePinnedView walks back from the first visible position to the nearest
 * pinned-type row. When that section changes, createPinnedView builds and lays out the row's view,
 * and a negative shift is set when the next section row comes within the copy's height. An
 * observer on the adapter clears the copy on each data change, so the next draw rebuilds it from
 * fresh data.
 */
package com.obnenex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows, the items of a type the adapter marks as pinned, stay at the top
 * while their section scrolls by; the next section row pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {

  /**
   * The list's adapter tells which item view types are section rows.
   */
  public interface PinnedSectionListAdapter extends ListAdapter {
    boolean isItemViewTypePinned(int viewType);
  }

  private View mPinnedView;
  private int mPinnedPosition = -1;
  private int mPinnedViewType;
  private int mTranslateY;

  private final DataSetObserver mObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      resetPinned();
    }

    @Override
    public void onInvalidated() {
      resetPinned();
    }
  };

  public PinnedSectionListView(Context context) {
    super(context);
  }

  public PinnedSectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // Moving the observer from the old adapter to the new one stops a replaced adapter's changes
    // from clearing the copy.
    ListAdapter old = getAdapter();
    if (old != null) {
      old.unregisterDataSetObserver(mObserver);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      // getAdapter() is used rather than the argument because ListView may wrap the adapter for
      // header and footer rows; registering on the same object that the next setAdapter
      // unregisters keeps the pair matched.
      getAdapter().registerDataSetObserver(mObserver);
    }
    resetPinned();
  }

  private void resetPinned() {
    mPinnedView = null;
    mPinnedPosition = -1;
    invalidate();
  }

  private PinnedSectionListAdapter getPinnedAdapter() {
    ListAdapter adapter = getAdapter();
    if (adapter instanceof HeaderViewListAdapter) {
      adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }
    // Null when the adapter, after unwrapping any header wrapper, does not implement the
    // interface; then no row counts as pinned and nothing is drawn on top.
    return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
  }

  private boolean isPinned(int position) {
    PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
    ListAdapter adapter = getAdapter();
    if (pinnedAdapter == null || position < 0 || position >= adapter.getCount()) {
      return false;
    }
    int viewType = adapter.getItemViewType(position);
    // Positions index the list's own adapter, headers included; negative view types, which
    // ListView uses for header, footer and ignored rows, are never pinned.
    return viewType >= 0 && pinnedAdapter.isItemViewTypePinned(viewType);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Children are drawn first so that the copy lands on top of them.
    super.dispatchDraw(canvas);
    updatePinnedView();
    if (mPinnedView != null) {
      int save = canvas.save();
      // The clip keeps the copy below the top padding and within its own height: with height 40
      // and a shift of -15, only its lower 25 px show.
      canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
          getPaddingTop() + mPinnedView.getHeight());
      canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
      mPinnedView.draw(canvas);
      canvas.restoreToCount(save);
    }
  }

  private void updatePinnedView() {
    ListAdapter adapter = getAdapter();
    int first = getFirstVisiblePosition();
    if (adapter == null || getChildCount() == 0) {
      mPinnedView = null;
      return;
    }
    // The section of the first visible row is the nearest section row at or above it.
    int section = first;
    // Each step back asks the adapter for one more view type, so the cost grows with the distance
    // to the previous section row.
    while (section >= 0 && !isPinned(section)) {
      section--;
    }
    if (section < 0) {
      mPinnedView = null;
      mPinnedPosition = -1;
      return;
    }
    // A section row still fully in place needs no copy on top of it.
    if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
      mPinnedView = null;
      mPinnedPosition = -1;
      return;
    }
    // The copy is rebuilt only when the section changes or when a data change has cleared it.
    if (mPinnedView == null || section != mPinnedPosition) {
      createPinnedView(section);
    }
    // The next section row pushes the pinned one up as it reaches it.
    mTranslateY = 0;
    int pinnedHeight = mPinnedView.getHeight();
    // Child 0 is the first visible row, so the search starts at child 1 and stops at the first
    // section row below it.
    for (int i = 1; i < getChildCount(); i++) {
      int position = first + i;
      if (isPinned(position)) {
        int top = getChildAt(i).getTop() - getPaddingTop();
        if (top < pinnedHeight) {
          // Example: a 40 px copy and a next section row 25 px below the top give -15, so the copy
          // slides up as that row rises.
          mTranslateY = top - pinnedHeight;
        }
        break;
      }
    }
  }

  private void createPinnedView(int position) {
    ListAdapter adapter = getAdapter();
    int viewType = adapter.getItemViewType(position);
    // The old copy is passed as the view to reuse only when its type matches, which is what the
    // adapter expects of recycled views.
    View recycled = (mPinnedView != null && mPinnedViewType == viewType) ? mPinnedView : null;
    View view = adapter.getView(position, recycled, this);

    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int heightSpec;
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    // A fixed pixel height is measured exactly; MATCH_PARENT and WRAP_CONTENT are negative and
    // fall through to an unspecified height, which lets the row take its natural height.
    if (lp != null && lp.height > 0) {
      heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
    } else {
      heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
    view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    // The copy is laid out at the origin because it is never attached to the list; dispatchDraw
    // places it by translating the canvas.
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    mPinnedView = view;
    mPinnedPosition = position;
    mPinnedViewType = viewType;
  }
}
