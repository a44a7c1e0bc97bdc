/*
 * Binds review beans to item_pingjiazhongxin rows: name, content and time as text, plus an avatar
 * picked from a fixed set of drawables by the bean's avatar code string. Rows reuse their child
 * views through a ViewHoder tag. A BitmapUtils is set up with one drawable for both its loading
 * and failed states.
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
import me.melretro.beans.PingJiaListViewBean;

public class PingJiaAdapter extends BaseAdapter {
	private List<PingJiaListViewBean> list;
	private Context context;
	private BitmapUtils utils;
	/**
	 * Kept in a field rather than a local, so it is overwritten on every getView call and holds
	 * the last bound item.
	 */
	private PingJiaListViewBean bean;

	public PingJiaAdapter(Context context, List<PingJiaListViewBean> list) {
		this.list = list;
		this.context = context;
		utils = new BitmapUtils(context);
		// Loading and failure use the same search_listview_bg drawable, so requests made through
		// this BitmapUtils show it until an image arrives or when loading fails.
		utils.configDefaultLoadFailedImage(R.drawable.search_listview_bg);
		utils.configDefaultLoadingImage(R.drawable.search_listview_bg);
	}

	@Override
	public int getCount() {

		return list != null ? list.size() : 0;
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
		ViewHoder viewhoder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pingjiazhongxin, null);
			viewhoder = new ViewHoder();
			viewhoder.img_touxiang = (ImageView) convertView
					.findViewById(R.id.img_touxiang);
			viewhoder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			viewhoder.pjcontent = (TextView) convertView
					.findViewById(R.id.pjcontent);
			viewhoder.pjtime = (TextView) convertView
					.findViewById(R.id.pjtime);
			convertView.setTag(viewhoder);
		} else {
			viewhoder = (ViewHoder) convertView.getTag();
		}
		bean = list.get(position);
		// A null code skips the whole chain, and so does any string not listed below; in both
		// cases setImageResource is not called and the ImageView keeps the drawable it already
		// had, which on a recycled row is the previous row's avatar.
		if (bean.getImg_touxiang() != null) {

			// Exact string matches only: "7", "4", "1", "10", "13" and "16" each select one
			// drawable, while a code such as "07" or " 7" matches none.
			if (bean.getImg_touxiang().equals("7")) {
				viewhoder.img_touxiang.setImageResource(R.drawable.star);
			} else if (bean.getImg_touxiang().equals("4")) {
				viewhoder.img_touxiang.setImageResource(R.drawable.moon);
			} else if (bean.getImg_touxiang().equals("1")) {
				viewhoder.img_touxiang.setImageResource(R.drawable.sun);
			} else if (bean.getImg_touxiang().equals("10")) {
				viewhoder.img_touxiang.setImageResource(R.drawable.zy);
			} else if (bean.getImg_touxiang().equals("13")) {
				viewhoder.img_touxiang.setImageResource(R.drawable.zg);
			} else if (bean.getImg_touxiang().equals("16")) {
				viewhoder.img_touxiang.setImageResource(R.drawable.jl);
			} 
		}

		viewhoder.text_name.setText(bean.getText_name());
		viewhoder.pjcontent.setText(bean.getPjcontent());
		viewhoder.pjtime.setText(bean.getPjtime());

		return convertView;
	}

	/**
	 * Cached child views for one row, stored as the row's tag.
	 */
	class ViewHoder {
		ImageView img_touxiang;
		TextView text_name;
		TextView weight;
		TextView pjcontent;
		TextView pjtime;
		
	}

}
