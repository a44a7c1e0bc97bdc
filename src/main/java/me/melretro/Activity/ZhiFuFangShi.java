/*
 * Shows the amount due for a dealer application and lets the user pay it, cancel the application,
 * or leave. onCreate reads intent extras and, unless a price or an in-progress order was handed
 * in, calls an operating endpoint through getJsons3 to get a trade number and calls applyPay
 * through getJsons to fill totalPrice. The zhifubao and weixinzhifu rows repeat the operating call
 * and, in its callback, post to /pingxx/pay and hand the returned charge to the Ping++
 * PaymentActivity, whose outcome onActivityResult routes to PayResultActivity. The yuezhifu path
 * fetches a pay key, hashes the typed password with it and calls /apporder/operating.json.
 * orderCode, out_trade_no, msg and code are shared fields written by HTTP callbacks, so they hold
 * whatever the latest reply stored.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pingplusplus.android.PaymentActivity;
import com.umeng.analytics.MobclickAgent;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiFuFangShi extends Activity implements OnClickListener {
	private ImageView back;
    private RelativeLayout yuezhifu;
    private RelativeLayout weixinzhifu;
    private RelativeLayout zhifubao;
    private RelativeLayout tonglianzhifu;
    private String orderCode;
    private String price;
    private TextView totalPrice;
    private String id;
    /**
     * Intent extra "chongzhi" (default 0); the value 1 hides the yuezhifu row in initView.
     */
    private int chongzhi;
    private Button btn_queding;
    /**
     * Sent as payChannel on the operating calls; onCreate uses this initial "3", and the zhifubao
     * and weixinzhifu clicks set "3" and "4" before building their URL.
     */
    private String paynumber = "3";
    private String out_trade_no;
    private RelativeLayout relyout_back;
    /**
     * joinMoney is an amount in cents, first from the intent and later overwritten by parseDates;
     * isStudent and isProcessing are compared with "true".
     */
    private String joinMoney;
    private String isStudent;
    private String isProcessing;
    /**
     * The "" start value is replaced in onCreate by the extra, which is null when absent; null
     * selects the dealerId/operating branch everywhere below.
     */
    private String riseApplyId = "";
    private String applyId;
    private String dealerApplyId;
    
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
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
		setContentView(R.layout.activity_zhifu);
		Intent intent = getIntent();
		joinMoney = intent.getStringExtra("joinMoney");
		isStudent = intent.getStringExtra("isStudent");
		isProcessing = intent.getStringExtra("isProcessing");
		dealerApplyId = intent.getStringExtra("dealerApplyId");
		applyId = intent.getStringExtra("applyId");
		out_trade_no = intent.getStringExtra("out_trade_no");
		// token is read once here and concatenated into the dealer URLs built in onCreate and
		// onClick; it is "" when nothing is stored.
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		token = sp.getString("token", "");
		
		riseApplyId = intent.getStringExtra("riseApplyId");
		
		 // Must run before the branches: it binds totalPrice and btn_queding and sets price and
		 // orderCode from the extras.
		 initView();
		 
		 // price is the "totalPrice" extra set in initView; when it is present no request is made
		 // and every pay row stays visible unless chongzhi hid yuezhifu.
		 if (price != null) {
			 totalPrice.setText("￥" + price);
		 } else if ("true".equals(isProcessing)) {
			 orderCode = out_trade_no;
			 price = joinMoney;
			 // A null or non-numeric joinMoney makes parseFloat throw NumberFormatException here.
			 float money = Float.parseFloat(joinMoney);
			 // students pay half
			 if ("true".equals(isStudent)) {
				 // Example: joinMoney "5000" with isStudent "true" gives money 2500.0 and price
				 // "2500.0", shown below as ￥25.0; without the student flag it shows ￥50.0.
				 money = money/2;
				 price = money + "";
			 }
			 // amount is in cents
			 totalPrice.setText("￥"+ money/100);
			 // The in-progress order is addressed by dealerApplyId, so later clearRecord and
			 // operating calls use it as applyId.
			 applyId = dealerApplyId;
			 btn_queding.setVisibility(View.VISIBLE);
			 yuezhifu.setVisibility(View.GONE);
		 } else if (riseApplyId != null) {
			 // The operating reply stores the trade number in orderCode, and the applyPay reply
			 // refreshes the shown amount; both requests run at once and neither waits for the
			 // other.
			 String url = Config.apiUrl+"/dealer/riseOperating.json?token="+token+"&riseApplyId="+riseApplyId+"&payChannel="+paynumber;
				getJsons3(url, null);
				String URL = Config.apiUrl+"/dealer/applyPay.json?token="+token+"&riseApplyId="+riseApplyId;
				getJsons(URL, "1");
				btn_queding.setVisibility(View.VISIBLE);
				yuezhifu.setVisibility(View.GONE);
		 } else {
			 String url = Config.apiUrl+"/dealer/operating.json?token="+token+"&dealerId="+applyId+"&payChannel="+paynumber;
				getJsons3(url, null);
				String URL = Config.apiUrl+"/dealer/applyPay.json?token="+token+"&dealerApplyId="+applyId;
				getJsons(URL, "1");
				btn_queding.setVisibility(View.VISIBLE);
				yuezhifu.setVisibility(View.GONE);
		 }
	}
	
	/**
	 * Sends a GET, stores the reply through getData, then runs then on success and on failure
	 * alike, so after a failed request the pay step uses the orderCode already held.
	 */
	private void getJsons3(String url, final Runnable then) {
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET,url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZhiFuFangShi.this, "请求数据失败", Toast.LENGTH_SHORT).show();
				if (then != null) then.run();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				getData(json);
				if (then != null) then.run();
			}
		});
	}

	/**
	 * getString throws on a missing key, so if msg is absent nothing is stored, and if only
	 * out_trade_no is absent orderCode keeps its previous value.
	 */
	private void getData(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			msg = jObject.getString("msg");
			out_trade_no = jObject.getString("out_trade_no");
			orderCode = out_trade_no;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String token;
	private String msg;
	/**
	 * code is written only by parseDates2 and read as a string in getJsons.
	 */
	private String code;
	/**
	 * type "1" (applyPay) updates the amount via parseDates; any other type (clearRecord passes
	 * "2") parses msg and code and closes the screen when code is "1".
	 */
	private void getJsons(String URL, final String type) {
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET,URL,new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZhiFuFangShi.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				if ("1".equals(type)) {
					parseDates(json);
				} else {
					parseDates2(json);
					// If parseDates2 failed, code keeps its earlier value (null at first), so the
					// else branch shows whatever msg holds.
					if ("1".equals(code)) {
						Toast.makeText(ZhiFuFangShi.this, "已经成功取消开店", Toast.LENGTH_SHORT).show();
						// super.finish() skips the confirmation dialog that this class's finish()
						// shows.
						ZhiFuFangShi.super.finish();
					} else {
						Toast.makeText(ZhiFuFangShi.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}

			private void parseDates2(String json) {
				try {
					JSONObject jObject = new JSONObject(json);
					msg = jObject.getString("msg");
					code = jObject.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * optString yields "" for a missing key, which leads to "￥ 0"; example: "joinMoney":"9900"
	 * shows ￥99.0. A non-numeric value makes parseFloat throw, which this catch does not cover.
	 */
	protected void parseDates(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			joinMoney = jObject.optString("joinMoney");
			isStudent = jObject.optString("isStudent");
			if (!"".equals(joinMoney)) {
				float money = Float.parseFloat(joinMoney);
				// amount is in cents
				totalPrice.setText("￥"+money/100);
			} else {
				totalPrice.setText("￥ 0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds views and listeners, then loads orderCode, price and chongzhi from the intent;
	 * onCreate reads price only after this returns.
	 */
	private void initView() {
		 totalPrice = (TextView) findViewById(R.id.totalPrice);
		 
		 btn_queding = (Button) findViewById(R.id.btn_queding);
		 btn_queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Keeps "null" out of the URL; afterwards riseApplyId is no longer null, so later
				// zhifubao and weixinzhifu clicks take the riseOperating branch.
				if (riseApplyId == null) {
					riseApplyId = "";
				}
				String URL = Config.apiUrl+"/dealer/clearRecord.json?" +
						"token="+token+"&dealerApplyId="+applyId+"&riseApplyId="+riseApplyId;
				Log.e("URL", Config.apiUrl+"/dealer/clearRecord.json");
				// type "2" sends the reply to parseDates2 and closes the screen when code is "1".
				getJsons(URL, "2");
			}
		});
		 relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		 relyout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through finish(), so leaving asks for confirmation first.
				dialog();
			}
		});
		 yuezhifu = (RelativeLayout) findViewById(R.id.yuezhifu);
		 yuezhifu.setOnClickListener(this);
		 zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
		 zhifubao.setOnClickListener(this);
		 weixinzhifu = (RelativeLayout) findViewById(R.id.weixinzhifu);
		 weixinzhifu.setOnClickListener(this);
		 
		 Intent intent = getIntent();
		 orderCode = intent.getStringExtra("orderCode");
		 price = intent.getStringExtra("totalPrice");
		 chongzhi = intent.getIntExtra("chongzhi", 0);
		 if(chongzhi == 1){
			 yuezhifu.setVisibility(View.GONE);
		 }
	}
	/**
	 * Matched in onActivityResult to recognise the PaymentActivity result.
	 */
	private static final int REQUEST_CODE_PAYMENT = 11;
	/**
	 * data is the raw /pingxx/pay response body, passed unchanged as the charge extra.
	 */
	private void initPay(String data) {
		Intent intent = new Intent(ZhiFuFangShi.this, PaymentActivity.class);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles pay_result "success" (opens PayResultActivity with code 1 and closes without the
		// dialog), "fail" (opens it with code 0 for request 13, which this method does not handle,
		// so this screen stays), "cancel" (fills intent2 but starts nothing) and "invalid"
		// (toast).
		if (requestCode == REQUEST_CODE_PAYMENT) { 
			if (resultCode == Activity.RESULT_OK) { 
				String result = data.getExtras().getString("pay_result");
				
				Intent intent2 = new Intent(ZhiFuFangShi.this,PayResultActivity.class);
				
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				intent2.putExtra("errorMsg", errorMsg);
				intent2.putExtra("extraMsg", extraMsg);
				// Passes the formatted label text, including the ￥ sign, not the raw cents value.
				intent2.putExtra("totalPrice", totalPrice.getText());
				if(result.equals("success")){
					intent2.putExtra("code", 1);
					startActivity(intent2);
					super.finish();
				}else if(result.equals("fail")){
					intent2.putExtra("code", 0);
					startActivityForResult(intent2, 13);
				} else if (result.equals("cancel")) {
					intent2.putExtra("code", 0);
				} else if (result.equals("invalid")) {
					Toast.makeText(this, "未安装微信或支付宝", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * First step of yuezhifu payment: gets payKey, hashes password + key as upper-case MD5 and
	 * hands the hash to getJson.
	 */
	private void getJsonOne(final String password) {
		SharedPreferences sp;
		String url = Config.apiUrl+"/apporder/getPayKey.json";
		RequestParams params = new RequestParams();
		sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		String userToken = sp.getString("token", "");
		params.addQueryStringParameter("token", userToken);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZhiFuFangShi.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				// parseDateOne returns "" when payKey is missing or the body is not JSON, so the
				// hash then covers the password alone.
				String key = parseDateOne(json);
				// password is sent as upper-case MD5 of password + server key
				String pwdk = password+""+key;
				pwdk = MD5.getMD5(pwdk).toUpperCase();
				getJson(pwdk);
			}
		});
	}
	
	/**
	 * Sends the hashed password with orderCode and payChannelValue "5"; code 0 shows the server
	 * msg, 1 opens PayResultActivity while this screen stays open, -1 opens Login, and any other
	 * code does nothing.
	 */
	private void getJson(String password) {
		RequestParams params = new RequestParams();
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		String userToken = sp.getString("token", "");
		params.addQueryStringParameter("token", userToken);
		params.addQueryStringParameter("payPassword", password);
		params.addQueryStringParameter("order_id", orderCode);
		params.addQueryStringParameter("payChannelValue", "5");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET,Config.apiUrl+"/apporder/operating.json",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZhiFuFangShi.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.getInt("code");
					if(code == 0){
						Toast.makeText(ZhiFuFangShi.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}else if(code == 1){
						Intent intent = new Intent(ZhiFuFangShi.this, PayResultActivity.class);
						intent.putExtra("totalPrice", totalPrice.getText());
						intent.putExtra("code", 1);
						startActivity(intent);
					}else if(code == -1){
						Intent intent = new Intent(ZhiFuFangShi.this, Login.class);
						startActivity(intent);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns "" on invalid JSON or a missing payKey rather than throwing.
	 */
	private String parseDateOne(String json) {
		String key = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			key = jsonObject.getString("payKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return key;
	}
	
	
	/**
	 * Shared by the three pay rows; params and http are created for each click and captured by the
	 * pay Runnables.
	 */
	@Override
	public void onClick(View v) {
		
		SharedPreferences sp;
		RequestParams params = new RequestParams();
		sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		String userToken = sp.getString("token", "");
		params.addQueryStringParameter("token", userToken);
		HttpUtils http = new HttpUtils();
		Runnable pay;
		
		switch (v.getId()) {
		case R.id.yuezhifu:
			 final EditText inputServer = new EditText(this);
			 inputServer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);  
			 inputServer.setBackgroundDrawable(null);  
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle("请输入支付密码").setIcon(
			 android.R.drawable.ic_dialog_info).setView(
			 inputServer).setNegativeButton(
			 "取消支付", null);
			 builder.setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 // The typed text goes to getJsonOne as entered, with no length or empty check.
				 final String password = inputServer.getText().toString();
				 getJsonOne(password);
			 }

			 });
			 builder.show();
			break;
		case R.id.zhifubao:
			// Set before the URL below is built, so this click's operating call carries payChannel
			// 3.
			paynumber = "3";
			// the pay request goes out once the operating answer has brought the trade number
			pay = new Runnable() {
				public void run() {
					// orderCode is read when the Runnable runs, after getData has stored the trade
					// number from this click's operating reply.
					params.addQueryStringParameter("orderCode", orderCode);
					// payChannelValue "6" here and "7" for weixinzhifu are separate from the
					// payChannel values "3" and "4" sent to the operating endpoints.
					params.addQueryStringParameter("payChannelValue", "6");
					Log.e("zhifu", Config.apiUrl+"/pingxx/pay");
					http.send(HttpMethod.POST,Config.apiUrl+"/pingxx/pay",params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ZhiFuFangShi.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							initPay(json);
						}
					});
				}
			};
			// Same branch choice as onCreate: a non-null riseApplyId uses riseOperating, otherwise
			// operating with applyId as dealerId.
			if (riseApplyId != null) {
				String url = Config.apiUrl+"/dealer/riseOperating.json?token="+token+"&riseApplyId="+riseApplyId+"&payChannel="+paynumber;
				getJsons3(url, pay);
			} else {
				String url = Config.apiUrl+"/dealer/operating.json?token="+token+"&dealerId="+applyId+"&payChannel="+paynumber;
				getJsons3(url, pay);
			}
			break;
		case R.id.weixinzhifu:
			// Set before the URL below is built, so this click's operating call carries payChannel
			// 4.
			paynumber = "4";
			// the pay request goes out once the operating answer has brought the trade number
			pay = new Runnable() {
				public void run() {
					params.addQueryStringParameter("orderCode", orderCode);
					params.addQueryStringParameter("payChannelValue", "7");
					Log.e("weixin", Config.apiUrl+"/pingxx/pay");
					http.send(HttpMethod.POST,Config.apiUrl+"/pingxx/pay",params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ZhiFuFangShi.this, "请求数据失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							initPay(json);
						}
					});
				}
			};
			// Same endpoint choice as the zhifubao case; the Runnable runs after the operating
			// reply or failure.
			if (riseApplyId != null) {
				String url = Config.apiUrl+"/dealer/riseOperating.json?token="+token+"&riseApplyId="+riseApplyId+"&payChannel="+paynumber;
				getJsons3(url, pay);
			} else {
				String url = Config.apiUrl+"/dealer/operating.json?token="+token+"&dealerId="+applyId+"&payChannel="+paynumber;
				getJsons3(url, pay);
			}
			break;
		default:
			break;
		}
	}
	
	
	// asks for confirmation before leaving the payment screen; a completed payment or a cancelled
	// application closes it through super.finish()
	@Override
	public void finish() {
		// The back key and the relyout_back row both end here; "继续支付" just closes the dialog, and
		// only the negative button calls super.finish().
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认要 取消支付");
		builder.setMessage("下单30分钟之后订单将被取消，请尽快确认支付");
		builder.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				builder.show().dismiss();
				ZhiFuFangShi.super.finish();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * Delegates to the overridden finish(), so the back row shows the same confirmation as the
	 * back key.
	 */
	private void dialog() {
		finish();
	}
}
