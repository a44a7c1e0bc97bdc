/*
 * Login-password change screen: the token and a salt key come from the "userinfo" preferences, and
 * the confirm button hashes the old, new and confirm fields with that key and sends all three in
 * one GET. The reply's msg and code are stored in fields by parseDate; code "1" shows msg and
 * closes the screen, while any other code shows msg and stays open.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * 修改登录密码的实现类
 */
public class ReviseLoginPassWord extends Activity {
	
	private RelativeLayout layout_back;		//返回按钮.xml的id
	private Button btn_queding;
	private EditText edit_old;
	private EditText edit_new;
	private EditText edit_new2;
	private String oldPassword;		//旧密码
	private String newPassword;		//新密码
	private String confirmPassword;	//确认密码
	private String token;
	private String msg;
	/**
	 * Salt read from preferences and appended to each password before hashing.
	 */
	private String key;		//key
	/**
	 * Starts as "" so the equals call on a reply that never sets it does not throw; it keeps the
	 * last parsed value, so a reply that fails to parse is judged by the previous code.
	 */
	private String code="";	//状态码
	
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
		setContentView(R.layout.activity_revise_login);
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		token=sp.getString("token", "");
		// Defaults to "" when absent, in which case the plain input text is what gets hashed.
		key=sp.getString("key", "");
		initView();
		initData();
	 }
	private void initView() {
		layout_back=(RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {	//点击返回按钮关闭该界面
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		edit_old=(EditText) findViewById(R.id.edit_old);
		edit_new=(EditText) findViewById(R.id.edit_new);
		edit_new2=(EditText) findViewById(R.id.edit_new2);
		
		btn_queding=(Button) findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getJson();
			}
		});
	}
	private void initData() {
	}
	
	/**
	 * 将密码加上key进行MD5加密之后请求修改登录密码
	 */
	private void getJson() {
		// Each field follows the same steps: typed text plus key, MD5, then upper case, e.g. "abc"
		// with key "k" hashes "abck".
		oldPassword=edit_old.getText().toString();
		oldPassword+=key;
		oldPassword=MD5.getMD5(oldPassword);
		oldPassword=oldPassword.toUpperCase();
		
		newPassword=edit_new.getText().toString();
		newPassword+=key;
		newPassword=MD5.getMD5(newPassword);
		newPassword=newPassword.toUpperCase();
		
		confirmPassword=edit_new2.getText().toString();
		confirmPassword+=key;
		confirmPassword=MD5.getMD5(confirmPassword);
		confirmPassword=confirmPassword.toUpperCase();
		
		// The three upper-case hex hashes need no URL encoding; the token is appended as stored.
		String URL=Config.apiUrl+"/appme/resetPwd.json?token="+token+"&oldPassword="+oldPassword+"&newPassword="+newPassword+"&confirmPassword="+confirmPassword;
		HttpUtils http=new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ReviseLoginPassWord.this, "请求数据失败",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json=arg0.result;
				// Must run before the code check, since it is what updates msg and code from this
				// reply.
				parseDate(json);
				// code is read as a string, so a numeric 1 in the JSON is compared here as "1".
				if(code.equals("1")){
					Toast.makeText(ReviseLoginPassWord.this, msg, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ReviseLoginPassWord.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 进行Json数据解析的方法
	 * @param json
	 */
	private void parseDate(String json) {
		try {
			JSONObject object=new JSONObject(json);
			// msg is read before code, so when msg is missing code keeps its previous value.
			msg=object.getString("msg");
			code=object.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
