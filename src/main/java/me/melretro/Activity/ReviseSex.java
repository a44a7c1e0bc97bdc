/*
 * Lets the user pick one of three labels from a drop-down list and sends the choice to the server.
 * Tapping text_content shows a PopupWindow holding a ListView, and picking a row stores a numeric
 * code in type and copies the label into text_content. The confirm button calls getjson, which
 * sends the token and type as a GET, parses msg and code, and on code "1" returns the label to the
 * caller under "back" with result code 1, then finishes.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择性别
 * 
 */
public class ReviseSex extends Activity {
	private RelativeLayout layout_back;
	private TextView text_content;
	private Button btn_queding;
	private List<String> list;
	private ListView listview;
	private Myadapter adapter;
	private PopupWindow popupwindow;
	/**
	 * Popup height in pixels; the width is taken from text_content when the popup is first
	 * created.
	 */
	private int PopupWindowHight = 300;
	private String URL=Config.apiUrl;
	/**
	 * type stays null until a list item is picked; nothing is sent until then.
	 */
	String type, msg,data,token,code;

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
		setContentView(R.layout.activity_xuanzeixingbie);
		SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		token=preferences.getString("token", "");
		initView();
		initdata();

	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_queding = (Button) findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getjson();
			}
		});
		text_content = (TextView) findViewById(R.id.text_content);
		text_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showNumberList();
			}
		});
	}

	private void initdata() {
		// Rows appear in this order, but the click handler matches on the label text, so the order
		// does not affect the code sent.
		list = new ArrayList<String>();
		list.add("隐私");
		list.add("男");
		list.add("女");

		// 产生listview
		listview = new ListView(this);
		listview.setBackgroundColor(getResources().getColor(R.color.white));
		listview.setVerticalScrollBarEnabled(false);
		adapter = new Myadapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Example: tapping "男" sets type to "4", so the request ends with "&sexValue=4".
				if (list.get(position).equals("男")) {
					type="4";
				} else if (list.get(position).equals("女")) {
					type="7";
				}else if (list.get(position).equals("隐私")) {
					type="1";
				}
				text_content.setText(list.get(position));
				// popupwindow is non-null here, because the list is only visible after
				// showNumberList has created it.
				popupwindow.dismiss();
			}
		});
	}

	private void getjson() {
		if (type == null) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		URL=Config.apiUrl+"/appme/modifySex.json?"+"token="+token+"&sexValue="+type;
		HttpUtils http = new HttpUtils();
		// Cached replies expire after 100 ms, so repeated confirms soon send a fresh request.
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL, null,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(ReviseSex.this, "请求数据失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// The success toast and result follow only the server's code "1".
						parseDate(json);
						// A null code, as happens when the first reply fails to parse, also takes
						// this branch.
						if (!"1".equals(code)) {
							Toast.makeText(ReviseSex.this, msg, Toast.LENGTH_SHORT).show();
							return;
						}
                        Toast.makeText(ReviseSex.this, "修改成功", Toast.LENGTH_SHORT).show();
						Intent intentTwo = new Intent();
						intentTwo.putExtra("back", text_content.getText().toString());
						// Result code 1 plus the "back" extra lets the calling screen show the
						// newly chosen label.
						setResult(1, intentTwo);
					    ReviseSex.this.finish();
					    // The guard lets this run whether or not the list was ever opened.
					    if (popupwindow != null && popupwindow.isShowing()) {
						   popupwindow.dismiss();
					}
				}
			});
	}

	private void parseDate(String json) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			msg = jsonObject.getString("msg");
			// If "msg" or "code" is missing, getString throws and the fields keep their previous
			// values.
			code = jsonObject.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 点击性别选择弹出PopupWindow
	private void showNumberList() {
		// 创建PopupWindow对象
		if (popupwindow == null) {
			// Created once, so its width stays whatever text_content measured at the first tap.
			popupwindow = new PopupWindow(listview, text_content.getWidth(),
					PopupWindowHight);
		}
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true); // 使其聚集
		popupwindow.setBackgroundDrawable(new BitmapDrawable());// 设置允许在外点击消失
		popupwindow.showAsDropDown(text_content, 0, 0);
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With a null list the adapter reports zero rows instead of failing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Clicks read the list directly by position, so getItem and getItemId are not relied
			// on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			// A fresh row is inflated on every call instead of reusing v; with three rows the cost
			// is small.
			v = View.inflate(ReviseSex.this, R.layout.item_xuanzeisheng, null);
			TextView textview = (TextView) v.findViewById(R.id.text_sheng);
			textview.setText(list.get(position));
			return v;
		}
	}
}
