/*
 * Stand-in for RongCloud IM kit's LocationInputProvider: the location entry of the input extension panel.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class LocationInputProvider extends InputProvider.ExtendProvider {

	public LocationInputProvider(RongContext context) {
		super(context);
	}
}
