/*
 * Sends an asynchronous GET and stores the response body in the static json field when it
 * succeeds. getJson returns before the response arrives, so json keeps its previous value, or
 * null, until onSuccess runs. A failure shows a toast on the given activity and leaves json
 * unchanged.
 */
package me.melretro.utils;

import android.app.Activity;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class Request {

	public static String json;
	public static void getJson(String URL,Activity mactivity){
		HttpUtils http=new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mactivity, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				json=arg0.result;
			}
		});
	}
}
