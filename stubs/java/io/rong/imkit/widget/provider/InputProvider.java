/*
 * Stand-in for RongCloud IM kit's InputProvider: base of the chat input providers, built on the kit's
 * RongContext; MainInputProvider is the input bar, ExtendProvider an entry of its extension panel.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

	private RongContext context;

	public InputProvider(RongContext context) {
		this.context = context;
	}

	public RongContext getContext() {
		return context;
	}

	public static abstract class MainInputProvider extends InputProvider {
		public MainInputProvider(RongContext context) {
			super(context);
		}
	}

	public static abstract class ExtendProvider extends InputProvider {
		public ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
