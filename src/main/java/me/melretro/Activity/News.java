/*
 * Shows a paged, pull-to-refresh list of articles and opens one when tapped. Pulling down resets
 * mnumber to 1, and pulling up increments it. Either way getJson fetches that page, and praseData
 * adds its articles to the list shared with NewsAdapter, clearing the list first for page 1.
 * onLoad then stops the spinners. Tapping a row passes that article's HTML content to
 * NewsXinagQing.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.NewsAdapter;
import me.melretro.beans.NewsListBean;

import org.com.cctestt.view.XListView;
import org.com.cctestt.view.XListView.IXListViewListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends Activity {
	private XListView listview;
	private RelativeLayout back;
	/**
	 * Backing list owned by this activity and handed to NewsAdapter. It is changed only in
	 * praseData, and each change is followed by notifyDataSetChanged.
	 */
	private List<NewsListBean> list = new ArrayList<NewsListBean>();
	private NewsListBean bean;
	private String title, createTime, imgUrl, id, content;
	private NewsAdapter adapter;
	/**
	 * Page number of the next request, starting at 1.
	 */
	private int mnumber = 1;
	/**
	 * Article count of the latest parsed page. It starts at 1 so the footer is not marked before
	 * the first response arrives.
	 */
	private int datalength = 1;
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		init();
	}

	private void init() {
			back = (RelativeLayout) findViewById(R.id.relyout_back);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		listview = (XListView) findViewById(R.id.listview);
		adapter = new NewsAdapter(list, News.this);
		listview.setAdapter(adapter);
		listview.setPullRefreshEnable(true);// 允许下拉
		listview.setPullLoadEnable(true);// 允许上拉
		listview.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {// 下拉刷新
				mnumber = 1;
				// Puts the footer back into state 0, undoing the state 3 that onLoad sets after an
				// empty page, so load-more can run again.
				listview.footerSetState(0);
				getJson();
			}
			public void onLoadMore() {// 上拉加载
				// Increments before the request. For example, after pages 1 and 2 are shown,
				// load-more asks for page 3.
				mnumber++;
				getJson();
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(News.this, NewsXinagQing.class);
				// position 0 is the list header
				content = list.get(arg2-1).getContent();
				intent.putExtra("content", content);
				startActivity(intent);
				}
		});
		getJson();
	}

	/**
	 * Stops whichever of the refresh or load-more spinners is running, after a response or a
	 * failure.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// An empty page sets datalength to 0 and switches the footer to state 3. For example, this
		// happens if page 4 returns no articles.
		if (datalength < 1) {
			listview.footerSetState(3);
		}
	}
	private void getJson() {
		// The page is chosen by its number in the path; for example, page 3 ends in list/3.json.
		String URL = Config.apiUrl + "/article/" +"/list/"+ mnumber+".json";
		HttpUtils http = new HttpUtils();
		// Replies are cached for five seconds, so a repeat request for the same page within that
		// time can be answered without the network.
		http.configDefaultHttpCacheExpiry(5 * 1000);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// the next load-more asks for the page that failed (page 1 after a failed refresh)
				mnumber--;
				Toast.makeText(News.this, "请求数据失败", Toast.LENGTH_SHORT).show();
				onLoad();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				praseData(json);
				adapter.notifyDataSetChanged();
				onLoad();
			}

		});
	}

	private void praseData(String json) {
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			JSONArray a = obj.getJSONArray("articles");
			// Recorded before any item is parsed, so onLoad still sees the page size even if a
			// later item fails.
			datalength = a.length();
			// the first page replaces the entries shown before a refresh
			if (mnumber == 1) {
				list.clear();
			}
			// A missing key in any article throws and ends the loop, but the articles added before
			// it stay in the list.
			for (int i = 0; i < a.length(); i++) {
				JSONObject b = a.getJSONObject(i);
				imgUrl = b.getString("imgUrl");
				createTime = b.getString("createTime");
				id = b.getString("id");
				title = b.getString("title");
				content = b.getString("content");
				bean = new NewsListBean();
				bean.setImgUrl(imgUrl);
				bean.setCreateTime(createTime);
				bean.setId(id);
				bean.setTitle(title);
				bean.setContent(content);
				list.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
