/*
 * Shows the user's purchase orders as a paged list in a pull-to-refresh XListView, filled from the
 * order-list endpoint. onCreateView reads the saved token, binds an empty list to the adapter and
 * starts the first load. Refresh clears the list and goes back to page 1, and load-more moves to
 * the next page. getJsonTwo sends a GET for the current page. On success, parseDate turns each
 * order into flat rows appended to the shared list, the adapter is notified, and onLoad stops the
 * indicators. The list, the page number and the last page's order count are shared by the list
 * callbacks and the HTTP callbacks.
 */
package me.melretro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.DaiFuKuanadapter2;
import me.melretro.beans.DaiFuKuanbean;

import org.com.cctestt.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanBuFragment2 extends Fragment {

	private XListView xlistview;
	/**
	 * Each request appends the token saved in onCreateView, "&pageNum=" and the page number, e.g.
	 * "...token=<token>&pageNum=3".
	 */
	private String URL=Config.apiUrl+"/apporder/items/list.json?category=2&orderStateValue=&token=";
	private String token;
	private List<DaiFuKuanbean> list;
	private DaiFuKuanadapter2 adapter;
	/**
	 * Page number. onCreateView sets it to 0 and onLoadMore increments before requesting, so the
	 * first load-more asks for page 1, the same page refresh uses.
	 */
	private int mnumber=0;
	/**
	 * Number of purchase orders in the last parsed page, not rows. It starts at 1 so onLoad does
	 * not switch the footer before any data arrives; a page with zero orders makes onLoad set
	 * footer state 3.
	 */
	private int datalength=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_daifukuan, container, false);
		xlistview=(XListView) view.findViewById(R.id.xlistview_daifukuan);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh always restarts at page 1. Resetting the footer undoes state 3 left by
				// an earlier empty page, and clearing the list before the request removes stale
				// rows at once.
				mnumber = 1;
				xlistview.footerSetState(0);
				list.clear();
				adapter.notifyDataSetChanged();
				getJsonTwo();
			}
			
			@Override
			public void onLoadMore() {
				// The page advances before the request; onFailure steps it back.
				mnumber++;
				getJsonTwo();
			}
		});
		SharedPreferences preferences=getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// When no token is stored, the default given here goes into every request URL.
		token=preferences.getString("token", "");
		mnumber=0;
		// The adapter holds this same list instance and parseDate appends to it, so the field must
		// not be reassigned after the adapter is built.
		list=new ArrayList<DaiFuKuanbean>();
		adapter=new DaiFuKuanadapter2(getActivity(),list);
		xlistview.setAdapter(adapter);
		xlistview.startLoadMore();
		return view;
	}
	/**
	 * Runs only after a successful response. It ends both the refresh and load-more indicators and
	 * stamps the refresh time.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
		if(datalength<1){
			xlistview.footerSetState(3);
			}
		}
	private void getJsonTwo() {
		HttpUtils http=new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL+token+"&pageNum="+mnumber, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The failed page is asked for again on the next load.
				mnumber--;
				xlistview.stopRefresh();
				xlistview.stopLoadMore();
				// The fragment may be detached by the time the callback runs, and then
				// getActivity() is null, so the toast is skipped.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json=arg0.result;
				parseDate(json);
				// parseDate appends a whole page first, so the adapter is notified once per
				// response rather than once per row.
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
	}
	/**
	 * Flattens the nested JSON into rows tagged "1" to "6". Each purchase order gets a "1"
	 * create-time header, and each goods order gets a "2" code/warehouse row, a "3" waybill row,
	 * one "4" row per item and a "5" total/state row. A "6" freight/total row closes the purchase
	 * order. For example, one purchase order with two goods orders of one item each gives 1 + 2×4
	 * + 1 = 10 rows.
	 */
	private void parseDate(String json) {
		try {
			JSONObject jo=new JSONObject(json);
			JSONArray purchaseOrders=jo.getJSONArray("purchaseOrders");	
			// Set before the loop, so a parse failure inside the loop still leaves this page's
			// order count.
			datalength=purchaseOrders.length();
			for(int i=0;i<purchaseOrders.length();i++){
				JSONObject purchaseOrdersJson=purchaseOrders.getJSONObject(i);
				DaiFuKuanbean d1=new DaiFuKuanbean();
				d1.setText_mtime("下单时间:"+purchaseOrdersJson.getString("createTime"));
				d1.setType("1");
				list.add(d1);

				JSONArray goodsOrders=purchaseOrdersJson.getJSONArray("goodsOrders");
				//第一个for循环开始
				for(int ii=0;ii<goodsOrders.length();ii++){
					JSONObject goodsOrdersJson=goodsOrders.getJSONObject(ii);
					DaiFuKuanbean d2=new DaiFuKuanbean();
					d2.setText_code("订单号码:"+goodsOrdersJson.getString("code"));
					d2.setText_dizhi("仓库:"+goodsOrdersJson.getString("merchantName"));
					d2.setType("2");
					list.add(d2);
					DaiFuKuanbean d3=new DaiFuKuanbean();
					d3.setText_kuaidi("快递单号:"+goodsOrdersJson.getString("wayBillNum"));
					d3.setType("3");
					list.add(d3);
					//第二个for循环 开始
					JSONArray orderItemses=goodsOrdersJson.getJSONArray("orderItemses");
					for(int iii=0;iii<orderItemses.length();iii++){
						JSONObject orderItemsesJason=orderItemses.getJSONObject(iii);
						DaiFuKuanbean d4=new DaiFuKuanbean();
						d4.setImg_list(orderItemsesJason.getString("goodsImg"));
						d4.setText_list(orderItemsesJason.getString("goodsName"));
						d4.setText_guige(orderItemsesJason.getString("specification"));
						// unitPrice is in hundredths. For example, "1999" becomes 19.99 and is
						// shown as "￥:19.99".
						Float price=Float.valueOf(orderItemsesJason.getString("unitPrice"));
						price=price/100;
						d4.setText_jiage("￥:"+String.format("%.2f", price));
						d4.setText_number(" X "+orderItemsesJason.getString("num"));
						d4.setGoodsId(orderItemsesJason.getString("goodsId"));
						d4.setOrderItemsid(orderItemsesJason.getString("id"));
						d4.setOrderItemsOrderStateValue(orderItemsesJason.getString("orderStateValue"));
						d4.setType("4");
						list.add(d4);
					}//第二个for循环结束
					DaiFuKuanbean d5=new DaiFuKuanbean();
					// totalMoney is shown as received, with no scaling.
					d5.setText_jine("金额:￥"+goodsOrdersJson.getString("totalMoney"));
					d5.setText_zhuangtai("状态:"+goodsOrdersJson.getString("orderState"));
					d5.setOrderStateValue(goodsOrdersJson.getString("orderStateValue"));
					d5.setOrderId(goodsOrdersJson.getString("id"));
					d5.setType("5");
					list.add(d5);
				}//第一个for循环结束
				DaiFuKuanbean d6=new DaiFuKuanbean();
				d6.setText_yunfei("运费:￥"+purchaseOrdersJson.getString("freight"));
				d6.setText_zongjine("总金额:￥"+purchaseOrdersJson.getString("totalMoney"));
				// The same total is also kept without its label, as a plain value.
				d6.setShifukuan(purchaseOrdersJson.getString("totalMoney"));
				d6.setPorderStateValue(purchaseOrdersJson.getString("orderStateValue"));
				d6.setPorderId(purchaseOrdersJson.getString("id"));
				d6.setOrderCode(purchaseOrdersJson.getString("code"));
				d6.setType("6");
				list.add(d6);
			}
		} catch (JSONException e) {
			// Rows appended before the failing key stay in the list and are still shown by
			// onSuccess.
			e.printStackTrace();
		}
	}

}
