package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import me.melretro.R;

/**
 * 支付结果。extras: code(1 成功 0 失败), totalPrice, errorMsg, extraMsg
 */
public class PayResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payresult);
		Intent intent = getIntent();
		boolean ok = intent.getIntExtra("code", 0) == 1;
		((TextView) findViewById(R.id.text_result)).setText(ok ? "支付成功" : "支付失败");
		String msg = intent.getStringExtra("errorMsg");
		String extraMsg = intent.getStringExtra("extraMsg");
		if (!TextUtils.isEmpty(extraMsg)) {
			msg = TextUtils.isEmpty(msg) ? extraMsg : msg + " " + extraMsg;
		}
		TextView text_msg = (TextView) findViewById(R.id.text_msg);
		if (!ok && !TextUtils.isEmpty(msg)) {
			text_msg.setText(msg);
			text_msg.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.text_price)).setText("支付金额：" + intent.getCharSequenceExtra("totalPrice"));
		OnClickListener back = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.relyout_back).setOnClickListener(back);
		findViewById(R.id.btn_wancheng).setOnClickListener(back);
	}
}
