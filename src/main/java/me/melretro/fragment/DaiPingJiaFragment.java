/*
 * Shows a paged list of purchase orders from the category=1, orderStateValue=10 query in a
 * pull-to-refresh XListView bound to DaiFuKuanadapter. Pull-down and pull-up both call getJsonTwo,
 * which builds the URL from the token and the shared page counter mnumber. The reply goes through
 * parseDate, which appends typed rows to the adapter's list and records the page's order count in
 * datalength for onLoad. The closing row of each order also carries a delivery address and
 * receiver text.
 */
package me.melretro.fragment;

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
import org.com.cctestt.view.XListView.IXListViewListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiPingJiaFragment extends Fragment{
	private XListView xlistview;
	private String URL=Config.apiUrl + "/apporder/items/list.json?category=1&orderStateValue=10&token=";
	private String path;
	private int mnumber=0;//请求页数
	/**
	 * Order count of the last parsed page. It starts at 1 so nothing is marked finished before the
	 * first reply; 0 makes onLoad set footer state 3.
	 */
	private int datalength=1;
	private List<DaiFuKuanbean> list;
	private DaiFuKuanadapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.fragment_daifukuan, container, false);
		xlistview=(XListView) v.findViewById(R.id.xlistview_daifukuan);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh goes back to page 1, resets the footer from state 3, and empties the
				// rows right away, before the reply arrives.
				mnumber=1;
				xlistview.footerSetState(0);
				list.clear();
				adapter.notifyDataSetChanged();
				getJsonTwo();//请求数据
			}
			
			@Override
			public void onLoadMore() {
				// mnumber is raised first because getJsonTwo reads it when it builds the request
				// URL.
				mnumber+=1;
				getJsonTwo();
			}
		});
		
		
		SharedPreferences shared = getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
		// A missing token falls back to the empty string, leaving "token=" with no value in the
		// URL.
		path = shared.getString("token", "");
		
		// Every request adds the token and the page number, so page 2 ends in "&pageNum=2". A
		// rebuilt view starts again from page 1.
		mnumber=0;
		//(3)创建数据集
		list = new ArrayList<DaiFuKuanbean>();
		//(3)创建适配器
		adapter = new DaiFuKuanadapter(getActivity(), list);
		//(4)数据与适配器关联
		xlistview.setAdapter(adapter);
		xlistview.startLoadMore();
		return v;
	}
	
	//加载完成状态
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
		 
		// The footer is only ever set to 3 here, after a page with no orders. Refresh is what sets
		// it back to 0.
		if (datalength<1) {
			 xlistview.footerSetState(3);
		 }
	 }
	
	private void getJsonTwo() {
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL+path+"&pageNum="+mnumber, null,
			new RequestCallBack<String>() {
				@Override
			    public void onFailure(HttpException arg0, String arg1) {
			        // The failed page is asked for again on the next load.
			        mnumber-=1;
			        // onLoad is not called on failure, so the refresh time is not updated and the
			        // footer keeps its state. The toast is skipped once the fragment has no
			        // activity.
			        xlistview.stopRefresh();
			        xlistview.stopLoadMore();
			        if (getActivity() != null) {
			            Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
			        }
			    }
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// The adapter is told only after parseDate has appended the whole page. Then
					// onLoad stops the spinners.
					String json=arg0.result;
						parseDate(json);//取出想要的数据
						adapter.notifyDataSetChanged();
						onLoad();
				}
			});
	}
	
	//取出想要的数据
	private void parseDate(String json) {
		// Each purchase order is flattened into rows typed "1" to "6": the order time, then per
		// goods order a code and warehouse row, a waybill row, one row per item and an amount and
		// state row, then a closing freight and total row. An order with two goods orders of one
		// item each gives 1+2×4+1 = 10 rows. A JSONException ends parsing, and rows already added
		// stay.
		try {
			DaiFuKuanbean bean;
			JSONObject object=new JSONObject(json);
			JSONArray array=object.getJSONArray("purchaseOrders");//总数据数组
			// Taken from the array before its entries are read, so it counts every order on the
			// page even if parsing stops partway.
			datalength=array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object1 = array.getJSONObject(i);//一个数据对象
				
				bean = new DaiFuKuanbean();
				bean.setText_mtime("下单时间:"+object1.getString("createTime"));//创建时间
				bean.setType("1");
				list.add(bean);
				
				
				JSONArray array2=object1.getJSONArray("goodsOrders");//所有商品
				
				// Reset for each purchase order and overwritten by each goods order. The type "6"
				// row therefore carries the address and receiver of the last goods order, or empty
				// strings when goodsOrders is empty.
				String shouhuodizhi="";
				String shouhuoren="";
				int len=array2.length();
					for (int j = 0; j < len; j++) {
						JSONObject object2 = array2.getJSONObject(j);
							bean = new DaiFuKuanbean();
							bean.setText_code("订单号码:"+object2.getString("code"));
							bean.setText_dizhi("仓库:"+object2.getString("merchantName"));//商店名字
							
							bean.setType("2");
							list.add(bean);
							//运单编号
							bean = new DaiFuKuanbean();
							bean.setText_kuaidi("快递单号:"+object2.getString("wayBillNum"));//快递单号
							bean.setType("3");
							list.add(bean);
							//商品列表
							JSONArray array3=object2.getJSONArray("orderItemses");//商品列表
							
							int len2=array3.length();
								for (int k = 0; k < len2; k++) {
									JSONObject object4 = array3.getJSONObject(k);
									bean = new DaiFuKuanbean();
									bean.setImg_list(object4.getString("goodsImg"));//商品图片
									bean.setText_list(object4.getString("goodsName"));//商品名称
									bean.setText_guige(object4.getString("specification"));//商品规格
									// unitPrice is taken as a string and divided by 100; "1999"
									// becomes 19.99 and is shown as "￥19.99", without the colon
									// the other lists use.
									float fprice=Float.valueOf(object4.getString("unitPrice"))/100;
									bean.setText_jiage("￥"+String.format("%.2f", fprice));//商品价格
									bean.setText_number(" X "+object4.getString("num"));//件数
									bean.setGoodsId(object4.getString("goodsId"));
									bean.setOrderItemsid(object4.getString("id"));
									bean.setOrderItemsOrderStateValue(object4.getString("orderStateValue"));
									bean.setType("4");
									list.add(bean);
								}
							//底部条目
								bean = new DaiFuKuanbean();
								bean.setText_jine("金额:￥"+object2.getString("totalMoney"));//金额
								bean.setText_zhuangtai("状态:"+object2.getString("orderState"));//状态
								bean.setOrderStateValue(object2.getString("orderStateValue"));
								bean.setOrderId(object2.getString("id"));
								// City, county and delivery address are joined with no separator.
								// The receiver text puts two spaces before the phone label.
								shouhuodizhi="收货地址:"+object2.getString("cityName")+object2.getString("countyName")+object2.getString("deliveryAddress");
								shouhuoren="收货人:"+object2.getString("deliveryName")+"  电话:"+object2.getString("deliveryPhone");
								bean.setType("5");
								list.add(bean);
					}
				bean = new DaiFuKuanbean();
				bean.setText_yunfei("运费:￥"+object1.getString("freight"));//运费
				bean.setText_zongjine("总金额:￥"+object1.getString("totalMoney"));//总金额	
				bean.setShouhuodizhi(shouhuodizhi);
				bean.setShouhuoren(shouhuoren);
				
				bean.setShifukuan(object1.getString("totalMoney"));//实付款
				bean.setPorderStateValue(object1.getString("orderStateValue"));
				bean.setPorderId(object1.getString("id"));
				bean.setOrderCode(object1.getString("code"));
				bean.setType("6");
				
				
				list.add(bean);			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
