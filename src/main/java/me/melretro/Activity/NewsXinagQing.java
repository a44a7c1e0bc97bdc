/*
 * Displays one article's HTML in a WebView. When the intent's code extra is "1", the article is
 * fetched by id and rendered in the response callback; otherwise the content extra is rendered at
 * once. In both paths jsoup sets every img to full width and the HTML is loaded with the API root
 * as base URL. Links tapped inside the page open in the same WebView.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import me.melretro.Config;
import me.melretro.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsXinagQing extends Activity {
	private RelativeLayout relyout_back;
	private WebView webView1;
	private String URL,content,id;
	private String code = "";
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_web);
		webView1 = (WebView) findViewById(R.id.webView1);
		Intent intent = getIntent();
		// A missing code extra yields null, which fails the "1" check and falls through to the
		// content branch.
		code = intent.getStringExtra("code");
		if("1".equals(code)){
			id = intent.getStringExtra("id");
			// Stored in the URL field that getJson reads, so it has to be set before that call.
			URL = Config.apiUrl + "/getArticleById/"+id+".json";
			getJson();
		} else {
			content = intent.getStringExtra("content");
			Document doc = Jsoup.parse(content);
			Elements img = doc.getElementsByTag("img");
			if (img.size() != 0) {
				for (Element element : img) {
					// Replaces any existing style on the image, so wide images scale to the
					// WebView width instead of overflowing it.
					element.attr("style", "width:100%");
				}
			}
			// The base URL lets relative image and link paths in the HTML resolve against the API
			// host.
			webView1.loadDataWithBaseURL(Config.apiUrl + "/",doc.toString(),"text/html", "utf-8", null);
			webView1.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);// 覆盖新网页
					// Returning true after loadUrl keeps navigation inside this WebView instead of
					// handing the link to another app.
					return true;
				}
			});
		}
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				}
		});
	}
	private void getJson() {
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(5 * 1000);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the WebView stays blank and only a toast is shown.
				Toast.makeText(NewsXinagQing.this, "请求数据失败",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject obj = new JSONObject(json);
					// A reply without an article object throws here and leaves the page empty.
					JSONObject a = obj.getJSONObject("article");
					content = a.getString("content");
					Document doc = Jsoup.parse(content);
					Elements img = doc.getElementsByTag("img");
					if (img.size() != 0) {
						for (Element element : img) {
							element.attr("style", "width:100%");
						}
					}
					webView1.loadDataWithBaseURL(Config.apiUrl + "/",doc.toString(),"text/html", "utf-8", null);
					WebSettings mWebSettings = webView1.getSettings();
					// These settings apply only on the fetched path: the page lays out at its
					// declared viewport width and starts zoomed out to fit the screen.
					mWebSettings.setUseWideViewPort(true);
					mWebSettings.setLoadWithOverviewMode(true);
					webView1.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							view.loadUrl(url);// 覆盖新网页
							return true;
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}				
		});
			
	}
}
