/*
 * Shows a screen with two rows, and each row opens RevisePhoneNumberCode to change a contact. The
 * title, the new-contact kind, the email and the phone arrive as extras. The phone row sends name
 * "手机" with mobilePhone, the email row sends name "邮箱" with email, and both pass titlename and
 * names through unchanged.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.melretro.R;

/**
 * 更换号码
 * 
 */
public class RevsicPhoneNumber extends Activity {
	private RelativeLayout relyout_back;
	private TextView text_revise;
	private RelativeLayout layout_recise_phonenumber;
	private RelativeLayout layout_original_phonenumber;
	private RelativeLayout layout_original_email;
	private String  titlename,names,email,mobilePhone;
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
		setContentView(R.layout.activity_revise_email);
		//跳转传值
		Intent intent=this.getIntent();
		// getExtras is used without a null check, so this screen must be started with these
		// extras.
		Bundle bundle=intent.getExtras();
		titlename=bundle.getString("titlename");
        names=bundle.getString("names");
		email=bundle.getString("email");
		mobilePhone=bundle.getString("mobilePhone");
		initView();
	}

	private void initView() {
		// 返回键
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		text_revise=(TextView) findViewById(R.id.text_revise);
		// The title from the caller is shown here and passed on to the next screen.
		text_revise.setText(titlename);
		//新手机或邮箱
		layout_recise_phonenumber = (RelativeLayout) findViewById(R.id.layout_recise_phonenumber);
		//旧手机
		layout_original_phonenumber=(RelativeLayout) findViewById(R.id.layout_original_phonenumber);
		layout_original_phonenumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The next screen reads mobilePhone when name is "手机", so the phone row sends only
				// that contact.
				Intent intent=new Intent(RevsicPhoneNumber.this, RevisePhoneNumberCode.class);
				Bundle bundle=new Bundle();
				String name="手机";
				bundle.putString("titlename", titlename);
				bundle.putString("name", name);
				bundle.putString("mobilePhone", mobilePhone);
				bundle.putString("names", names);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		layout_original_email=(RelativeLayout) findViewById(R.id.layout_original_email);
		layout_original_email.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any name other than "手机" makes the next screen show email, so this row sends
				// email instead of mobilePhone.
				Intent intent=new Intent(RevsicPhoneNumber.this, RevisePhoneNumberCode.class);
				Bundle bundle=new Bundle();
				String name="邮箱";
				bundle.putString("name", name);
				bundle.putString("titlename", titlename);
				bundle.putString("names", names);
				bundle.putString("email", email);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
