/*
 * Shows category cells in a grid, each with a title and an image that BitmapUtils loads from a
 * URL. The URL is the configured API base, then "/resource/", then the bean's image path. The
 * BitmapUtils comes from the caller, and the constructor sets its default loading and failed
 * images, so that setting also applies wherever else the same instance is used.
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

import me.melretro.R;
import me.melretro.beans.LBGridviewbean;

public class LBGridviewAdapter extends BaseAdapter {
	
	private Context context;
	private List<LBGridviewbean> list;
	private BitmapUtils utils;
	/**
	 * Holds the bean of the last cell bound.
	 */
	private LBGridviewbean bean;
	//定义图片的根路径
	private String URL=me.melretro.Config.apiUrl+"/resource/";
	public LBGridviewAdapter(Context context,List<LBGridviewbean> list,BitmapUtils bitmapUtils) {
		super();
		this.list = list;
		this.context = context;
		this.utils=bitmapUtils;
		// The same drawable is shown while an image loads and when it fails to load.
		utils.configDefaultLoadFailedImage(R.drawable.category_error);
		utils.configDefaultLoadingImage(R.drawable.category_error);
	}

	@Override
	public int getCount() {
		
		return list!=null?list.size():0;
	}


	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHoder viewhoder;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.svnd_item_syfragment, null);
			viewhoder=new ViewHoder();
			viewhoder.LBimage=(ImageView)convertView.findViewById(R.id.image_weishangbaokuan);
			viewhoder.LBname=(TextView)convertView.findViewById(R.id.text_shengxianguoshu);
			convertView.setTag(viewhoder);
		}else {
			viewhoder=(ViewHoder) convertView.getTag();
		}
		bean = list.get(position);
		viewhoder.LBname.setText(bean.getTitle());
		// BitmapUtils loads the image into the cell; the default images set in the constructor
		// cover loading and failure.
		utils.display(viewhoder.LBimage, URL+bean.getImag());
		return convertView;
	}
	
	class ViewHoder{
		ImageView LBimage;
		TextView LBname;
	}

}
