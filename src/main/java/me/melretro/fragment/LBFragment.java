/*
 * Shows first-level goods categories in a grid: on view creation it fetches the category list over
 * GET, parses each entry into a bean holding image, id and name, and appends it to the list the
 * grid adapter already holds. Tapping a cell opens XiaoLieBiao with that category's id, and the
 * search icon opens GoodsSearchActivity. Images load through a BitmapUtils with a disk cache from
 * FileUtils and a memory cache of one eighth of the heap limit.
 */
package me.melretro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Activity.GoodsSearchActivity;
import me.melretro.Activity.XiaoLieBiao;
import me.melretro.FileUtils;
import me.melretro.R;
import me.melretro.adapter.LBGridviewAdapter;
import me.melretro.beans.LBGridviewbean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBFragment extends Fragment {

	private final String URL = me.melretro.Config.apiUrl + "/goods/categoryListOne.json";
	private LBGridviewbean bean;
	private LBGridviewAdapter adapter;
	private List<LBGridviewbean> list;
	private GridView lbgridView;
	BitmapUtils bitmapUtils;
	ImageView search;
	/**
	 * msg and code hold the msg and code fields of the last parsed response.
	 */
	String msg;
	String msgtwo;
	int code;
	int codetwo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		View view = inflater.inflate(R.layout.svnd_lbfragment, container, false); 
		
		 // Each view creation commits a transaction with no operations onto the back stack, adding
		 // one entry that a back press pops.
		 FragmentTransaction transaction =  getFragmentManager().beginTransaction();
		    transaction.addToBackStack(null);
		    transaction.commit();
		    
		FileUtils fileUtils = new FileUtils(getActivity() , "shopapp");
		// The cast binds before the division: a 256 MB heap limit gives 268435456 / 8 = 33554432
		// bytes of memory cache.
		int menoryCacheSize = (int)Runtime.getRuntime().maxMemory()/8;
		bitmapUtils = new BitmapUtils(getActivity(), fileUtils.getCacheDir() , menoryCacheSize);
		search = (ImageView) view.findViewById(R.id.search);
		//搜索框点击事件
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GoodsSearchActivity.class);
				startActivity(intent);
			}
		});
		
		lbgridView = (GridView) view.findViewById(R.id.lbgridView);
		// A fresh list per view means parseDate's appends start from empty; the adapter is bound
		// before the request so it shows results once notified.
		list = new ArrayList<>();
		adapter = new LBGridviewAdapter(getActivity(), list,bitmapUtils);
		lbgridView.setAdapter(adapter);
		getJson();
		//对一级分类进行点击响应
		lbgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position; the guard skips taps while no categories have
				// loaded.
				if(!list.isEmpty()){
					long id = list.get(arg2).getId();
					Intent intent = new Intent(getActivity(),XiaoLieBiao.class);
					Bundle bundle = new Bundle();
					bundle.putLong("id", id);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	private void getJson() {
		HttpUtils http = new HttpUtils();
		// Cached GET responses expire after 5 * 1000 ms, i.e. five seconds.
		http.configCurrentHttpCacheExpiry(5 * 1000);
		http.send(HttpRequest.HttpMethod.GET, URL, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The callback can arrive after the fragment is detached, when
						// getActivity() returns null.
						if(getActivity()!=null){
							Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						parseDate(json);
					}
				});
	}

	private void parseDate(String json){
		try {
			JSONObject object = new JSONObject(json);
			msg = object.getString("msg");
			code = object.getInt("code");
			JSONArray array = object.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jso = array.getJSONObject(i);
				// imgUrl is optional and stays empty if absent; any other missing key throws
				// JSONException, which ends the loop and skips notifyDataSetChanged, though beans
				// already added stay in the list.
				String imgUrl = "";
				try {
					imgUrl = jso.getString("imgUrl");
				} catch (Exception e) {
				}
				String keyDealer = jso.getString("keyDealer");// 供货商关键字
				String createUserId = jso.getString("createUserId");// 创建人 id
				String goodsCategoryPath = jso.getString("goodsCategoryPath");// 分类路径
				String createTime = jso.getString("createTime");// 创建时间
				Boolean isValid = Boolean.valueOf(jso.getBoolean("isValid"));// 是否有效
				String name = jso.getString("name");// 分类名称
				String goodsCategoryLevelValue = jso.getString("goodsCategoryLevelValue");// 分类的分级值
				Long id = jso.getLong("id");//获取各个分类的id键
				String goodsCategoryResDir = jso.getString("goodsCategoryResDir");//分类资源目录

				JSONObject obj = jso.getJSONObject("goodsCategoryLevel");
				String intValue = obj.getString("intValue");//获取商品的分类等级

				// Of the parsed fields only image, id and name reach the bean.
				bean = new LBGridviewbean();
				bean.setImag(imgUrl);
				bean.setId(id);
				bean.setTitle(name);
				list.add(bean);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
