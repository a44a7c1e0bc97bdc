/*
 * Shows the signed-in user's profile screen and links to account, wallet, order, team and shop
 * screens. It reads a token from the "userinfo" preferences and fetches profile JSON with xUtils
 * HttpUtils, then fills the name, balance, level badge, team count and avatar. The avatar is
 * downloaded on a background AsyncTask, which stores it in a shared field and messages a
 * main-thread Handler to display it. The shop entry in the single onClick switch depends on
 * dealerLevel, which is set only after a profile response arrives. It then sends an apply request
 * whose reply can open the payment-method screen. An empty token, or a server code of -1, sends
 * the user to Login and finishes the host activity.
 */
package me.melretro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;
import java.util.Date;

import me.melretro.Activity.Buyer;
import me.melretro.Activity.Buyer2;
import me.melretro.Activity.ChongZhi;
import me.melretro.Activity.Login;
import me.melretro.Activity.MyAccount;
import me.melretro.Activity.MyCollection;
import me.melretro.Activity.MyMoney;
import me.melretro.Activity.MyTeam;
import me.melretro.Activity.OpeanShop;
import me.melretro.Activity.PresentApplication;
import me.melretro.Activity.ShouQuan;
import me.melretro.Activity.ZhiFuFangShi;
import me.melretro.Config;
import me.melretro.R;
import me.melretro.utils.CirclImage;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的-myFrament
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	private TextView text_name, text_grade, text_money, text_team;// 分别为名字、等级、余额、团队
	private LinearLayout yue,chongzhi, layout_maijia, layout_buyer, layout_fenxiaoshang,
			layout_dingdan,layout_tixian;
	private CirclImage img_my;// 头像
	private RelativeLayout relyout_collection;
	private RelativeLayout relyout_collection2;
	private String avatorurl;// 头像URL
	private String token;// TOKEN
	/**
	 * Placeholder only: onCreateView and onStart rebuild it with the stored token appended before
	 * any request is sent.
	 */
	private String URL = Config.apiUrl + "/appme/info.json?token=";
	/**
	 * Null until parseDate runs; onClick compares with "literal".equals(dealerLevel), so a null
	 * level falls through to the open-shop branch.
	 */
	private String dealerLevel;// 等级
	private String teamCount = "1";// 团队人数
	private int l = 0;
	/**
	 * Written by Task on a worker thread and read by handler on the main thread; the message from
	 * onPostExecute orders the two.
	 */
	private Bitmap bitmap;// 头像
	private ImageView back, img_sun;// return 到上一级-img_sun为等级产生的图标
	/**
	 * Null until an apply response is parsed in parseDates, so the first OpeanShop launch carries
	 * a null extra.
	 */
	private String isStudent;// 是否为学生

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.svnd_myfragment, container,
				false);
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyAccount.class));
			}
		});
		/**
		 * 调用函数
		 */
		initView(view);
		// The token is read here for the first fetch and read again in onStart, so a token saved
		// by another screen is picked up when this fragment restarts.
		SharedPreferences sp = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		URL = Config.apiUrl + "/appme/info.json?token=" + token;
		// With no token nothing is fetched here; onStart is the step that redirects to Login.
		if (!token.equals("")) {
			initData(URL);
		}
		/**
		 * 名字的点击事件
		 */
		text_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens ShouQuan and re-fetches the profile at once, without waiting for that
				// screen to return.
				startActivity(new Intent(getActivity(), ShouQuan.class));
				initData(URL);
			}
		});
		/**
		 * 点击余额刷新数据
		 */
		text_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData(URL);
			}
		});
		return view;

	}

	/**
	 * Runs each time the fragment becomes visible, so the profile is re-fetched after returning
	 * from any screen opened here.
	 */
	@Override
	public void onStart() {
		SharedPreferences sp = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		URL = Config.apiUrl + "/appme/info.json?token=" + token;
		initData(URL);
		super.onResume();
		// Empty token means no sign-in: Login is opened with code 3 and the host activity
		// finished, the same route parseDate takes on server code -1.
		if (token.equals("")) {
			Intent intent = new Intent(getActivity(), Login.class);
			intent.putExtra("code", 3);
			startActivity(intent);
			getActivity().finish();
		}
		super.onStart();
	}

	/**
	 * 函数对控件的相应ID
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// Binds every view used by parseDate and the listeners; onCreateView calls it before the
		// first request, so the response callback never sees unbound views.
		img_sun = (ImageView) view.findViewById(R.id.img_sun);
		layout_tixian = (LinearLayout) view.findViewById(R.id.layout_tixian);
		layout_tixian.setOnClickListener(this);
		text_team = (TextView) view.findViewById(R.id.text_team);
		text_team.setOnClickListener(this);
		text_grade = (TextView) view.findViewById(R.id.text_grade);
		text_money = (TextView) view.findViewById(R.id.text_money);
		text_name = (TextView) view.findViewById(R.id.text_name);
		layout_maijia = (LinearLayout) view.findViewById(R.id.layout_maijia);
		layout_maijia.setOnClickListener(this);
		img_my = (CirclImage) view.findViewById(R.id.img_my);
		img_my.setOnClickListener(this);
		chongzhi = (LinearLayout) view.findViewById(R.id.chongzhi);
		chongzhi.setOnClickListener(this);
		yue = (LinearLayout) view.findViewById(R.id.layout_yue);
		yue.setOnClickListener(this);
		layout_buyer = (LinearLayout) view.findViewById(R.id.layout_buyer);
		layout_buyer.setOnClickListener(this);
		layout_fenxiaoshang = (LinearLayout) view
				.findViewById(R.id.layout_fenxiaoshang);
		layout_fenxiaoshang.setOnClickListener(this);
		layout_dingdan = (LinearLayout) view.findViewById(R.id.layout_dingdan);
		layout_dingdan.setOnClickListener(this);
		relyout_collection = (RelativeLayout) view
				.findViewById(R.id.relyout_collection);
		relyout_collection.setOnClickListener(this);
		relyout_collection2 = (RelativeLayout) view
				.findViewById(R.id.relyout_collection2);
		relyout_collection2.setOnClickListener(this);
	}

	/**
	 * 相应控件的点击事件
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_my:// 头像的点击
			startActivity(new Intent(getActivity(), MyAccount.class));
			break;
		case R.id.text_team:// 团队
			startActivity(new Intent(getActivity(), MyTeam.class));
			break;
		case R.id.layout_buyer:// 我是买家 发送我是买家的数据
			Intent intent2 = new Intent(getActivity(), Buyer.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("name", "我是买家");
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.layout_maijia:// 我是卖家发送我是卖家数据
			Intent intent3 = new Intent(getActivity(), Buyer2.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("name", "我是卖家");
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
		case R.id.layout_yue:// 余额
			Intent intent = new Intent(getActivity(), MyMoney.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", "钱包");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.chongzhi:// 充值点击
			Intent intent4 = new Intent(getActivity(), ChongZhi.class);
			startActivity(intent4);
			break;
		case R.id.layout_tixian:// 提现的点击，只在周一至周五可用
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so w runs from 0 to 6. For
			// example, Saturday gives 7 - 1 = 6.
			int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// Only w from 1 to 5, Monday to Friday, opens the withdrawal screen. Sunday (0) and
			// Saturday (6) show the time-window toast instead. The hour is not checked.
			if (w > 0 && w < 6) {
				Intent intent5 = new Intent(getActivity(),
						PresentApplication.class);
				startActivity(intent5);
			} else {
				Toast.makeText(getActivity(), "提现时间 ：周一上午9：00 至 周五下午14：00",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_dingdan:// 订单发送数据
			Intent intent6 = new Intent(getActivity(), MyMoney.class);
			Bundle bundle6 = new Bundle();
			bundle6.putString("name", "订单");
			intent6.putExtras(bundle6);
			startActivity(intent6);
			break;
		case R.id.layout_fenxiaoshang:// 分销商发送数据
			Intent intent7 = new Intent(getActivity(), MyMoney.class);
			Bundle bundle7 = new Bundle();
			bundle7.putString("name", "分销商");
			intent7.putExtras(bundle7);
			startActivity(intent7);
			break;
		case R.id.relyout_collection:// 收藏
			startActivity(new Intent(getActivity(), MyCollection.class));
			break;
		case R.id.relyout_collection2:// 开店

			// The four highest level strings only get a toast; no screen is opened and no request
			// is sent.
			if ("太阳".equals(dealerLevel) || "运营专员".equals(dealerLevel)
					|| "运营主管".equals(dealerLevel) || "运营经理".equals(dealerLevel)) {
				Toast.makeText(getActivity(), "您已经是最高等级", Toast.LENGTH_SHORT).show();
			} else if ("月亮".equals(dealerLevel)) {// 如果等级为月亮升级，发送相应的等级
				Intent intentK = new Intent(getActivity(), OpeanShop.class);
				Bundle bundleK = new Bundle();
				bundleK.putString("title", "我要升级");
				bundleK.putString("dealerLevel", "moon");
				bundleK.putString("isStudent", isStudent);
				intentK.putExtras(bundleK);
				startActivity(intentK);
				// 提交升级申请
				String URL = Config.apiUrl + "/dealer/riseApply.json?token="
						+ token;
				// The request is sent right after OpeanShop is started, so a reply with
				// isProcessing "true" opens ZhiFuFangShi while OpeanShop is already in front.
				getJsons(URL, "2");
			} else if ("星星".equals(dealerLevel)) {// 星星升级
				Intent intentK = new Intent(getActivity(), OpeanShop.class);
				Bundle bundleK = new Bundle();
				bundleK.putString("title", "我要升级");
				bundleK.putString("dealerLevel", "start");
				bundleK.putString("isStudent", isStudent);
				intentK.putExtras(bundleK);
				startActivity(intentK);
				// 提交升级申请
				String URL = Config.apiUrl + "/dealer/riseApply.json?token="
						+ token;
				getJsons(URL, "2");
			} else {// 其他的情况都为开店
				Intent intentK = new Intent(getActivity(), OpeanShop.class);
				Bundle bundleK = new Bundle();
				bundleK.putString("title", "我要开店");
				bundleK.putString("isStudent", isStudent);
				intentK.putExtras(bundleK);
				startActivity(intentK);
				// 提交开店申请
				String URL = Config.apiUrl + "/dealer/apply.json?token=" + token;
				getJsons(URL, "1");
			}
			break;

		}
	}

	/**
	 * 提交开店或升级申请
	 * 
	 * @param URL
	 *            申请接口地址
	 * @param type
	 *            1：开店 2：升级
	 */
	private void getJsons(String URL, final String type) {
		HttpUtils http = new HttpUtils();
		// Cached GET responses expire after 1000 * 3 = 3000 ms, so a repeat click within three
		// seconds can get the cached reply.
		http.configCurrentHttpCacheExpiry(1000*3);
		http.send(HttpRequest.HttpMethod.GET, URL, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						// type is passed through so parseDates knows whether to read dealerApplyId
						// or riseApplyId.
						parseDates(json, type);
					}
				});
	}

	/**
	 * 解析申请接口返回的数据，申请处理中时跳转到支付方式
	 * 
	 * @param json
	 * @param type
	 */
	protected void parseDates(String json, String type) {
		JSONObject object;
		try {
			// msg, isProcessing, isStudent, out_trade_no and joinMoney are all read with
			// getString. If any is missing, the JSONException is caught and nothing is shown or
			// opened.
			object = new JSONObject(json);
			String msg = object.getString("msg");
			String isProcessing = object.getString("isProcessing");
			// Stored in the field as well, so later OpeanShop launches from onClick carry this
			// value.
			isStudent = object.getString("isStudent");
			String out_trade_no = object.getString("out_trade_no");
			String joinMoney = object.getString("joinMoney");
			String dealerApplyId = "";
			String riseApplyId = "";
			// Type "1" reads dealerApplyId and leaves riseApplyId as ""; type "2" does the
			// reverse. Both extras are always sent.
			if ("1".equals(type)) {
				dealerApplyId = object.getString("dealerApplyId");
			} else {
				riseApplyId = object.getString("riseApplyId");
			}
			// Only the exact string "true" opens the payment screen; any other value ends silently
			// without showing msg.
			if ("true".equals(isProcessing)) {
				Intent intent = new Intent(getActivity(), ZhiFuFangShi.class);
				intent.putExtra("isStudent", isStudent);
				intent.putExtra("out_trade_no", out_trade_no);
				intent.putExtra("joinMoney", joinMoney);
				intent.putExtra("isProcessing", isProcessing);
				intent.putExtra("dealerApplyId", dealerApplyId);
				intent.putExtra("riseApplyId", riseApplyId);
				startActivity(intent);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息 /appme/info.json?token=
	 */
	private void initData(String URL) {
		// All profile refreshes (onCreateView, onStart, the name and balance clicks) go through
		// here.
		getJson(URL);
	}

	/**
	 * 网络请求用户信息并解析
	 * 
	 * @param URL
	 */
	private void getJson(String URL) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 3);
		http.send(HttpRequest.HttpMethod.GET, URL, null,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				// Parsing and all view updates happen in this callback, which xUtils delivers on
				// the main thread.
				parseDate(json);
			}
		});
	}

	/**
	 * avator为头像只有在有值的情况下进线程去获取 dealerLevel为等级，这里设置等级样式
	 * teamCount为团队人数，这里设置团队人数
	 * 
	 * @param json
	 */
	private void parseDate(String json) {
		JSONObject object;
		try {
			object = new JSONObject(json);
			// A non-null "code" marks an error reply. Only -1 sends the user to Login; any other
			// code leaves the screen unchanged.
			if (!object.isNull("code")) {
				int code = object.getInt("code");
				if (code == -1 && getActivity() != null) {
					Intent intent = new Intent(getActivity(), Login.class);
					intent.putExtra("code", 3);
					startActivity(intent);
					getActivity().finish();
				}
			} else {
				avatorurl = object.getString("avator");
				// A non-empty avatar URL is fetched by Task; an empty one shows the category_error
				// drawable at once.
				if (!avatorurl.equals("")) {
					new Task().execute();
				} else {
					img_my.setImageResource(R.drawable.category_error);
				}
				String cnNameGInfo = object.getString("cnNameGInfo");
				text_name.setText(cnNameGInfo);
				String balanceGInfo = object.getString("balanceGInfo");
				// The balance is shown as received, after a currency sign, with no numeric
				// formatting.
				text_money.setText("￥" + balanceGInfo);
				// optString returns "" for a missing key, so dealerLevel is non-null from here on;
				// onClick then takes the open-shop branch for a missing level.
				dealerLevel = object.optString("dealerLevel");
				Log.e("dealerLevel", dealerLevel);
				if ("".equals(dealerLevel)) {
					text_grade.setText("");
				} else {
					text_grade.setText(dealerLevel);
				}
				// Six level strings each map to their own icon. Any other value, including "",
				// clears the icon.
				if (dealerLevel.equals("月亮")) {
					img_sun.setImageResource(R.drawable.moon);
				} else if (dealerLevel.equals("太阳")) {
					img_sun.setImageResource(R.drawable.sun);
				} else if (dealerLevel.equals("星星")) {
					img_sun.setImageResource(R.drawable.star);
				} else if (dealerLevel.equals("运营专员")) {
					img_sun.setImageResource(R.drawable.zy);
				} else if (dealerLevel.equals("运营主管")) {
					img_sun.setImageResource(R.drawable.zg);
				} else if (dealerLevel.equals("运营经理")) {
					img_sun.setImageResource(R.drawable.jl);
				} else {
					img_sun.setImageBitmap(null);
				}
				// getString throws on a missing teamCount, so the team line keeps its old text
				// while the views set above are already updated.
				teamCount = object.getString("teamCount");
				if ("1".equals(teamCount)) {
					text_team.setText("团队人数：1");
				} else {
					text_team.setText("团队人数：" + teamCount);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the avatar URL held in avatorurl with Config.getHttpBitmap off the main thread. It
	 * passes no data through its result; the bitmap field carries it.
	 */
	class Task extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// 耗时操作
			bitmap = Config.getHttpBitmap(avatorurl);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the main thread; it forwards to handler with what = 0
			// instead of setting the image itself.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper. what 0
	 * shows the downloaded bitmap, and other values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				img_my.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		}

	};
}
