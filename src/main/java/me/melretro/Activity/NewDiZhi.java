package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import me.melretro.Config;
import me.melretro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增 / 编辑收货地址。extras: name, number(地区), dizhi(电话), xiangxidizhi, id("" 为新增)
 */
public class NewDiZhi extends Activity implements OnClickListener {
	private EditText edit_name, edit_phone, edit_xiangxidizhi;
	private TextView text_diqu;
	private String id;
	/** 编辑时不重选地区则为空，服务器保留原地区 */
	private String provinceId = "", cityId = "", countyId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newdizhi);
		Bundle b = getIntent().getExtras();
		id = b.getString("id", "");
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		text_diqu = (TextView) findViewById(R.id.text_diqu);
		edit_xiangxidizhi = (EditText) findViewById(R.id.edit_xiangxidizhi);
		edit_name.setText(b.getString("name"));
		edit_phone.setText(b.getString("dizhi"));
		text_diqu.setText(b.getString("number"));
		edit_xiangxidizhi.setText(b.getString("xiangxidizhi"));
		((TextView) findViewById(R.id.text_title)).setText(id.isEmpty() ? "新增地址" : "编辑地址");
		findViewById(R.id.relyout_back).setOnClickListener(this);
		text_diqu.setOnClickListener(this);
		findViewById(R.id.btn_baocun).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relyout_back:
			finish();
			break;
		case R.id.text_diqu:
			startActivityForResult(new Intent(this, XuanZeiSheng.class), 1);
			break;
		case R.id.btn_baocun:
			save();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// XuanZeiSheng 选完返回 resultCode 1
		if (requestCode == 1 && resultCode == 1 && data != null) {
			text_diqu.setText(data.getStringExtra("back"));
			provinceId = orEmpty(data.getStringExtra("provinceId"));
			cityId = orEmpty(data.getStringExtra("cityId"));
			countyId = orEmpty(data.getStringExtra("countyId"));
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private void save() {
		String name = edit_name.getText().toString().trim();
		String phone = edit_phone.getText().toString().trim();
		String address = edit_xiangxidizhi.getText().toString().trim();
		String msg = null;
		if (name.isEmpty()) {
			msg = "收货人不能为空";
		} else if (phone.isEmpty()) {
			msg = "手机号不能为空";
		} else if (text_diqu.getText().length() == 0) {
			msg = "请选择所在地区";
		} else if (address.isEmpty()) {
			msg = "详细地址不能为空";
		}
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getSharedPreferences("userinfo", MODE_PRIVATE).getString("token", ""));
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("provinceId", provinceId);
		params.addQueryStringParameter("cityId", cityId);
		params.addQueryStringParameter("countyId", countyId);
		params.addQueryStringParameter("address", address);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpMethod.GET, Config.apiUrl + "/apporder/saveAddress.json", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(NewDiZhi.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					Toast.makeText(NewDiZhi.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
					if (json.getInt("code") == 1) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
