/*
 * Withdrawal-request screen: on creation it reads the saved token, and on every resume it fetches
 * the withdrawal list JSON, which either fills the bound-card labels and payKey or, when the reply
 * has no card, opens the card-binding screen. The confirm button sends the amount and a payment
 * password hashed with that payKey, then shows the server's msg. Both requests go through getJson,
 * whose type argument picks the parser: "1" for the list reply, anything else for the submit
 * reply. The submitted hash depends on the list reply having already set payKey.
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现申请的实现类
 */
public class PresentApplication extends Activity {
	private Button btn_queren;
	private Button button_revise;
	private RelativeLayout relyout_back;
	private String token;
	private EditText edit_jine;		//提现金额.xml的id
	private EditText edit_password;	//支付密码
	private String payKey;			//支付key
	private TextView text_username;
	private TextView text_bank;
	private TextView text_banknumber;
	private TextView text_bank2;
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity的标题部分
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixian);
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		// Falls back to an empty string when no token is saved; the token is appended to every
		// request URL in this screen.
		token=sp.getString("token", "");
		// The views must be looked up here, because parseDate later writes into these TextViews
		// when the list reply arrives.
		initView();
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Fetching in onResume rather than onCreate reloads the card details after the user comes
		// back from BindBandCard.
		String URL=Config.apiUrl+"/withdrawal/list.json?token="+token;
		getJson(URL, "1");
	}
	private void getJson(String URL, final String type) {
		HttpUtils http=new HttpUtils();
		// Keeps the default HTTP cache expiry short, so repeated GETs of the same URL are not
		// served a stale reply for long.
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL,null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PresentApplication.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json=arg0.result;
				// Type "1" is the list request from onResume; the submit request passes "2" and
				// falls through to parseDateTwo.
				if(type.equals("1")){
					parseDate(json);
				}else{
					parseDateTwo(json);
				}
			}
			private void parseDateTwo(String json) {
				try {
					JSONObject object=new JSONObject(json);
					// If the reply has no msg, getString throws and the catch block skips the
					// toast.
					msg=object.getString("msg");
					Toast.makeText(PresentApplication.this, msg, Toast.LENGTH_SHORT).show();
					object.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			private void parseDate(String json) {
				try {
					JSONObject object=new JSONObject(json);
					// The card is read when code is absent or non-zero; a reply with code 0 leaves
					// the labels and payKey as they were, e.g.
					// {"code":1,"card":{...},"payKey":"k"} fills them.
					if(object.isNull("code")||object.getInt("code")!=0){
						JSONObject card=object.optJSONObject("card");
						// optJSONObject returns null when card is missing or not an object, so the
						// user is sent to bind a card and payKey is left untouched.
						if(card==null){
							//未绑定银行卡时跳转到绑定页面
							startActivity(new Intent(PresentApplication.this, BindBandCard.class));
							return;
						}
						// Each getString throws when its key is missing, which abandons the
						// remaining labels and the payKey assignment.
						String accountName=card.getString("accountName");
						card.getString("userName");
						text_username.setText(accountName);
						String branchName=card.getString("branchName");
						text_bank2.setText(branchName);
						String bankNo=card.getString("bankNo");
						text_banknumber.setText(bankNo);
						String bankLabel=card.getString("bankLabel");
						text_bank.setText(bankLabel);
						// Stored for the submit handler, which appends it to the payment password
						// before hashing.
						payKey=object.getString("payKey");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void initView() {
		//返回界面.xml的id
		relyout_back=(RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		edit_jine=(EditText) findViewById(R.id.edit_jine);
		edit_password=(EditText) findViewById(R.id.edit_password);
		btn_queren=(Button) findViewById(R.id.btn_queren);
		//点击提交按钮
		btn_queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The card-number label is only filled by parseDate, so it stays empty until a
				// list reply with a card has arrived.
				if(text_banknumber.getText().equals("")){
					Toast.makeText(PresentApplication.this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					String counts=edit_jine.getText().toString();
					String paypwd=edit_password.getText().toString();
					// The password is salted with payKey, MD5-hashed and upper-cased, e.g.
					// "123456" plus key "k" is hashed as "123456k".
					paypwd+=payKey;
					paypwd=MD5.getMD5(paypwd);
					paypwd=paypwd.toUpperCase();
					// The amount and the hash go into the query string as typed, without URL
					// encoding.
					String URL=Config.apiUrl+"/withdrawal/apply.json?counts="+counts+"&payPwd="+paypwd+"&token="+token;
					getJson(URL, "2");
				}
			}
		});
		//绑定银行卡修改按钮
		button_revise=(Button) findViewById(R.id.button_revise);
		button_revise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(PresentApplication.this, BindBandCard.class));
			}
		});
		text_username=(TextView) findViewById(R.id.text_username);
		text_bank=(TextView) findViewById(R.id.text_bank);
		text_banknumber=(TextView) findViewById(R.id.text_banknumber);
		text_bank2=(TextView) findViewById(R.id.text_bank2);
	}
}
