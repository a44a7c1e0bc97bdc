/*
 * Renders news beans as rows showing title, creation time and an image loaded by BitmapUtils, plus
 * a share area on each row. The share click listener is attached once, when a row is inflated, not
 * on each bind. To know which item to share it reads the position field that getView rewrites in
 * the holder every time the row is rebound. getItem and getItemId expose the bean and its
 * position.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import me.melretro.R;
import me.melretro.ShareUtiles;
import me.melretro.beans.NewsListBean;

public class NewsAdapter extends BaseAdapter {
	private List<NewsListBean> list;
	private Context context;
	private BitmapUtils utils;
	public NewsAdapter(List<NewsListBean> list, Context context) {
		super();
		this.context = context;
		this.list = list;
		utils=new BitmapUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listener made below can read this same holder object.
		final ViewHoder viewhoder;
		NewsListBean bean=new NewsListBean();
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_item_news, null);
			viewhoder = new ViewHoder();
			viewhoder.layout_fenxiang=(RelativeLayout) convertView.findViewById(R.id.layout_fenxiang);
			// Set only for new rows; recycled rows keep this listener, which still picks the right
			// item because it reads viewhoder.position at click time instead of capturing the
			// position argument.
			viewhoder.layout_fenxiang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The share link is built from the id of the row the view shows now
					// (viewhoder.position), and the title is passed as the share text.
					ShareUtiles.getInstance(context,"http://www.shop.example/m/html/news.html?id="+list.get(viewhoder.position).getId(),list.get(viewhoder.position).getTitle()).share();
					
				}
			});
			viewhoder.img_LBimg=(ImageView) convertView.findViewById(R.id.img_LBimg);
			viewhoder.text_LBtext=(TextView) convertView.findViewById(R.id.text_LBtext);
			viewhoder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewhoder);
		} else {
			viewhoder = (ViewHoder) convertView.getTag();
		}
		// Must run on every bind, recycled rows included, so the share listener set at inflation
		// follows the row now shown; a view first built for row 0 and reused for row 7 shares item
		// 7.
		viewhoder.position = position;
		bean=list.get(position);
		viewhoder.text_LBtext.setText(bean.getTitle());
		viewhoder.time.setText(bean.getCreateTime());
		utils.display(viewhoder.img_LBimg, bean.getImgUrl());
		
		return convertView;
	}

	class ViewHoder {
		RelativeLayout layout_fenxiang;
		ImageView img_LBimg;
		TextView text_LBtext;
		TextView time;
		/**
		 * Position of the item currently bound to this row, written in getView and read by the
		 * share listener.
		 */
		int position;
	}
}
