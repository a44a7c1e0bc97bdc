/*
 * Resets the login password of the account whose username (shown as a phone number) arrives in the
 * starting intent. On start it asynchronously fetches a key for that user. The code button asks
 * the server to send a verification code and then locks itself for 90 seconds. On confirm, both
 * new passwords must match and the key must have arrived. Each password is then salted with the
 * key, hashed with MD5, upper-cased and sent with the code; a response code of 1 closes the
 * screen.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class ZhaoHui extends Activity {

	private RelativeLayout relyout_back;
	private TextView text_phonenumber;
	private String password, key;
	private EditText edit_phonenumber, edit_newpassword, edit_newpassword2;
	private Button btn_code, btn_queren;
	private String newPassword, newPassword2, mobileCode, phone;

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
		// The no-title feature is requested before any content is set. In this method
		// super.onCreate runs after setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_zhaohui);
		super.onCreate(savedInstanceState);
		getJson0();
		initView();
	}

	/**
	 * 获取key
	 */
	private void getJson0() {
		// The username extra is also used as the phone number in the code request and as the name
		// in the reset request.
		String Url = Config.apiUrl + "/account/getKey.json";
		Url = Url + "?userName=" + getIntent().getStringExtra("username");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, Url, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZhaoHui.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				parseDate0(json);
			}

			private void parseDate0(String json) {
				try {

					JSONObject jso0 = new JSONObject(json);
					// key stays null when the field is absent or JSON null, and the confirm button
					// treats null as not yet received.
					if (!jso0.isNull("key")) {
						key = jso0.getString("key");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		text_phonenumber = (TextView) findViewById(R.id.text_phonenumber);
		text_phonenumber.setText("手机号码：" + getIntent().getStringExtra("username"));
		btn_code = (Button) findViewById(R.id.btn_code);
		edit_phonenumber = (EditText) findViewById(R.id.edit_phonenumber);

		btn_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Asks the server to send a verification code to the username from the intent.
				String URL = Config.apiUrl + "/senCode.json?type=" + "phone" + "&number="
						+ getIntent().getStringExtra("username") + "&platform=android";
				Log.e("URL", URL);
				getJson(URL);
			}
		});

		btn_queren = (Button) findViewById(R.id.btn_queren);
		btn_queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				newPassword = edit_newpassword.getText().toString();
				newPassword2 = edit_newpassword2.getText().toString();
				// The two entries are compared before hashing, so a mismatch never sends a
				// request.
				if (newPassword.equals(newPassword2)) {
					// A fresh key request is started and this click is dropped; the user must
					// press confirm again.
					if (key == null) {
						// the key request failed or has not answered yet: ask for it again
						Toast.makeText(ZhaoHui.this, "请求数据失败", Toast.LENGTH_SHORT).show();
						getJson0();
						return;
					}
					// For example, password abc with key K is hashed as the MD5 of "abcK", then
					// upper-cased.
					newPassword = newPassword + key;
					newPassword = MD5.getMD5(newPassword);
					newPassword = newPassword.toUpperCase();

					newPassword2 = newPassword2 + key;
					newPassword2 = MD5.getMD5(newPassword2);
					newPassword2 = newPassword2.toUpperCase();
					mobileCode = edit_phonenumber.getText().toString();
					// The value typed in edit_phonenumber is sent as mobileCode, together with the
					// two hashes and the username.
					String URL = Config.apiUrl + "/setLoginPassword.json?mobileCode="
							+ edit_phonenumber.getText().toString() + "&newPassword=" + newPassword + "&confirmPassword="
							+ newPassword2 + "&name=" + getIntent().getStringExtra("username") + "&platform=android";
					getJson2(URL);

				} else {
					Toast.makeText(ZhaoHui.this, "新密码不一致", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// These fields can be assigned after the listener above, because a click only runs once
		// initView has returned.
		edit_newpassword = (EditText) findViewById(R.id.edit_newpassword);
		edit_newpassword2 = (EditText) findViewById(R.id.edit_newpassword2);
	}

	private void getJson(String URL) {
		HttpUtils http = new HttpUtils();

		// 设置请求过期时间
		http.configDefaultHttpCacheExpiry(100);
		// 发送请求
		http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZhaoHui.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// The button is disabled while the request is in progress, which blocks double
				// sends.
				btn_code.setText("发送中...");
				btn_code.setEnabled(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The timer starts on any successful HTTP response, whatever the body says.
				TimeCount time = new TimeCount(90000, 1000);
				time.start();
			}
		});
	}

	private void getJson2(String URL) {

		// XUtils请求数据
		HttpUtils http = new HttpUtils();

		// 设置请求过期时间
		http.configDefaultHttpCacheExpiry(100);
		// 发送请求
		http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZhaoHui.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jso = new JSONObject(json);

					// Only code 1 counts as success; for any other code the server's msg is shown
					// and the screen stays open.
					if (jso.getInt("code") == 1) {
						Toast.makeText(ZhaoHui.this, "设置成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ZhaoHui.this, jso.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Counts down on the main thread and drives btn_code's label and enabled state.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_code.setText("重新验证");
			btn_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setEnabled(false);
			// Ticks once a second, for example showing "89s后重新获取" about one second into a
			// 90-second run.
			btn_code.setText(millisUntilFinished / 1000 + "s后重新获取");
		}

	}
}
