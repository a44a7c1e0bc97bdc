/*
 * Shows a poster image fetched from the server, together with the "domain" value passed in by the
 * calling screen. onCreate reads the saved token and the domain extra, then wires the views, then
 * sends the request. On success, parseDate stores "postimg" in a field, and the callback then
 * loads that image with BitmapUtils. A long press offers to save the displayed bitmap, and a tap
 * on the domain text copies it to the clipboard.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import me.melretro.SaveImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInformation extends Activity {

	private RelativeLayout layout_back;// 返回按钮
	private ImageView imageView;// 图片
	private String domain;// 二级域名
	private String postimg;// 图片路径
	private String token;// 用户认证码
	private BitmapUtils utils;
	private TextView textview;// 显示二级域名

	/**
	 * onResume and onPause report the screen's session to the analytics agent, so the two calls
	 * stay paired.
	 */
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
		// requestWindowFeature has to run before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopinformation);
		super.onCreate(savedInstanceState);
		SharedPreferences user = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Without a stored token, the empty default is still sent as an empty "token" query value.
		token = user.getString("token", "");
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// domain must be read before initView, which writes it into the text view.
		domain = b.getString("domain");
		initView();
		getJson();

	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShopInformation.this);
				String[] item = { ShopInformation.this.getResources()
						.getString(R.string.save_picture) };
				builder.setItems(item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The drawing cache can be null, for example before the view has been
						// drawn; the null check then skips saving.
						imageView.setDrawingCacheEnabled(true);
						Bitmap imageBitmap = imageView.getDrawingCache();
						if (imageBitmap != null) {
							new SaveImageUtils(ShopInformation.this, imageView)
									.execute(imageBitmap);
						}
					}
				});
				builder.show();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

		textview = (TextView) findViewById(R.id.textview);
		textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever the view currently shows, which initView set to domain.
				copy.setText(textview.getText().toString());
				Toast.makeText(ShopInformation.this, "地址已经复制",
						Toast.LENGTH_SHORT).show();
			}
		});

		textview.setText(domain);
	}

	// ------------------------请求json----------------------------
	private void getJson() {
		String URL = Config.apiUrl + "/appme/haibao.json?token=" + token;
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Toast.makeText(ShopInformation.this,
						"请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// parseDate runs first so postimg is set before the URL is built. If parsing
				// fails, postimg keeps its earlier value (null at first), and string concatenation
				// writes that as "null".
				parseDate(result);

				utils = new BitmapUtils(ShopInformation.this);
				// Example: postimg "up/a.jpg" gives Config.apiUrl + "/up/a.jpg".
				utils.display(imageView, Config.apiUrl + "/" + postimg);
			}
		});
	}

	/**
	 * getString throws when a key is missing, so a response without "msg" stops before postimg is
	 * assigned. The exception is only printed.
	 */
	private void parseDate(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			@SuppressWarnings("unused")
			String msg = jsonObject.getString("msg");
			postimg = jsonObject.getString("postimg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
