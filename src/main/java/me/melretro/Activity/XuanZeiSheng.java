/*
 * Lets the user pick a province, then a city, then a county, in one list that reloads at each
 * level, and returns the chosen path to the caller. The first load fetches provinces with the
 * stored login token. Each tap records that level's id, appends the name to address, points URL at
 * the tapped area's children and reloads the list. When a child response has no areas array, the
 * collected address and ids go back with result code 1 and the screen closes.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.XuanZeiShengAdapter;
import me.melretro.beans.XuanZeiShengbean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省份
 * 
 */
public class XuanZeiSheng extends Activity {

	private ListView list_xuanzeisheng;
	private String token;
	private String URL = Config.apiUrl + "/apporder/getAllProvinces.json?token=";
	private List<XuanZeiShengbean> list;
	private XuanZeiShengbean bean;
	private XuanZeiShengAdapter adapter;
	/**
	 * Tap counter, starting at 1. After a tap its value picks which id field receives the tapped
	 * id.
	 */
	private int number = 1;
	/**
	 * Grows by one area name per tap, with no separator between names.
	 */
	private String address = ""; 
	private String provinceId, cityId, countyId;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_xuanzeisheng);

		SharedPreferences pref = getSharedPreferences("userinfo", MODE_PRIVATE);
		token = pref.getString("token", "");
		// The token read from the userinfo preferences is appended as the last query parameter; it
		// is empty when none is stored.
		URL = URL + token;

		list = new ArrayList<XuanZeiShengbean>();
		adapter = new XuanZeiShengAdapter(XuanZeiSheng.this, list);

		initView();
		
		initDate();
	}

	private void initView() {
		list_xuanzeisheng = (ListView) findViewById(R.id.list_xuanzeisheng);

		list_xuanzeisheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				String type = "2";
				// First tap gives 2 and stores provinceId, second gives 3 and stores cityId, and
				// every later tap overwrites countyId.
				number++;

				address = address + list.get(arg2).getText_sheng();
				if (number == 2) {
					provinceId = list.get(arg2).getId();
				} else if (number == 3) {
					cityId = list.get(arg2).getId();
				} else {
					countyId = list.get(arg2).getId();
				}
				
				// From here on every request asks for the children of the tapped area; the token
				// is not sent.
				URL = Config.apiUrl + "/getChildrenAreaById.json?area_id=" + list.get(arg2).getId();
				// The old level is cleared at once, so the list shows empty until the child
				// response arrives.
				list.clear();

				getJson(type);

				adapter.notifyDataSetChanged();
			}
		});

	}

	private void initDate() {
		String type = "1";
		getJson(type);
	}

	private void getJson(final String type) {

		// XUtils请求数据
		HttpUtils http = new HttpUtils();

		// 设置请求过期时间
		http.configDefaultHttpCacheExpiry(100);
		// 发送请求
		http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(XuanZeiSheng.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// Type "1" is only used for the first province load; every tap passes "2".
				if (type.equals("1")) {
					parseDate(json);
				} else {
					parseDateTwo(json);
				}
				// The same adapter is set again after each load so the list shows the refilled
				// data.
				list_xuanzeisheng.setAdapter(adapter);
			}

		});

	}

	private void parseDate(String json) {

		try {
			JSONObject jso = new JSONObject(json);

			// The provinces array is required; without it the exception is logged and the list
			// stays empty.
			JSONArray jso0red = jso.getJSONArray("provinces");

			for (int i = 0; i < jso0red.length(); i++) {

				JSONObject jso0 = jso0red.getJSONObject(i);
				String areaName = jso0.getString("areaName"); // 显示地区
				String id = jso0.getString("id"); // id
				
				bean = new XuanZeiShengbean();
				bean.setText_sheng(areaName);
				bean.setId(id);

				list.add(bean);

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private void parseDateTwo(String json) {

		try {
			JSONObject jso = new JSONObject(json);

			// optJSONArray returns null when there is no areas key; that null marks the deepest
			// level.
			JSONArray jso0red = jso.optJSONArray("areas");

			if (jso0red == null) {
				Intent intent = new Intent();
				intent.putExtra("back", address);
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("cityId", cityId);
				intent.putExtra("countyId", countyId);
				// The caller receives address, provinceId, cityId and countyId, and any level not
				// reached is null.
				setResult(1, intent);
				finish();
			} else {
				for (int i = 0; i < jso0red.length(); i++) {

					JSONObject jso0 = jso0red.getJSONObject(i);
					String areaName = jso0.getString("areaName"); // 显示地区
					String id = jso0.getString("id"); // id

					bean = new XuanZeiShengbean();
					bean.setText_sheng(areaName);
					bean.setId(id);
					list.add(bean);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
