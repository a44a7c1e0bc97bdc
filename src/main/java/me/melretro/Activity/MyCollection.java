/*
 * Shows the signed-in user's saved goods as a paged list in an XListView with pull-to-refresh and
 * load-more. onCreate reads the token from the userinfo preferences, wires the views in initView,
 * then getJson fetches page 1 of collectionList.json. Each successful response is parsed into list
 * beans by parseDate, the adapter is notified, and onLoad ends the gesture and sets the footer.
 * Refresh and load-more only change the page counters and call getJson again. Tapping a row opens
 * ShangPinXiangQing with that row's id.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.LBXQListViewadapter;
import me.melretro.beans.LBXQlistviewbean;

import org.com.cctestt.view.XListView;
import org.com.cctestt.view.XListView.IXListViewListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollection extends Activity {

	private XListView listview_xiangqing;
	private LBXQListViewadapter adapter;
	private List<LBXQlistviewbean> list;
	private LBXQlistviewbean bean;
	private String token;
	private RelativeLayout relyout_back;
	/**
	 * mnumber is the page last asked for and number is its string form, sent as pageNum; both
	 * start at page 1 and must be changed together.
	 */
	private int mnumber = 1;
	/**
	 * Row count of the last parsed page; starting at 1 leaves the footer alone until a page with
	 * zero rows arrives.
	 */
	private int datalength = 1;
	private String number = "1";
	private TextView text_title;
	private ImageView back;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangpinqingdan);
		SharedPreferences getuserinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		// An empty token is still sent in the query string; no login check happens here.
		token = getuserinfo.getString("token", "");
		initView();
		getJson();
	}

	private void initView() {
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = new ArrayList<LBXQlistviewbean>();
		listview_xiangqing = (XListView) findViewById(R.id.listview);
		listview_xiangqing.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(MyCollection.this, ShangPinXiangQing.class);
				Bundle bundle = new Bundle();
				// position 0 is the pull-to-refresh header
				bundle.putString("id", list.get(arg2 - 1).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		adapter = new LBXQListViewadapter(MyCollection.this, list);
		listview_xiangqing.setAdapter(adapter);
		listview_xiangqing.setPullRefreshEnable(true);
		listview_xiangqing.setPullLoadEnable(true);
		listview_xiangqing.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 and clearing the rows before the request means the refreshed
				// list is built only from the new response; footer state 0 undoes the state 3 that
				// onLoad sets when paging runs out.
				mnumber = 1;
				number = "1";
				list.clear();
				adapter.notifyDataSetChanged();
				listview_xiangqing.footerSetState(0);
				getJson();
			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the next page, and its rows are appended to the existing
				// list.
				mnumber++;
				number = mnumber + "";
				getJson();
			}
		});
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("我的收藏");
	}

	private void onLoad() {
		// hh is the 12-hour clock, so 15:05:09 is shown as 03:05:09.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = df.format(curDate);
		// Both stops are called whichever gesture started the request, so the header or footer
		// animation ends either way.
		listview_xiangqing.stopRefresh();
		listview_xiangqing.stopLoadMore();
		listview_xiangqing.setRefreshTime(str);
		// Only a page with zero rows marks the end; a short page, such as 7 rows, leaves load-more
		// enabled.
		if (datalength < 1) {
			listview_xiangqing.footerSetState(3);
		}
	}

	private void getJson() {

		String URL = Config.apiUrl + "/appme/collectionList.json?token=" + token + "&pageNum="
				+ number;

		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// the next load-more asks for the page that failed (page 1 after a failed refresh)
				mnumber--;
				number = mnumber + "";
				Toast.makeText(MyCollection.this, "请求数据失败", Toast.LENGTH_SHORT)
						.show();
				onLoad();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				// Rows are appended in parseDate before the adapter is told, so the list redraws
				// once per page.
				parseDate(json);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
	}

	private void parseDate(String json) {
		try {
			// 获取json对象
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("collections");
			// Set before the loop, so a JSONException on a later row leaves datalength at the full
			// array length while only the earlier rows were added; a missing collections array
			// leaves the previous value.
			datalength = array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// getString throws for a missing key, which stops the page at that row.
				String goodsImg = object.getString("goodsImg");
				String price = object.getString("price");
				// referId becomes the id that a row tap passes as the "id" extra.
				String id = object.getString("referId");
				String goodsName = object.getString("goodsName");
				bean = new LBXQlistviewbean();
				bean.setImg_LBimg(goodsImg);
				// The price text gets a yuan sign prefix; for example, 12.50 becomes ￥12.50.
				bean.setText_jiage("￥" + price);
				bean.setId(id);
				bean.setText_LBtext(goodsName);
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
