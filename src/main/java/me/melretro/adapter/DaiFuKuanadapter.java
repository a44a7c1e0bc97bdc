/*
 * Shows one order as a list of rows of six kinds, each row a DaiFuKuanbean whose type string ("1"
 * to "5", or anything else) picks a layout. getItemViewType turns that string into a constant.
 * getView inflates or reuses the matching layout through a per-kind holder kept as the view's tag,
 * then binds text and click handlers for the current position. Taps open product, tracking,
 * review, after-sale and payment screens, or call the server to cancel the order or, after a
 * pay-password dialog, to confirm receipt. The adapter reads the bean list it was given but never
 * changes it.
 */
package me.melretro.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import me.melretro.Activity.AfterSale;
import me.melretro.Activity.GoEvaluation;
import me.melretro.Activity.ShangPinXiangQing;
import me.melretro.Activity.ZhiFuFangShi;
import me.melretro.Config;
import me.melretro.KdWebViewActivity;
import me.melretro.R;
import me.melretro.beans.DaiFuKuanbean;
import me.melretro.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class DaiFuKuanadapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as passed in; getCount treats null as empty, but getItem and getView index
	 * it directly, so they are only reached when it holds rows.
	 */
	private List<DaiFuKuanbean> list;
	/**
	 * Created once per adapter, so every product row's image goes through the same loader.
	 */
	private BitmapUtils utils;

	public DaiFuKuanadapter(Context context, List<DaiFuKuanbean> list) {
		super();
		this.context = context;
		this.list = list;
		utils = new BitmapUtils(context);
	}

	/**
	 * The six values run 0 to 5 without gaps and must stay below getViewTypeCount, because
	 * ListView keeps one recycle pool per type index in that range.
	 */
	private final int TYPE_CREATE_TIME = 0;// 下单时间
	private final int TYPE_MERCHANT = 1;// 订单信息
	private final int TYPE_EXPRESS = 2;// 快递信息
	private final int TYPE_ORDER_ITEMS = 3;// 订单商品信息
	private final int TYPE_ORDER_STATE = 4;// 订单状态
	private final int TYPE_TOTAL_MONEY = 5;// 总金额

	/**
	 * Tests the type string against "1" to "5" in turn; any other value, including null (since
	 * "1".equals(null) is false), ends up as TYPE_TOTAL_MONEY. For example, type "4" gives 3, the
	 * order-items row, and type "9" gives 5.
	 */
	public int getItemViewType(int position) {
		// 0 1 2 ...
		return "1".equals(list.get(position).getType()) ? TYPE_CREATE_TIME
				: "2".equals(list.get(position).getType()) ? TYPE_MERCHANT
						: "3".equals(list.get(position).getType()) ? TYPE_EXPRESS
								: "4".equals(list.get(position).getType()) ? TYPE_ORDER_ITEMS
										: "5".equals(list.get(position)
												.getType()) ? TYPE_ORDER_STATE : TYPE_TOTAL_MONEY;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of TYPE_ constants; with fewer pools ListView could hand getView a
		// recycled row whose tag holds a holder of another class.
		return 6;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than the bean itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's type is filled in below; the other five stay null and are
		// never touched for this call.
		ViewHoder_createTime vh_createTime = null;
		ViewHoder_merchant vh_merchant = null;
		ViewHoder_express vh_express = null;
		ViewHoder_orderItemses vh_orderItems = null;
		ViewHoder_orderState vh_orderState = null;
		ViewHoder_totalMoney vh_totalMoney = null;

		int type = getItemViewType(position);
		// New row: inflate the layout for its type, look up its child views once and keep them in
		// a holder set as the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			// The shared inflater field is fetched again each time a new row has to be built.
			inflater = LayoutInflater.from(context);
			switch (type) {
			case TYPE_CREATE_TIME:// 下单时间
				convertView = inflater.inflate(R.layout.item_woshimaijiaone,
						null);
				vh_createTime = new ViewHoder_createTime();
				vh_createTime.createTime = (TextView) convertView
						.findViewById(R.id.text_mtime);

				convertView.setTag(vh_createTime);
				break;

			case TYPE_MERCHANT:// 商家信息
				convertView = inflater.inflate(R.layout.item_woshimaijiathree,
						null);
				vh_merchant = new ViewHoder_merchant();
				vh_merchant.code = (TextView) convertView
						.findViewById(R.id.text_code);
				vh_merchant.merchantName = (TextView) convertView
						.findViewById(R.id.text_dizhi);

				convertView.setTag(vh_merchant);
				break;

			case TYPE_EXPRESS:// 快递信息
				// Express rows reuse the create-time layout and its text_mtime view, but with
				// their own holder class; separate type indexes keep the two pools apart, so the
				// casts below stay matched.
				convertView = inflater.inflate(R.layout.item_woshimaijiaone,
						null);
				vh_express = new ViewHoder_express();
				vh_express.expressCom = (TextView) convertView
						.findViewById(R.id.text_mtime);

				convertView.setTag(vh_express);
				break;

			case TYPE_ORDER_ITEMS:// 订单商品信息
				convertView = inflater.inflate(R.layout.item_woshimaijiafive,
						null);
				vh_orderItems = new ViewHoder_orderItemses();
				vh_orderItems.text_list = (TextView) convertView
						.findViewById(R.id.text_list);
				vh_orderItems.text_jiage = (TextView) convertView
						.findViewById(R.id.text_jiage);
				vh_orderItems.img_list = (ImageView) convertView
						.findViewById(R.id.img_list);
				vh_orderItems.text_number = (TextView) convertView
						.findViewById(R.id.text_number);
				vh_orderItems.text_guige = (TextView) convertView
						.findViewById(R.id.text_guige);
				vh_orderItems.btn_foot_pingji = (Button) convertView
						.findViewById(R.id.btn_foot_pingji);
				vh_orderItems.btn_shouhou = (Button) convertView
						.findViewById(R.id.btn_shouhou);
				convertView.setTag(vh_orderItems);
				break;

			case TYPE_ORDER_STATE:// 商品状态
				convertView = inflater.inflate(R.layout.item_woshimaijiafour,
						null);
				vh_orderState = new ViewHoder_orderState();
				vh_orderState.btn_foot_queren = (Button) convertView
						.findViewById(R.id.btn_foot_queren);
				vh_orderState.text_jine = (TextView) convertView
						.findViewById(R.id.text_jine);
				vh_orderState.text_zhuangtai = (TextView) convertView
						.findViewById(R.id.text_zhuangtai);
				convertView.setTag(vh_orderState);
				break;

			case TYPE_TOTAL_MONEY:// 总金额

				convertView = inflater.inflate(R.layout.item_woshimaijiatwo,
						null);
				vh_totalMoney = new ViewHoder_totalMoney();
				vh_totalMoney.text_yunfei = (TextView) convertView
						.findViewById(R.id.text_yunfei);
				vh_totalMoney.text_zongjine = (TextView) convertView
						.findViewById(R.id.text_zongjine);
				vh_totalMoney.text_shouhuo_dizhi = (TextView) convertView
						.findViewById(R.id.text_shouhuo_dizhi);
				vh_totalMoney.text_shouhuo_ren = (TextView) convertView
						.findViewById(R.id.text_shouhuo_ren);
				vh_totalMoney.btn_foot = (Button) convertView
						.findViewById(R.id.btn_foot);
				convertView.setTag(vh_totalMoney);
				break;

			default:
				break;
			}
		} else {
			// A recycled view comes from the pool for this same type, so its tag is the holder
			// class created for that type above.
			switch (type) {
			case TYPE_CREATE_TIME:// 下单时间
				vh_createTime = (ViewHoder_createTime) convertView.getTag();
				break;

			case TYPE_MERCHANT:// 商家信息
				vh_merchant = (ViewHoder_merchant) convertView.getTag();
				break;

			case TYPE_EXPRESS:// 快递信息
				vh_express = (ViewHoder_express) convertView.getTag();
				break;

			case TYPE_ORDER_ITEMS:// 订单商品信息
				vh_orderItems = (ViewHoder_orderItemses) convertView.getTag();
				break;

			case TYPE_ORDER_STATE:// 商品状态
				vh_orderState = (ViewHoder_orderState) convertView.getTag();
				break;

			case TYPE_TOTAL_MONEY:// 总金额
				vh_totalMoney = (ViewHoder_totalMoney) convertView.getTag();
				break;
			}
		}
		// Binding runs for new and recycled rows alike, so text, listeners and visibility are set
		// again for this position; a recycled row would otherwise show the previous row's data and
		// buttons.
		switch (type) {
		case TYPE_CREATE_TIME:// 下单时间
			vh_createTime.createTime.setText(list.get(position).getText_mtime());
			break;

		case TYPE_MERCHANT:// 商家信息
			vh_merchant.code.setText(list.get(position).getText_code());
			vh_merchant.merchantName.setText(list.get(position).getText_dizhi());
			// Each bind attaches fresh listeners that capture the final position and read the list
			// only when tapped.
			vh_merchant.code.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager copy = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(list.get(position).getText_code());
					Toast.makeText(context, "订单号码已复制", Toast.LENGTH_SHORT)
							.show();
				}
			});
			// Tapping the merchant/address text copies getText_code as well, the same value the
			// code view copies.
			vh_merchant.merchantName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager copy = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(list.get(position).getText_code());
					Toast.makeText(context, "订单号码已复制", Toast.LENGTH_SHORT)
							.show();
				}
			});
			break;

		case TYPE_EXPRESS:// 快递信息
			vh_express.expressCom
					.setText(list.get(position).getText_kuaidi());
			vh_express.expressCom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, KdWebViewActivity.class);
					// Expects the express text in a "label:number" form; only when split yields
					// exactly two parts is the second part sent as "code". For example "X:123"
					// opens the tracking page with "123", while text without a colon, with a
					// second colon, or ending in ":" (trailing empty parts are dropped) opens
					// nothing.
					String[] s = list.get(position).getText_kuaidi()
							.split(":");
					if (s.length == 2) {
						intent.putExtra("code", s[1] + "");
						context.startActivity(intent);
					}
				}
			});
			break;

		case TYPE_ORDER_ITEMS:// 订单商品信息
			// BitmapUtils loads the image from the bean's image address into img_list.
			utils.display(vh_orderItems.img_list, list.get(position)
					.getImg_list());
			vh_orderItems.text_list.setText(list.get(position).getText_list());
			vh_orderItems.text_guige
					.setText(list.get(position).getText_guige());
			vh_orderItems.text_jiage
					.setText(list.get(position).getText_jiage());
			vh_orderItems.text_number.setText(list.get(position)
					.getText_number());
			// The image, title and spec views each open product detail with the bean's goodsId
			// under the "id" key.
			vh_orderItems.img_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShangPinXiangQing.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", list.get(position).getGoodsId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			vh_orderItems.text_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShangPinXiangQing.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", list.get(position).getGoodsId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			vh_orderItems.text_guige.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShangPinXiangQing.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", list.get(position).getGoodsId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			vh_orderItems.btn_foot_pingji
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Review opens only when the item's state value is "10", the same test
							// that decides below whether the button is shown; equals is called on
							// the getter's result, so that value is expected to be non-null.
							if (list.get(position).getOrderItemsOrderStateValue().equals("10")) {
								// 跳到评价页面
								Intent intent = new Intent(context,
										GoEvaluation.class);
								// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context
								// passed in is not an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putString("imgurl", list.get(position)
										.getImg_list());
								bundle.putString("orderItems_id", list.get(position)
										.getOrderItemsid());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						}
					});
			vh_orderItems.btn_shouhou.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 申请售后
					if (list.get(position).getOrderItemsOrderStateValue().equals("10")) {

						// 跳到售后请求接口的页面
						Intent intent = new Intent(context, AfterSale.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("id", list.get(position)
								.getOrderItemsid());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
			// 申请售后,评价按钮的显示处理
			if (list.get(position).getOrderItemsOrderStateValue().equals("10")) {
				// Both buttons are shown only at item state "10"; the else branch must hide them
				// explicitly because a recycled row may still have them visible.
				vh_orderItems.btn_foot_pingji.setVisibility(View.VISIBLE);
				vh_orderItems.btn_shouhou.setVisibility(View.VISIBLE);

			} else {
				vh_orderItems.btn_foot_pingji.setVisibility(View.GONE);
				vh_orderItems.btn_shouhou.setVisibility(View.GONE);

			}
			break;

		case TYPE_ORDER_STATE:// 商品状态
			vh_orderState.text_jine.setText(list.get(position).getText_jine());
			vh_orderState.text_zhuangtai.setText(list.get(position)
					.getText_zhuangtai());
			vh_orderState.btn_foot_queren
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							// 取消订单的接口
							if (list.get(position).getOrderStateValue()
									.equals("3")) {
								// The token is read from the "userinfo" preferences at tap time
								// and is "" when none is stored.
								String accessToken = context
										.getSharedPreferences(
												"userinfo",
												Context.MODE_PRIVATE)
										.getString("token", "");
								String orderId = list.get(position)
										.getOrderId();
								HttpUtils http = new HttpUtils();
								// Cancels with a GET carrying the token and order id as query
								// parameters; the result arrives in the callback below.
								http.send(
										HttpRequest.HttpMethod.GET,
										Config.apiUrl
												+ "/apporder/cancelOrder.json?token="
												+ accessToken
												+ "&id="
												+ orderId,
										new RequestCallBack<String>() {
											@Override
											public void onFailure(
													HttpException exception,
													String msg) {
												Toast.makeText(
														context,
														"请求数据失败",
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> info) {
												String json = info.result;
												try {
													JSONObject object = new JSONObject(
															json);
													// Code 1 (cancelled) and 0 (cancel in progress) both
													// hide the tapped button; any other code shows a
													// failure toast and leaves it visible. A body that
													// is not JSON or lacks "code" is only logged.
													if (object.getInt("code") == 1) {
														Toast.makeText(
																context,
																"取消成功",
																Toast.LENGTH_SHORT)
																.show();
														// Hides only the view that was tapped; the bean's
														// state is unchanged, so a later getView for this
														// row shows the button again through the reset
														// further down.
														v.setVisibility(View.GONE);
													} else if (object
															.getInt("code") == 0) {
														Toast.makeText(
																context,
																"正在取消中",
																Toast.LENGTH_SHORT)
																.show();
														v.setVisibility(View.GONE);
													} else {
														Toast.makeText(
																context,
																"取消失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							}
							// 确认收货的接口
							else if (list.get(position).getOrderStateValue()
									.equals("5")) {
								final String accessToken = context
										.getSharedPreferences(
												"userinfo",
												Context.MODE_PRIVATE)
										.getString("token", "");
								final String orderId = list.get(position)
										.getOrderId();
								// A bare text field is the dialog's content, with a password input
								// type so the typed characters are masked.
								final EditText inputServer = new EditText(
										context);// 对话框中显示控件
								inputServer
										.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
												| InputType.TYPE_CLASS_TEXT);// 设置输入格式
								inputServer.setBackgroundDrawable(null);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);// 构造对话框
								builder.setTitle("请输入支付密码")
										// 设置对话框标题
										.setIcon(
												android.R.drawable.ic_dialog_info)
										.setView(inputServer)
										.setNegativeButton("取消支付", null);// 设置取消按钮
								// Confirming runs two requests in a chain: getPayKey fetches a
								// key, and only when it answers code 1 is confirmReceiptOrder
								// sent.
								builder.setPositiveButton(
										"确认支付",
										new DialogInterface.OnClickListener() {// 设置确定按钮和按钮被点击事件
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The password is read once when the positive button
												// is pressed, before either request starts.
												final String password = inputServer
														.getText().toString();
												// 从网络请求盐值
												HttpUtils http = new HttpUtils();
												http.send(
														HttpRequest.HttpMethod.GET,
														Config.apiUrl
																+ "/apporder/getPayKey.json?token="
																+ accessToken,
														new RequestCallBack<String>() {
															@Override
															public void onFailure(
																	HttpException exception,
																	String msg) {
																Toast.makeText(
																		context,
																		"请求数据失败",
																		Toast.LENGTH_SHORT)
																		.show();
															}

															@Override
															public void onSuccess(
																	ResponseInfo<String> info) {
																String json = info.result;
																try {
																	JSONObject object = new JSONObject(
																			json);
																	if (object
																			.getInt("code") == 1) {
																		String payKey = object
																				.getString("payKey");
																		// The sent value is the upper-case MD5 of the
																		// password with payKey appended; for password "abc"
																		// and payKey "k1", the input to MD5 is "abck1" and
																		// its hex digest is then upper-cased.
																		String pwdk = password
																				+ payKey;
																		pwdk = MD5.getMD5(
																				pwdk)
																				.toUpperCase();
																		// 从网络上验证并处理密码
																		HttpUtils http1 = new HttpUtils();
																		// Receipt is confirmed with the token, order id and
																		// that hash as query parameters.
																		http1.send(
																				HttpRequest.HttpMethod.GET,
																				Config.apiUrl
																						+ "/appmine/confirmReceiptOrder.json?token="
																						+ accessToken
																						+ "&id="
																						+ orderId
																						+ "&payPwd="
																						+ pwdk,
																				new RequestCallBack<String>() {
																					@Override
																					public void onFailure(
																							HttpException exception,
																							String msg) {
																						Toast.makeText(
																								context,
																								"请求数据失败",
																								Toast.LENGTH_SHORT)
																								.show();
																					}

																					@Override
																					public void onSuccess(
																							ResponseInfo<String> info) {
																						String json = info.result;
																						try {
																							JSONObject object = new JSONObject(
																									json);
																							// A missing or null "code" shows nothing; 1 reports
																							// success and hides the tapped button, 0 reports
																							// failure, and any other value shows no message.
																							if (!object.isNull("code")) {
																								if (object.getInt("code") == 1) {
																									Toast.makeText(context, "收货成功", Toast.LENGTH_SHORT).show();
																									v.setVisibility(View.GONE);
																								} else if (object.getInt("code") == 0) {
																									Toast.makeText(context, "收货操作失败", Toast.LENGTH_SHORT).show();
																								}
																							}
																						} catch (JSONException e) {
																							// Any JSON error while reading the confirm response
																							// is shown to the user as a wrong pay password.
																							Toast.makeText(context, "支付密码错误", Toast.LENGTH_SHORT).show();
																						}
																					}
																				});
																	} else {
																		// Any getPayKey code other than 1 ends the chain
																		// with the wrong-password toast and no second
																		// request.
																		Toast.makeText(
																				context,
																				"支付密码错误",
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																} catch (JSONException e) {
																	// A getPayKey body that cannot be parsed is only
																	// logged, so the user sees no message.
																	e.printStackTrace();
																}
															}
														});
											}
										});
								builder.show();
							}

						}
					});
			// Made visible first because a recycled row or an earlier tap may have hidden it; the
			// state test then sets its label or hides it again.
			vh_orderState.btn_foot_queren.setVisibility(View.VISIBLE);
			// 按钮显示或隐藏处理
			if (list.get(position).getOrderStateValue().equals("3")) {
				vh_orderState.btn_foot_queren.setText("取消订单");
			} else if (list.get(position).getOrderStateValue().equals("5")) {
				vh_orderState.btn_foot_queren.setText("确认收货");
			} else {
				vh_orderState.btn_foot_queren.setVisibility(View.GONE);
			}
			break;

		case TYPE_TOTAL_MONEY:// 总金额
			vh_totalMoney.text_yunfei
					.setText(list.get(position).getText_yunfei());
			vh_totalMoney.text_zongjine.setText(list.get(position)
					.getText_zongjine());
			vh_totalMoney.text_shouhuo_dizhi.setText(list.get(position)
					.getShouhuodizhi());
			vh_totalMoney.text_shouhuo_ren.setText(list.get(position)
					.getShouhuoren());
			vh_totalMoney.btn_foot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Payment opens only at order state "1", passing the order code and the amount
					// from getShifukuan, then hides the button on screen without changing the
					// bean.
					if (list.get(position).getPorderStateValue().equals("1")) {
						Intent intent = new Intent(context, ZhiFuFangShi.class);
						intent.putExtra("orderCode", list.get(position)
								.getOrderCode());
						intent.putExtra("totalPrice", list.get(position)
								.getShifukuan());
						context.startActivity(intent);
						v.setVisibility(View.GONE);
					}
				}
			});
			// Visibility follows the same state test as the click handler, so a recycled row loses
			// the pay button when its order is not in state "1".
			if (list.get(position).getPorderStateValue().equals("1")) {
				vh_totalMoney.btn_foot.setVisibility(View.VISIBLE);
				vh_totalMoney.btn_foot.setText("去支付");
			} else {
				vh_totalMoney.btn_foot.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Assigned inside getView only when a row has to be inflated; it is not set by the
	 * constructor.
	 */
	LayoutInflater inflater;

	/**
	 * One holder class per row kind; each is stored as the tag of the view inflated for that kind
	 * and read back when the view is recycled.
	 */
	class ViewHoder_createTime {
		TextView createTime; // 创建时间
	}

	class ViewHoder_merchant {
		TextView code; // 订单号码
		TextView merchantName;
	}

	class ViewHoder_express {
		TextView expressCom;
		TextView expressType;
	}

	class ViewHoder_orderItemses {
		Button btn_foot_pingji;// 评价 申请售后
		Button btn_shouhou;// 评价 申请售后
		ImageView img_list;
		TextView text_list;
		TextView text_jiage;
		TextView text_number;
		TextView text_guige;
	}

	class ViewHoder_orderState {
		Button btn_foot_queren; // 取消定单。 确认收货
		TextView text_jine;// 总金额
		TextView text_zhuangtai; // 待发货 待收货
	}

	class ViewHoder_totalMoney {

		TextView text_yunfei;// 运费
		TextView text_zongjine;// 总金额
		TextView text_shouhuo_dizhi; // 收货地址
		TextView text_shouhuo_ren; // 收货人
		Button btn_foot;// 底部去支付
	}
}
