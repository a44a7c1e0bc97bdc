// Stand-in for xUtils 2 RequestParams: query-string parameters, URL-encoded onto the URL.
package com.lidroid.xutils.http;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, UTF_8))
				.append('=').append(URLEncoder.encode(value == null ? "" : value, UTF_8));
	}

	public String appendTo(String url) {
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}
}
