/*
 * Binds a list of gift-package beans to rows of the activity_item_lbxiangqing layout, reusing each
 * row's child views through a ViewHoulder kept as the row's tag. On every getView call the bean's
 * inventory string is checked and the result is written into mCBFlag under that position. That
 * flag then decides whether the text_LBimg label and img_my image are shown. Images load through
 * one BitmapUtils instance made with the adapter, and the text fields are copied straight from the
 * bean.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.melretro.R;
import me.melretro.beans.LBXQlistviewbean;

public class LBXQListViewadapter extends BaseAdapter {
	/**
	 * Keyed by list position and filled only as rows are bound, so it holds entries just for
	 * positions getView has reached; true means the inventory string was exactly "0".
	 */
	public Map<Integer, Boolean> mCBFlag = null;// 记录每项库存是否为0的Map
	private List<LBXQlistviewbean> list;
	private Context context;
	private BitmapUtils utils;

	private String URL = "http://shop.example/goods/list";

	public LBXQListViewadapter(Context context, List<LBXQlistviewbean> list) {
		this.context = context;

		this.list = list;
		utils = new BitmapUtils(context);
		mCBFlag = new HashMap<Integer, Boolean>();

	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view never calls getView for it.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoulder hour;
		LBXQlistviewbean bean = new LBXQlistviewbean();
		if (convertView == null) {
			hour = new ViewHoulder();

			// 取得布局文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_item_lbxiangqing, null);
			// 取得控件
			hour.text_LBimg = (TextView) convertView
					.findViewById(R.id.text_LBimg);
			// 我
			hour.img_my = (ImageView) convertView.findViewById(R.id.img_my);
			// 礼包图
			hour.img_LBimg = (ImageView) convertView
					.findViewById(R.id.img_LBimg);
			hour.img_little = (ImageView) convertView
					.findViewById(R.id.img_LBimg);

			// 礼包内容
			hour.text_LBtext = (TextView) convertView
					.findViewById(R.id.text_LBtext);
			// 最新礼品
			hour.text_xinpin = (TextView) convertView
					.findViewById(R.id.text_xinpin);
			// 价格
			hour.text_jiage = (TextView) convertView
					.findViewById(R.id.text_jiage);
			// 付款人数
			hour.text_fukuan = (TextView) convertView
					.findViewById(R.id.text_fukuan);
			// Tagging the row with its holder lets the else branch skip every findViewById when
			// the list view hands back a recycled row.
			convertView.setTag(hour);
		} else {
			hour = (ViewHoulder) convertView.getTag();
		}
		bean = list.get(position);

		// Putting the literal first avoids a NullPointerException when inventory is null; null or
		// any text other than "0" counts as in stock.
		if ("0".equals(bean.getInventory())) {
			mCBFlag.put(position, true);
		} else {
			mCBFlag.put(position, false);
		}
		utils.display(hour.img_LBimg, bean.getImg_LBimg());
		hour.text_LBtext.setText(bean.getText_LBtext());
		hour.text_xinpin.setText(bean.getText_xinpin());
		hour.text_jiage.setText(bean.getText_jiage());
		hour.text_fukuan.setText(bean.getText_fukuan());
		
		// The flag was stored just above for this position, so unboxing never meets null here.
		// Both visibility branches must run on every bind, because a recycled row may still show
		// the marker state of the row it held before.
		if(mCBFlag.get(position)){// 库存为0时显示标记
			hour.text_LBimg.setVisibility(View.VISIBLE);
			hour.img_my.setVisibility(View.VISIBLE);
			
		}else{
			hour.text_LBimg.setVisibility(View.GONE);
			hour.img_my.setVisibility(View.GONE);
			
		}
		return convertView;
	}

	/**
	 * Cached child views of one inflated row, created once per new row and reused through the view
	 * tag.
	 */
	class ViewHoulder{
		TextView text_LBimg;// 礼包
		ImageView img_my;
		ImageView img_LBimg;// 礼包图
		ImageView img_little;
		TextView text_LBtext;// 礼包内容
		TextView text_xinpin;// 最新礼品
		TextView text_jiage;// 礼包价格
		TextView text_fukuan;// 付款人数
	}
	
}
