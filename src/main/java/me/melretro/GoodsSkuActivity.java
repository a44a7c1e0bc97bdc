/*
 * Lets the user pick one value for each specification group of a goods item, passed as a JSON
 * string in the "goods" extra, then set a quantity and return the chosen SKU to the caller.
 * initData parses that JSON to show the starting stock and a price chosen by userDealerLevel, and
 * builds one titled grid per specification. Tapping a grid item records the choice in skuListMap,
 * loads that option's image and asks the server for the SKU matching every chosen value. Only the
 * reply to the latest tap, checked through skuQuery, updates skuId, stock, quantity and price; OK
 * packs the choices into a result Intent and finishes.
 */
package me.melretro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.melretro.adapter.GoodsSkuAdapter;
import me.melretro.beans.Sku;
import me.melretro.utils.SkuGridview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSkuActivity extends Activity{
	private ImageView jian,jia;
	private Button ok;
	private TextView num,inventory,guige_leibie,price,colose;
	private ImageView goods_image;
	private BitmapUtils bitmapUtils;
	private String goods ,userDealerLevel;
	private  LinearLayout goods_sku;
	/**
	 * One map per specification, in JSON order, with keys id, name and value (empty until a value
	 * is picked), plus content once a value is picked; the grid click handlers write it and the OK
	 * handler reads it.
	 */
	private List<Map<String,String>> skuListMap = new ArrayList<Map<String,String>>();
	/**
	 * Raw screen size in pixels from onCreate; initData later overwrites height with its
	 * px2dip-converted value.
	 */
	int height,width;
	
	/**
	 * Id of the SKU matching the current picks, as a string; null until a server reply supplies
	 * one. skuInventory is that SKU's stock as text, passed back in the result.
	 */
	private String skuId;
	private String skuInventory;
	private String msg;
	private int int_inventory;  //当前的库存件数
	private int number = 1 ;//加入购物车的数量
	private int skuQuery; //最近一次按规格查询SKU的序号
	private ScrollView scrollView;
	private RelativeLayout bottom;
	private RelativeLayout scrollViewRelativeLayout;
	
	/**
	 * Paired with onPause so the analytics SDK can track the time this screen is shown.
	 */
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_sku);
		// Makes the window fill the screen in both directions, whatever size the layout asks for.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		//初始化控件
		bitmapUtils = new BitmapUtils(this);
		goods_image = (ImageView) findViewById(R.id.goods_image);
		jian = (ImageView) findViewById(R.id.jian); // 减法
		jia = (ImageView) findViewById(R.id.jia); //加法

		ok = (Button) findViewById(R.id.ok); // 确定

		num = (TextView) findViewById(R.id.num); // 数量
		inventory = (TextView) findViewById(R.id.inventory); // 库存
		guige_leibie = (TextView) findViewById(R.id.guige_leibie); // 请选择规格或者分类
		price = (TextView) findViewById(R.id.price);  //价格
		goods_sku = (LinearLayout) findViewById(R.id.goods_sku);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollViewRelativeLayout = (RelativeLayout) findViewById(R.id.scrollViewRelativeLayout);
		colose = (TextView) findViewById(R.id.colose);
		colose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		
		
		
		WindowManager wm = this.getWindowManager();  
	    height = wm.getDefaultDisplay().getHeight();   
	    width = wm.getDefaultDisplay().getWidth();      
		
		num.setText(""+number);
		
		// Listeners are attached before initData sets int_inventory; the plus button reads
		// int_inventory only when tapped, so it sees the value loaded afterwards.
		initEvents();
		initData();
		
		scrollView.smoothScrollTo(0, 20);
	}
	public void initEvents(){
		//确定
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// skuId is cleared on every option tap and set only when the reply to the latest tap
				// has a goodsSku with a non-null id, so OK stays blocked until the shown options match
				// a SKU.
				if(skuId==null||skuId.equals("")){
					Toast.makeText(GoodsSkuActivity.this, "请选择规格（或者没有库存）", Toast.LENGTH_SHORT).show();
				}else{
					// skuName collects each chosen value's content followed by "、", and
					// specificationId joins the chosen value ids with commas in skuListMap order.
					// For example, Red (id 5) and L (id 9) with number 2 give "Red、L、 X 2" and
					// "5,9".
					StringBuffer skuName = new StringBuffer(); // 商品属性
					int ii=0,iii =0;
					StringBuffer specificationId = new StringBuffer();
					for (Map<String,String> skuMap : skuListMap) {
						if(!skuMap.get("value").equals("")){
							skuName.append(skuMap.get("content")+"、");
							if(ii>0){
								specificationId.append(",");
							}
							specificationId.append(skuMap.get("value"));
							ii++;
						}else{
							iii++;
						}
					}
					// If any specification is still unpicked, skuName goes back empty and gets no
					// quantity suffix; specificationId still holds the picked ids.
					if(iii !=0){
						skuName = new StringBuffer();
					}else{
						skuName.append(" X "+number);
					}
					Intent intent = new Intent();
					intent.putExtra("skuName", skuName.toString());
					intent.putExtra("number",String.valueOf(number));
					intent.putExtra("skuId",skuId);
					intent.putExtra("skuInventory",skuInventory);
					intent.putExtra("specificationId",specificationId.toString()); //保存商品规格
					
					// Result code 12 together with these string extras, number included, is what
					// the caller receives.
					GoodsSkuActivity.this.setResult(12, intent);
					finish();
				}
			}
		});
		//减法
		jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quantity never drops below 1: at 1, a tap gives 0, which is reset to 1.
				number--;
				if(number == 0){
					number=1;
				}
				num.setText(""+number);
			}
		});
		//加法
		jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps up, then rolls back if that passes the stock. With stock 3 and number 3,
				// the tap tries 4, returns to 3 and shows the toast; with stock 0, number stays 1.
				number++;
				if(number>int_inventory){
					number--;
					Toast.makeText(GoodsSkuActivity.this, "没有库存了", Toast.LENGTH_SHORT).show();
				}else{
					num.setText(""+number);
				}
			}
		});
	}
	
	
	private void initData(){
		Intent intent = getIntent();
		Bundle bundle=intent.getExtras(); 
		goods  = bundle.getString("goods");
		userDealerLevel = bundle.getString("userDealerLevel"); //获取用户等级
		if(goods !=null){
		
			try {
				JSONObject js = new JSONObject(goods);
				// Starting stock for the whole item, used as the plus button's limit until a SKU
				// reply replaces it.
				int inventory_int = js.getInt("inventory");
				inventory.setText("库存"+inventory_int+"件");
				int_inventory = inventory_int;
				
				String imgUrl = js.getString("imgUrl"); // 商品图片
				bitmapUtils.display(goods_image, imgUrl);
				
				
				int marketPrice = js.getInt("marketPrice");
				int  salesPrice = js.getInt("salesPrice");
				int sunPrice = js.getInt("sunPrice"); //太阳价
				int moonPrice = js.getInt("moonPrice"); //月亮价
				int starPrice = js.getInt("starPrice"); //星星价
				// Level "19" shows salesPrice, "7" starPrice, "4" moonPrice, and "1", "10", "13"
				// or "16" sunPrice; any other level shows marketPrice.
				if(userDealerLevel.equals("19")){
					price.setText("￥"+salesPrice);
				}else if (userDealerLevel.equals("7")) {
					price.setText("￥"+starPrice);
				}else if (userDealerLevel.equals("4")) {
					price.setText("￥"+moonPrice);
				}else if (userDealerLevel.equals("1")||userDealerLevel.equals("10")||userDealerLevel.equals("13")||userDealerLevel.equals("16")) {
					price.setText("￥"+sunPrice);
				}else {
					price.setText("￥"+marketPrice);
				}
				
				// Each specification adds one skuListMap entry and one grid row to goods_sku; its
				// name is appended to names after a comma.
				JSONArray specifications = js.getJSONArray("specifications");
				StringBuffer names = new StringBuffer();
				for (int i = 0 ; i<specifications.length() ;i++) {
					JSONObject specification = specifications.getJSONObject(i);
					int id = specification.getInt("id"); //ID
					String name = specification.getString("name"); //名称
					//保存下来
					Map<String, String> skuMap = new HashMap<String,String>();
					skuMap.put("id", ""+id);
					skuMap.put("name", name);
					skuMap.put("value", "");
					skuListMap.add(skuMap);
					
					names.append(","+name);
					JSONArray goodsSpecifications = specification.getJSONArray("goodsSpecifications");
			
					// Each Sku holds one selectable value: its own id, the id of the specification
					// it belongs to, and its display text.
					final List<Sku> skuList = new ArrayList<Sku>();
					for (int j = 0; j < goodsSpecifications.length(); j++) {
							JSONObject GdsSpecifications = goodsSpecifications.getJSONObject(j);
							Sku sku = new Sku();
							sku.setId(GdsSpecifications.getInt("id"));
							sku.setSpecificationId(GdsSpecifications.getInt("specificationId"));
							sku.setContent(GdsSpecifications.getString("content"));
							
							skuList.add(sku);
					}
						// The inflated row must have the title TextView as child 0 and the
						// SkuGridview as child 1, because the casts below depend on that order.
						LinearLayout goods_sku_linearLayout = (LinearLayout) View.inflate(this, R.layout.goods_sku, null);
							
						TextView goods_sku_TextView = (TextView) goods_sku_linearLayout.getChildAt(0);
						goods_sku_TextView.setText(name+"分类");
						
						SkuGridview SkuGridview1 = (SkuGridview) goods_sku_linearLayout.getChildAt(1);
						final GoodsSkuAdapter goodsSkuAdapter = new GoodsSkuAdapter(this, skuList);
						SkuGridview1.setAdapter(goodsSkuAdapter);
						SkuGridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								// setSelectId marks the tapped position in this grid's adapter
								// only, so each grid keeps its own highlighted value.
								Sku sku = goodsSkuAdapter.getItem(position);
								
								goodsSkuAdapter.setSelectId(position);
								
								// The tapped value is matched to its specification by comparing
								// the map's id with the Sku's specificationId; a later tap in the
								// same grid overwrites value and content.
								for (int i = 0; i < skuListMap.size(); i++) {
									Map<String,String> skuMap = skuListMap.get(i);
									if(skuMap.get("id").equals(String.valueOf(sku.getSpecificationId()))){
										skuMap.put("value",String.valueOf(sku.getId())); //保存品规格值的ID
										skuMap.put("content",String.valueOf(sku.getContent()));
										skuListMap.set(i, skuMap);
									}
								}
								goodsSkuAdapter.notifyDataSetChanged();
								skuId = null; //选项变了，旧的SKU不再对应
								// Every tap takes a new sequence number; the SKU reply handler
								// compares its captured copy with skuQuery to find out whether a
								// newer tap has happened.
								final int query = ++skuQuery;
								//加载图片
								HttpUtils http = new HttpUtils(); 
								http.send(HttpRequest.HttpMethod.GET,//方法
										Config.apiUrl+"/goods/getGoodsSpecification.json?goodsSpecificationId="+sku.getId(),//路径
										new RequestCallBack<String>() {//回调函数
											@Override
											public void onFailure(HttpException arg0, String arg1) {
												Toast.makeText(GoodsSkuActivity.this, "网络出错请重试", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onSuccess(ResponseInfo<String> arg0) {
												String result_json = arg0.result;
													try {
														JSONObject jsonObject = new JSONObject(result_json);
														// The reply's imgUrl is a path joined to the API's
														// resources folder; a missing or null imgUrl keeps
														// the current image.
														if(!jsonObject.isNull("imgUrl")){
															String imgUrl = Config.apiUrl+"/resources/"+jsonObject.getString("imgUrl"); // 商品图片
															bitmapUtils.display(goods_image, imgUrl);
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
											}

										});
								
								//获取价格，库存
								StringBuffer properties = new StringBuffer(); //商品属性
								// Builds "specificationId:valueId" pairs for picked specifications
								// only, joined by commas. For example, spec 3 set to 12, spec 4
								// unpicked and spec 5 set to 20 give "3:12,5:20".
								int iii=0;
								for (Map<String,String> skuMap : skuListMap) {
									if(!skuMap.get("value").equals("")){
										if(iii>0){
											properties.append(",");
										}
										properties.append(skuMap.get("id"));
										properties.append(":");
										properties.append(skuMap.get("value"));
										iii++;
									}
								}

								// Reuses the same HttpUtils instance as the image request; the two
								// replies can arrive in either order.
								http.send(HttpRequest.HttpMethod.GET,//方法
										Config.apiUrl+"/goods/getGoodsSkuByProperties.json?properties="+properties.toString(),//路径
										new RequestCallBack<String>() {//回调函数
											@Override
											public void onFailure(HttpException arg0, String arg1) {
												Toast.makeText(GoodsSkuActivity.this, "网络出错请重试", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onSuccess(ResponseInfo<String> arg0) {
												String result_json = arg0.result;
												if(query != skuQuery){ //已有更新的选择，忽略旧的回复
													return;
												}
												try {
													JSONObject json = new JSONObject(result_json);
													msg = json.getString("msg");
													JSONObject goodsSku = json.getJSONObject("goodsSku");
													// When the returned goodsSku has no id, skuId stays
													// cleared; inventory and price stay as they were.
													if(!goodsSku.isNull("id")){ 	//查看是否需要更新商品的信息
													
														skuId = String.valueOf(goodsSku.getInt("id"));
														
														int inventory_int = goodsSku.getInt("inventory");
														inventory.setText("库存"+inventory_int+"件");
														skuInventory = String.valueOf(inventory_int);
														int_inventory = inventory_int;
														// Keeps the quantity within the new stock. For
														// example, number 5 with stock 3 becomes 3, and
														// stock 0 gives max(1, 0) = 1.
														number = Math.max(1, Math.min(number, int_inventory)); //数量不超过新的库存
														num.setText(""+number);
														
														int marketPrice = goodsSku.getInt("marketPrice");
														int  salesPrice = goodsSku.getInt("salesPrice");
														int sunPrice = goodsSku.getInt("sunPrice"); //太阳价
														int moonPrice = goodsSku.getInt("moonPrice"); //月亮价
														int starPrice = goodsSku.getInt("starPrice"); //星星价
														
														
														// Same level-to-price mapping as initData, applied
														// to the SKU's prices.
														if(userDealerLevel.equals("19")){
															price.setText("￥"+salesPrice);
														}else if (userDealerLevel.equals("7")) {
															price.setText("￥"+starPrice);
														}else if (userDealerLevel.equals("4")) {
															price.setText("￥"+moonPrice);
														}else if (userDealerLevel.equals("1")||userDealerLevel.equals("10")||userDealerLevel.equals("13")||userDealerLevel.equals("16")) {
															price.setText("￥"+sunPrice);
														}else {
															price.setText("￥"+marketPrice);
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});

							}
						});
						goods_sku.addView(goods_sku_linearLayout);	
					}
				
				String skuAttribute = names.toString();
				// With no specifications the prompt stays blank; otherwise it reads "请选择" followed
				// by the collected names, each preceded by a comma.
				if(skuAttribute.isEmpty()){
					guige_leibie.setText("");
				}else{
					guige_leibie.setText("请选择"+names.toString());
				}
				
				// measure(0, 0) passes an UNSPECIFIED spec, so the measured height is the
				// content's natural height, not one limited by the parent.
				scrollViewRelativeLayout.measure(0, 0);
				ViewGroup.LayoutParams layoutParams = scrollViewRelativeLayout.getLayoutParams();
				int rHeight = scrollViewRelativeLayout.getMeasuredHeight();
				
				bottom.measure(0, 0);
				int bottomHeight = bottom.getMeasuredHeight();
				
			
				bottomHeight = Config.px2dip(this, bottomHeight);
				rHeight = Config.px2dip(this, rHeight);
				// From here on the height field holds the converted value, not the raw pixel
				// height set in onCreate.
				height = Config.px2dip(this, height);
				// The scroll area is capped at the screen height minus twice the bottom bar. For
				// example, a 640dp screen with a 50dp bar gives a cap of 540dp, set back in pixels.
				// Shorter content keeps its own height.
				if(rHeight > (height-bottomHeight*2)){
					layoutParams.height = Config.dip2px(this, height-bottomHeight*2);
				}
				scrollViewRelativeLayout.setLayoutParams(layoutParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		
		}
	}
	
}
