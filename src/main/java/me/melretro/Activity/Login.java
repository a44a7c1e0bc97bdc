/*
 * Logs a user in with two requests and keeps the session in the "userinfo" preferences. onCreate
 * blanks every stored session field except username and password, and initView then prefills the
 * form and wires the buttons. A login click runs getJsonOne, which fetches a key for the user
 * name. Its callback hashes the typed password with that key and calls getJson, whose callback
 * parses the answer and either leaves through loginfinish or shows the server's message. The
 * fields username, password, password2, key, msg and code carry state between these callbacks, so
 * the two requests must run in this order.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import me.melretro.Config;
import me.melretro.MainActivity;
import me.melretro.R;
import me.melretro.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	private String URL = Config.apiUrl+"/account/login_act.json";
	public static String ur = Config.apiUrl;

	private EditText edit_username, edit_password;
	private Button btn_denglu;
	private TextView text_zhaohui;
	private RelativeLayout relyout_back;
	/**
	 * parseDate sets msg and code from the login answer. parseDateOne sets key, which keeps its
	 * old value when the answer has none.
	 */
	String msg, key;
	int code;
	/**
	 * password is replaced by its salted hash before the login request; password2 keeps the typed
	 * text for the remember option.
	 */
	private String username, password, password2;

	private CheckBox remember;

	private String url = Config.apiUrl+"/account/getKey.json";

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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		// Rewrites userinfo with only the saved username and password, blanking the token, key and
		// profile fields, so opening this screen ends any stored session.
		SharedPreferences userpreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String usname = userpreferences.getString("username", "");
		String uspass = userpreferences.getString("password", "");
		
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("username", usname);
		editor.putString("password", uspass);
		editor.putString("token", "");
		editor.putString("key", "");
		editor.putString("sitUrl", "");
		editor.putString("name", "");
		editor.putString("summary", "");
		editor.putString("nick_name", "");
		editor.putString("show_name", "");
		editor.putString("mobile", "");
		editor.putString("avator", "");
		editor.putString("id", "");
		editor.commit();
		
		initView();
	}

	private void initView() {

		text_zhaohui = (TextView) findViewById(R.id.text_zhaohui);
		text_zhaohui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset flow needs a phone number, so an empty field only shows a toast;
				// otherwise the typed value goes to ZhaoHui as "username".
				String username1 = edit_username.getText().toString();
				if("".equals(username1)){
					Toast.makeText(Login.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(Login.this, ZhaoHui.class);
					intent.putExtra("username", username1);
					startActivity(intent);
				}
			}
		});
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);

		btn_denglu = (Button) findViewById(R.id.btn_denglu);

		/** 记住密码 */
		remember = (CheckBox) findViewById(R.id.remember);
		remember.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice lives in its own "remember" file as "1" or "0", so the userinfo
				// rewrite in onCreate does not touch it.
				SharedPreferences sp = getSharedPreferences("remember",
						MODE_PRIVATE);
				Editor editor = sp.edit();
				if (isChecked) {
					editor.putString("remember", "1");
				} else {
					editor.putString("remember", "0");
				}
				editor.commit();
			}
		});
		String remember_str = (getSharedPreferences("remember", MODE_PRIVATE))
				.getString("remember", "0");
		SharedPreferences userpreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String usname = userpreferences.getString("username", "");
		String uspass = userpreferences.getString("password", "");
		// The username is always prefilled; the password only when remember is "1". setChecked
		// here also fires the listener above, which writes "1" again.
		if (remember_str.equals("1")) {
			remember.setChecked(true);
			edit_username.setText(usname);
			edit_password.setText(uspass);
		} else {
			edit_username.setText(usname);
			edit_password.setText("");
		}
		/** 登录按钮 */
		btn_denglu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getJsonOne();
			}
		});
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void loginfinish() {
		// code is an extra from the intent that opened this screen, not the server's code. 0, also
		// when absent, calls super.finish to go back without the MainActivity jump of finish(). 3
		// opens MainActivity with id 4, and any other value leaves this screen open.
		int data = getIntent().getIntExtra("code", 0);
		if (data == 0) { // code为0,直接返回上一个Activity
			super.finish();
		} else if (data == 3) {
			Intent intent = new Intent(Login.this, MainActivity.class);
			intent.putExtra("id", 4);
			startActivity(intent);
			super.finish();
		}
	}

	/**
	 * Every finish() call here, including the back row's, first opens MainActivity with id 1;
	 * loginfinish calls super.finish to skip this.
	 */
	public void finish() { // 返回键直接返回到首页
		Intent intent = new Intent(Login.this, MainActivity.class);
		intent.putExtra("id", 1);
		startActivity(intent);
		super.finish();
	}

	private void getJsonOne() { // 获取加密密码用的key
		username = edit_username.getText().toString();
		password = edit_password.getText().toString();
		password2 = password;
		// Rebuilt from the base on each click so the query is not appended twice.
		url = Config.apiUrl+"/account/getKey.json";
		url = url + "?userName=" + username;

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Login.this, "请求数据失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						parseDateOne(json); // 解析json数据
						// Example: typed "abc" with key "k9" gives the upper-case hex MD5 of
						// "abck9", which getJson sends as passWord.
						password += key;
						password = MD5.getMD5(password);
						password = password.toUpperCase();
						getJson();
					}
				});
	}

	private void parseDateOne(String json) {
		try {
			JSONObject jsonobject = new JSONObject(json);
			// isNull is true for a missing key and for JSON null, so either leaves key unchanged.
			if (!jsonobject.isNull("key")) {
				key = jsonobject.getString("key");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getJson() {
		URL = Config.apiUrl+"/account/login_act.json";
		URL = URL + "?userName=" + username + "&" + "passWord=" + password;
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET,URL,null,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Login.this, "请求数据失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						parseDate(json); // 解析json数据
						if (code == 1) {
							loginfinish();
						} else {
							Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private void parseDate(String json) {
		try {
			JSONObject jsonobject = new JSONObject(json);
			msg = jsonobject.getString("msg");
			code = jsonobject.getInt("code");
			// Only a successful login writes userinfo. token and sitUrl come from the top level
			// and the profile fields from the user object, and sitUrl falls back to empty when
			// absent or null.
			if (code == 1) {
				JSONObject jsonuser = jsonobject.getJSONObject("user");
				String token = jsonobject.getString("token");
				String sitUrl = "";
				if (!jsonobject.isNull("sitUrl")) {
					sitUrl = jsonobject.getString("sitUrl");
				}
				SharedPreferences sp = getSharedPreferences("userinfo",
						Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("username", username);
				// The typed password is stored only when remember is checked, so the next visit
				// can prefill it; otherwise an empty string replaces it.
				editor.putString("password", remember.isChecked() ? password2 : "");
				editor.putString("token", token);
				editor.putString("key", key);
				editor.putString("sitUrl", sitUrl);
				editor.putString("name", jsonuser.getString("name"));
				editor.putString("summary", jsonuser.getString("summary"));
				editor.putString("nick_name", jsonuser.getString("nick_name"));
				editor.putString("show_name", jsonuser.getString("show_name"));
				editor.putString("mobile", jsonuser.getString("mobile"));
				editor.putString("avator", jsonuser.getString("avator"));
				editor.putString("id", jsonuser.getString("id"));
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
