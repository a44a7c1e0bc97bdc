/*
 * Lets the user rate and review one ordered item. onCreate reads the saved login token, plus the
 * item's image URL and order-item id from the launching intent. initView then shows the image and
 * wires the back button, the rating bar and the submit button. The rating bar keeps score current.
 * Submit calls getJson, which sends the order-item id, score, text and token in one GET request to
 * the comments endpoint and answers the returned code with a toast, closing the screen only on
 * success.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import me.melretro.Config;
import me.melretro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GoEvaluation extends Activity {
	private EditText edit_content;
	private RatingBar ratingbar;
	/**
	 * Sent as the score parameter; it stays "5" unless the user moves the rating bar, and it only
	 * ever holds whole numbers.
	 */
	private String score = "5";
	private String content;
	private String pics;
	private Button btn_tijiao;
	private String orderItems_id;
	private ImageView imageview;
	private String imgurl;
	private BitmapUtils utils;
	private ImageView back;
	private String token;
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
		setContentView(R.layout.activity_gocomment);
		super.onCreate(savedInstanceState);
		//获取token
		token = getSharedPreferences("userinfo", MODE_PRIVATE).getString("token","");
		Intent intent=getIntent();
		// The launching intent must carry extras with imgurl and orderItems_id; both are read
		// here, before initView needs imgurl to load the picture.
		Bundle bundle=intent.getExtras();
		imgurl = bundle.getString("imgurl");
		orderItems_id = bundle.getString("orderItems_id");
		initView();
		
	}
/**
 * 初始化界面组件
 */

	private void initView() {
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoEvaluation.this.finish();
				
			}
		});
		
		btn_tijiao = (Button) findViewById(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				getJson();
			}
		});
		//内容
		edit_content = (EditText) findViewById(R.id.edit_content);
		//获取评分
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The cast drops the fraction, so a rating of 3.5 is sent as "3".
				int data = (int)rating;
				score = data + "";
			}
		});
		//获取Util
		utils = new BitmapUtils(this);
		//商品图片
		imageview = (ImageView)findViewById(R.id.imageview);
		//显示图片
		utils.display(imageview, imgurl);
	}
		
	
/**
 * 提交评论并解析返回的json
 */
	private void getJson() {
		//评论内容
		content = edit_content.getText().toString();
		//拼接URl
		String URL = Config.apiUrl+"/comments/save.json?orderItems_id="+orderItems_id+"&score="+score+"&content="+Uri.encode(content)+"&token="+token+"&pics="+pics;
		//创建xUtils对象
		HttpUtils http = new HttpUtils();
		// content is the only value passed through Uri.encode; the others are joined into the URL
		// as they stand. Cached GET answers are kept for five seconds.
		http.configCurrentHttpCacheExpiry(5*1000);
		http.send(HttpRequest.HttpMethod.GET, URL,null,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				// A network failure leaves the screen and the typed text in place, so the user can
				// press submit again.
				Toast.makeText(GoEvaluation.this, "请求数据失败", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					// Code 1 shows a toast and closes the screen; 0 and -1 show the same
					// duplicate-comment toast and keep it open; any other code shows nothing.
					JSONObject JO = new JSONObject(json);
					//发表评论成功
					if(JO.getInt("code")==1){
						Toast.makeText(GoEvaluation.this, "评论成功", Toast.LENGTH_SHORT).show();
						GoEvaluation.this.finish();
					}
					//评论失败
					else if(JO.getInt("code")==0){
						Toast.makeText(GoEvaluation.this, "不能重复评论", Toast.LENGTH_SHORT).show();
					}
					else if(JO.getInt("code")==-1){
						Toast.makeText(GoEvaluation.this, "不能重复评论", Toast.LENGTH_SHORT).show();
					}
					
					
				} catch (JSONException e) {
					
					// A body that is not JSON or has no integer code ends here with only a stack
					// trace, and the screen stays open.
					e.printStackTrace();
				}
				
				
			}
		});
		
		
	}
}
