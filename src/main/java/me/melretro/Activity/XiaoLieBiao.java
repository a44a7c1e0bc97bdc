/*
 * Shows the subcategories of the category whose id arrives in the starting intent, as a grid of
 * image tiles. onCreate wires the views, sets up an image loader with a memory cache, builds the
 * request URL from the id and calls getJsonTwo. That request runs asynchronously: on success
 * parseDateTwo fills the shared list, and only then is an adapter built over that list and its
 * bitmap loader. Tapping a tile opens the detail screen, passing the tapped item's id.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.FileUtils;
import me.melretro.R;
import me.melretro.adapter.LBGridviewAdapter;
import me.melretro.beans.LBGridviewbean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小列表
 */
public class XiaoLieBiao extends Activity {

	/**
	 * Image loader created in onCreate and handed to each adapter, so all tiles share one memory
	 * and disk cache.
	 */
	BitmapUtils bitmapUtils;

	int code;
	String msg;
	int codetwo;
	String msgtwo;

	private GridView lbgridView;
	private LBGridviewbean bean;
	private List<LBGridviewbean> list;
	private LBGridviewAdapter adapter;
	/**
	 * Default value only; onCreate always replaces it with a URL that ends in the category id.
	 */
	private String URL = Config.apiUrl + "/goods/categoryListAllExceptParent.json";
	private HttpHandler<String> handler = null;
	private RelativeLayout relyout_back;
	ImageView search;
	private String id;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen here, and the key event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.xcategory);

		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XiaoLieBiao.this, GoodsSearchActivity.class);
				startActivity(intent);
			}
		});

		// The disk cache folder comes from this helper.
		FileUtils Utils = new FileUtils(this, "melretro");
		// Use 1/8th of the available memory for this memory cache.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// For example, a 64 MB heap limit gives an 8 MB memory cache for bitmaps.
		int cacheSize = maxMemory / 8;
		bitmapUtils = new BitmapUtils(this, Utils.getCacheDir(), cacheSize);

		// 返回
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// id传递
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras. The id may be stored as a long or as a string:
		// getLong returns 0 when the key holds a string, so that case falls back to reading it as
		// a string.
		long Id = bundle.getLong("id");
		if (Id == 0) {
			id = bundle.getString("id");
		} else {
			id = String.valueOf(Id);
		}
		// For example, id 42 gives apiUrl + "/goods/categoryListAllExceptParent/42.json".
		URL = Config.apiUrl + "/goods/categoryListAllExceptParent/" + id + ".json";

		lbgridView = (GridView) this.findViewById(R.id.lbgridView);

		lbgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes the same list the adapter was built on, so tiles and beans
				// line up.
				LBGridviewbean lbgridviewbean = list.get(position);
				Intent intent = new Intent(XiaoLieBiao.this, LBXiangQing.class);
				Bundle bundle = new Bundle();
				bundle.putLong("id", lbgridviewbean.getId());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// The list must exist before getJsonTwo runs, because the success callback fills it and
		// binds it.
		list = new ArrayList<LBGridviewbean>();
		getJsonTwo();

	}

	// 小列表web接口
	private void getJsonTwo() {
		HttpUtils httpUtils = new HttpUtils();
		// Cached GET responses expire after 100 ms, so reopening the screen fetches fresh data.
		httpUtils.configDefaultHttpCacheExpiry(100);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(XiaoLieBiao.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// Parsing happens first, so the adapter is created over a list that is already
				// filled.
				parseDateTwo(json);
				adapter = new LBGridviewAdapter(XiaoLieBiao.this, list, bitmapUtils);
				lbgridView.setAdapter(adapter);
			}
		});

	}

	/**
	 * Each array element must have every key read below, or JSONException ends the loop. Items
	 * parsed before the bad element stay in the list.
	 */
	private void parseDateTwo(String json) {
		try {
			// json解析对象
			JSONObject jso = new JSONObject(json);
			// 请求相关字段
			msgtwo = jso.getString("msg");
			codetwo = jso.getInt("code");
			// 请求内容data
			JSONArray jsoArr = jso.getJSONArray("data");
			for (int i = 0; i < jsoArr.length(); i++) {
				// 得到对象
				JSONObject jial = jsoArr.getJSONObject(i);

				String keyDealer = jial.getString("keyDealer");
				String createUserId = jial.getString("createUserId");
				String goodsCategoryPath = jial.getString("goodsCategoryPath");
				String createTime = jial.getString("createTime");
				Boolean isValid = jial.getBoolean("isValid");
				// 小列表内容
				String lbtx = "";
				String title = jial.getString("name");
				// 小列表内容
				try {
					lbtx = jial.getString("imgUrl");
				} catch (Exception e) {
				}
				String goodsCategoryLevelValue = jial.getString("goodsCategoryLevelValue");
				Long id = jial.getLong("id");
				String goodsCategoryResDir = jial.getString("goodsCategoryResDir");

				// 获取级别对象
				JSONObject goodsCategoryLevel = jial.getJSONObject("goodsCategoryLevel");
				String intValue = goodsCategoryLevel.getString("intValue");

				bean = new LBGridviewbean();
				bean.setImag(lbtx);
				bean.setId(id);
				bean.setTitle(title);

				list.add(bean);
			}
		} catch (JSONException e) {
			// A parse failure is only logged; the grid then shows whatever items were added before
			// it.
			e.printStackTrace();
		}

	}
}
