/*
 * Single-field profile editor: the caller passes a field label in the "name" extra, and the screen
 * shows it in the title and the label. The confirm button URL-encodes the typed value and sends it
 * to the endpoint matching the label ("用户名", "QQ" or "微信"). A reply with code "1" returns the raw
 * typed text to the caller under "back" with result code 1 and closes; any other code shows the
 * server's msg.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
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
 * 我的信息详情页面的实现类
 */
public class ReviseMyaccount extends Activity {
	private RelativeLayout layout_back;	//返回按钮.xml的id
	private TextView text_title;		//标题.xml的id
	private TextView text_name;			//名字.xml的id
	private String name;
	private EditText edit_name;
	/**
	 * Default target is the bare API base; it is only replaced when name matches one of the three
	 * labels in getjson.
	 */
	private String URL=Config.apiUrl;
	private Button btn_queding;
	String token;
	String msg;
	String code;
	ArrayAdapter<String> adapter;
	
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
		setContentView(R.layout.activity_myaccount_xiugai);	//加载界面布局的xml
		Intent intent=getIntent();
		// The caller must supply extras containing "name"; getExtras returns null when the intent
		// carries none.
		Bundle bundle=intent.getExtras();
		name=bundle.getString("name");
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		token=sp.getString("token", "");
		 initView();
		 initDate();
	 }
	/**
	 * 加载按钮监听的方法
	 */
	private void initView() {
		layout_back=(RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {	//绑定返回按钮监听
			@Override
			public void onClick(View arg0) {
				finish();	//关闭该界面
			}
		});
		text_title=(TextView) findViewById(R.id.text_title);
		text_title.setText("修改"+name);
		text_name=(TextView) findViewById(R.id.text_name);
		text_name.setText(name);
		edit_name=(EditText) findViewById(R.id.edit_name);
		btn_queding=(Button) findViewById(R.id.btn_queding);
	}
/**
 * 点击进行json数据解析.完成数据的修改
 */
private void initDate() {
	btn_queding.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			getjson();
		}
	});
}

private void getjson() {
	// Uri.encode percent-encodes spaces and non-ASCII text such as Chinese names so they survive
	// the query string; empty input stays empty.
	String back=Uri.encode(edit_name.getText().toString());
	// Empty input shows a toast and closes the screen without setting a result.
	if(back.equals("")){
		toast("密码不能为空");
		finish();
		return;
	}else if(name.equals("用户名")){
		// The URL field is rebuilt on each tap, so changing the text and tapping again sends the
		// new value.
		URL=Config.apiUrl+"/appme/modifyRealName.json?token="+token+"&realName="+back;
	}else if(name.equals("QQ")){
		URL=Config.apiUrl+"/appme/modifyQQ.json?token="+token+"&qq="+back;
	}else if(name.equals("微信")){
		URL=Config.apiUrl+"/appme/modifyWeixin.json?token="+token+"&weixin="+back;
	}
	HttpUtils http=new HttpUtils();
	http.configDefaultHttpCacheExpiry(100);
	http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(ReviseMyaccount.this, "请求数据失败", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			String json =arg0.result;
			parseDate(json);
			// Written as "1".equals(code) so a null code, left when parsing failed before code was
			// set, counts as failure instead of throwing.
			if(!"1".equals(code)){
				toast(msg);
				return;
			}
			toast("修改成功");
			Intent intentTwo=new Intent();
			// Returns the unencoded text the user typed, not the percent-encoded form that was
			// sent.
			intentTwo.putExtra("back", edit_name.getText().toString());
			setResult(1, intentTwo);
			finish();
		}
	});
}
/**
 * 进行数据解析
 * @param json
 */
private void parseDate(String json) {
	try {
		JSONObject object=new JSONObject(json);
		// If msg is missing, getString throws before code is read, leaving code unchanged.
		msg=object.getString("msg");
		code=object.getString("code");
	} catch (JSONException e) {
		e.printStackTrace();
	}
}
/**
 * 使用系统自带提示框的方法
 * @param msg
 */
public void toast(String msg){
	  Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
}
}
