// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception): a small working replacement.
package com.lidroid.xutils.exception;

/**
 * A failed request: the reason phrase of an error reply, or the cause of a
 * request that got no reply.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(Throwable ex) {
		super(ex);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
	}
}
