// Stand-in for xUtils 2 ResponseInfo: the decoded answer body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
