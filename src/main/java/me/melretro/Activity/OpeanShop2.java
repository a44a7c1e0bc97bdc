/*
 * Takes the three domain suggestions, the level type and the image address from OpeanShop, shows
 * the domains joined by commas, and asks for a domain prefix. The confirm button sends an applyAdd
 * request with the token, type, prefix and image. getJson parses the reply and, when it holds an
 * applyId, opens ZhiFuFangShi and closes this screen.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import me.melretro.Config;
import me.melretro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OpeanShop2 extends Activity {
	private RelativeLayout back;
	private Button btn_queding;
	private String type;
	private String token,imgUrls;
	private String domain_1,domain_2,domain_3,out_trade_no,applyId;
	private TextView text_number;
	private EditText edit;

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
		// 去除应用程序的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kaidian2);
        SharedPreferences sp=this.getSharedPreferences("userinfo",this.MODE_PRIVATE);
        // This is the same "userinfo" token that OpeanShop uses; it is empty when none is saved.
        token=sp.getString("token", "");
		Intent intent = getIntent();
		// All five extras come from the bundle OpeanShop builds. A missing key yields null, which
		// the URL and the label below print as "null".
		Bundle bundle = intent.getExtras();
		domain_1=bundle.getString("domain_1");
		domain_2=bundle.getString("domain_2");
		domain_3=bundle.getString("domain_3");
		type=bundle.getString("type");
		imgUrls=bundle.getString("imgUrls");
		initView();
	}

	private void getJson(String URL) {
		HttpUtils http=new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(OpeanShop2.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json=arg0.result;
				// The payment screen opens only for an answer with an applyId; else its msg shows.
				parseDate(json);
				if (applyId == null) {
					Toast.makeText(OpeanShop2.this, msg == null ? "请求数据失败" : msg, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent=new Intent(OpeanShop2.this,ZhiFuFangShi.class);
				intent.putExtra("out_trade_no",out_trade_no);
				intent.putExtra("applyId", applyId);
				OpeanShop2.this.startActivity(intent);
				OpeanShop2.this.finish();
			}
			// Kept on the callback so onSuccess can show the server's text. parseDate reads msg
			// first, so msg is set even when applyId is missing.
			String msg;
			private void parseDate(String json) {
				JSONObject object;
				try {
					object = new JSONObject(json);
					// code is read only to require it. applyId and imgUrls are set before code, so
					// a missing code keeps them.
					msg=object.getString("msg");
					applyId=object.getString("applyId");
					imgUrls=object.getString("imgUrls");
					object.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OpeanShop2.this.finish();
			}
		});
		edit=(EditText)findViewById(R.id.edit);
		btn_queding = (Button) findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String domainPrefix =edit.getText().toString();
				// Only an empty prefix is rejected; any non-empty text is placed in the URL as
				// typed.
				if(domainPrefix==null||domainPrefix.length()==0){
					Toast.makeText(OpeanShop2.this, "请填写二级域名", Toast.LENGTH_SHORT).show();
				}else{
				String URL=Config.apiUrl+"/dealer/applyAdd.json?token="+token+"&dealerLevelValue="+type+"&domainPrefix="+domainPrefix+"&studentCardImg="+imgUrls;
				getJson(URL);
			}}
		});
		text_number=(TextView)findViewById(R.id.text_number);
		// Example: domains "a", "b" and "c" show as "a,b,c".
		text_number.setText(domain_1+","+domain_2+","+domain_3);
	}

}
