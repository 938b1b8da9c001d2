/*
 * Stand-in for RongCloud IM kit's CameraInputProvider: the camera entry of the input extension panel.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {

	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
