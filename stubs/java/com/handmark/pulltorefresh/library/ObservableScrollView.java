/*
 * Stand-in for the ObservableScrollView that the pull-to-refresh library 2.1.1 lacks: the
 * ScrollView that PullToRefreshObservableScrollView refreshes.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
