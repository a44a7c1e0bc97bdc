/*
 * Shows an order confirmation and submits the order. onResume calls initData, which posts the
 * token, the chosen address id and the goods (either a cart string or one goods id with its
 * specification, count and sku) to the confirm endpoint. From the reply it fills the address,
 * freight, total and one block per merchant. The settle button first fetches the user's type;
 * depending on type, dealer level and create type it either submits at once or goes through
 * getJsonz, which may ask in a dialog before submitting. A submitted order opens the payment
 * screen for request 21, whose result closes this screen, while picking an address for request 20
 * stores its id and reloads.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.QurendingdanAdapter;
import me.melretro.beans.ShopCartBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueRenDingDan extends Activity {
	private TextView phonenumber, textadd, name;
	private TextView text_youfei, text_zongjia;
	private TextView textview_jiesuan;
	private RelativeLayout relyout_next, relyout_back;

	private LinearLayout goodsLinearLayout, relyout_qingdan;
	/**
	 * Goods input comes in one of two modes: cartStr is filled from the "ordergoods" extra, or
	 * goods_id, specification, num and sku come from single-goods extras. Whichever mode is not
	 * used keeps "" and is still sent to the server as an empty parameter.
	 */
	private String cartStr = "";
	private String goods_id = "";
	private String specification = "";
	private String num = "";
	private String sku = "";
	/**
	 * 0 means no address is known yet. It is set from the confirm reply or from the address
	 * screen, and each submit path refuses to send while it is still 0.
	 */
	private int deliveryAddress_id = 0;
	/**
	 * Both hold the raw strings from the confirm reply; totalPrice is later forwarded unchanged to
	 * the payment screen.
	 */
	private String freight = "";
	private String totalPrice = "";
	/**
	 * Gate for onResume: only 0 makes it reload the confirmation. The next button and every submit
	 * reply set it to 1, so returning from those screens does not re-request. Only a -1 code in
	 * the confirm reply sets it back to 0.
	 */
	private int login = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if the order is
		// reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_querendingdan);
		// Views are bound here so that initData, which onResume runs after onCreate, can write
		// into them.
		initView();

	}

	/**
	 * Paired with MobclickAgent.onResume so the analytics library can measure the time this screen
	 * is visible.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Checking the flag stops a reload every time the user comes back from the address picker
		// or the payment screen.
		if (login == 0) {
			initData();
		}

	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The presence of the key alone picks cart mode. The intent is expected to carry extras,
		// because getExtras is used without a check.
		if (bundle.containsKey("ordergoods")) {
			cartStr = bundle.getString("ordergoods");
		} else {
			goods_id = bundle.getString("goods_id");
			specification = bundle.getString("specification");
			num = bundle.getString("num");
			sku = bundle.getString("sku");
		}

		RequestParams params = new RequestParams();
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String userToken = preferences.getString("token", "");
		params.addQueryStringParameter("token", userToken);
		// With no address chosen yet the parameter goes out empty; the reply's deliveryAddress
		// then supplies the id (see below).
		if (deliveryAddress_id == 0) {
			params.addQueryStringParameter("defaultAddress_id", "");
		} else {
			params.addQueryStringParameter("defaultAddress_id",
					String.valueOf(deliveryAddress_id));
		}

		params.addQueryStringParameter("cartStr", cartStr);
		params.addQueryStringParameter("goods_id", goods_id);
		params.addQueryStringParameter("specification", specification);
		params.addQueryStringParameter("num", num);
		params.addQueryStringParameter("sku", sku);
		HttpUtils http = new HttpUtils();
		// addQueryStringParameter puts every value into the URL query string even though the
		// method is POST. The callback runs later, so the fields above may change before it fires.
		http.send(HttpRequest.HttpMethod.POST, Config.apiUrl
				+ "/apporder/confirm.json", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(QueRenDingDan.this, "请求数据失败",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String json = info.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A missing or null "code" counts as success (1), so only an explicit -1 is
					// treated as a login failure.
					int code = 1;
					if (!jsonObject.isNull("code")) {
						code = jsonObject.getInt("code");
					}
					// On -1 the user is sent to log in, and login stays 0 so the confirmation is
					// requested again when this screen resumes.
					if (code == -1) {
						startActivity(new Intent(QueRenDingDan.this,
								Login.class));
						login = 0;

					} else {
						// The strings are shown with a ￥ prefix: a totalPrice of "128.00" becomes
						// "￥128.00".
						freight = jsonObject.getString("freight");
						totalPrice = jsonObject.getString("totalPrice");
						text_youfei.setText("￥"
								+ jsonObject.getString("freight"));
						text_zongjia.setText("￥"
								+ jsonObject.getString("totalPrice"));
						// getJSONObject throws if deliveryAddress is missing, which jumps to the
						// catch after freight and total are already shown. The address line
						// concatenates province, city, county and street with no separators.
						JSONObject deliveryAddres = jsonObject.getJSONObject("deliveryAddress");
						textadd.setText(deliveryAddres
								.getString("provinceName")
								+ deliveryAddres.getString("cityName")
								+ deliveryAddres
										.getString("countyName")
								+ deliveryAddres.getString("address"));
						name.setText(deliveryAddres.getString("name"));
						phonenumber.setText(deliveryAddres
								.getString("phone"));
						// A server address is adopted only when none is set, so an address picked
						// by the user survives a reload.
						if (deliveryAddress_id == 0) {
							deliveryAddress_id = deliveryAddres.getInt("id");
						}

						// Clearing first matters because initData runs again after an address
						// change; without it, merchant blocks would pile up.
						goodsLinearLayout.removeAllViews();
						JSONArray splits = jsonObject.getJSONArray("splits");

						// Each split becomes one inflated block with the merchant name, the
						// merchant total and a list of its goods.
						for (int i = 0; i < splits.length(); i++) {
							JSONObject split = splits.getJSONObject(i);

							LinearLayout qurendingdan_layout = (LinearLayout) View
									.inflate(QueRenDingDan.this,
											R.layout.qurendingdan_layout, null);
							TextView cangku = (TextView) qurendingdan_layout
									.findViewById(R.id.cangku);
							cangku.setText("仓库：" + split.getString("merchantName"));
							TextView jiage_heji = (TextView) qurendingdan_layout
									.findViewById(R.id.jiage_heji);
							jiage_heji
									.setText("合计：￥" + split.getString("merchantTotalMoney"));

							ListView goodsListView = (ListView) qurendingdan_layout
									.findViewById(R.id.goodsListView);
							List<ShopCartBean> mDatas = new ArrayList<ShopCartBean>();

							JSONArray details = split.getJSONArray("details");
							for (int j = 0; j < details.length(); j++) {
								ShopCartBean shopCartBean = new ShopCartBean();
								JSONObject good = details.getJSONObject(j);
								shopCartBean.setImgUrl(good
										.getString("goodsImg"));
								shopCartBean.setName(good
										.getString("goodsName"));
								shopCartBean.setGoodsNum(good.getInt("goodsNum"));
								// salePrice and totalPrice arrive as strings and must parse as
								// floats; Float.valueOf throws NumberFormatException otherwise,
								// which the JSONException handler does not catch.
								shopCartBean.setUnitPrice(Float.valueOf(good
										.getString("salePrice")));
								shopCartBean.setTotalPrice(Float.valueOf(good
										.getString("totalPrice")));

								JSONArray specifications = good
										.getJSONArray("specifications");
								// This local hides the specification field, so building the text
								// never changes what is submitted. Two entries Color/Red and
								// Size/M give "Color:Red  Size:M  ", with two trailing spaces.
								String specification = "";
								for (int k = 0; k < specifications.length(); k++) {
									JSONObject sku = specifications
											.getJSONObject(k);
									specification += sku
											.getString("specificationName")
											+ ":";
									specification += sku
											.getString("content")
											+ "  ";
								}
								shopCartBean.setSpecification(specification);
								mDatas.add(shopCartBean);
							}

							// The list is given a fixed height of one dip2px(100) row per detail,
							// so 3 details give 3 × dip2px(100).
							int layout_height = details.length()
									* Config.dip2px(QueRenDingDan.this, 100);
							ViewGroup.LayoutParams layoutParams = goodsListView
									.getLayoutParams();
							layoutParams.height = layout_height;
							goodsListView.setLayoutParams(layoutParams);

							QurendingdanAdapter qurendingdanAdapter = new QurendingdanAdapter(
									QueRenDingDan.this, mDatas);
							goodsListView.setAdapter(qurendingdanAdapter);
							// The adapter is built with the full list before it is attached, so
							// this notify call has no pending change to report.
							qurendingdanAdapter.notifyDataSetChanged();
							goodsLinearLayout.addView(qurendingdan_layout);
						}

					}
				} catch (JSONException e) {
					// Parse failures are only printed; anything already written to the views stays
					// as it was.
					e.printStackTrace();
				}

			}
		});
	}

	private void initView() {
		phonenumber = (TextView) findViewById(R.id.phonenumber);
		textadd = (TextView) findViewById(R.id.textadd);
		name = (TextView) findViewById(R.id.name);
		text_youfei = (TextView) findViewById(R.id.text_youfei);
		text_zongjia = (TextView) findViewById(R.id.text_zongjia);
		textview_jiesuan = (TextView) findViewById(R.id.textview_jiesuan);
		relyout_next = (RelativeLayout) findViewById(R.id.relyout_next);
		// Opens the address list with code 1 for request 20. Setting login to 1 first keeps
		// onResume from reloading, because onActivityResult already reloads when a new address
		// arrives.
		relyout_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login = 1;
				Intent intent = new Intent(QueRenDingDan.this, DZGuanLi.class);
				intent.putExtra("code", 1);
				startActivityForResult(intent, 20);
			}
		});
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing here leaves no result for any caller.
				finish();

			}
		});

		goodsLinearLayout = (LinearLayout) findViewById(R.id.goodsLinearLayout);

		// Settling always starts with the user-type lookup; the order is submitted only from its
		// reply or from getJsonz.
		textview_jiesuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getJsonx();
			}

			/**
			 * 请求用户身份
			 */
			private void getJsonx() {

				// The token is appended to the URL raw, without any encoding.
				String url = Config.apiUrl + "/appme/userType.json";
				SharedPreferences preferences = getSharedPreferences(
						"userinfo", MODE_PRIVATE);
				String userToken = preferences.getString("token", "");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.GET, url + "?token="
						+ userToken, null, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(QueRenDingDan.this, "请求数据失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String type = jsonObject.optString("type");
							String createType = jsonObject
									.optString("createType");
							String dealerLevel = jsonObject
									.optString("dealerLevel");
							// type "19" and dealerLevel "4" go to getJsonz. dealerLevel "7" goes
							// there only when createType is "1" or "4". Every other combination
							// submits directly with no ifJoin parameter.
							if ("19".equals(type)) {
								getJsonz();
							} else if ("4".equals(dealerLevel)) {
								getJsonz();

							} else if ("7".equals(dealerLevel)) {
								if ("1".equals(createType)
										|| "4".equals(createType)) {
									getJsonz();
								} else {
									SharedPreferences preferences = getSharedPreferences(
											"userinfo", MODE_PRIVATE);
									String userToken = preferences.getString(
											"token", "");

									// Submitting needs a known address; the check runs when the
									// reply arrives, so it sees the latest deliveryAddress_id.
									if (deliveryAddress_id == 0) {
										Toast.makeText(QueRenDingDan.this,
												"收货地址不能为空",
												Toast.LENGTH_SHORT).show();
										return;
									} else {

										// The submit request names the count "goods_num", while
										// the confirm request names it "num"; both carry the same
										// field.
										RequestParams params = new RequestParams();
										params.addQueryStringParameter("token",
												userToken);
										params.addQueryStringParameter(
												"deliveryAddress_id",
												String.valueOf(deliveryAddress_id));
										params.addQueryStringParameter(
												"cartStr", cartStr);
										params.addQueryStringParameter(
												"goods_id", goods_id);
										params.addQueryStringParameter(
												"specification", specification);
										params.addQueryStringParameter(
												"goods_num", num);
										params.addQueryStringParameter("sku",
												sku);
										HttpUtils http = new HttpUtils();
										http.send(
												HttpRequest.HttpMethod.POST,
												Config.apiUrl
														+ "/apporder/submitOrder.json",
												params,
												new RequestCallBack<String>() {

													@Override
													public void onFailure(
															HttpException arg0,
															String arg1) {
														Toast.makeText(
																QueRenDingDan.this,
																"请求数据失败",
																Toast.LENGTH_SHORT)
																.show();

													}

													@Override
													public void onSuccess(
															ResponseInfo<String> arg0) {
														Intent intent = null;
														String json = arg0.result;
														try {
															JSONObject jsonObject = new JSONObject(
																	json);

															// As in the confirm reply, only an explicit -1 means
															// "log in"; an absent code is taken as success and
															// "orderid" is then required.
															int code = 1;
															if (!jsonObject
																	.isNull("code")) {
																code = jsonObject
																		.getInt("code");
															}
															if (code == -1) {
																intent = new Intent(
																		QueRenDingDan.this,
																		Login.class);
																login = 1;
																startActivity(intent);

															} else {
																// Both branches set login to 1, so coming back from
																// the login or payment screen does not reload the
																// confirmation.
																String orderCode = jsonObject
																		.getString("orderid");
																login = 1;
																intent = new Intent(
																		QueRenDingDan.this,
																		ZhiFuFangShi.class);
																intent.putExtra(
																		"orderCode",
																		orderCode);
																intent.putExtra(
																		"totalPrice",
																		totalPrice);
																// Request 21 is what onActivityResult uses to close
																// this screen once payment returns.
																startActivityForResult(
																		intent,
																		21);
															}

														} catch (JSONException e) {
														}
													}

												});
									}
								}
							} else {
								// Same submit as the dealerLevel "7" fallback, used for every user
								// not matched above.
								SharedPreferences preferences = getSharedPreferences(
										"userinfo", MODE_PRIVATE);
								String userToken = preferences.getString(
										"token", "");

								if (deliveryAddress_id == 0) {
									Toast.makeText(QueRenDingDan.this,
											"收货地址不能为空", Toast.LENGTH_SHORT)
											.show();
									return;
								} else {

									RequestParams params = new RequestParams();
									params.addQueryStringParameter("token",
											userToken);
									params.addQueryStringParameter(
											"deliveryAddress_id",
											String.valueOf(deliveryAddress_id));
									params.addQueryStringParameter("cartStr",
											cartStr);
									params.addQueryStringParameter("goods_id",
											goods_id);
									params.addQueryStringParameter(
											"specification", specification);
									params.addQueryStringParameter("goods_num",
											num);
									params.addQueryStringParameter("sku", sku);
									HttpUtils http = new HttpUtils();
									http.send(
											HttpRequest.HttpMethod.POST,
											Config.apiUrl
													+ "/apporder/submitOrder.json",
											params,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {
													Toast.makeText(
															QueRenDingDan.this,
															"请求数据失败",
															Toast.LENGTH_SHORT)
															.show();

												}

												@Override
												public void onSuccess(
														ResponseInfo<String> arg0) {
													Intent intent = null;
													String json = arg0.result;
													try {
														JSONObject jsonObject = new JSONObject(
																json);

														int code = 1;
														if (!jsonObject
																.isNull("code")) {
															code = jsonObject
																	.getInt("code");
														}
														if (code == -1) {
															intent = new Intent(
																	QueRenDingDan.this,
																	Login.class);
															login = 1;
															startActivity(intent);

														} else {
															String orderCode = jsonObject
																	.getString("orderid");
															login = 1;
															intent = new Intent(
																	QueRenDingDan.this,
																	ZhiFuFangShi.class);
															intent.putExtra(
																	"orderCode",
																	orderCode);
															intent.putExtra(
																	"totalPrice",
																	totalPrice);
															startActivityForResult(
																	intent, 21);
														}

													} catch (JSONException e) {
													}
												}

											});
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			}

		});

	}

	/**
	 * 查询是否可参加累计消费升级活动
	 */
	private void getJsonz() {
		String url = Config.apiUrl + "/appme/isValid.json";
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String userToken = preferences.getString("token", "");
		HttpUtils http = new HttpUtils();
		// Cached GET replies are reused for 3000 ms, so repeated taps within three seconds can get
		// the same eligibility answer.
		http.configCurrentHttpCacheExpiry(3000);
		// discountId is fixed at 2, and the token is again concatenated into the URL without
		// encoding.
		http.send(HttpRequest.HttpMethod.GET, url + "?token="
				+ userToken + "&discountId=2", null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(QueRenDingDan.this, "请求数据失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// onLoading can fire several times during one request, and each call shows
						// another toast.
						Toast.makeText(QueRenDingDan.this, "正在提交...",
								Toast.LENGTH_SHORT).show();
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						String json = arg0.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String ifValid = jsonObject.getString("ifValid");
							// Only "1" opens the dialog. Any other value, or a missing key
							// (getString throws and is caught), ends here with no order submitted.
							if ("1".equals(ifValid)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										QueRenDingDan.this);
								builder.setTitle("累计消费升级活动");
								builder.setMessage("规则：累记消费满600升级为星星；满900升级为月亮；1100升级为太阳，参加活动的订单如无质量问题，则不予退还，您是否立马参加此活动？");
								// Both buttons repeat the address check and submit; they differ
								// only in ifJoin, "1" here and "2" for cancel.
								builder.setPositiveButton(
										"参加",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences preferences = getSharedPreferences(
														"userinfo",
														MODE_PRIVATE);
												String userToken = preferences
														.getString("token", "");
												if (deliveryAddress_id == 0) {
													Toast.makeText(
															QueRenDingDan.this,
															"收货地址不能为空",
															Toast.LENGTH_SHORT)
															.show();
													return;
												} else {

													RequestParams params = new RequestParams();
													params.addQueryStringParameter(
															"token", userToken);
													params.addQueryStringParameter(
															"deliveryAddress_id",
															String.valueOf(deliveryAddress_id));
													params.addQueryStringParameter(
															"cartStr", cartStr);
													params.addQueryStringParameter(
															"goods_id",
															goods_id);
													params.addQueryStringParameter(
															"specification",
															specification);
													params.addQueryStringParameter(
															"goods_num", num);
													params.addQueryStringParameter(
															"sku", sku);
													// ifJoin "1" records that the user agreed to join;
													// the direct submit paths send no ifJoin at all.
													params.addQueryStringParameter(
															"ifJoin", "1");
													HttpUtils http = new HttpUtils();
													http.send(
															HttpRequest.HttpMethod.POST,
															Config.apiUrl
																	+ "/apporder/submitOrder.json",
															params,
															new RequestCallBack<String>() {

																@Override
																public void onFailure(
																		HttpException arg0,
																		String arg1) {
																	Toast.makeText(
																			QueRenDingDan.this,
																			"请求数据失败",
																			Toast.LENGTH_SHORT)
																			.show();

																}

																@Override
																public void onSuccess(
																		ResponseInfo<String> arg0) {
																	Intent intent = null;
																	String json = arg0.result;
																	try {
																		JSONObject jsonObject = new JSONObject(
																				json);

																		int code = 1;
																		if (!jsonObject
																				.isNull("code")) {
																			code = jsonObject
																					.getInt("code");
																		}
																		if (code == -1) {
																			intent = new Intent(
																					QueRenDingDan.this,
																					Login.class);
																			login = 1;
																			startActivity(intent);

																		} else {
																			String orderCode = jsonObject
																					.getString("orderid");
																			login = 1;
																			intent = new Intent(
																					QueRenDingDan.this,
																					ZhiFuFangShi.class);
																			intent.putExtra(
																					"orderCode",
																					orderCode);
																			intent.putExtra(
																					"totalPrice",
																					totalPrice);
																			startActivityForResult(
																					intent,
																					21);
																		}

																	} catch (JSONException e) {
																	}
																}

															});
												}
											}
										});
								// Cancel still submits the order, only with ifJoin "2"; closing
								// the dialog any other way submits nothing.
								builder.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences preferences = getSharedPreferences(
														"userinfo",
														MODE_PRIVATE);
												String userToken = preferences
														.getString("token", "");

												if (deliveryAddress_id == 0) {
													Toast.makeText(
															QueRenDingDan.this,
															"收货地址不能为空",
															Toast.LENGTH_SHORT)
															.show();
													return;
												} else {

													RequestParams params = new RequestParams();
													params.addQueryStringParameter(
															"token", userToken);
													params.addQueryStringParameter(
															"deliveryAddress_id",
															String.valueOf(deliveryAddress_id));
													params.addQueryStringParameter(
															"cartStr", cartStr);
													params.addQueryStringParameter(
															"goods_id",
															goods_id);
													params.addQueryStringParameter(
															"specification",
															specification);
													params.addQueryStringParameter(
															"goods_num", num);
													params.addQueryStringParameter(
															"sku", sku);
													params.addQueryStringParameter(
															"ifJoin", "2");
													HttpUtils http = new HttpUtils();
													http.send(
															HttpRequest.HttpMethod.POST,
															Config.apiUrl
																	+ "/apporder/submitOrder.json",
															params,
															new RequestCallBack<String>() {

																@Override
																public void onFailure(
																		HttpException arg0,
																		String arg1) {
																	Toast.makeText(
																			QueRenDingDan.this,
																			"请求数据失败",
																			Toast.LENGTH_SHORT)
																			.show();

																}

																@Override
																public void onSuccess(
																		ResponseInfo<String> arg0) {
																	Intent intent = null;
																	String json = arg0.result;
																	try {
																		JSONObject jsonObject = new JSONObject(
																				json);

																		int code = 1;
																		if (!jsonObject
																				.isNull("code")) {
																			code = jsonObject
																					.getInt("code");
																		}
																		if (code == -1) {
																			intent = new Intent(
																					QueRenDingDan.this,
																					Login.class);
																			login = 1;
																			startActivity(intent);

																		} else {
																			String orderCode = jsonObject
																					.getString("orderid");
																			login = 1;
																			intent = new Intent(
																					QueRenDingDan.this,
																					ZhiFuFangShi.class);
																			intent.putExtra(
																					"orderCode",
																					orderCode);
																			intent.putExtra(
																					"totalPrice",
																					totalPrice);
																			startActivityForResult(
																					intent,
																					21);
																		}

																	} catch (JSONException e) {
																	}
																}

															});
												}
											}
										});
								// Creating and showing the dialog happens inside the network
								// callback; the library delivers that callback on the main thread.
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without data nothing from the address screen is read, for example when the user backs
		// out of it.
		if (data != null) {
			if (requestCode == 20) {
				int id = data.getIntExtra("deliveryAddress_id", 0);
				// An id of 0, or a missing extra, is ignored, so the current address and
				// confirmation stay unchanged.
				if (id != 0) {
					deliveryAddress_id = id;
					phonenumber.setText(data.getStringExtra("phonenumber"));
					textadd.setText(data.getStringExtra("textadd"));
					name.setText(data.getStringExtra("name"));
					// Reloading sends the new id as defaultAddress_id, so freight and splits are
					// worked out for the chosen address.
					initData();
				}

			}

		}
		// Any return from request 21 closes this screen, whether or not data or a success code
		// came back.
		if (requestCode == 21) {
			finish();
		}

	}
}
