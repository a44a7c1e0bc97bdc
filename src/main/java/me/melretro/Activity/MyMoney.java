/*
 * Shows the user's funds as one list with three tabs: wallet funds flow, distributor commissions
 * and order commissions. The name extra picks the first tab. Tab clicks reset the page and
 * refetch, and scrolling to the footer fetches the next page of whichever tab name currently
 * holds. getJson and getJsonTwo share pagenumber, load and request with their callbacks. The parse
 * methods append beans to the one shared list, which is cleared on page 1, and they drive the
 * footer text and the end-of-data state.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import me.melretro.adapter.MyMoneyAdapter;
import me.melretro.beans.MyMoneybean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoney extends Activity {
	private RelativeLayout layout_back;
	private TextView myburse;
	private View.OnClickListener myburselistener;
	private TextView FXSmoney;
	private TextView text_dongxiang;
	private View.OnClickListener FXSmoneylistner;
	private TextView DianDanmoney;
	private View.OnClickListener DianDanmoneylistener;
	private ListView listview;
	private MyMoneyAdapter adapter;
	private List<MyMoneybean> list;
	private MyMoneybean bean;
	/**
	 * Colours are ARGB ints; white has no alpha byte, so 0xff9600 is 0x00ff9600, fully
	 * transparent, and an unselected tab's underline draws nothing.
	 */
	private int orange = 0xccff9600;
	private int gray = 0xcc90a4ae;
	private int red = 0xccf15353;
	private int white = 0xff9600;
	private int black = 0xcc000000;
	private View text_myburse_line, text__FXSmoney_line, text_DianDanmoney_line;
	/**
	 * url pages order commissions (commissionTypeValue=1, via getJsonTwo), URL pages distributor
	 * commissions (type 4, via getJson), and MURL pages the funds flow (via getJson); onCreate
	 * appends the token, and the type where there is one, to each.
	 */
	private String url = Config.apiUrl + "/appmine/commissions.json?token=";
	private String URL = Config.apiUrl + "/appmine/commissions.json?token=";
	private String MURL = Config.apiUrl + "/appmine/fundsFlow.json?token=";
	/**
	 * Last page asked for; tab clicks reset it to 0 so the next request asks for page 1, and a
	 * successful page 1 clears the list.
	 */
	private int pagenumber = 0;
	/**
	 * true while a page request is in flight or once the tab's last page is in, so scrolling sends
	 * no other request; request counts the requests sent, and the answer to an older one (another
	 * tab's) is dropped.
	 */
	private boolean load = false;
	private int request = 0;
	private String name;
	private View listview_footer;
	private TextView listview_foot_more;
	private ProgressBar listview_foot_progress;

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
		setContentView(R.layout.activity_wodezijin);
		SharedPreferences getuserinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		String token = getuserinfo.getString("token", "");
		Intent intent = getIntent();
		// The activity must be started with extras; if getExtras() returns null, this line throws.
		// A name other than the three below sends no first request, and scrolling then pages with
		// getJsonTwo.
		name = intent.getExtras().getString("name");
		URL = URL + token + "&commissionTypeValue=4";
		url = url + token + "&commissionTypeValue=1";
		MURL = MURL + token;
		initView();
		// Each branch highlights one tab with red text and underline, then fetches its first page.
		if ("分销商".equals(name)) {
			myburse.setTextColor(black);
			text_myburse_line.setBackgroundColor(white);
			FXSmoney.setTextColor(red);
			text__FXSmoney_line.setBackgroundColor(red);
			DianDanmoney.setTextColor(black);
			text_DianDanmoney_line.setBackgroundColor(white);
			getJson(URL);
		} else if ("订单".equals(name)) {
			myburse.setTextColor(black);
			text_myburse_line.setBackgroundColor(white);
			FXSmoney.setTextColor(black);
			text__FXSmoney_line.setBackgroundColor(white);
			DianDanmoney.setTextColor(red);
			text_DianDanmoney_line.setBackgroundColor(red);
			getJsonTwo();
		} else if ("钱包".equals(name)) {
			text_dongxiang.setText("动向");
			myburse.setTextColor(red);
			text_myburse_line.setBackgroundColor(red);
			FXSmoney.setTextColor(black);
			text__FXSmoney_line.setBackgroundColor(white);
			DianDanmoney.setTextColor(black);
			text_DianDanmoney_line.setBackgroundColor(white);
			getJson(MURL);
		}
		// The token check runs after the first request was sent, so a logged-out user still
		// triggers one request before Login opens.
		if (token.equals("")) {
			Intent intent1 = new Intent(MyMoney.this, Login.class);
			startActivity(intent1);
			finish();
		}
	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text_dongxiang = (TextView) findViewById(R.id.text_dongxiang);
		listview = (ListView) findViewById(R.id.listview);

		// The footer is inflated with no parent and added before setAdapter; it starts with the
		// progress bar shown and the loading text.
		this.listview_footer = getLayoutInflater().inflate(R.layout.listview_footer_more, null);
		listview_foot_more = (TextView) listview_footer.findViewById(R.id.listview_foot_more);
		listview_foot_progress = (ProgressBar) listview_footer
				.findViewById(R.id.listview_foot_progress);
		listview.addFooterView(listview_footer);
		listview_foot_progress.setVisibility(View.VISIBLE);
		listview_foot_more.setText("加载中..");
		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// load the next page once the footer becomes the last visible row
					if (view.getPositionForView(listview_footer) == view.getLastVisiblePosition() && !load) {
						// The tab last chosen decides which request goes out; any other name,
						// including 订单 and 订单佣金, pages order commissions.
						if ("钱包".equals(name)) {
							getJson(MURL);
						} else if ("分销商".equals(name)) {
							getJson(URL);
						} else {
							getJsonTwo();
						}
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		list = new ArrayList<MyMoneybean>();
		adapter = new MyMoneyAdapter(MyMoney.this, list);
		listview.setAdapter(adapter);
		text_myburse_line = findViewById(R.id.text_myburse_line);
		text__FXSmoney_line = findViewById(R.id.text__FXSmoney_line);
		text_DianDanmoney_line = findViewById(R.id.text_DianDanmoney_line);
		myburse = (TextView) findViewById(R.id.myburse);
		myburselistener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Old rows stay on screen until page 1 of the new tab arrives and onSuccess clears
				// them.
				pagenumber = 0;
				name = "钱包";
				text_dongxiang.setText("动向");
				myburse.setTextColor(red);
				text_myburse_line.setBackgroundColor(red);
				FXSmoney.setTextColor(black);
				text__FXSmoney_line.setBackgroundColor(white);
				DianDanmoney.setTextColor(black);
				text_DianDanmoney_line.setBackgroundColor(white);
				getJson(MURL);
			}
		};
		myburse.setOnClickListener(myburselistener);
		FXSmoney = (TextView) findViewById(R.id.FXSmoney);
		FXSmoneylistner = new OnClickListener() {

			@Override
			public void onClick(View v) {
				pagenumber = 0;
				name = "分销商";
				text_dongxiang.setText("用户名");
				myburse.setTextColor(black);
				text_myburse_line.setBackgroundColor(white);
				FXSmoney.setTextColor(red);
				text__FXSmoney_line.setBackgroundColor(red);
				DianDanmoney.setTextColor(black);
				text_DianDanmoney_line.setBackgroundColor(white);
				getJson(URL);
			}
		};
		FXSmoney.setOnClickListener(FXSmoneylistner);
		DianDanmoney = (TextView) findViewById(R.id.DianDanmoney);
		DianDanmoneylistener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				pagenumber = 0;
				name = "订单佣金";
				text_dongxiang.setText("用户名");
				myburse.setTextColor(black);
				text_myburse_line.setBackgroundColor(white);
				FXSmoney.setTextColor(black);
				text__FXSmoney_line.setBackgroundColor(white);
				DianDanmoney.setTextColor(red);
				text_DianDanmoney_line.setBackgroundColor(red);
				getJsonTwo();
			}
		};
		DianDanmoney.setOnClickListener(DianDanmoneylistener);
	}

	private void getJson(String URL) {
		// The page is bumped before sending, so from 0 the first call asks for pageNum=1 and from
		// 2 it asks for 3; n records this request for the callbacks.
		pagenumber = pagenumber + 1;
		load = true;
		final int n = ++request;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpMethod.GET, URL + "&pageNum=" + pagenumber, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (n != request) return;
						// the page that failed is asked for again by the next scroll
						load = false;
						pagenumber = pagenumber - 1;
						Toast.makeText(MyMoney.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (n != request) return;
						// load is cleared before parsing so that a short page can set it again.
						load = false;
						String json = arg0.result;
						if (pagenumber == 1) {
							list.clear();
						}
						parseDate(json);
						// The distributor tab reads only "commissions". For any other name,
						// parseDate still runs on the same response and parseThree then reads
						// "fundsFlows", so both can add rows and move the footer and pagenumber.
						if (name.equals("分销商")) {
							adapter.notifyDataSetChanged();
						} else {
							parseThree(json);
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Parses one "commissions" page and assumes a page size of 10. A 10-row page keeps "more" in
	 * the footer, 7 rows shows 已加载全部 and ends the scroll loading, and 0 rows also moves
	 * pagenumber back (3 to 2).
	 */
	private void parseDate(String json) {
		try {
			// 获取json对象
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("commissions");
			if (array.length() == 0) {
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
				pagenumber = pagenumber - 1;
			}
			if (array.length() < 10) {
				load = true;
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
			} else {
				listview_foot_more.setText("下拉加载...");
			}
			// Each row maps referCode to the order-number field and lowerUserName to the user
			// name, and copies createTime and money unchanged; a missing key throws, keeping the
			// rows added so far and skipping the rest.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String lowerUserName = object.getString("lowerUserName");
				String money = object.getString("money");
				String createTime = object.getString("createTime");
				String referCode = object.getString("referCode");
				bean = new MyMoneybean();
				bean.setText_dingdanhao(referCode);
				bean.setText_username(lowerUserName);
				bean.setText_time(createTime);
				bean.setText_jine(money);
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same paging flow as getJson, but always on url, the order commissions list, and the response
	 * is parsed only by parseDateTwo.
	 */
	private void getJsonTwo() {
		pagenumber = pagenumber + 1;
		load = true;
		final int n = ++request;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpMethod.GET, url + "&pageNum=" + pagenumber, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (n != request) return;
						// the page that failed is asked for again by the next scroll
						load = false;
						pagenumber = pagenumber - 1;
						Toast.makeText(MyMoney.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (n != request) return;
						load = false;
						String json = arg0.result;
						if (pagenumber == 1) {
							list.clear();
						}
						parseDateTwo(json);
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Same rules as parseDate; only the footer text on a full page differs.
	 */
	private void parseDateTwo(String json) {
		try {
			// 获取json对象
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("commissions");
			if (array.length() == 0) {
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
				pagenumber = pagenumber - 1;
			}
			if (array.length() < 10) {
				load = true;
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
			} else {
				listview_foot_more.setText("下拉加载更多...");
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String lowerUserName = object.getString("lowerUserName");
				String money = object.getString("money");
				String createTime = object.getString("createTime");
				String referCode = object.getString("referCode");
				bean = new MyMoneybean();
				bean.setText_dingdanhao(referCode);
				bean.setText_username(lowerUserName);
				bean.setText_time(createTime);
				bean.setText_jine(money);
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the wallet funds flow with the same page-size-10 rules as parseDate: 0 rows moves
	 * pagenumber back and shows 已加载全部, and fewer than 10 rows stops scroll loading.
	 */
	private void parseThree(String json) {
		try {
			// 获取json对象
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("fundsFlows");
			if (array.length() == 0) {
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
				pagenumber = pagenumber - 1;
			}
			if (array.length() < 10) {
				load = true;
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
			} else {
				listview_foot_more.setText("下拉加载更多...");
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String code = object.getString("code");
				String money = object.getString("money");
				String createTime = object.getString("createTime");
				String fundsSource = object.getString("fundsSource");
				bean = new MyMoneybean();
				// The flow code fills the order-number field, and fundsSource fills the user-name
				// column, whose header onCreate and the wallet tab set to 动向.
				bean.setText_dingdanhao(code);
				bean.setText_username(fundsSource);
				bean.setText_time(createTime);
				bean.setText_jine(money);
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
