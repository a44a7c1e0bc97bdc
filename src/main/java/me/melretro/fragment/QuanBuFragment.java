/*
 * Lists the user's orders for category 1 with an empty orderStateValue filter, page by page, in an
 * XListView with pull-to-refresh and load-more. Each response's purchaseOrders are flattened into
 * DaiFuKuanbean rows tagged type "1" to "6" and appended to the list shown by the adapter.
 * onLoadMore moves mnumber up one page before each request, onRefresh clears the list and restarts
 * at page 1, and a failed request steps mnumber back. datalength keeps the order count of the last
 * parsed page, and when it is zero the footer is switched to state 3.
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
import me.melretro.adapter.DaiFuKuanadapter;
import me.melretro.beans.DaiFuKuanbean;

import org.com.cctestt.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanBuFragment extends Fragment implements XListView.IXListViewListener{

	 private XListView xlistview;
	 private DaiFuKuanadapter adapter; 
	 private List<DaiFuKuanbean> list;
	 private String URL=Config.apiUrl+"/apporder/items/list.json?category=1&orderStateValue=&token=";
	 private String token;
	 /**
	  * Page number appended to URL. onCreateView sets it to 0, so the first onLoadMore asks for
	  * page 1, and onRefresh restarts at 1.
	  */
	 private int mnumber=0;
	 /**
	  * Starts at 1 so the footer is not switched to state 3 before any response. After that it
	  * holds the purchaseOrders count of the last parsed page.
	  */
	 private int datalength=1;
	 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daifukuan, container, false);
		xlistview = (XListView) view.findViewById(R.id.xlistview_daifukuan);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		SharedPreferences sp=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		token=sp.getString("token", "");
		// getJsonTwo appends the token, "&pageNum=" and mnumber to URL.
		mnumber=0;
	    list=new ArrayList<DaiFuKuanbean>();
		adapter=new DaiFuKuanadapter(getActivity(), list);
	    xlistview.setAdapter(adapter);
	    // Starts the first page load through the load-more path rather than calling getJsonTwo
	    // directly.
	    xlistview.startLoadMore();
		return view;
	}

	@Override
	public void onRefresh() {
		mnumber=1;
		// Puts the footer back to state 0, undoing the state 3 that onLoad sets after an empty
		// page, so paging can resume.
		xlistview.footerSetState(0);
		// The list is emptied before the request, so it stays empty if the refresh fails.
		list.clear();
		adapter.notifyDataSetChanged();
		getJsonTwo();
	}

	@Override
	public void onLoadMore() {
		// Example: after page 1, a load asks for page 2. If that fails, mnumber drops back to 1
		// and the next load asks for page 2 again.
		mnumber++;
		getJsonTwo();
	}
	
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
		// A page with zero orders marks the end of the data. If parsing failed before datalength
		// was set, the previous page's count decides.
		if (datalength < 1) {
			xlistview.footerSetState(3);
		}
	}
	
	/**
	 * 网络请求数据
	 */
	private void getJsonTwo() {
		HttpUtils http = new HttpUtils();
		// Sets the HttpUtils default cache expiry to 100 ms, so repeated page requests are almost
		// always sent to the server.
		http.configDefaultHttpCacheExpiry(100);// 缓存时间
		http.send(HttpRequest.HttpMethod.GET, URL+token+"&pageNum="+mnumber, null, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// The failed page is asked for again on the next load.
					mnumber--;
					xlistview.stopRefresh();
					xlistview.stopLoadMore();
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
					}
				}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						parseDate(json);
						// parseDate appends rows, so the adapter is notified afterwards, and
						// onLoad then stops the refresh and load-more indicators.
						adapter.notifyDataSetChanged();
						onLoad();
				}
			});
	}

	/**
	 * 解析数据
	 * @param json
	 */
	private void parseDate(String json) {
		// Each purchase order yields a type 1 time row, then per goods order a type 2 code row, a
		// type 3 waybill row, one type 4 row per item and a type 5 state row, then a type 6 totals
		// row. Example: one purchase order with two goods orders of one item each gives 1 + 2 × 4
		// + 1 = 10 rows.
		try {
			JSONObject object=new JSONObject(json);
			JSONArray purchaseOrders=object.getJSONArray("purchaseOrders");
			// Set before any rows are built, so a JSONException later in the loop still leaves the
			// count of this page.
			datalength=purchaseOrders.length();
			for (int i = 0; i < purchaseOrders.length(); i++) {
	             JSONObject purchaseOrder=purchaseOrders.getJSONObject(i);
	             
	             DaiFuKuanbean dateBean = new DaiFuKuanbean();
	             dateBean.setText_mtime("下单时间:"+purchaseOrder.getString("createTime"));
	             dateBean.setType("1");
                 list.add(dateBean);//时间
                 
	             JSONArray goodsOrders=purchaseOrder.getJSONArray("goodsOrders");
	             // Overwritten for each goods order, so the totals row carries the last goods
	             // order's address and recipient, or "" when there are none.
	             String shouhuodizhi="";
	             String shouhuoren="";
	             
	             for (int j = 0; j < goodsOrders.length(); j++) {
	            	 JSONObject goodsOrder=goodsOrders.getJSONObject(j);
		               
	                 DaiFuKuanbean codeBean = new DaiFuKuanbean();
	                 codeBean.setText_code("订单号码:"+goodsOrder.getString("code"));
	                 codeBean.setText_dizhi("仓库:"+goodsOrder.getString("merchantName"));
	                 codeBean.setType("2");
	                 list.add(codeBean);//订单号码
	                 
	                 DaiFuKuanbean waybillBean = new DaiFuKuanbean();
	                 waybillBean.setText_kuaidi("快递单号:"+goodsOrder.getString("wayBillNum"));
	                 waybillBean.setType("3");
	                 list.add(waybillBean);//快递单号
	                 
	                 JSONArray orderItemses=goodsOrder.getJSONArray("orderItemses");
	                 
	                 for (int k = 0; k < orderItemses.length(); k++) {
	                	 JSONObject orderItems=orderItemses.getJSONObject(k);
	      				
	                     DaiFuKuanbean itemBean = new DaiFuKuanbean();
	                     itemBean.setImg_list(orderItems.getString("goodsImg"));
	                     itemBean.setText_list(orderItems.getString("goodsName"));
	                     itemBean.setText_guige(orderItems.getString("specification"));
	                	 // unitPrice is divided by 100 and printed with two decimals. For example,
	                	 // "1999" becomes 19.99 and shows as ￥19.99.
	                	 Float unitPrice= Float.valueOf(orderItems.getString("unitPrice"))/100;
	                     itemBean.setText_jiage("￥"+String.format("%.2f",unitPrice));
	                     itemBean.setText_number(" X "+orderItems.getString("num"));
	                     itemBean.setGoodsId(orderItems.getString("goodsId"));
	                     itemBean.setOrderItemsid(orderItems.getString("id"));
	                     itemBean.setOrderItemsOrderStateValue(orderItems.getString("orderStateValue"));
	                     itemBean.setType("4");
	                     list.add(itemBean);
	                 }
	                 
	            	 DaiFuKuanbean stateBean = new DaiFuKuanbean();
	                 stateBean.setText_jine("金额:￥"+goodsOrder.getString("totalMoney"));//总金额
	                 stateBean.setText_zhuangtai("状态:"+goodsOrder.getString("orderState"));//状态
	                 stateBean.setOrderStateValue(goodsOrder.getString("orderStateValue"));
	                 stateBean.setOrderId(goodsOrder.getString("id"));
	                 shouhuodizhi="收货地址:"+goodsOrder.getString("cityName")+goodsOrder.getString("countyName")+goodsOrder.getString("deliveryAddress");                
	                 shouhuoren="收货人:"+goodsOrder.getString("deliveryName")+"  电话:"+goodsOrder.getString("deliveryPhone");
	                 stateBean.setType("5");
	                 list.add(stateBean);

	            }
	             
	             DaiFuKuanbean totalBean = new DaiFuKuanbean();
	             totalBean.setText_yunfei("运费:￥"+purchaseOrder.getString("freight"));//运费
                 totalBean.setText_zongjine("总金额:￥"+purchaseOrder.getString("totalMoney"));//总金额
                 totalBean.setShouhuodizhi(shouhuodizhi);//收货地址
                 totalBean.setShouhuoren(shouhuoren);//收货人
                 // Unlike the display texts, the paid amount is stored as the raw totalMoney
                 // string with no prefix.
                 totalBean.setShifukuan(purchaseOrder.getString("totalMoney"));//实付款
                 totalBean.setPorderStateValue(purchaseOrder.getString("orderStateValue"));
                 totalBean.setPorderId(purchaseOrder.getString("id"));
                 totalBean.setOrderCode(purchaseOrder.getString("code"));//订单编号
                 totalBean.setType("6");
                 list.add(totalBean);
	        }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
