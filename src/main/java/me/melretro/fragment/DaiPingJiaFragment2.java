/*
 * Shows a paged list of purchase orders from the category=2, orderStateValue=10 query in a
 * pull-to-refresh XListView bound to DaiFuKuanadapter2. The refresh and load-more callbacks set
 * the shared page counter mnumber and call getJsonTwo. On success, parseDate flattens the reply
 * into typed rows appended to the adapter's list and stores the page's order count in datalength,
 * which onLoad uses to mark the footer when a page comes back empty.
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
import me.melretro.adapter.DaiFuKuanadapter2;
import me.melretro.beans.DaiFuKuanbean;

import org.com.cctestt.view.XListView;
import org.com.cctestt.view.XListView.IXListViewListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiPingJiaFragment2 extends Fragment{

	private XListView xlistview;
	private String URL=Config.apiUrl + "/apporder/items/list.json?category=2&orderStateValue=10&token=";
	private String path;
	private int mnumber=0;//请求页数
	/**
	 * Order count of the latest page. It begins at 1 so the footer is not marked finished before
	 * any reply arrives; 0 leads onLoad to set footer state 3.
	 */
	private int datalength=1;
	private List<DaiFuKuanbean> list;
	private DaiFuKuanadapter2 adapter;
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
				// Refresh returns to page 1, takes the footer out of state 3, and clears the shown
				// rows before sending the request.
				mnumber=1;
				xlistview.footerSetState(0);
				list.clear();
				adapter.notifyDataSetChanged();
				getJsonTwo();//请求数据
			}
			
			@Override
			public void onLoadMore() {
				// Raised before the call because getJsonTwo reads mnumber when it builds the URL.
				mnumber+=1;
				getJsonTwo();
			}
		});
		
		
		SharedPreferences shared = getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
		// The empty default means a user with no saved token sends "token=" with nothing after it.
		path = shared.getString("token", "");
		
		// Requests append the token and the page number, so page 4 ends in "&pageNum=4". A rebuilt
		// view starts again from page 1.
		mnumber=0;
		//(3)创建数据集
		list = new ArrayList<DaiFuKuanbean>();
		//(3)创建适配器
		adapter = new DaiFuKuanadapter2(getActivity(), list);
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
		 
		// Only a page with no orders sets footer state 3, and only refresh resets it.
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
			        // On failure onLoad is skipped, so the refresh time and footer state are
			        // untouched. No toast is shown if the fragment is detached.
			        xlistview.stopRefresh();
			        xlistview.stopLoadMore();
			        if (getActivity() != null) {
			            Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
			        }
			    }
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// Rows are appended by parseDate first, then the adapter is notified and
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
		// Each purchase order adds a "1" time row and, per goods order, a "2" code row, a "3"
		// waybill row, a "4" row per item and a "5" amount row. A "6" row with freight, totals and
		// ids closes the order. So one goods order with three items yields 1+1+1+3+1+1 = 8 rows. A
		// JSONException ends parsing; rows added before it remain.
		try {
			DaiFuKuanbean bean;
			JSONObject object=new JSONObject(json);
			JSONArray array=object.getJSONArray("purchaseOrders");//总数据数组
			// Stored before any entry is parsed, so it reflects the full page size even when
			// parsing stops early.
			datalength=array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object1 = array.getJSONObject(i);//一个数据对象
				
				bean = new DaiFuKuanbean();
				bean.setText_mtime("下单时间:"+object1.getString("createTime"));//创建时间
				bean.setType("1");
				list.add(bean);
				
				JSONArray array2=object1.getJSONArray("goodsOrders");//所有商品
				
				for (int j = 0; j < array2.length(); j++) {
					JSONObject object2 = array2.getJSONObject(j);
					bean = new DaiFuKuanbean();
					bean.setText_code("订单号码:"+object2.getString("code"));
					bean.setText_dizhi("仓库:"+object2.getString("merchantName"));//商店名字
					bean.setType("2");
					list.add(bean);
					bean = new DaiFuKuanbean();
					bean.setText_kuaidi("快递单号:"+object2.getString("wayBillNum"));//快递单号
					bean.setType("3");
					list.add(bean);
					JSONArray array3=object2.getJSONArray("orderItemses");//商品列表					
					for (int k = 0; k < array3.length(); k++) {
						JSONObject object4 = array3.getJSONObject(k);
						bean = new DaiFuKuanbean();
						bean.setImg_list(object4.getString("goodsImg"));//商品图片
						bean.setText_list(object4.getString("goodsName"));//商品名称
						bean.setText_guige(object4.getString("specification"));//商品规格
						// The string unitPrice is divided by 100 and printed with two decimals,
						// e.g. "250" gives "￥:2.50".
						float fprice=Float.valueOf(object4.getString("unitPrice"))/100;
						bean.setText_jiage("￥:"+String.format("%.2f", fprice));//商品价格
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
					bean.setType("5");
					list.add(bean);
				}
				bean = new DaiFuKuanbean();
				bean.setText_yunfei("运费:￥"+object1.getString("freight"));//运费
				bean.setText_zongjine("总金额:￥"+object1.getString("totalMoney"));//总金额	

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
