/*
 * Lists the user's first-level team members one page at a time from oneLevelPeoples.json. Two tabs
 * and four check boxes set six "type" query flags. Each change resets paging and calls
 * getJson("2") to replace the list, while scrolling to the footer calls getJson("1") to append the
 * next page. getJson advances pagenumber, raises load and stamps the request counter. Its
 * callbacks drop stale answers, turn "peoples" into TeamBean rows in the list shared with
 * TeamAdapter, and update the footer text.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import me.melretro.adapter.TeamAdapter;
import me.melretro.beans.TeamBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetails extends Activity implements OnClickListener {

	private List<TeamBean> list;// 装载数据集合
	private ListView listview;// 团队展示
	private RelativeLayout relyout_back;// 返回按钮
	private TextView text_dianzhu;// 点燃
	private TextView text_putong;// 普通
	private LinearLayout layout_one;
	private LinearLayout layout_two;
	private String token;
	/**
	 * These are ARGB colours with alpha 0xcc: red marks the selected tab and black the other.
	 */
	private int red = 0xccf15353, black = 0xcc000000;
	private TeamAdapter adapter;
	private CheckBox checkbox1, checkbox2, checkbox3, checkbox4;
	// 点燃状态按钮
	private String type1 = "", type2 = "", type3 = "", type4 = "", type5 = "",
			type6 = "";
	/**
	 * listview底部加载
	 */
	private View listview_footer;
	private TextView listview_foot_more;
	private ProgressBar listview_foot_progress;
	/**
	 * Holds the last page requested. getJson increments it before building the URL, so resetting
	 * it to 0 makes the next request ask for page 1.
	 */
	private int pagenumber = 0;
	// true while a page request is in flight, so scrolling sends no other
	private boolean load = false;
	// counts the requests sent; the answer to an older one (other filters) is dropped
	private int request = 0;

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myteam2);
		SharedPreferences user = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		token = user.getString("token", "");
		initView();
		// The first load uses mode "", which clears the list and sets the footer to the all-loaded
		// text before parsing. A page of ten or more rows then switches the text back.
		getJson("");
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		// -----------------listview底部----------------------------
		listview_footer = getLayoutInflater().inflate(
				R.layout.listview_footer_more, null);
		listview_foot_more = (TextView) listview_footer
				.findViewById(R.id.listview_foot_more);
		listview_foot_progress = (ProgressBar) listview_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which Android versions before 4.4 require.
		listview.addFooterView(listview_footer);
		listview_foot_progress.setVisibility(View.VISIBLE);
		listview_foot_more.setText("加载中..");

		layout_one = (LinearLayout) findViewById(R.id.layout_one);
		layout_two = (LinearLayout) findViewById(R.id.layout_two);

		// 返回上一页
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// The next page (type "1", appended) is loaded whenever a scroll-state change
					// finds the footer as the last visible row and no request is pending. Any
					// exception is swallowed, so a failed position lookup just skips loading.
					if (view.getPositionForView(listview_footer) == view
							.getLastVisiblePosition() && !load) {
						getJson("1");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The adapter and getJson share this list: getJson clears or fills it, then calls
		// notifyDataSetChanged.
		list = new ArrayList<TeamBean>();
		adapter = new TeamAdapter(this, list);
		listview.setAdapter(adapter);

		text_dianzhu = (TextView) findViewById(R.id.text_dianzhu);
		// Both tabs are handled by this activity's onClick.
		text_dianzhu.setOnClickListener(this);

		text_putong = (TextView) findViewById(R.id.text_putong);
		text_putong.setOnClickListener(this);

		// 点燃状态按钮
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);

		// All four boxes follow the same rule. Checking restarts paging at page 1, sets type1 and
		// the box's own flag, then reloads; the flags are type3 for checkbox1, type4 for
		// checkbox2, type5 for checkbox3 and type6 for checkbox4. Unchecking restarts paging too,
		// clears only the box's own flag and reloads, leaving type1 set.
		checkbox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean ischecked) {
						if (ischecked) {
							pagenumber = 0;
							type1 = "1";
							type3 = "1";
							getJson("2");
						} else {
							pagenumber = 0;
							type3 = "";
							getJson("2");
						}
					}
				});

		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean ischecked) {
						if (ischecked) {
							pagenumber = 0;
							type1 = "1";
							type4 = "1";
							getJson("2");
						} else {
							pagenumber = 0;
							type4 = "";
							getJson("2");
						}
					}
				});

		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);

		checkbox3
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean ischecked) {
						if (ischecked) {
							pagenumber = 0;
							type1 = "1";
							type5 = "1";
							getJson("2");
						} else {
							pagenumber = 0;
							type5 = "";
							getJson("2");
						}
					}

				});
		checkbox4 = (CheckBox) findViewById(R.id.checkbox4);

		checkbox4
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean ischecked) {
						if (ischecked) {
							pagenumber = 0;
							type1 = "1";
							type6 = "1";
							getJson("2");
						} else {
							pagenumber = 0;
							type6 = "";
							getJson("2");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_dianzhu:// 点燃
			// This switches to the shop owners: type1 is set and type2 cleared, the filter flags
			// keep their values, paging restarts, and page 1 replaces the emptied list.
			list.clear();
			adapter.notifyDataSetChanged();
			text_putong.setTextColor(black);
			text_dianzhu.setTextColor(red);
			pagenumber = 0;
			type1 = "1";
			type2 = "";
			layout_one.setVisibility(View.VISIBLE);
			layout_two.setVisibility(View.VISIBLE);
			getJson("2");
			break;
		case R.id.text_putong:// 普通
			// The list is not cleared here. Mode "2" clears it when the answer arrives, after this
			// branch hides the filter rows and empties every filter flag.
			pagenumber = 0;
			text_putong.setTextColor(red);
			text_dianzhu.setTextColor(black);
			layout_one.setVisibility(View.GONE);
			layout_two.setVisibility(View.GONE);
			type1 = "";
			type2 = "1";
			type3 = "";
			type4 = "";
			type5 = "";
			type6 = "";
			getJson("2");
			break;

		default:
			break;
		}
	}

	private void getJson(final String type) {
		// Example: after a reset to 0, this request sends pageNo=1, and the next scroll load sends
		// pageNo=2.
		pagenumber = pagenumber + 1;
		load = true;
		// n records this request's number. Example: a tab click sends request 3 and a check box
		// then sends request 4. When request 3 answers, n=3 differs from request=4, so that answer
		// is ignored.
		final int n = ++request;
		String URL = Config.apiUrl + "/appme/oneLevelPeoples.json?token="
				+ token + "&type1=" + type1 + "&type2=" + type2 + "&type3="
				+ type3 + "&type4=" + type4 + "&type5=" + type5 + "&type6="
				+ type6 + "&pageNo=" + pagenumber;
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A stale failure leaves load and pagenumber alone, because the newer request owns
				// them.
				if (n != request) return;
				// the page that failed is asked for again by the next scroll
				load = false;
				pagenumber = pagenumber - 1;
				Toast.makeText(TeamDetails.this, "请求数据失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (n != request) return;
				load = false;
				String result = responseInfo.result;
				// Mode "2" replaces the rows, mode "1" appends to them, and mode "" replaces them
				// and also marks the footer as fully loaded.
				if ("2".equals(type)) {
					list.clear();
				} else if ("".equals(type)) {
					list.clear();
					listview_foot_progress.setVisibility(View.GONE);
					listview_foot_more.setText("已加载全部");
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("peoples");
					// On an empty page, pagenumber steps back, so the next scroll asks for the
					// same page again.
					if (jsonArray.length() == 0) {
						listview_foot_progress.setVisibility(View.GONE);
						listview_foot_more.setText("已加载全部");
						pagenumber = pagenumber - 1;
					}
					// A page with fewer than 10 rows counts as the last one. Example: 7 rows show
					// the all-loaded text, while 10 rows show the pull-to-load text.
					if (jsonArray.length() < 10) {
						listview_foot_progress.setVisibility(View.GONE);
						listview_foot_more.setText("已加载全部");
					} else {
						listview_foot_more.setText("下拉加载...");
					}
					// A missing "cn_name" or "mobilePhone" throws and ends the loop. Rows already
					// added stay in the list, and the adapter is still notified.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						String cn_name = json.getString("cn_name");
						String mobilePhone = json.getString("mobilePhone");
						// optString yields "" when the field is absent. Codes 1, 4, 7, 10, 13 and
						// 16 become level labels, for example "7" becomes "星星", and any other
						// value is shown unchanged.
						String dealerLevel = json.optString("dealerLevel");
						if ("1".equals(dealerLevel)) {
							dealerLevel = "太阳";
						} else if ("4".equals(dealerLevel)) {
							dealerLevel = "月亮";
						} else if ("7".equals(dealerLevel)) {
							dealerLevel = "星星";
						} else if ("10".equals(dealerLevel)) {
							dealerLevel = "专员";
						} else if ("13".equals(dealerLevel)) {
							dealerLevel = "主管";
						} else if ("16".equals(dealerLevel)) {
							dealerLevel = "经理";
						}
						TeamBean bean = new TeamBean();
						bean.setDengji(dealerLevel);
						bean.setName(cn_name);
						bean.setPhonenumber(mobilePhone);
						list.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs even after a parse error, so a list cleared by modes "2" or "" is
				// redrawn empty.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
