/*
 * Lets the user enter a recharge amount, asks the server to create a recharge order for it, and on
 * success opens the ZhiFuFangShi payment screen with that order. Tapping layout_zhifu runs the
 * whole flow in onClick; the back layout only finishes the activity.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class ChongZhi extends Activity implements OnClickListener {

	private RelativeLayout layout_zhifu;
	private RelativeLayout back;
	private EditText edittext;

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
		setContentView(R.layout.activity_chongzhi);

		edittext = (EditText) findViewById(R.id.edittext);

		initView();

	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		layout_zhifu = (RelativeLayout) findViewById(R.id.layout_zhifu);
		layout_zhifu.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {

		// The token is read on each tap from the "userinfo" preferences; if none is stored, an
		// empty token is sent.
		SharedPreferences share = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String token = share.getString("token", "");

		// Declared final because the anonymous callback below reuses it as the totalPrice extra.
		final String money = edittext.getText().toString();

		// Only an empty field is rejected; any other text, including spaces or non-numbers, is
		// sent as typed.
		if (money.equals("")) {
			Toast.makeText(this, "充值金额不能为空", Toast.LENGTH_SHORT).show();
		} else {

			HttpUtils http = new HttpUtils();

			http.send(HttpMethod.GET, Config.apiUrl
					+ "/recharge/operating.json?token=" + token + "&money="
					+ money, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					Toast.makeText(ChongZhi.this, "网络错误", Toast.LENGTH_SHORT)
							.show();

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {

					String json = arg0.result;

					JSONObject jo;
					try {
						jo = new JSONObject(json);
						int code = jo.getInt("code");
						// Only code 1 counts as success; out_trade_no from the reply is then
						// passed as orderCode, along with chongzhi set to 1.
						if (code == 1) {
							String out_trade_no = jo.getString("out_trade_no");
							Intent intent = new Intent(ChongZhi.this,
									ZhiFuFangShi.class);
							intent.putExtra("chongzhi", 1);
							intent.putExtra("orderCode", out_trade_no);
							intent.putExtra("totalPrice", money);
							startActivity(intent);
						} else {

							Toast.makeText(ChongZhi.this, "充值失败",
									Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e) {
						// A malformed reply or a missing key is only logged, so the user sees no
						// message in that case.
						e.printStackTrace();
					}
				}

			});

		}

	}

}
