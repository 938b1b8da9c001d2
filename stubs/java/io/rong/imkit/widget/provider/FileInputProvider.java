/*
 * Stand-in for RongCloud IM kit's FileInputProvider: the file entry of the input extension panel.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class FileInputProvider extends InputProvider.ExtendProvider {

	public FileInputProvider(RongContext context) {
		super(context);
	}
}
