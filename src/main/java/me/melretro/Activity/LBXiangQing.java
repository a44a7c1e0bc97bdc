/*
 * Shows one category's goods as a paged list that grows when the user scrolls to the footer, with
 * three tabs that change the sort order. onCreate reads the category id and a type from the
 * launching intent, wires the views and asks for page 1. getJson builds each page URL from id,
 * pagenumber, type1 and type2, and on success parseDate appends one LBXQlistviewbean per goods
 * entry to list, which the adapter shows. pagenumber, load and request are shared by the scroll
 * listener, the tab handlers and the HTTP callbacks. Each tab handler sets pagenumber to 0 and
 * clears list before calling getJson, so a new order starts again at page 1.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.LBXQListViewadapter;
import me.melretro.beans.LBXQlistviewbean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBXiangQing extends Activity {

	/**
	 * Base of every page request; getJson appends /id/page/type1/type2.json to it.
	 */
	private String URL = Config.apiUrl + "/goods/list";

	private String initURL = Config.apiUrl + "/goods/list";

	@ViewInject(R.id.back)              //////////////////////////////////  返回键
	ImageView back;

	@ViewInject(R.id.search)            ////////////////////////////////// 搜索键
	ImageView search;

	private ListView listview_xiangqing;
	private LBXQlistviewbean bean;
	private LBXQListViewadapter adapter;
	private List<LBXQlistviewbean> list;

	private String id;
	private String orderNum;
	private String salesPrice;

	private View listview_footer;
	private TextView listview_foot_more;
	private ProgressBar listview_foot_progress;

	RelativeLayout layout_moren;
	RelativeLayout layout_xiaoliang;
	RelativeLayout layout_shaixuan;

	@ViewInject(R.id.img_moren)
	ImageView img_moren;
	@ViewInject(R.id.img_xiaoliang)
	ImageView img_xiaoliang;
	@ViewInject(R.id.img_shaixuan)
	ImageView img_shaixuan;

	@ViewInject(R.id.text_moren)
	TextView text_moren;
	@ViewInject(R.id.text_xiaoliang)
	TextView text_xiaoliang;
	@ViewInject(R.id.text_shaixuan)
	TextView text_shaixuan;

	/**
	 * type1 comes from the intent's type: -1, -2 and -3 give "1", "2" and "3", and any other value
	 * keeps "0". type2 is the order picked by the tabs: "0" by default, "1"/"-1" from the second
	 * tab and "2"/"-2" from the third.
	 */
	private String type1 = "0";
	private String type2 = "0";
	/**
	 * Number of the last page asked for; getJson adds one before each request, so 0 means the next
	 * request fetches page 1.
	 */
	private int pagenumber = 0;
	// true while a page request is in flight or once the last page is in, so scrolling sends no other
	private boolean load = false;
	// counts the requests sent; the answer to an older one (another sort order) is dropped
	private int request = 0;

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

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lbxiangqing);
		ViewUtils.inject(this);

		back.setOnClickListener(new OnClickListener() { // 返回键
					@Override
					public void onClick(View v) {
						LBXiangQing.this.finish();
					}
				});

		search.setOnClickListener(new OnClickListener() { //搜索
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LBXiangQing.this,
								GoodsSearchActivity.class);
						startActivity(intent);
					}
				});

		listview_xiangqing = (ListView) findViewById(R.id.listview_xiangqing);

		listview_footer = getLayoutInflater().inflate(
				R.layout.listview_footer_more, null);
		listview_foot_more = (TextView) listview_footer
				.findViewById(R.id.listview_foot_more);
		listview_foot_progress = (ProgressBar) listview_footer
				.findViewById(R.id.listview_foot_progress);
		listview_xiangqing.addFooterView(listview_footer);

		// 跳转到商品详情
		listview_xiangqing.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击加载更多时不触发事件
				if (view == listview_footer)
					return;
				// The footer is the only row after the items and there is no header, so position
				// is also the index into list.
				String get_id = list.get(position).getId();

				Intent intent = new Intent(LBXiangQing.this,
						ShangPinXiangQing.class);
				Bundle bd = new Bundle();
				bd.putString("id", get_id);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});

		list = new ArrayList<LBXQlistviewbean>();

		Intent intent = getIntent(); //上一个页面传过来的数据
		Bundle bundle = intent.getExtras();
		// The id may come as a long or as a string under the same key. A long of 0, which getLong
		// also returns when the extra is absent or not a long, makes the string form be read
		// instead.
		long a = bundle.getLong("id");
		if (a == 0) {
			id = bundle.getString("id");
		} else {
			id = String.valueOf(a);
		}

		int type = bundle.getInt("type");
		if (type == -1) {
			type1 = "1";
		} else if (type == -2) {
			type1 = "2";
		} else if (type == -3) {
			type1 = "3";
		}

		adapter = new LBXQListViewadapter(this, list);
		listview_xiangqing.setAdapter(adapter);

		initView();

		listview_foot_progress.setVisibility(View.VISIBLE);
		listview_foot_more.setText("加载中...");
		listview_xiangqing.setOnScrollListener(new OnScrollListener() { // 加载更多

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						try {
							// The next page is fetched only when scrolling settles with the footer
							// as the last visible row and load is false. Any exception from the
							// position lookup is swallowed so scrolling goes on.
							if (view.getPositionForView(listview_footer) == view
									.getLastVisiblePosition() && !load) // 最后一条
								getJson();
						} catch (Exception e) {
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});

		initData();
	}

	private void initView() {

		layout_moren = (RelativeLayout) findViewById(R.id.layout_moren);
		initURL = URL;
		layout_moren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to the default order from page 1; the disabled image and text mark the
				// selected tab.
				pagenumber = 0;
				type2 = "0";
				// 默认
				img_moren.setEnabled(false);
				img_xiaoliang.setEnabled(true);
				img_shaixuan.setEnabled(true);
				text_moren.setEnabled(false);
				text_xiaoliang.setEnabled(true);
				text_shaixuan.setEnabled(true);
				// The list is cleared before the request, so the old order's rows go at once
				// through notifyDataSetChanged while the new page loads.
				list.clear();
				getJson();
				adapter.notifyDataSetChanged();
			}
		});

		layout_xiaoliang = (RelativeLayout) findViewById(R.id.layout_xiaoliang);
		// The tag is this tab's toggle. A click with tag 1 sends type2 "1", selects the tab and
		// sets the tag to 2. A click with tag 2 sends "-1" and sets the tag back to 1, leaving the
		// tab styles as they are.
		layout_xiaoliang.setTag(1);
		layout_xiaoliang.setOnClickListener(new OnClickListener() { // 1/-1
					@Override
					public void onClick(View v) {
						int tag_x = (Integer) v.getTag();
						pagenumber = 0;
						if (tag_x == 1) {
							type2 = "1";
							img_moren.setEnabled(true);
							img_xiaoliang.setEnabled(false);
							img_shaixuan.setEnabled(true);
							text_moren.setEnabled(true);
							text_xiaoliang.setEnabled(false);
							text_shaixuan.setEnabled(true);
							list.clear();
							getJson();
							adapter.notifyDataSetChanged();
							tag_x++;
							v.setTag(tag_x);
						} else if (tag_x == 2) {
							type2 = "-1";
							list.clear();
							getJson();
							adapter.notifyDataSetChanged();
							tag_x = 1;
							v.setTag(tag_x);
						}
					}
				});

		layout_shaixuan = (RelativeLayout) findViewById(R.id.layout_shaixuan);
		// Same toggle as the sales tab, with type2 "2" and "-2".
		layout_shaixuan.setTag(1);
		layout_shaixuan.setOnClickListener(new OnClickListener() { // 2/-2
					@Override
					public void onClick(View v) {
						pagenumber = 0;
						int tag_s = (Integer) v.getTag();
						if (tag_s == 1) {
							img_moren.setEnabled(true);
							type2 = "2";
							img_xiaoliang.setEnabled(true);
							img_shaixuan.setEnabled(false);
							text_moren.setEnabled(true);
							text_xiaoliang.setEnabled(true);
							text_shaixuan.setEnabled(false);
							list.clear();
							getJson();
							adapter.notifyDataSetChanged();
							tag_s++;
							layout_shaixuan.setTag(tag_s);
						} else if (tag_s == 2) {
							type2 = "-2";
							list.clear();
							getJson();
							adapter.notifyDataSetChanged();
							tag_s = 1;
							layout_shaixuan.setTag(tag_s);
						}
					}
				});
	}

	private void initData() {
		getJson();
	}

	private void getJson() {

		load = true;
		final int n = ++request;
		HttpUtils http = new HttpUtils();
		// Sets the response cache expiry to 5000 ms, so an identical URL repeated within 5 seconds
		// may be answered from the cache.
		http.configCurrentHttpCacheExpiry(1000 * 5);

		// Example: id 12 on the first load with type1 "0" and type2 "0" gives pagenumber 1 and the
		// URL Config.apiUrl/goods/list/12/1/0/0.json.
		pagenumber += 1;

		Log.e("URL", URL + "/" + id + "/" + pagenumber + "/" + type1 + "/"
				+ type2 + ".json");
		http.send(HttpMethod.GET, URL + "/" + id + "/" + pagenumber + "/"
				+ type1 + "/" + type2 + ".json", null,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Without this check, a late page of the old order would be appended to
						// the list of the new one and would shift pagenumber.
						if (n != request) return;
						// the page that failed is asked for again by the next scroll
						load = false;
						pagenumber -= 1;
						Toast.makeText(LBXiangQing.this, "请求数据失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (n != request) return;
						// load is cleared before parsing because parseDate sets it to true again
						// when this page is the last.
						load = false;
						String json = arg0.result;
						parseDate(json); // 解析json数据
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void parseDate(String json) {
		try {
			JSONObject jsonobject = new JSONObject(json);

			jsonobject.getString("msg");

			jsonobject.getJSONArray("gcList");

			JSONArray jsonArray3 = jsonobject.getJSONArray("goodses");

			int len = jsonArray3.length();

			// An empty page means the previous one was the last. pagenumber steps back so it again
			// names the last page that had items, e.g. 3 becomes 2.
			if (len == 0) {
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
				pagenumber -= 1;
			}

			// A page with fewer than 20 entries counts as the last one. load stays true, so the
			// scroll listener sends nothing more until a tab click starts over.
			if (len < 20) {
				load = true;
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
			}

			// Each entry must hold imgUrl, marketPrice, salesPrice, inventory, name, orderNum, id
			// and commentsNum. A missing one throws JSONException and ends parsing, keeping only
			// the entries already added. Only saleState may be absent, and then it stays empty.
			for (int i = 0; i < jsonArray3.length(); i++) {
				JSONObject subjsonobject = jsonArray3.getJSONObject(i);
				String imgUrl = subjsonobject.getString("imgUrl");
				String marketPrice = subjsonobject.getString("marketPrice");
				subjsonobject.getString("salesPrice");
				String inventory = subjsonobject.getString("inventory"); // 库存
				String name = subjsonobject.getString("name");
				String saleState = "";
				try { // saleState可能不存在,捕获异常
					saleState = subjsonobject.getString("saleState");
				} catch (Exception e) {

				}
				String orderNumber = subjsonobject.getString("orderNum"); // 销量
				String id = subjsonobject.getString("id");
				subjsonobject.getString("commentsNum");

				bean = new LBXQlistviewbean();

				bean.setInventory(inventory);
				bean.setId(id);
				bean.setImg_LBimg(imgUrl);
				// Example: orderNum "35" and marketPrice "99.00" display as "35人付款" and "￥99.00";
				// the price shown is the market price.
				bean.setText_fukuan(orderNumber + "人付款");
				bean.setText_jiage("￥" + marketPrice);
				bean.setText_LBtext(name);
				bean.setText_xinpin(saleState);
				list.add(bean);
			}
			jsonobject.getString("code");
			jsonobject.getString("goodName");
			jsonobject.getString("totalPage");
			jsonobject.getString("pageNo");
			JSONArray jsonArray2 = jsonobject.getJSONArray("cList");
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject jsonObject22 = jsonArray2.getJSONObject(i);
				jsonObject22.getString("name");
				jsonObject22.getString("id");
			}
			jsonobject.getString("goodId");
			jsonobject.getString("recordsTotal");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
