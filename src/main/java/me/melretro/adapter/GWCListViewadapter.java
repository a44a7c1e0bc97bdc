/*
 * Drives a shopping-cart list where each row shows a product with minus and plus quantity controls
 * and a check box. Quantity taps write the new value back into the row's bean and refresh the
 * list, so the next getView shows it. Check states live in a static position-to-Boolean map that
 * is shared by every instance of this adapter; the constructor, add and remove keep that map in
 * line with list positions. Each getView call also works out num (the row count) and heji (the sum
 * of unit price times quantity) over the whole list; getNum and getHeji return the values from the
 * latest call.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;

import me.melretro.R;
import me.melretro.beans.GWCListviewbean;

public class GWCListViewadapter extends BaseAdapter {
	private Context context;
	private List<GWCListviewbean> list;
	/**
	 * The total-price view handed in by the caller; it is stored but not written by this code.
	 */
	TextView text_zongjia;

	/**
	 * Static, so it outlives each adapter and is shared by all of them; keys are list positions,
	 * not item ids.
	 */
	private  static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();//用于判断当前CheckBox样式
	/**
	 * Row count and price sum, both set again on every getView call.
	 */
	private float num ;
	private float heji;
	BitmapUtils bitmapUtils;	
	

	public float getNum() {
		return num;
	}

	public void setNum(float num) {
		this.num = num;
	}
	public  float getHeji() {
		return heji;
	}

	public  void setHeji(float heji) {
		this.heji = heji;
	}
	/**
	 * The list must be assigned before initDate runs, because initDate loops over it.
	 */
	public  GWCListViewadapter(Context context, List<GWCListviewbean> list,TextView text_zonjia) {
		super();
		this.context=context;
		bitmapUtils = new BitmapUtils(context);
		this.list = list;
		initDate(false);
		this.text_zongjia=text_zonjia;
	}

	/**
	 * Sets the check state of each position 0 to size-1 to bool; keys past the end of the list are
	 * left as they are.
	 */
	public void initDate(boolean bool) {
		for (int i = 0; i < list.size(); i++){
			GWCListViewadapter.getIsSelected().put(i,bool);
		}
	}

	@Override
	public int getCount() {
		return list.size();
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
		final ViewHoulder houlder;
		if (convertView == null) {
			houlder=new ViewHoulder();
			convertView= LayoutInflater.from(context).inflate(R.layout.svnd_item_gwcfragment2,null);
			houlder.checkbox_list=(CheckBox)convertView.findViewById(R.id.checkbox_list);
			houlder.img_list=(ImageView)convertView.findViewById(R.id.img_list);
			houlder.text_jian=(TextView)convertView.findViewById(R.id.text_jian);
			houlder.text_jia=(TextView)convertView.findViewById(R.id.text_jia);
			houlder.text_list=(TextView)convertView.findViewById(R.id.text_list);
			houlder.text_chicun=(TextView)convertView.findViewById(R.id.text_chicun);
			houlder.text_jiage=(TextView)convertView.findViewById(R.id.text_jiage);
			houlder.text_youhui=(TextView)convertView.findViewById(R.id.text_youhui);
			houlder.text_shuliang=(TextView)convertView.findViewById(R.id.text_shuliang);
			houlder.text_jiage_heji=(TextView)convertView.findViewById(R.id.text_jiage_heji);
			convertView.setTag(houlder);
		}else {
			houlder=(ViewHoulder)convertView.getTag();
		}
		GWCListviewbean bean = list.get(position);
		if (bean!=null) {
			// The bean's drawable is shown first, and BitmapUtils then loads the image from the
			// bean's URL into the same view.
			houlder.img_list.setImageResource(bean.getImg_list());
			bitmapUtils.display(houlder.img_list, bean.getUrl());
			houlder.text_list.setText(bean.getText_list());
			houlder.text_chicun.setText(bean.getText_chicun());
			houlder.text_jiage.setText("单价￥"+bean.getText_jiage());
			// The raw unit price is kept as the view's tag, apart from the "单价￥" display text.
			houlder.text_jiage.setTag(bean.getText_jiage());
			houlder.text_shuliang.setText(bean.getText_shuliang());
			houlder.text_jiage_heji.setText("总价￥"+bean.getText_youhui());
			//实现加减的操作
			houlder.text_jian.setOnClickListener(new View.OnClickListener() {
									@Override
					public void onClick(View arg0) {
						if (houlder.text_shuliang==null) {
							houlder.text_shuliang.setText("1");
						}else {
							String token=houlder.text_shuliang.getText().toString().trim();
							// Integer.valueOf throws NumberFormatException if the shown quantity
							// is not an integer. The count stops at zero: "0" gives -1, so "0" is
							// shown.
							int num = Integer.valueOf(token)-1;
							if (num >=0) {
								token=num+"";
								houlder.text_shuliang.setText(token);
							}else {
								houlder.text_shuliang.setText("0");
								
							}
							// The bean keeps the quantity, so a rebound row and the totals show it.
							list.get(position).setText_shuliang(houlder.text_shuliang.getText().toString());
							notifyDataSetChanged();
						}
					}
				});
			houlder.text_jia.setOnClickListener(new View.OnClickListener() {
									@Override
					public void onClick(View v) {
						if (houlder.text_shuliang==null) {
							houlder.text_shuliang.setText("1");
						}else {
							String token=houlder.text_shuliang.getText().toString().trim();
							// "2" becomes "3"; there is no upper limit, and the bean is updated so
							// the new total and the rebound row match.
							int num = Integer.valueOf(token)+1;
							token=num+"";
							houlder.text_shuliang.setText(token);
							list.get(position).setText_shuliang(token);
							notifyDataSetChanged();
							}
					}
				});
			// The listener is replaced before setChecked below, so on a recycled view the state
			// change is stored under this row's position and not under the row the view showed
			// before.
			houlder.checkbox_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1)
				{
					//记录当前位置的选中状态
					isSelected.put(position, arg1);
				}
			});
			// Null for a position that has no entry in the map; it is shown as unchecked.
			Boolean boolean1 = isSelected.get(position);
			if (boolean1 ==null) {
				houlder.checkbox_list.setChecked(false);
			}else {
				houlder.checkbox_list.setChecked(boolean1);
			}
			//设置商品总价格
			Boolean aBoolean = true;
			if (aBoolean) {
				// Counted afresh over the whole list on every getView call, so rows bound again
				// are not counted twice: num is the row count and heji the sum of unit price ×
				// quantity. Float.valueOf throws if a price is not numeric.
				num=0;
				heji=0;
				for (GWCListviewbean b : list) {
					num+=1;
					heji+=Float.valueOf(b.getText_jiage().trim())*Integer.valueOf(b.getText_shuliang().trim());
				}
			}
		}
		return convertView;
	}
	public class ViewHoulder{
		CheckBox  checkbox_list;
		ImageView img_list;
		ImageView img_youhui;
		ImageView img_youhui2;
		TextView text_jia;
		TextView text_jian;
		TextView text_list;
		TextView text_chicun;
		TextView text_jiage;
		TextView text_youhui;
		TextView text_shuliang;
		TextView text_jiage_heji;
	}
	 public void remove(int i) {
		 list.remove(i);
		 // The check states of the rows after i move up one place with their rows.
		 for (int j = i; j < list.size(); j++) {
			 isSelected.put(j, isSelected.get(j + 1));
		 }
		 isSelected.remove(list.size());
		 notifyDataSetChanged();
	     }	    
	 public void add(GWCListviewbean bean) {
		 // The new bean goes in at position 0, which moves every other row down by one, so all
		 // check states are reset to false and not moved.
		 list.add(0, bean);
		 initDate(false);		    
	     }
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		// Replaces the map for every adapter instance, because the field is static.
		GWCListViewadapter.isSelected = isSelected;	
	}

}
