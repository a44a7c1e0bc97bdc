/*
 * Shows the comments for one goods item. onCreate reads the "id" extra, initView binds the views
 * and the back button, and initDate requests page 1 of the comments. The reply's total fills the
 * header, and each comment becomes a PingJiaListViewBean added to the list shared with
 * PingJiaAdapter, which is then told to refresh.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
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
import me.melretro.adapter.PingJiaAdapter;
import me.melretro.beans.PingJiaListViewBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingJia extends Activity {

	private ListView listview_pingjia;
	private PingJiaAdapter adapter;
	private List<PingJiaListViewBean> mlist;
	private PingJiaListViewBean mbean;
	private ImageView back;
	/**
	 * page stays "1" because nothing here changes it, so only the first page is requested.
	 */
	private String id,page="1";
	private TextView pingjia_tongji;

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
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pingjiazhongxin);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getString("id");
		initView();
		initDate();
	}

	private void initView() {
		listview_pingjia = (ListView) findViewById(R.id.listview_pingjia);
		pingjia_tongji = (TextView) findViewById(R.id.pingjia_tongji);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PingJia.this.finish();
			}
		});
	}

	private void initDate() {
		// The list is created before the request, so the adapter built at the end of this method
		// and the callback work on the same instance.
		mlist = new ArrayList<PingJiaListViewBean>();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, Config.apiUrl+"/goods/getComment.json?goods_id="+id+"&page="+page,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject object = new JSONObject(json);
							int commentsTotalNum = object.getInt("commentsTotalNum");
							pingjia_tongji.setText("商品评价（"+commentsTotalNum+"）");
							JSONArray commentses = object.getJSONArray("commentses");
							for (int i = 0; i < commentses.length(); i++) {
								JSONObject jo = commentses.getJSONObject(i);
								mbean = new PingJiaListViewBean();
								// A null or absent dealerLevel gives an empty avatar value;
								// otherwise its intValue string is stored as the avatar.
								if(!jo.isNull("dealerLevel")){
									JSONObject dealerLevel = jo
											.getJSONObject("dealerLevel");
									if (dealerLevel != null) {
										String intValue = dealerLevel
												.getString("intValue");
										mbean.setImg_touxiang(intValue);
									}
								}else{
									mbean.setImg_touxiang("");
								}
								
								// Each of these getString calls throws if its key is missing. That
								// ends the loop and skips notifyDataSetChanged, while the comments
								// added before it stay in the list.
								String createTime = jo.getString("createTime");
								mbean.setText_name(jo.getString("userName"));
								mbean.setPjcontent(jo.getString("content"));
								mbean.setPjtime(createTime);
								mlist.add(mbean);
							}
							// Needed because the rows are added to mlist after the adapter was
							// attached.
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PingJia.this, "请求数据失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The adapter shares mlist, so the beans added in onSuccess appear once that callback
		// calls notifyDataSetChanged.
		adapter = new PingJiaAdapter(PingJia.this, mlist);
		listview_pingjia.setAdapter(adapter);
	}

}
