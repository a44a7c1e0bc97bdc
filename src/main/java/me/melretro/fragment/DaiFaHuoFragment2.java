/*
 * Shows a paged list of purchase orders from the order list endpoint, filtered by the category and
 * state fixed in URL, and displays them through a DaiFuKuanadapter2. onCreateView reads the saved
 * token, binds an empty list to the adapter and starts the first load. Pull-to-refresh and
 * load-more adjust mnumber and call getJsonTwo, which sends an asynchronous GET. On success
 * parseDate appends typed rows to list, the adapter is notified and onLoad settles the list view
 * using the page size parseDate stored in datalength.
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

public class DaiFaHuoFragment2 extends Fragment {
	private XListView xlistview;
	private List<DaiFuKuanbean> list;
	private DaiFuKuanadapter2 adapter;
	/**
	 * The query fixes category and orderStateValue. Each request appends the token saved by
	 * onCreateView, "&pageNum=" and mnumber.
	 */
	private String URL = Config.apiUrl+"/apporder/items/list.json?category=2&orderStateValue=3&token=";
	private String mtoken;
	/**
	 * onCreateView sets it to 0, so the first onLoadMore asks for page 1. Refresh resets it to 1.
	 */
	private int mnumber = 0;
	//供数据加载开关
	private int datalength = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daifukuan, container, false);
		xlistview = (XListView)view.findViewById(R.id.xlistview_daifukuan);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, reopens the footer and empties the rows.
				mnumber = 1;
				xlistview.footerSetState(0);
				// Clearing before the request lets the new page 1 replace the old rows, and
				// notifying at once shows the empty list while the request runs.
				list.clear();
				adapter.notifyDataSetChanged();
				getJsonTwo();
			}			
			@Override
			public void onLoadMore() {
				// Example: after the first load mnumber is 1, so the next pull-up asks for
				// pageNum=2 and appends its rows after the existing ones.
				mnumber ++ ;
				getJsonTwo();
			}
		});
		//第一次进入页面，加载以下方法
		SharedPreferences preferences=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		mtoken = preferences.getString("token", "");
		// Reset here because the field initializer runs once per fragment instance, while
		// onCreateView can run again on the same instance when its view is recreated.
		mnumber = 0;
		list=new ArrayList<DaiFuKuanbean>();
		
		adapter = new DaiFuKuanadapter2(getActivity(),list);
		xlistview.setAdapter(adapter);
		//调用获取数据的方法
		xlistview.startLoadMore();
		return view;
	}
	
	/**
	 * Ends both indicators after a successful response. datalength is the purchaseOrders count of
	 * the latest page, so only an empty page (0) reaches footerSetState(3); onRefresh later sets
	 * the footer back to state 0.
	 */
	private void onLoad()
	{
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
		//判断拉取商品数据是否全部拉取完成
		if(datalength < 1 )
		{
			//数据加载完成，隐藏刷新按钮
			xlistview.footerSetState(3);
		}
	}
	
	private void getJsonTwo()
	{
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL + mtoken + "&pageNum=" + mnumber, null,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The failed page is asked for again on the next load.
				mnumber--;
				xlistview.stopRefresh();
				xlistview.stopLoadMore();
				// The response can arrive after the fragment is detached, when getActivity()
				// returns null and no toast can be built.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result2 = responseInfo.result;
				// parseDate has to run before onLoad, since onLoad reads the datalength it stores;
				// the notify in between shows the appended rows.
				parseDate(result2);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
		
		
	}
	/**
	 * Appends to list without clearing it, so each page adds to earlier ones. Per purchase order
	 * it adds a type 1 time row, then per goods order a type 2 code row, a type 3 waybill row, a
	 * type 4 row per item and a type 5 amount row, and last a type 6 summary row. Example: one
	 * goods order of two items gives 1,2,3,4,4,5,6. A JSONException is only printed, and rows
	 * added before it stay.
	 */
	private void parseDate(String josnString) {
		try {
			JSONObject object = new JSONObject(josnString);	
			JSONArray xjsonarray = object.getJSONArray("purchaseOrders");
			// Stored before the loop, so it holds the full array length even if a later row fails
			// to parse.
			datalength = xjsonarray.length();
			for(int i=0;i<xjsonarray.length();i++)
			{
				JSONObject jsonObject = xjsonarray.getJSONObject(i);	
				DaiFuKuanbean bean = new DaiFuKuanbean();		
				bean.setText_mtime("下单时间:"+jsonObject.getString("createTime"));
				bean.setType("1");
				list.add(bean);
				
				JSONArray orderjsonarray = jsonObject.getJSONArray("goodsOrders");
				
				for(int j=0;j<orderjsonarray.length();j++)
				{
					JSONObject orderObject = orderjsonarray.getJSONObject(j);
					DaiFuKuanbean orderBean = new DaiFuKuanbean();
					orderBean.setText_code("订单号码:"+orderObject.getString("code"));
					orderBean.setText_dizhi("仓库:"+orderObject.getString("merchantName"));
					orderBean.setType("2");
					list.add(orderBean);
					
					DaiFuKuanbean kdBean = new DaiFuKuanbean();
					kdBean.setText_kuaidi("快递单号:"+orderObject.getString("wayBillNum"));
					kdBean.setType("3");
					list.add(kdBean);
					//获取商品列表信息
					JSONArray logjsonarray = orderObject.getJSONArray("orderItemses");
					for(int n=0 ; n<logjsonarray.length(); n++)
					{
						JSONObject logObject = logjsonarray.getJSONObject(n);
						DaiFuKuanbean goodsbean = new DaiFuKuanbean();
						goodsbean.setImg_list(logObject.getString("goodsImg"));
						goodsbean.setText_list(logObject.getString("goodsName"));
						goodsbean.setText_guige(logObject.getString("specification"));
						
						// unitPrice is divided by 100 and shown with two decimals, e.g. "1999"
						// gives the text "￥:19.99".
						Float floatD = Float.valueOf(logObject.getString("unitPrice")) / 100;
						goodsbean.setText_jiage("￥:"+String.format("%.2f", floatD));
						goodsbean.setText_number(" X "+logObject.getString("num"));
						//商品ID
						goodsbean.setGoodsId(logObject.getString("goodsId"));
						goodsbean.setOrderItemsid(logObject.getString("id"));
						goodsbean.setOrderItemsOrderStateValue(logObject.getString("orderStateValue"));
						goodsbean.setType("4");
						list.add(goodsbean);
					}
					DaiFuKuanbean moneybean = new DaiFuKuanbean();
					moneybean.setText_jine("金额:"+"￥"+orderObject.getString("totalMoney"));
					moneybean.setText_zhuangtai("状态:"+orderObject.getString("orderState"));
					moneybean.setOrderStateValue(orderObject.getString("orderStateValue"));
					moneybean.setOrderId(orderObject.getString("id"));
					
					moneybean.setType("5");
					list.add(moneybean);
				}
				DaiFuKuanbean sumbean = new DaiFuKuanbean();
				sumbean.setText_yunfei("运费:"+"￥"+jsonObject.getString("freight"));
				sumbean.setText_zongjine("总金额:"+"￥"+jsonObject.getString("totalMoney"));				
				sumbean.setShifukuan(jsonObject.getString("totalMoney"));
				// The summary row carries the purchase order's own state value, id and code; type
				// 5 rows carry those of each goods order and type 4 rows those of each item.
				sumbean.setPorderStateValue(jsonObject.getString("orderStateValue"));
				sumbean.setPorderId(jsonObject.getString("id"));
				sumbean.setOrderCode(jsonObject.getString("code"));
				sumbean.setType("6");
				list.add(sumbean);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
