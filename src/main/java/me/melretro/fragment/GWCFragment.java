/*
 * Shows the shopping cart: on every resume it packs all locally stored cart rows into one JSON
 * string, posts it with the user's token to the cart endpoint, and rebuilds the shared list from
 * the returned goodsList, marking each item selected and reattaching its locally saved sku. The
 * same list backs the adapter, the select-all checkbox listener, the delete button and the
 * checkout button. The delete button drops selected rows from both the database and the list. The
 * checkout button serializes the whole list into a JSON order string for QueRenDingDan. Items are
 * keyed everywhere as id + "_" + desc.
 */
package me.melretro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.melretro.Activity.QueRenDingDan;
import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.ShopCartAdapter;
import me.melretro.beans.ShopCart;
import me.melretro.beans.ShopCartBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GWCFragment extends Fragment {

	/** 购物车列表 */
	private ListView listview;
	/** 全选 */
	private CheckBox checkbox_quanxuan;
	/** 总价 */
	private TextView text_zongjia;
	/** 结算 */
	private TextView textview_jiesuan;
	/** 购物车 */
	private ShopCartAdapter adapter;
	/** 是购物车空的时候显示 */
	private RelativeLayout layout_gwckong;
	/** 删除 */
	private TextView delete;
	/**
	 * This is a single list instance shared with the adapter; it is cleared and refilled in place,
	 * never replaced, so the adapter keeps seeing the same object.
	 */
	private List<ShopCartBean> list = new ArrayList<ShopCartBean>();


	@Override
	public void onResume() {
		super.onResume();
        // 清空购物车bean 后重新加载
        list.clear();  
        adapter.notifyDataSetChanged();
        initDate(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.svnd_gwcfragment2, container,
				false);
		listview = (ListView) view.findViewById(R.id.listview_gouwuche);
		
		delete = (TextView) view.findViewById(R.id.delete);
		layout_gwckong = (RelativeLayout) view
				.findViewById(R.id.layout_gwckong);
		checkbox_quanxuan = (CheckBox) view.findViewById(R.id.checkbox_quanxuan);
		text_zongjia = (TextView) view.findViewById(R.id.text_zongjia);
		textview_jiesuan = (TextView) view.findViewById(R.id.textview_jiesuan);
		textview_jiesuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The order string holds every item in the list, selected or not; each one carries
				// its buy flag so the next screen can tell them apart.
				if (list.size()>0) {
					Intent intent = new Intent(getActivity(),
							QueRenDingDan.class);
					StringBuffer goods = new StringBuffer();
					goods.append("{");
					int iii = 0;
					for (ShopCartBean shopCartBean : list) {
						if (iii!=0) {
							goods.append(",");
						}
						// Each item becomes "id_desc":{...}; e.g. id 12, desc "red", 2 pieces and
						// no sku give
						// "12_red":{"item_id":"12_red","count":"2","price":"","desc":"red","buy":"1","sku":""}.
						goods.append("\""+shopCartBean.getId()+"_"+shopCartBean.getDesc()+"\":{");
						goods.append("\"item_id\":\""+shopCartBean.getId()+"_"+shopCartBean.getDesc()+"\",");
						goods.append("\"count\":\""+shopCartBean.getGoodsNum()+"\",");
						goods.append("\"price\":\"\",");
						goods.append("\"desc\":\""+shopCartBean.getDesc()+"\",");
						goods.append("\"buy\":\""+shopCartBean.getBuy()+"\",");
						// A non-empty sku is inserted unquoted, as raw JSON, while a null or empty
						// one becomes an empty JSON string.
						if(shopCartBean.getSuk()!=null&&!shopCartBean.getSuk().isEmpty()){
							goods.append("\"sku\":"+shopCartBean.getSuk());
						}else{
							goods.append("\"sku\":\"\"");
						}
						goods.append("}");
						iii++;
					}
					goods.append("}");
					intent.putExtra("ordergoods",goods.toString());
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "购物车没有商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only items whose buy flag is "1" are deleted, looked up in the ShopCart table by
				// the same id_desc key used at checkout.
				DbUtils db = DbUtils.create(getActivity());
				Iterator<ShopCartBean> sListIterator = list
						.iterator();
				while (sListIterator.hasNext()) {
					ShopCartBean shopCartBean = sListIterator.next();
					if (shopCartBean.getBuy().equals("1")) {
						String ShopCartId = shopCartBean.getId() + "_"
								+ shopCartBean.getDesc();
						try {
							ShopCart ShopCart = db.findFirst(Selector.from(ShopCart.class)
									.where("id", "=", ShopCartId));
							// 删除结果
							db.delete(ShopCart);
							// Removing through the iterator lets the loop shrink the list it
							// walks; it runs only after the database delete returns, so a
							// DbException leaves the item in the list.
							sListIterator.remove();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				adapter.notifyDataSetChanged();
				if (list.size() > 0) {
					layout_gwckong.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				} else {
					layout_gwckong.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					// An empty cart also unchecks select-all.
					checkbox_quanxuan.setChecked(false);
				}
			}
		});

		// The adapter receives the shared list plus the total label and the select-all box.
		if (getActivity() != null) {
			adapter  = new ShopCartAdapter(getActivity(), list,text_zongjia,checkbox_quanxuan);
			listview.setAdapter(adapter);
		}
		return view;
	}

	/**
	 * Builds cartStr as {"<row id>":<row content>,...}, with the content pasted in raw so it must
	 * already be JSON; with no rows or a failed read the request still goes out, carrying "{}" or
	 * the rows read before the failure.
	 */
	private void initDate() {
		if (getActivity() != null) {
			// 读本地数据库
			DbUtils db = DbUtils.create(getActivity());
			StringBuffer cartstr = new StringBuffer();
			cartstr.append("{");
			try {
				List<ShopCart> listCart = db.findAll(ShopCart.class);
				int iii = 0;
				if (listCart != null) {
					for (ShopCart shopCart : listCart) {
						if (iii>0) {
							cartstr.append(",");
						}
						cartstr.append("\""+shopCart.getId()+"\":"+shopCart.getContent());
						iii++;
					}
				}
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			cartstr.append("}");
			db.close();

			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cartStr", cartstr.toString());
			
			if (getActivity() != null) {
				// The token comes from the userinfo preferences and is sent as an empty string
				// when absent.
				String userToken = getActivity().getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE).getString("token", "");
				params.addQueryStringParameter("token", userToken);
				http.send(HttpRequest.HttpMethod.POST, Config.apiUrl + "/goods/cart.json",
						params, new RequestCallBack<String>() {

							// On failure nothing is reset, so the list stays as onResume cleared
							// it.
							@Override
							public void onFailure(HttpException error,
									String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Clearing again drops anything added since onResume before the
								// goodsList array, which is required, is read.
								list.clear();
								String json = responseInfo.result;
								try {
									JSONObject json2 = new JSONObject(json);
									JSONArray goodsList = json2.getJSONArray("goodsList");
									if (getActivity() != null) {
										DbUtils db = DbUtils.create(getActivity());
										for (int i = 0; i < goodsList.length(); i++) {
											JSONObject goods = goodsList.getJSONObject(i);
											ShopCartBean bean = new ShopCartBean();
											String name = goods.getString("name");
											bean.setName(name);
											String specification = goods.getString("specification");
											bean.setSpecification(specification);
											String unitPrice = goods.getString("unitPrice");
											bean.setUnitPrice(Float.valueOf(unitPrice));
											String totalPrice = goods.getString("totalPrice");
											
											bean.setTotalPrice(Float.valueOf(totalPrice));
											int goodsNum = goods.getInt("goodsNum");
											bean.setGoodsNum(goodsNum);
											bean.setImgUrl(Config.apiUrl + "/resources/" + goods.getString("imgUrl"));
											bean.setId(goods.getInt("id"));
											bean.setInventory(goods.getInt("inventory"));//设置库存
											// Every returned item starts selected; the sku is not
											// in the response and is taken from the local row with
											// the same id_desc key.
											bean.setBuy("1");
											bean.setDesc(goods.getString("desc"));
											try {
												ShopCart shopCart = db.findById(ShopCart.class, bean.getId()+"_"+bean.getDesc());
												bean.setSuk(shopCart.getSku());
											} catch (DbException e) {
												e.printStackTrace();
											}
											list.add(bean);
										}
										db.close();
										adapter.notifyDataSetChanged();
										if (list.size() > 0) {
											layout_gwckong.setVisibility(View.GONE);
											listview.setVisibility(View.VISIBLE);
											// Checking select-all fires the listener registered
											// below when the box was unchecked, which recomputes
											// line totals and the sum; if it was already checked
											// the listener is not called.
											checkbox_quanxuan.setChecked(true);
										}else{
											layout_gwckong.setVisibility(View.VISIBLE);
											listview.setVisibility(View.GONE);
										}
								}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// The listener is set again on every load, replacing the previous one; it sets
				// every item's buy flag to match the box and writes the sum to text_zongjia.
				checkbox_quanxuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								float totalPrice = 0;
								if (isChecked) {
									for (int i = 0; i < list.size(); i++) {
										ShopCartBean shopCartBean = list.get(i);
										shopCartBean.setBuy("1");
										// Each line total is rounded to two places, e.g. 9.99 × 3
										// gives "29.97", before it is added to the sum; the point
										// stays "." in every locale so that Float.valueOf reads it.
										DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
										String strtotalPrice = decimalFormat
												.format(shopCartBean.getUnitPrice()
														* shopCartBean.getGoodsNum());
										shopCartBean.setTotalPrice(Float.valueOf(strtotalPrice));
										totalPrice += shopCartBean.getTotalPrice();
										list.set(i, shopCartBean);
									}
								} else {
									// Unselecting leaves totalPrice at 0, so the label shows
									// ￥0.00.
									for (int i = 0; i < list.size(); i++) {
										ShopCartBean shopCartBean = list.get(i);
										shopCartBean.setBuy("0");
										list.set(i, shopCartBean);
									}
								}
								DecimalFormat decimalFormat = new DecimalFormat("#0.00");
								String totalPriceStr = decimalFormat.format(totalPrice);
								// 送去改变价格
								adapter.notifyDataSetChanged();
								text_zongjia.setText("￥" + totalPriceStr);
							}
						});
			}
		}
	}
}
