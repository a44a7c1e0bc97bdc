/*
 * Lists the signed-in user's saved addresses fetched from the server and offers a button to add a
 * new one. onCreate reads the token and builds the request URL. onStart runs after onCreate and
 * again whenever the screen returns to the foreground; it clears the list and calls getjson. A
 * successful reply is parsed by parseDate into SHDZListviewbean items and handed to a new
 * SHDZAdapter.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import me.melretro.adapter.SHDZAdapter;
import me.melretro.beans.SHDZListviewbean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DZGuanLi extends Activity {
	private RelativeLayout relyout_back;
	private Button button;
	private ImageView back;
	private ListView listview;
	private List<SHDZListviewbean> list;
	private SHDZAdapter adapter;
	private SHDZListviewbean bean;
	private String token;
	/**
	 * Built when the object is created, before token is assigned, so the string ends in the
	 * literal text null; onCreate rebuilds it once the stored token is known.
	 */
	private String URL = Config.apiUrl + "/apporder/getUserAllAddress.json?token="
			+ token;
	private String id;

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
		setContentView(R.layout.activity_shdz);

		SharedPreferences share = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		token = share.getString("token", "");
		URL = Config.apiUrl + "/apporder/getUserAllAddress.json?token="
				+ token;
		
		code = getIntent().getIntExtra("code", 0);
		
		
		initView();
		initDate();

	}

	private void initView() {

		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		list = new ArrayList<SHDZListviewbean>();
		listview = (ListView) findViewById(R.id.Lview_shdz);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

		button = (Button) findViewById(R.id.button);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens NewDiZhi with the five address keys (name, number, dizhi, xiangxidizhi,
				// id) all set to empty strings.
				Intent intent = new Intent(DZGuanLi.this, NewDiZhi.class);
				Bundle b = new Bundle();
				b.putString("name","");
				b.putString("number","");
				b.putString("dizhi","");
				b.putString("xiangxidizhi","");
				b.putString("id", "");
				intent.putExtras(b);
				
				startActivity(intent);

			}
		});
	}

	/**
	 * Clearing before each fetch means a return from NewDiZhi does not add a second copy of every
	 * address.
	 */
	protected void onStart() {
		list.clear();
		getjson();
		super.onStart();
	}
	
	private void initDate() {
		
	}

	int code ;
	private void getjson() {
		HttpUtils http = new HttpUtils();
		// With a 100 ms cache expiry, a refetch made later, such as after adding an address, is
		// not answered from the HTTP cache.
		http.configDefaultHttpCacheExpiry(100L);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(DZGuanLi.this, "请求数据失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				parseDate(json);
				// A new adapter is set on every successful load, after parseDate has filled list.
				adapter = new SHDZAdapter(DZGuanLi.this, list);
				listview.setAdapter(adapter);
			}

		});

	}

	/**
	 * Each entry in "addresses" must have every key read below, or getString throws; the catch
	 * then ends the loop, and entries already added stay in list and are still shown.
	 */
	private void parseDate(String json) {
		try {
			JSONObject root = new JSONObject(json);
			JSONArray jsonarray = root.getJSONArray("addresses");
			for (int i = 0; i < jsonarray.length(); i++) {

				JSONObject jo = jsonarray.getJSONObject(i);

				bean = new SHDZListviewbean();

				String address = jo.getString("address");
				String userName = jo.getString("userName");
					String cityName = jo.getString("cityName");
					String phone = jo.getString("phone");
					String name = jo.getString("name");
					String id = jo.getString("id");
					bean.setId(id);
					bean.setText_name(name);
					String provinceName = jo.getString("provinceName");
					String countyName = jo.getString("countyName");
					// The region text joins the names with no separator: province A, city B and
					// county C give "ABC". The phone goes into setText_dizhi and the region into
					// setText_number.
					bean.setText_number(provinceName + cityName + countyName);
					bean.setXiangxidizhi(address);
					bean.setText_dizhi(phone);
					
					this.list.add(bean);

			
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

}
