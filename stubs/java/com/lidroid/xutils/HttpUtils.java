// Stand-in for xUtils 2 HttpUtils: GET/POST over HttpURLConnection on a worker thread, callbacks
// on the main looper, GET answers cached in memory by URL for the expiry in force.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xutils-worker");
		t.setDaemon(true);
		return t;
	});
	private static final Map<String, Object[]> CACHE = new HashMap<>();
	private static long defaultExpiry = 60000;
	private long currentExpiry = -1;

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		defaultExpiry = expiry;
		return this;
	}

	// as URI.toASCIIString: characters outside ASCII go out percent-encoded in UTF-8
	static String ascii(String url) {
		StringBuilder b = new StringBuilder();
		for (byte c : url.getBytes(StandardCharsets.UTF_8)) b.append(c < 0 ? String.format("%%%02X", c & 0xff) : String.valueOf((char) c));
		return b.toString();
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		String full = params == null ? url : params.appendTo(url);
		long expiry = currentExpiry >= 0 ? currentExpiry : defaultExpiry;
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		POOL.execute(() -> {
			boolean get = method == HttpMethod.GET;
			String body = null;
			HttpException error = null;
			synchronized (CACHE) {
				Object[] hit = get ? CACHE.get(full) : null;
				if (hit != null && (Long) hit[0] > System.currentTimeMillis()) body = (String) hit[1];
			}
			if (body == null) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(ascii(full)).openConnection();
					c.setRequestMethod(method.name());
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					// POST and PUT always go out with an empty body in this stub, while xUtils
					// sends the request's body parameters as the entity.
					if (method == HttpMethod.POST || method == HttpMethod.PUT) {
						c.setDoOutput(true);
						c.setFixedLengthStreamingMode(0);
						c.getOutputStream().close();
					}
					int status = c.getResponseCode();
					if (status >= 300) {
						String msg = c.getResponseMessage() == null ? "HTTP " + status : c.getResponseMessage();
						error = new HttpException(status, msg);
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						try (InputStream in = c.getInputStream()) {
							byte[] buf = new byte[8192];
							for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
						}
						String type = c.getContentType();
						int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
						String charset = at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].trim().replace("\"", "");
						body = out.toString(charset);
						if (get && expiry > 0) synchronized (CACHE) {
							CACHE.put(full, new Object[] { System.currentTimeMillis() + expiry, body });
						}
					}
					c.disconnect();
				} catch (Exception e) {
					error = new HttpException(e);
				}
			}
			HttpException failed = error;
			String result = body;
			long length = body == null ? 0 : body.getBytes(StandardCharsets.UTF_8).length;
			main.post(() -> {
				if (failed != null) {
					callBack.onFailure(failed, failed.getMessage());
				} else {
					callBack.onLoading(length, length, false);
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				}
			});
		});
		// The handler is a new object with no link to the running task, so it cannot stop the
		// request here as the handler xUtils returns can.
		return new HttpHandler<T>();
	}
}
