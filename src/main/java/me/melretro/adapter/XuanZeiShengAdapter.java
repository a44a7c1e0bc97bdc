/*
 * Shows one item_xuanzeisheng row per bean, putting getText_sheng into its single text view. Rows
 * are reused through the holder kept in each view's tag, and a null list counts as empty.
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
import me.melretro.beans.XuanZeiShengbean;

public class XuanZeiShengAdapter extends BaseAdapter {
	private List<XuanZeiShengbean> list;
	private Context context;
	
	public XuanZeiShengAdapter(Context mcontext,List<XuanZeiShengbean> list){
		this.context = mcontext;
		this.list = list;
		
	}

	@Override
	public int getCount() {
		
		return list!= null ? list.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null for every position, so callers must read beans from the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Placeholder; it is replaced by the bean at the position before use.
		XuanZeiShengbean bean = new XuanZeiShengbean();
		ViewHoulder holder;
		if(convertView == null){
			holder = new ViewHoulder() ;
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xuanzeisheng, null);
			
			
			holder.text_sheng =(TextView) convertView.findViewById(R.id.text_sheng);
			convertView.setTag(holder);
		}else{
			holder = (ViewHoulder) convertView.getTag();
		}
		
		bean = list.get(position);
		
		holder.text_sheng.setText(bean.getText_sheng());
		
		return convertView;
	}
	
	class ViewHoulder{
		TextView text_sheng;
	}

}
