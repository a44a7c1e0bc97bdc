/*
 * Searches goods by keyword and shows the results as a paged list with three sort tabs. Typing,
 * the search button, a keyword passed in the intent and each sort tab all reset page to 0, clear
 * list and call getJson. getJson asks the server for the next page with the current sort and
 * keyword; parseDate turns each answer into beans appended to list, which the adapter shows.
 * Scrolling to the footer asks for further pages. load keeps the scroll listener from sending
 * while a request is out, and request drops answers to superseded searches.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.lidroid.xutils.http.client.HttpRequest;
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

public class GoodsSearchActivity extends Activity {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.search)
	ImageView search;
	@ViewInject(R.id.search_editer)
	private EditText search_editer;

	private ListView listview_xiangqing;
	private LBXQListViewadapter adapter;
	private List<LBXQlistviewbean> list;
	private LBXQlistviewbean bean;
	// 当前页
	private int page;
	// 加载更多
	private TextView listview_foot_more;
	// 加载圆圈
	private ProgressBar listview_foot_progress;
	// footerview
	private View listview_footer;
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
	RelativeLayout layout_moren;
	RelativeLayout layout_xiaoliang;
	RelativeLayout layout_shaixuan;
	private String id = "0";
	private String sort = "0";
	private String keywords = "";
	/**
	 * The sort value is appended right after this prefix, followed by the page and the encoded
	 * keywords.
	 */
	private String URL = Config.apiUrl+"/search/goods?sort=";
    /**
     * Set true by any text change and back to false when the text ends up empty; while false,
     * touching the list closes the screen.
     */
    private boolean finish = false;
    /**
     * True from sending a page request until its answer is handled; the scroll listener sends
     * nothing while it is set.
     */
    private boolean load=false;
    /**
     * Counts the requests sent. An answer to an older request, or one arriving after the text was
     * cleared, is dropped, so the rows of an old keyword or sort order never join the new list.
     */
    private int request=0;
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
		setContentView(R.layout.activity_goods_search);
		// 注入带注解的控件
		ViewUtils.inject(GoodsSearchActivity.this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsSearchActivity.this.finish();

			}
		});

		// 搜索按钮点击事件
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same steps as afterTextChanged below: a non-empty keyword restarts from page 1
				// with an empty list, and an empty one clears the results and their list styling.
				keywords = search_editer.getText().toString();
				page = 0;
				if (!keywords.equals("")) {
					list.clear();
					listview_footer.setVisibility(View.GONE);
					getJson();
				} else {
					listview_xiangqing.setBackgroundResource(0);
					listview_xiangqing.setDividerHeight(0);
					listview_footer.setVisibility(View.GONE);
					list.clear();
					finish = false;
					adapter.notifyDataSetChanged();
				}

			}
		});

		// Each edit starts a new search, so typing "abc" sends three requests; the request counter
		// discards the answers to the first two.
		search_editer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs before afterTextChanged, which puts finish back to false when the text is
				// now empty.
				finish = true;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				keywords = search_editer.getText().toString();
				page = 0;
				if (!keywords.equals("")) {
					list.clear();
					listview_footer.setVisibility(View.GONE);
					getJson();
				} else {
					listview_xiangqing.setBackgroundResource(0);
					listview_xiangqing.setDividerHeight(0);
					listview_footer.setVisibility(View.GONE);
					list.clear();
					finish = false;
					adapter.notifyDataSetChanged();
				}

			}
		});
		// The list, footer and adapter are built after the watcher is registered but before
		// setText below fires it, so the watcher always finds them.
		listview_xiangqing = (ListView) findViewById(R.id.listview_xiangqing);
		// 加载底部"加载更多"布局
		listview_footer = getLayoutInflater().inflate(
				R.layout.listview_footer_more, null);
		listview_foot_more = (TextView) listview_footer
				.findViewById(R.id.listview_foot_more);
		listview_foot_progress = (ProgressBar) listview_footer
				.findViewById(R.id.listview_foot_progress);
		// 设置当前footView为listview的子控件
		listview_xiangqing.addFooterView(listview_footer);
		// 当前view隐藏
		listview_footer.setVisibility(View.GONE);

		// 设置触摸事件,输入法隐藏
		listview_xiangqing.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 如果软键盘存在,强制关闭
				imm.hideSoftInputFromWindow(search_editer.getWindowToken(), 0);
				// With no keyword in the box, a touch on the list closes the screen instead of
				// scrolling it.
				if (!finish) {
					GoodsSearchActivity.this.finish();
				}

				// Returning false lets the list still handle the touch as a scroll or click.
				return false;
			}
		});
		listview_xiangqing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 如果被点击的不是加载更多
				if (view != listview_footer) {
					// The footer sits after every row, so any other position indexes straight into
					// list.
					String id_new = list.get(position).getId();
					Intent intent = new Intent(GoodsSearchActivity.this,
							ShangPinXiangQing.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", id_new);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		list = new ArrayList<LBXQlistviewbean>();
		adapter = new LBXQListViewadapter(GoodsSearchActivity.this, list);
		listview_xiangqing.setAdapter(adapter);
		initView();
		// The footer starts in its loading state; parseDate switches it to the all-loaded text
		// once a page comes back empty.
		listview_foot_progress.setVisibility(View.VISIBLE);
		listview_foot_more.setText("加载中...");
		// 处理ListView滚动事件，自动加载数据
		listview_xiangqing.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					  
		           // A new page is asked for only when scrolling settles with the footer as the
		           // last visible row, the footer showing and no request in flight.
		           if(view.getPositionForView(listview_footer)==view.getLastVisiblePosition()&&listview_footer.getVisibility()==View.VISIBLE && load==false){
		                getJson();  
	        }  
					} catch (Exception e) {

					}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			keywords = bundle.getString("keyword", "");
		}
		// With a default, getString gives "" for a missing extra, and keywords stays "" when the
		// intent has no extras at all.
		if (keywords != null && !keywords.isEmpty()) {
			
			listview_xiangqing
					.setBackgroundResource(R.drawable.search_listview_bg);
			listview_xiangqing.setDividerHeight(1);
			// Setting the text runs the search for page 1 through the text watcher; initData asks
			// only when that has sent nothing, so page 2 does not go out at once.
			search_editer.setText(keywords);
			// A keyword passed in this way can't be edited, since the box no longer takes focus.
			search_editer.setFocusable(false);
			search_editer.setFocusableInTouchMode(false);
			if (!load) {
				initData();
			}
		}

	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {

		layout_moren = (RelativeLayout) findViewById(R.id.layout_moren);
		layout_moren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listview_footer.setVisibility(View.GONE);
				sort = "0";
				page = 0;
				// The disabled icon and text mark the chosen tab; the other two tabs are enabled
				// again.
				img_moren.setEnabled(false);
				img_xiaoliang.setEnabled(true);
				img_shaixuan.setEnabled(true);
				text_moren.setEnabled(false);
				text_xiaoliang.setEnabled(true);
				text_shaixuan.setEnabled(true);
				list.clear();
				getJson();
				// Runs right after the request is sent, so the emptied list shows at once and the
				// rows follow when onSuccess notifies again.
				adapter.notifyDataSetChanged();

			}
		});

		layout_xiaoliang = (RelativeLayout) findViewById(R.id.layout_xiaoliang);
		// The tag flips between 1 and 2 on each click: 1 selects sort "1", 2 reverses it to "-1"
		// and leaves the tab highlights as they are.
		layout_xiaoliang.setTag(1);
		layout_xiaoliang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listview_footer.setVisibility(View.GONE);
				int Tag = (Integer) v.getTag();
				page = 0;
				if (Tag == 1) {
					sort = "1";
					img_moren.setEnabled(true);
					img_xiaoliang.setEnabled(false);
					img_shaixuan.setEnabled(true);
					text_moren.setEnabled(true);
					text_xiaoliang.setEnabled(false);
					text_shaixuan.setEnabled(true);
					list.clear();
					getJson();
					adapter.notifyDataSetChanged();
					Tag = 2;
					v.setTag(Tag);
				} else if (Tag == 2) {
					sort = "-1";
					list.clear();
					getJson();
					adapter.notifyDataSetChanged();
					Tag = 1;
					v.setTag(Tag);
				}

			}
		});

		layout_shaixuan = (RelativeLayout) findViewById(R.id.layout_shaixuan);
		// Same toggle as the tab above, between sort "2" and "-2".
		layout_shaixuan.setTag(1);
		layout_shaixuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listview_footer.setVisibility(View.GONE);
				page = 0;
				int Tag = (Integer) v.getTag();

				if (Tag == 1) {
					img_moren.setEnabled(true);
					sort = "2";
					img_xiaoliang.setEnabled(true);
					img_shaixuan.setEnabled(false);
					text_moren.setEnabled(true);
					text_xiaoliang.setEnabled(true);
					text_shaixuan.setEnabled(false);
					list.clear();
					getJson();
					adapter.notifyDataSetChanged();
					Tag = 2;
					layout_shaixuan.setTag(Tag);
				} else if (Tag == 2) {
					sort = "-2";
					list.clear();
					getJson();
					adapter.notifyDataSetChanged();
					Tag = 1;
					layout_shaixuan.setTag(Tag);
				}

			}
		});

	}

	private void initData() {
		// 方法调用实现数据请求解析
		getJson();

	}

	private void getJson() {
		// With an empty keyword nothing is sent, and page, load and request keep their values.
		if(!keywords.isEmpty()){
			load=true;
			final int n = ++request;
	        HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(5 * 1000);
			// 请求服务器，获取数据
			page++;
			http.send(HttpRequest.HttpMethod.GET, URL + sort + "&page=" + page + "&keywords="
					+ Uri.encode(keywords), null, new RequestCallBack<String>() {
	
				@Override
				public void onFailure(HttpException exception, String message) {
					// A stale answer leaves load and page alone, since the newer request owns
					// them.
					if (n != request || keywords.isEmpty()) return;
					// the page that failed is asked for again by the next scroll
					load=false;
					page--;
					Toast.makeText(GoodsSearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
	
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (n != request || keywords.isEmpty()) return;
					String json = responseInfo.result;
					parseDate(json);
					// load is cleared only after parseDate has added the rows and set the footer,
					// so the scroll listener sees the new state.
					load=false;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void parseDate(String json) {
		JSONObject JO;
		try {
			JO = new JSONObject(json);
			// msg is only checked for presence; without it a JSONException skips the whole page.
			JO.getString("msg");
			JSONArray JA = JO.getJSONArray("goodses");
			if(JA.length()==0){
				listview_foot_progress.setVisibility(View.GONE);
				listview_foot_more.setText("已加载全部");
				// Undoes the increment from getJson so page stays at the last page that had rows;
				// the footer keeps its visibility, so a later scroll to it asks for that same next
				// page again.
				page--;
			}
			if (JA.length() > 0) {
				listview_xiangqing
						.setBackgroundResource(R.drawable.search_listview_bg);
				listview_xiangqing.setDividerHeight(1);
				// 解析成功后,显示当前view
				listview_footer.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < JA.length(); i++) {
				JSONObject JO1 = JA.getJSONObject(i);
				//图片
				String img_url = JO1.getString("img_url");
				//市场价格
				String market_price = JO1.getString("market_price");
				// Prices arrive in hundredths: "12900" becomes 129.0 and shows as ￥129.0.
				double market_price1 = Double.parseDouble(market_price) / 100;
				//商品名称
				String name = JO1.getString("name");
				//新品提示
				String saleState="";
				// saleState is optional; when the key is missing, the new-item label stays empty.
				try {
					saleState = JO1.getString("saleState");
				} catch (Exception e) {
				}
				//总库存
				String total_inventory = JO1.getString("total_inventory");
				int total_inventory1 = Integer.parseInt(total_inventory);
				//现在库存
				String inventory = JO1.getString("inventory");
				int inventory1 = Integer.parseInt(inventory);
				//商品id
				String id = JO1.getString("goods_id");
				bean = new LBXQlistviewbean();
				bean.setId(id);
				// img_url is relative and is joined to the API base under /resources/.
				bean.setImg_LBimg(Config.apiUrl+"/resources/"+img_url);
				// The paid count is total stock minus remaining stock, so 500 and 480 give
				// "20人付款".
				bean.setText_fukuan(total_inventory1 - inventory1 + "人付款");
				bean.setText_jiage("￥" + market_price1);
				bean.setText_LBtext(name);
				bean.setText_xinpin(saleState);
				list.add(bean);

			}

		} catch (JSONException e) {
			// A malformed entry stops the loop, but rows added before it stay in list and are
			// shown when onSuccess notifies the adapter.
			e.printStackTrace();
		}

	}

}
