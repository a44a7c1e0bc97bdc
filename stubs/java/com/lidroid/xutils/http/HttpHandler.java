// Stand-in for xUtils 2 HttpHandler: the handle HttpUtils.send returns.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
