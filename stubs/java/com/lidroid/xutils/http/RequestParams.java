// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http): a small working replacement.
package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * The body of a request: a UTF-8 form, or a multipart body once a file is added.
 */
public class RequestParams {
	private static final Charset CHARSET = Charset.forName("UTF-8");

	private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(bodyParams, CHARSET);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(CHARSET);
		ContentType text = ContentType.create("text/plain", CHARSET);
		for (NameValuePair param : bodyParams) {
			// a null value goes out empty, as the form body sends it
			String value = param.getValue() == null ? "" : param.getValue();
			builder.addTextBody(param.getName(), value, text);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue(),
					ContentType.APPLICATION_OCTET_STREAM, entry.getValue().getName());
		}
		return builder.build();
	}
}
