/*
 * Shows spec labels in a grid where each tap flips a label between selected and not selected. It
 * keeps the state in the view's tag as a counter: 1 means not selected and 2 means selected. Each
 * tap reads the tag, flips the selected flag and writes the other value back, so each cell toggles
 * on its own and the adapter keeps no record of which labels are chosen.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.melretro.R;
import me.melretro.beans.GuiGeGridViewbeanTwo;

public class GuiGeGridViewTwoAdapter extends BaseAdapter {



	private Context context;
	private List<GuiGeGridViewbeanTwo> list;
	/**
	 * Holds the bean of the last row bound.
	 */
	private GuiGeGridViewbeanTwo bean;
	public GuiGeGridViewTwoAdapter(Context context,List<GuiGeGridViewbeanTwo> list) {
		super();
		this.list = list;
		this.context = context;
		
	}

	@Override
	public int getCount() {
		
		return list!=null?list.size():0;
	}


	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHoder viewhoder;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_gridview_chicun, null);
			viewhoder=new ViewHoder();
			viewhoder.text_content=(TextView)convertView.findViewById(R.id.text_content);
			convertView.setTag(viewhoder);
		}else {
			viewhoder=(ViewHoder) convertView.getTag();
		}
		bean = list.get(position);
	
		viewhoder.text_content.setText(bean.getText_content());
		// Every bind sets the counter back to 1, so the next tap on this view selects it; the
		// selected flag itself is not changed here.
		viewhoder.text_content.setTag(1);
		viewhoder.text_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag was set as an int, so it unboxes to Integer here.
				int counter = (Integer) v.getTag();  
				if (counter==1) {
					// viewhoder.text_content is the same view as v, the one whose tag is read.
					viewhoder.text_content.setSelected(true);
					v.setTag(2);
				}else if (counter==2) {
					viewhoder.text_content.setSelected(false);
					v.setTag(1);
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHoder{
		TextView text_content;
	}

}
