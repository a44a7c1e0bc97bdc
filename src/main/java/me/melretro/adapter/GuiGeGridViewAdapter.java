package me.melretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.melretro.Activity.GuiGe;
import me.melretro.R;
import me.melretro.beans.GuiGeGridViewbean;

public class GuiGeGridViewAdapter extends BaseAdapter {



	private Context context;
	private List<GuiGeGridViewbean> list;
	private int m_number = -1; //选中的格子，-1 表示还没有选
	private GuiGe beans;
	private GuiGeGridViewbean bean;
	public GuiGeGridViewAdapter(Context context,List<GuiGeGridViewbean> list) {
		super();
		this.list = list;
		this.context = context;
		 beans=new GuiGe();
		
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
		// Kept in a field, so after binding it holds the bean of the last row bound, not
		// necessarily this one.
		bean = list.get(position);
	
		viewhoder.text_content.setText(bean.getText_content());
		// Only the cell at m_number shows selected, also in a recycled view.
		viewhoder.text_content.setSelected(m_number==position);
		// A new listener replaces the old one on each bind, so a recycled cell's handler always
		// uses its current position. A tap makes the tapped cell the chosen one; rebinding
		// unselects the cell chosen before.
		viewhoder.text_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_number=position;
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	class ViewHoder{
		TextView text_content;
	}

}
