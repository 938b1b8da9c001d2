// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils): a small working replacement over Apache
// HttpClient.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Runs each request on a background thread and reports to its callback on the main thread.
 * Every client keeps its cookies in one store, so a session got by one HttpUtils goes out with
 * the requests of the others.
 */
@SuppressWarnings("deprecation")
public class HttpUtils {
	private static final CookieStore COOKIE_STORE = new BasicCookieStore();
	private static final PoolingClientConnectionManager CONNECTIONS = new PoolingClientConnectionManager();

	static {
		CONNECTIONS.setDefaultMaxPerRoute(10);
	}

	private final DefaultHttpClient httpClient;
	private CookieStore cookieStore;
	// when null, the charset the reply declares, or UTF-8
	private String responseTextCharset;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		httpClient = new DefaultHttpClient(CONNECTIONS);
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, connTimeout);
		httpClient.setCookieStore(COOKIE_STORE);
		configRequestRetryCount(3);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public HttpUtils configRequestRetryCount(int count) {
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, false));
		return this;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		responseTextCharset = charSet;
		return this;
	}

	/**
	 * Requests of this HttpUtils use the given store; null leaves them on the shared one.
	 */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		start(callBack, new Task<String>() {
			public String run(Reporter reporter) throws Exception {
				HttpRequest request = new HttpRequest(method, url);
				if (params != null) {
					request.setEntity(params.getEntity());
				}
				HttpEntity entity = execute(request);
				if (entity == null) {
					return null;
				}
				if (responseTextCharset != null) {
					return new String(EntityUtils.toByteArray(entity), responseTextCharset);
				}
				return EntityUtils.toString(entity, "UTF-8");
			}
		});
	}

	/**
	 * GETs url into the file target (its folder is made when missing), reporting progress through
	 * onLoading.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		start(callBack, new Task<File>() {
			public File run(Reporter reporter) throws Exception {
				HttpEntity entity = execute(new HttpRequest(HttpRequest.HttpMethod.GET, url));
				File file = new File(target);
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				long total = entity == null ? 0 : entity.getContentLength();
				long current = 0;
				OutputStream out = new FileOutputStream(file);
				try {
					if (entity != null) {
						InputStream in = entity.getContent();
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
								current += len;
								reporter.loading(total, current, false);
							}
						} finally {
							in.close();
						}
					}
				} finally {
					out.close();
				}
				reporter.loading(total, current, true);
				return file;
			}
		});
	}

	/**
	 * Executes the request and returns the entity of a reply below 300; an error reply is
	 * consumed and thrown as an HttpException with its status.
	 */
	private HttpEntity execute(HttpRequest request) throws Exception {
		HttpContext context = new BasicHttpContext();
		context.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);
		HttpResponse response = httpClient.execute(request, context);
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() >= 300) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException(status.getStatusCode(), status.getReasonPhrase());
		}
		return response.getEntity();
	}

	private interface Task<T> {
		T run(Reporter reporter) throws Exception;
	}

	/**
	 * Hands progress to the main thread, at most every 200 ms, and always the last step.
	 */
	private static class Reporter {
		private final Handler handler;
		private final RequestCallBack<?> callBack;
		private long lastTime;

		Reporter(Handler handler, RequestCallBack<?> callBack) {
			this.handler = handler;
			this.callBack = callBack;
		}

		void loading(final long total, final long current, boolean last) {
			long now = System.currentTimeMillis();
			if (!last && now - lastTime < 200) {
				return;
			}
			lastTime = now;
			handler.post(new Runnable() {
				public void run() {
					callBack.onLoading(total, current, false);
				}
			});
		}
	}

	private static <T> void start(RequestCallBack<T> given, final Task<T> task) {
		// a request sent without a callback goes all the same; its end is told to no one
		final RequestCallBack<T> callBack = given != null ? given : new RequestCallBack<T>() {
			public void onSuccess(ResponseInfo<T> responseInfo) {
			}

			public void onFailure(HttpException error, String msg) {
			}
		};
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Runnable report;
				try {
					final T result = task.run(new Reporter(handler, callBack));
					report = new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					};
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException
							? (HttpException) e : new HttpException(e);
					final String msg = e.getMessage();
					report = new Runnable() {
						public void run() {
							callBack.onFailure(error, msg);
						}
					};
				}
				handler.post(report);
			}
		}, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
	}
}
