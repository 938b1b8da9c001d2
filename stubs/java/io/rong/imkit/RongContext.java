/*
 * Stand-in for RongCloud IM kit's RongContext: the kit's context (wrapping the application context
 * given to RongIM.init) and the member-select listener the app registers on it.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

	private static RongContext instance;

	private RongIM.OnSelectMemberListener memberSelectListener;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		if (instance == null) {
			instance = new RongContext(context.getApplicationContext());
		}
	}

	/** Null until RongIM.init has run. */
	public static RongContext getInstance() {
		return instance;
	}

	public void setOnMemberSelectListener(RongIM.OnSelectMemberListener listener) {
		memberSelectListener = listener;
	}
}
