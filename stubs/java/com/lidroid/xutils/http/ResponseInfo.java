// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http): a small working replacement.
package com.lidroid.xutils.http;

/**
 * The outcome of a successful request: the reply text, or the downloaded file.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
