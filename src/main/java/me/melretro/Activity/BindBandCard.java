/*
 * Collects a bank choice, card number, branch name and account holder, and submits them as a new
 * withdrawal card. A popup list, opened from either the bank text or the select icon, sets bankid
 * to the chosen 1-based position. The confirm button builds a GET with the encoded fields and the
 * stored token. The reply's code decides whether the form stays open for correction or the screen
 * closes.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBandCard extends Activity implements OnClickListener {
	private RelativeLayout layout_back;
	private EditText edit_branchName;
	private EditText edit_branchno;
	private EditText edit_new;
	private EditText edit_bankname;
	private TextView text_band;
	private ImageView select;
    private Button btn_queding;
	private String token;
	private ListView listview;
	private PopupWindow popupwindow;
	private Myadapter adapter;
	/**
	 * Fixed popup height in pixels; the width is taken from text_band when the popup is first
	 * created.
	 */
	private int PopupWindowHight = 500;
	private List<String> list = new ArrayList<String>();
	/**
	 * 1-based index of the chosen bank; before any pick it is null, and string concatenation then
	 * writes the text null into bankId.
	 */
	private String bankid;
	private String msg;

	 @Override
	 public void onResume(){ 
	  super.onResume();
	  MobclickAgent.onResume(this);
	 }
	 @Override
	 public void onPause(){
	  super.onPause();
	  MobclickAgent.onPause(this);
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding_bankcard);		
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		token = sp.getString("token", "");
		initView();
		initDate();
	}

	/**
	 * The bank text and the icon open the same list. The confirm case sends the form with no local
	 * checks, so only the server's code reports bad input.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_band:
			showNumberList();
			break;
		case R.id.select:
			showNumberList();
			break;
		case R.id.btn_queding:
			
			String bankno = edit_branchno.getText().toString();
			String branchname = edit_branchName.getText().toString();
			String accountName = edit_bankname.getText().toString();
			// Card number, branch and account name are URI-encoded; bankid holds only digits or
			// null.
			String URL = Config.apiUrl+"/withdrawal/addCard.json?bankId="+bankid+"&bankNo="+Uri.encode(bankno)+"&branchName="+Uri.encode(branchname)+"&accountName="+Uri.encode(accountName)+"&token="+token;
			getJson(URL);
			break;
		}

	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		edit_branchName = (EditText) findViewById(R.id.edit_branchName);
		edit_branchno = (EditText) findViewById(R.id.edit_branchno);
		edit_new = (EditText) findViewById(R.id.edit_new);
		edit_bankname = (EditText) findViewById(R.id.edit_bankname);
		text_band = (TextView) findViewById(R.id.text_band);
		text_band.setOnClickListener(this);
		select = (ImageView) findViewById(R.id.select);
		select.setOnClickListener(this);
		btn_queding = (Button) findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(this);

	}
	
	/**
	 * The twelve labels map to bankId by position, so the first sends 1 and the last sends 12.
	 */
	private void initDate() {
		list.add("工商银行");
		list.add("交通银行");
		list.add("建设银行");
		list.add("中国银行");
		list.add("农业银行");
		list.add("招商银行");
		list.add("中信银行");
		list.add("浦发银行");
		list.add("广发银行");
		list.add("民生银行");
		list.add("兴业银行");
		list.add("邮政储蓄银行");
		
		listview = new ListView(this);
		listview.setBackgroundColor(getResources().getColor(R.color.white));
		listview.setVerticalScrollBarEnabled(false);
		adapter = new Myadapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				bankid =  String.valueOf(position+1);
				text_band.setText(list.get(position));
				// popupwindow is already set here, because the list can only be clicked inside the
				// popup that showNumberList creates.
				popupwindow.dismiss();
			}
		});
	}
	
	private void showNumberList() {
        //绘制popupwindow
        if (popupwindow == null) {
            popupwindow = new PopupWindow(listview, text_band.getWidth(),PopupWindowHight);
        }
        //设置点击popupwindow外屏幕其它地方消失
        popupwindow.setOutsideTouchable(true);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        //在指定控件下显示popupwindow
        popupwindow.showAsDropDown(text_band,0,0);
    }
	
	/**
	 * Each row is inflated anew from the shared row layout; getItem and getItemId return fixed
	 * values, so a selection depends only on position.
	 */
	class Myadapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(BindBandCard.this, R.layout.item_xuanzeisheng, null);
			TextView textview = (TextView) view.findViewById(R.id.text_sheng);
			textview.setText(list.get(position));
			return view;
		}
		
	}
	
	/**
	 * One request is sent per confirm tap; a failure only shows a toast and leaves the form as
	 * typed.
	 */
	private void getJson(String URL){
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET,URL,null,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0,String arg1) {
						Toast.makeText(BindBandCard.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						parseDate(json);
					}
				});
	}
	
	/**
	 * Code 0 shows msg and keeps the form open; any other code shows the success field and closes
	 * the screen. A missing code or field throws JSONException, which is only logged.
	 */
	private void parseDate(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if(code == 0){
				msg = object.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}else{
				msg = object.getString("success");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				finish();
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
