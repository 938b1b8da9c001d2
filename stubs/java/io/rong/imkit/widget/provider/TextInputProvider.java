/*
 * Stand-in for RongCloud IM kit's TextInputProvider: the text input bar.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class TextInputProvider extends InputProvider.MainInputProvider {

	public TextInputProvider(RongContext context) {
		super(context);
	}
}
