/*
 * Feeds a list that mixes two row layouts, picked per row by the bean's item type. Rows whose type
 * is "0" use svnd_item_sylistview, with a title image and three product images; tapping any of
 * those three opens ShangPinXiangQing with that product's id. Every other row uses item_sy with
 * two images. getView reuses a holder stored in the view's tag for each layout and loads every
 * image through the caller's BitmapUtils from Config.apiUrl plus the bean's path. The list and
 * BitmapUtils are the caller's own references, kept as given.
 */
package me.melretro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import me.melretro.Activity.ShangPinXiangQing;
import me.melretro.Config;
import me.melretro.R;
import me.melretro.beans.SYListViewbean;

public class SYListViewAdapter extends BaseAdapter{
	private Context context;
	private List<SYListViewbean> list;
	private BitmapUtils utils;
	/**
	 * Base URL that each bean's image path is appended to by plain concatenation. No separator is
	 * added, so the path must fit onto it directly.
	 */
	private String URL = Config.apiUrl;
	
	//不同的种类
	private static final int TYPE_ITEM_SY = 0;
	/**
	 * Type values must stay in the range 0 to getViewTypeCount()-1, because ListView uses them as
	 * indices into its recycled-view pools.
	 */
	private static final int TYPE_ITEM_SVND = 1;
	
	public SYListViewAdapter( Context mcontext ,List<SYListViewbean>  list
			,BitmapUtils  utils){
		this.context = mcontext; 
		this.list = list ;
		this.utils = utils;
		
	}
	
	/**
	 * Only the exact string "0" selects the three-product layout. Any other value, null included,
	 * falls through to TYPE_ITEM_SY.
	 */
	public int getItemViewType(int position) {
    	if ("0".equals(list.get(position).getItemtype())) {
			return TYPE_ITEM_SVND;
		}
		return TYPE_ITEM_SY;
    }
 
    /**
     * Two pools keep recycled views apart by layout. The convertView handed to getView then always
     * matches the row's type, which keeps the tag casts below valid.
     */
    public int getViewTypeCount() {
        return 2;
    }
	
	@Override
	public int getCount() {
		
		// A null list shows as an empty list instead of failing.
		return list!=null? list.size():0 ;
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
	public View getView( final int position, View convertView,
			ViewGroup parent) {
		int  type = getItemViewType(position);
		ViewHoulder holder_svnd = null;
		ViewHoulde holder_sy = null;
		// Placeholder only; it is replaced by list.get(position) before any field is read.
		SYListViewbean  bean = new SYListViewbean();
		
		if(type == TYPE_ITEM_SY){
			
		if(convertView == null){
			
			holder_sy = new ViewHoulde(); 
			convertView = View.inflate(context,R.layout.item_sy, null);
			holder_sy.img_title2 =(ImageView) convertView.findViewById(R.id.img_title2);
			holder_sy.img_content =(ImageView) convertView.findViewById(R.id.img_content);
			convertView.setTag(holder_sy);
		}else{
			holder_sy = (ViewHoulde) convertView.getTag();
		}	
			 bean = list.get(position);
			 utils.display(holder_sy.img_content, URL+bean.getImg_content());
			 utils.display(holder_sy.img_title2, URL+bean.getImg_title2());
			 
			 
			
		}else{
			
			if(convertView == null){
				holder_svnd = new ViewHoulder();
				// Final copy so the anonymous listeners can capture the holder. They read
				// holder.position when clicked, not when created, so a recycled view opens the
				// product of the row it currently shows.
				final ViewHoulder holder = holder_svnd;
				convertView = LayoutInflater.from(context).inflate(R.layout.svnd_item_sylistview, null);
				holder_svnd.imge_sybiaoti =(ImageView) convertView.findViewById(R.id.imge_sybiaoti);
				holder_svnd.xinpin_img =(ImageView) convertView.findViewById(R.id.xinpin_img);
				holder_svnd.xinpin2_img =(ImageView) convertView.findViewById(R.id.xinpin2_img);
				holder_svnd.xinpin3_img =(ImageView) convertView.findViewById(R.id.xinpin3_img);
				
				// Listeners are attached only when the view is first inflated. A reused view keeps
				// them, and they stay correct because of holder.position.
				holder_svnd.xinpin_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 
						// Each image has its own id: xinpin_img uses getIdone, xinpin2_img
						// getIdtwo and xinpin3_img getIdthree.
						String id = list.get(holder.position).getIdone();
						Intent intent = new Intent(context,ShangPinXiangQing.class);					
						// NEW_TASK lets startActivity run when the stored context is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle mbundle = new Bundle();
						// The detail screen receives the product id in its extras under the key
						// "id".
						mbundle.putString("id", id);
						intent.putExtras(mbundle);
						context.startActivity(intent);
					}
				});
				
				holder_svnd.xinpin2_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 
						String id = list.get(holder.position).getIdtwo();
						Intent intent = new Intent(context,ShangPinXiangQing.class);					
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle mbundle = new Bundle();
						mbundle.putString("id", id);
						intent.putExtras(mbundle);
						context.startActivity(intent);
					}
				});
				
				holder_svnd.xinpin3_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 
						String id = list.get(holder.position).getIdthree();
						Intent intent = new Intent(context,ShangPinXiangQing.class);					
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle mbundle = new Bundle();
						mbundle.putString("id", id);
						intent.putExtras(mbundle);
						context.startActivity(intent);
					}
				});
				
				convertView.setTag(holder_svnd);
			}else{
				holder_svnd = (ViewHoulder) convertView.getTag();
			}
			 // row currently shown by this (possibly recycled) view
			 holder_svnd.position = position;
			 bean = list.get(position);
			 
			 utils.display(holder_svnd.xinpin_img, URL+bean.getXinpin_img());
			 utils.display(holder_svnd.xinpin2_img, URL+bean.getXinpin2_img());
			 utils.display(holder_svnd.xinpin3_img, URL+bean.getXinpin3_img());
			 utils.display(holder_svnd.imge_sybiaoti, URL+bean.getImge_sybiaoti());
			 
		}
		 
		return convertView;
	}
	
	class ViewHoulder{
		 ImageView imge_sybiaoti;
		 ImageView xinpin_img;
		 ImageView xinpin2_img;
		 ImageView xinpin3_img;
		 int position;
	}
	
	class ViewHoulde{
		
		ImageView img_title2;
		ImageView img_content;
	}

}
