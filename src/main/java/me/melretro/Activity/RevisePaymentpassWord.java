/*
 * Payment-password reset driven by an SMS code: onCreate calls the prepare endpoint, whose reply
 * supplies the phone number shown on screen and the payKey salt. The code button requests an SMS
 * and, once that reply succeeds, runs a 90-second countdown on the button through TimeCount. The
 * confirm button checks that both new-password fields match, hashes the password with payKey and
 * sends it with the SMS code through getJson2, whose reply code 1 closes the screen. getJson
 * handles the prepare ("0") and send-code ("1") calls and passes both replies to parseData.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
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
import me.melretro.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行修改支付密码的逻辑
 */

public class RevisePaymentpassWord extends Activity {
	private RelativeLayout relyout_back;		 //返回布局.xml的id
	private TextView text_phonenumber;			 //混合后传递过来的手机号.xml的id
	private Button btn_queren;					 //确认按钮.xml的id
	private Button btn_code;					 //获取验证码的按钮.xml的id					
	private String token;						 //票据
	private String phone;						 //手机号
	private String mobileCode;					 //手机验证码
	private String payKey;						 //支付key
	private EditText edit_phonenumber;			 //手机验证码
	private EditText edit_newpassword;
	private EditText edit_newpassword2;
	private String newPayPwd;
	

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
		//加载布局文件
		setContentView(R.layout.activity_revise_payment_password);
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		token=sp.getString("token", "");
		String URL=Config.apiUrl+"/appme/setPayPwdPrepare.json?token="+token;
		// The reply is handled asynchronously, so initView has already assigned text_phonenumber
		// by the time parseData writes to it.
		getJson(URL, "0");
		initView();
	}
	
	/**
	 * 该项目与后台需要交互的JSON数据解析的方法
	 * @param URL
	 * @param type
	 */
	private void getJson(String URL, final String type) {
		HttpUtils utils=new HttpUtils();
		utils.configDefaultHttpCacheExpiry(100);
		utils.send(HttpRequest.HttpMethod.GET,URL, null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(RevisePaymentpassWord.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json=arg0.result;
				// Both prepare and send-code replies are parsed here; a reply without "phone"
				// throws on the first getString and leaves payKey unchanged.
				parseData(json);
				if(type=="1"){
				// 90000 ms counted down in 1000 ms ticks gives about 90 label updates before
				// onFinish re-enables the button.
				TimeCount time=new TimeCount(90000, 1000);
				time.start();			//开始计时
			}
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// While the send-code request is in progress, the button is disabled so it cannot
				// be tapped again before the countdown starts.
				if(type=="1"){
					btn_code.setText("发送中...");
					btn_code.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * 该项目与后台交互的Json数据解析
	 * @param json
	 */
	private void parseData(String json) {
		try {
			JSONObject object=new JSONObject(json);
			phone=object.getString("phone");
			text_phonenumber.setText("手机号码："+phone);
			object.getString("msg");
			// optString gives "" rather than null when payKey is absent, so once a reply gets past
			// "phone", payKey is no longer null.
			payKey=object.optString("payKey");	//提取后台的支付key
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 项目加载界面布局之后的相关加载
	 */
	private void initView() {
		relyout_back=(RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			//点击返回按钮,关闭当前Activity
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		text_phonenumber=(TextView) findViewById(R.id.text_phonenumber);	
		btn_code=(Button) findViewById(R.id.btn_code);						//获取验证码按钮.xml的id
		edit_phonenumber=(EditText) findViewById(R.id.edit_phonenumber);
		btn_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String URL=Config.apiUrl+"/appme/senCode.json?token="+token+"&type=phone"+"&platform=wap";
				getJson(URL, "1");
			}
		});
		btn_queren=(Button) findViewById(R.id.btn_queren);
		btn_queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			 newPayPwd=edit_newpassword.getText().toString();
			 String newPayPwd2=edit_newpassword2.getText().toString();
				// The two new-password fields are compared as typed, before any hashing.
				if(!newPayPwd.equals(newPayPwd2)){
					Toast.makeText(RevisePaymentpassWord.this, "新密码不一致",Toast.LENGTH_SHORT).show();
				}else if(payKey==null){
					//支付key还没有取到时不提交,重新获取
					Toast.makeText(RevisePaymentpassWord.this, "请求数据失败",Toast.LENGTH_SHORT).show();
					// Repeats the prepare request so payKey can be set for the next tap on
					// confirm.
					getJson(Config.apiUrl+"/appme/setPayPwdPrepare.json?token="+token, "0");
				}else{
				// Salted and hashed the same way as elsewhere: text plus payKey, MD5, upper case,
				// e.g. "8888" with key "k" hashes "8888k".
				newPayPwd+=payKey;
				newPayPwd=MD5.getMD5(newPayPwd);
				newPayPwd=newPayPwd.toUpperCase();
				mobileCode=edit_phonenumber.getText().toString();
				// The hash and the SMS code go into the query string as plain text, without URL
				// encoding.
				String URL=Config.apiUrl+"/appme/setPayPwdDo.json?token="+token+"&newPayPwd="+newPayPwd+"&mobileCode="+mobileCode+"&platform=wap";
				// Passes "2", so getJson2's onLoading branch for "1" does not touch the code
				// button during this request.
				getJson2(URL, "2");
				}
			}
		});
		// These fields are looked up after the confirm listener is registered, which works because
		// they are only read when the button is clicked.
		edit_newpassword=(EditText) findViewById(R.id.edit_newpassword);
		edit_newpassword2=(EditText) findViewById(R.id.edit_newpassword2);
	}
	private void getJson2(String URL, final String type) {
 		HttpUtils http=new HttpUtils();
 		http.configDefaultHttpCacheExpiry(100);
 		http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {
 			@Override
 			public void onFailure(HttpException arg0, String arg1) {
 				Toast.makeText(RevisePaymentpassWord.this, "请求数据失败",Toast.LENGTH_SHORT).show();
 			}
 			@Override
 			public void onSuccess(ResponseInfo<String> arg0) {
 				String json=arg0.result;
 				try {
 					JSONObject object=new JSONObject(json);
 					// getInt throws when code is missing or not numeric, and the catch block then
 					// shows no toast.
 					int code=object.getInt("code");
 					if(code==1){
 						Toast.makeText(RevisePaymentpassWord.this, "修改成功",Toast.LENGTH_SHORT).show();
 						finish();
 					}else{
 						Toast.makeText(RevisePaymentpassWord.this, "修改失败",Toast.LENGTH_SHORT).show();
 					}
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 			}
 			@Override
 			public void onLoading(long total, long current,boolean isUploading) {
 				super.onLoading(total, current, isUploading);
 				if(type=="1"){
 					btn_code.setText("发送中...");
 					btn_code.setEnabled(false);
 				}
 			}
 		});
 	}
	/**
	 * Countdown on the send-code button: each tick shows the remaining seconds and keeps it
	 * disabled, and the finish re-enables it.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			btn_code.setText("重新验证");
			btn_code.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			btn_code.setEnabled(false);
			// Integer division drops the fraction, e.g. 89450 ms remaining shows "89s后重新获取".
			btn_code.setText(millisUntilFinished/1000+"s后重新获取");
		}
	}
}
