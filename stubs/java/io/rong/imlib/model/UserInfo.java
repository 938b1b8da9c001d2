/*
 * Stand-in for RongCloud IM's UserInfo model: a user's IM id, display name and portrait.
 * Serializable, since the app passes lists of it in intent extras; the portrait is kept as text.
 */
package io.rong.imlib.model;

import android.net.Uri;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;
	private String portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		setPortraitUri(portraitUri);
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public Uri getPortraitUri() {
		return portraitUri == null ? null : Uri.parse(portraitUri);
	}

	public void setPortraitUri(Uri portraitUri) {
		this.portraitUri = portraitUri == null ? null : portraitUri.toString();
	}
}
