/*
 * Fills a home grid with category beans from item_sygridview, one title and one image per cell.
 * Image addresses are built by appending each bean's image path to Config.apiUrl, which is copied
 * into a field when the adapter is created. Images load through BitmapUtils, with category_error
 * shown while loading and on failure.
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

import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.beans.SYGridViewbean;

public class SYGridViewAdapter extends BaseAdapter {
	private List<SYGridViewbean> list;
	private Context context;
	private BitmapUtils utils;
	/**
	 * Shared field overwritten on each getView call, so it holds only the last bound bean.
	 */
	private SYGridViewbean bean;
	// 首页GridView数据
	private String URL = Config.apiUrl;// 首页GridView图片网址

	public SYGridViewAdapter(Context context, List<SYGridViewbean> list) {
		this.list = list;
		this.context = context;
		this.utils = new BitmapUtils(context);
		utils.configDefaultLoadFailedImage(R.drawable.category_error);
		utils.configDefaultLoadingImage(R.drawable.category_error);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder viewhoder;
		if (convertView == null) {
			// 取得布局文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sygridview, null);
			viewhoder = new ViewHoder();
			viewhoder.LBimage = (ImageView) convertView
					.findViewById(R.id.image_sygridview);
			viewhoder.LBname = (TextView) convertView
					.findViewById(R.id.text_sygridview);
			convertView.setTag(viewhoder);
		} else {
			viewhoder = (ViewHoder) convertView.getTag();
		}
		bean = list.get(position);
		viewhoder.LBname.setText(bean.getTitle());
		// Plain joining with no separator added, so apiUrl and the image path must between them
		// supply any slash.
		utils.display(viewhoder.LBimage, URL + bean.getImag());
		return convertView;
	}

	/**
	 * Cached image and title views of one grid cell, stored as its tag.
	 */
	class ViewHoder {

		ImageView LBimage;
		TextView LBname;

	}

}
