package me.melretro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import me.melretro.beans.XQYListviewbean;

/**
 * 商品详情图片，每行一张图
 */
public class XQYListViewAdapter extends BaseAdapter {
	private Context context;
	private List<XQYListviewbean> list;

	public XQYListViewAdapter(Context context, List<XQYListviewbean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
		}
		imageView.setImageResource(list.get(position).getImg_xq());
		return imageView;
	}
}
