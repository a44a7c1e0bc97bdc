/*
 * Runs a two-step contact change: the user asks for a code for the old phone or email, asks for a
 * code for a new one, then submits both codes. Each of the three buttons writes a fresh request
 * address into the shared URL field and then calls getJson with type "1", "2" or "3"; getJson
 * reads URL only when it sends, so that order matters. A successful reply is parsed by parseDate
 * into the msg and code fields. After that, type 1 or 2 starts a 90-second countdown on its
 * button, and type 3 toasts msg and closes the screen when code is "1". The token comes from the
 * "userinfo" preferences and the contact kinds come from the launching extras.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码页面(验证老手机号码)
 * 
 */
public class RevisePhoneNumberCode extends Activity {

	private RelativeLayout relyout_back;
	private TextView text_phonenumber, text_revise;
	private TextView text_text1;
	private EditText edit_oldphonecode, edit_newphone, edit_newphonecode;
	private Button btn_queding;
	private Button btn_oldcode, btn_newcode;
	/**
	 * Last code parsed from a server reply; the confirm path compares it with "1".
	 */
	private String code = "";
	/**
	 * Each button handler assigns URL before calling getJson, so this initial value is not what
	 * gets sent.
	 */
	private String URL = Config.apiUrl + "/appme/senCode.json?"
			+ "token=";
    /**
     * Base address for the confirm request; the token and both codes are appended when confirm is
     * pressed.
     */
    private String url=Config.apiUrl+"/appme/modifyNumberOrPhone.json?token=";//下一步
	private String token;
	private String msg;
	/**
	 * name picks the old contact kind ("手机" shows mobilePhone, anything else shows email); names
	 * picks the new kind.
	 */
	private String name, titlename, names,email, mobilePhone;
	/**
	 * number is assigned only when the new-code button is pressed with non-empty text.
	 */
	private String number, code2, code1;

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
		setContentView(R.layout.activity_revise_phonenumber);
		// 取值(token)
		SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Falls back to "" when no token is stored; the token is appended to every request without
		// encoding.
		token = preferences.getString("token", "");
		// 获取值
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// initView calls name.equals and names.equals, so these extras must be read before it
		// runs.
		name = bundle.getString("name");
		titlename = bundle.getString("titlename");
		names = bundle.getString("names");
		email = bundle.getString("email");
		mobilePhone = bundle.getString("mobilePhone");
		initView();
		initData();
	}

	private void initView() {
		// 返回键
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 旧手机号码
		text_phonenumber = (TextView) findViewById(R.id.text_phonenumber);
		if (name.equals("手机")) {
			text_phonenumber.setText("旧手机号码：" + mobilePhone);
		} else {
			text_phonenumber.setText("旧邮箱号码：" + email);
		}
		// 获取验证码
		btn_oldcode = (Button) findViewById(R.id.btn_oldcode);
		btn_oldcode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (name.equals("手机")) {
					URL = Config.apiUrl + "/appme/senCode.json?" + "token="
							+ token + "&type=" + "phone" + "&platform=wap";
				} else {
					URL = Config.apiUrl + "/appme/senCode.json?" + "token="
							+ token + "&type=" + "email" + "&platform=wap";
				}
				// The type tells getJson which button to disable while sending and which countdown
				// to start.
				String type = "1";
				getJson(type);
			}
		});

		// 获取新验证码
		btn_newcode = (Button) findViewById(R.id.btn_newcode);
		btn_newcode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				number = edit_newphone.getText().toString();
				if (number.equals("")) {
					Toast.makeText(RevisePhoneNumberCode.this, names + "号码"
							+ "不能为空", Toast.LENGTH_SHORT).show();
				} else {
                    //点击旧手机，再点发送新手机验证码
					if (names.equals("手机")) {
						URL = Config.apiUrl + "/appme/senCode.json?" + "token="
								+ token + "&type=" + "phone" + "&platform=wap"
								+ "&number=" + Uri.encode(number);
					} else {
						URL = Config.apiUrl + "/appme/senCode.json?" + "token="
								+ token + "&type=" + "email" + "&platform=wap"
								+ "&number=" + Uri.encode(number);
					}
					String type = "2";
					getJson(type);
				}
			}
		});

		text_revise = (TextView) findViewById(R.id.text_revise);
		text_revise.setText(titlename);
		// 旧手机验证码
		edit_oldphonecode = (EditText) findViewById(R.id.edit_oldphonecode);
		edit_oldphonecode.setHint("旧" + name + "验证码");
		// 新手机号码
		edit_newphone = (EditText) findViewById(R.id.edit_newphone);
		edit_newphone.setHint("新" + names + "号码");
		// 新手机验证码
		edit_newphonecode = (EditText) findViewById(R.id.edit_newphonecode);
		edit_newphonecode.setHint("新" + names + "验证码");
		// 提交确定
		btn_queding = (Button) findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                //修改手机邮箱时(申请接口添加参数) 
				String type="3"; 
				// First digit is 2 when the new kind is 邮箱 and second digit is 2 when the old kind
				// is 邮箱; for example names "手机" and name "邮箱" give "12", and any other mix falls
				// back to "11".
				String mtype="11";  //验证码确定 给接口
				if (names.equals("邮箱") && name.equals("手机")) {
					mtype="21";
				}else if (names.equals("手机") && name.equals("邮箱")) {
					mtype="12";
				}else if (names.equals("邮箱") && name.equals("邮箱")) {
					mtype="22";
				}
				code1=edit_oldphonecode.getText().toString();
				code2=edit_newphonecode.getText().toString();
				// number is the value used by the last new-code request, not what edit_newphone
				// holds now.
				URL=url+token+"&code1="+Uri.encode(code1)+"&code2="+Uri.encode(code2)+"&type="+mtype+"&number="+Uri.encode(number)+"&platform=wap";
				getJson(type);
			}
		});
	}

	private void initData() {

	}

	/**
	 * 请求数据
	 * 
	 * @param type
	 *            类型
	 */
	private void getJson(final String type) {
		HttpUtils http = new HttpUtils();
		// Cached GET replies for this request expire after 5000 ms.
		http.configCurrentHttpCacheExpiry(1000 * 5);
		http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Type "3" leaves both code buttons unchanged while loading.
				if (type.equals("1")) {
					btn_oldcode.setText("发送中...");
					btn_oldcode.setEnabled(false);
				} else if (type.equals("2")) {
					btn_newcode.setText("发送中...");
					btn_newcode.setEnabled(false);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				Toast.makeText(RevisePhoneNumberCode.this, "请求数据失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// parseDate must run first because the type 3 branch reads the msg and code fields
				// it sets.
				parseDate(json);
				if (type.equals("1")) {
					// Runs 90000 ms with a tick every 1000 ms after any successful reply, whatever
					// code it carries.
					TimeCount time = new TimeCount(90 * 1000, 1000);
					time.start();
				}
				if (type.equals("2")) {
					MtimeCount time = new MtimeCount(90 * 1000, 1000);
					time.start();
				}
				if (type.equals("3")) {
					// Only code "1" closes the screen; any other code keeps the form open so the
					// user can retry.
					if (code.equals("1")) {
						Toast.makeText(RevisePhoneNumberCode.this, msg, Toast.LENGTH_SHORT)
						    .show();
						finish();
					}else {
						Toast.makeText(RevisePhoneNumberCode.this, msg, Toast.LENGTH_SHORT)
						.show();
					}
				}
			}
		});
	}

	/**
	 * 解析返回的msg和code
	 * 
	 * @param json
	 *            json 数据
	 */
	private void parseDate(final String json) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			msg = jsonObject.getString("msg");
			// getString throws when a key is missing, so a failed parse leaves msg and code
			// holding earlier values.
			code = jsonObject.getString("code");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 定义一个倒计时的内部类 新手机倒计时 */
	class MtimeCount extends CountDownTimer {
		public MtimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {// 计时完毕时触发
			btn_newcode.setText("重新验证");
			btn_newcode.setEnabled(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling again on each tick keeps the button locked for the whole countdown.
			btn_newcode.setEnabled(false);
			// Integer division truncates; for example 45500 ms left shows "45s后重新获取".
			btn_newcode.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}

	/* 定义一个倒计时的内部类 旧手机倒计时 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			btn_oldcode.setText("重新验证");
			// Re-enabled only when the countdown ends, so at most one old-code request runs every
			// 90 seconds.
			btn_oldcode.setEnabled(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_oldcode.setEnabled(false);
			btn_oldcode.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}
}
