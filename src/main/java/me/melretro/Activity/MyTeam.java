/*
 * Shows the signed-in user's team total and the member counts for three levels. onCreate sets the
 * edit button to open TeamDetails and the back area to close the screen, then calls getjson.
 * getjson reads the saved token and sends one GET request. If the reply's code is "0", its msg is
 * shown and the screen closes; otherwise the four text views are filled with teamCount and the
 * three level counts.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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

public class MyTeam extends Activity {
	private TextView  text,text2,text3,text4;
	private Button    button_revise;
	private RelativeLayout relyout_back;
	private String token;
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time how long this screen is
		// in the foreground.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mateam);
		super.onCreate(savedInstanceState);
		text = (TextView) findViewById(R.id.text);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		button_revise = (Button) findViewById(R.id.button_revise);
		button_revise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyTeam.this,TeamDetails.class));
			}
		});
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		getjson();
    }
	private void getjson(){
		SharedPreferences sp =getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Falls back to an empty string when no token was stored, so the request is still sent,
		// ending in "token=" with no value.
		token = sp.getString("token", "");
		String URL = Config.apiUrl + "/appme/myTeam.json?token="+token;
		HttpUtils http = new HttpUtils();
		// Cached replies for this URL expire after 100 ms, so reopening the screen fetches fresh
		// counts in practice.
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure only a toast is shown; the text views keep whatever text the layout
				// gave them.
				Toast.makeText(MyTeam.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				Log.e("团队人数",json);
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					String msg = obj.getString("msg");
					String code = obj.getString("code");
					// Code "0" is handled as an error reply: its msg is toasted and the screen
					// closes without filling any counts.
					if("0".equals(obj.getString("code"))){
						Toast.makeText(MyTeam.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						// Each count is read with getString, so a missing key throws and the catch
						// leaves the later views unchanged. For example, if oneLevelCount is
						// absent, only the team total has been set.
						text.setText("团队人数："+obj.getString("teamCount")+"人");
						text2.setText("一级成员："+obj.getString("oneLevelCount")+"人");
						text3.setText("二级成员："+obj.getString("twoLevelCount")+"人");
						text4.setText("三级成员："+obj.getString("threeLevelCount")+"人");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});

		
	}
}
