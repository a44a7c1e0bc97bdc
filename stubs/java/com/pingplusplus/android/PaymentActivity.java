// Stand-in for the Ping++ PaymentActivity (billing): no payment client is here, so it reads the
// charge and always answers unpaid: RESULT_OK with pay_result "fail".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String error;
		try {
			String channel = new JSONObject(String.valueOf(getIntent().getStringExtra(EXTRA_CHARGE))).optString("channel");
			error = "no payment client here" + (channel.isEmpty() ? "" : " for " + channel);
		} catch (JSONException e) {
			error = "invalid charge";
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail").putExtra("error_msg", error).putExtra("extra_msg", ""));
		finish();
	}
}
