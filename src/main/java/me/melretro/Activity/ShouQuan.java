/*
 * Shows a license image for the signed-in user. It reads the saved token and requests the same
 * haibao.json endpoint, drops the first seven characters of "postimg", and loads the rest from the
 * "/dealer/license/" path with BitmapUtils. The back button closes the screen.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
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

public class ShouQuan extends Activity {

	private ImageView img_shouquan;// 授权书图片
	private RelativeLayout layout_back;// 返回按钮
	private BitmapUtils utils;
	private String token;// 用户认证码
	private String postimg;// 图片路径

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature is requested before setContentView, which Android requires, and init
		// needs the content view in place for findViewById.
		setContentView(R.layout.activit_shouquan);
		SharedPreferences user = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		token = user.getString("token", "");
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		img_shouquan = (ImageView) findViewById(R.id.img_shouquan);

		// 发送请求加载图片
		String URL = Config.apiUrl + "/appme/haibao.json?token=" + token;
		HttpUtils http = new HttpUtils();
		// This sets a 5000 ms cache expiry on this HttpUtils instance only, not on the
		// library-wide default.
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ShouQuan.this, "请求数据失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					postimg = jsonObject.getString("postimg");
					// A string shorter than seven characters becomes "". Example: "abcdefghij"
					// becomes "hij".
					postimg = postimg.substring(Math.min(7, postimg.length()));// 去掉前7个字符
					// Logs the trimmed path at error level under the tag "postimg".
					Log.e("postimg", postimg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// xUtils显示图片
				utils = new BitmapUtils(ShouQuan.this);
				// Example: a trimmed postimg of "x.jpg" loads Config.apiUrl +
				// "/dealer/license/x.jpg".
				utils.display(img_shouquan, Config.apiUrl
						+ "/dealer/license/" + postimg);
			}
		});

		// 返回按钮
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
