/*
 * Binds product list beans to item_shangpingqingdan rows with title, content, price and quantity
 * text plus an image. The image is not downloaded: each bean carries a drawable resource id that
 * is applied as the ImageView's background. Rows reuse their child views through a ViewHoulder
 * tag.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.melretro.R;
import me.melretro.beans.SPQDbean;

public class SPQDAdapter extends BaseAdapter {
	private List<SPQDbean> list;
	private Context context;

	public SPQDAdapter(List<SPQDbean> list, Context context) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of a crash.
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
		SPQDbean bean = new SPQDbean();
		if (convertView == null) {
			hour = new ViewHoulder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shangpingqingdan, null);
			hour.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			hour.text_content = (TextView) convertView
					.findViewById(R.id.text_content);
			hour.text_jiage = (TextView) convertView
					.findViewById(R.id.text_jiage);
			hour.text_shuliang = (TextView) convertView
					.findViewById(R.id.text_shuliang);
			hour.img_list = (ImageView) convertView.findViewById(R.id.img_list);
			convertView.setTag(hour);
		} else {
			hour = (ViewHoulder) convertView.getTag();

		}
		// list.get throws if position is past the end, so the list must not shrink without
		// notifyDataSetChanged.
		bean = list.get(position);
		hour.text_title.setText(bean.getText_title());
		hour.text_content.setText(bean.getText_content());
		hour.text_jiage.setText(bean.getText_jiage());
		hour.text_shuliang.setText(bean.getText_shuliang());
		// getImg_list is used as a resource id, so it must name a real drawable; an id of 0
		// removes the background.
		hour.img_list.setBackgroundResource(bean.getImg_list());
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	class ViewHoulder {
		TextView text_title;
		TextView text_content;
		TextView text_jiage;
		TextView text_shuliang;
		ImageView img_list;
	}

}
