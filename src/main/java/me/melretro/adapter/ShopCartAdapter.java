/*
 * Binds shopping-cart rows and keeps the caller's total-price label in step with the rows the user
 * selects. Each row has a checkbox and minus/plus buttons. Selection is stored as the bean's buy
 * flag ("1" or "0"), and quantity changes rewrite the bean's goods count and line total. After
 * each change the handler sums getTotalPrice over every bean whose buy is "1" and writes the sum
 * to text_zongjia with two decimals. Entries with equal id and equal desc are treated as the same
 * item. The caller's list is changed in place.
 */
package me.melretro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import me.melretro.R;
import me.melretro.beans.ShopCartBean;

public class ShopCartAdapter extends BaseAdapter {
	
	List<ShopCartBean> list ; 
	BitmapUtils bitmapUtils;
	Context context;
	TextView text_zongjia;
	CheckBox checkbox_quanxuan;
	public ShopCartAdapter(Context context,List<ShopCartBean> list,TextView text_zongjia,CheckBox checkbox_quanxuan){
		this.list=list;
		// Each adapter builds its own BitmapUtils from the given context. The label and checkbox
		// are the caller's views, held by reference.
		this.bitmapUtils = new BitmapUtils(context);
		this.context=context;
		this.text_zongjia = text_zongjia;
		this.checkbox_quanxuan = checkbox_quanxuan;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShopCartBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the three listeners below can reach this binding's views.
		final  ItemView itemView;
		if(convertView==null){
			itemView = new ItemView();
			convertView = View.inflate(context, R.layout.shop_cart, null);
			itemView.checkbox_list = (CheckBox) convertView.findViewById(R.id.checkbox_list);
			itemView.img_list = (ImageView) convertView.findViewById(R.id.img_list);
			itemView.text_name=(TextView) convertView.findViewById(R.id.text_name);
			itemView.text_guige=(TextView) convertView.findViewById(R.id.text_guige);
			itemView.text_jiage=(TextView) convertView.findViewById(R.id.text_jiage);
			itemView.text_jiage_heji=(TextView) convertView.findViewById(R.id.text_jiage_heji);
			itemView.text_shuliang=(TextView) convertView.findViewById(R.id.text_shuliang);
			itemView.text_jian=(TextView) convertView.findViewById(R.id.text_jian);
			itemView.text_jia=(TextView) convertView.findViewById(R.id.text_jia);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		final ShopCartBean shopCartBean = getItem(position);
		// The image URL is used exactly as the bean holds it, with no base URL added.
		bitmapUtils.display(itemView.img_list, shopCartBean.getImgUrl());
		itemView.text_name.setText(shopCartBean.getName());
		itemView.text_guige.setText(shopCartBean.getSpecification());
		itemView.text_jiage.setText("￥"+shopCartBean.getUnitPrice());
		itemView.text_jiage_heji.setText("金额：￥"+shopCartBean.getTotalPrice());
		// This text is what the minus and plus handlers read back as the current quantity.
		itemView.text_shuliang.setText(shopCartBean.getGoodsNum()+"");
		
		
		// Replaces any listener left over from an earlier binding of a recycled view, so the
		// callback always acts on this position.
		itemView.checkbox_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				ShopCartBean shopCartBean = getItem(position);
				// Checking marks every entry with the same id and desc as bought ("1"). Unchecking
				// marks them all "0".
				if(isChecked){
					//变1的
					for(int i = 0;i<list.size();i++){
						ShopCartBean _ShopCartBean = list.get(i);
						if((_ShopCartBean.getId() == shopCartBean.getId()) && 
									(_ShopCartBean.getDesc().equals(shopCartBean.getDesc())) ){

							_ShopCartBean.setBuy("1");
							list.set(i, _ShopCartBean);
						}
					}
				}else{
					//变0的
					for(int i = 0;i<list.size();i++){
						ShopCartBean _ShopCartBean = list.get(i);
						if((_ShopCartBean.getId() == shopCartBean.getId()) && 
									(_ShopCartBean.getDesc().equals(shopCartBean.getDesc())) ){

							_ShopCartBean.setBuy("0");
							list.set(i, _ShopCartBean);
						}
					}
				}
				// The total is rebuilt from scratch on every change. For example, selected line
				// totals 59.7 and 12.5 give 72.2, shown as "￥72.20".
				float _totalPrice = 0;
				for (ShopCartBean shopCartBean_ : list) {
					if(shopCartBean_.getBuy().equals("1")){
						_totalPrice += shopCartBean_.getTotalPrice();
					}
				}
				// Uses the default locale, so the decimal separator in the label follows the
				// device settings.
				DecimalFormat decimalFormat = new DecimalFormat("#0.00");
				final String totalPriceStr = decimalFormat.format(_totalPrice);
				text_zongjia.setText("￥"+totalPriceStr);
			}
		});
		
		itemView.text_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The quantity comes from the displayed text, not the bean. Text that is not an
				// integer makes Integer.valueOf throw NumberFormatException.
				String shuliang = itemView.text_shuliang.getText().toString().trim();
				int int_shuliang  = Integer.valueOf(shuliang);
				int_shuliang--;
				// The quantity never drops below zero: "0" becomes -1, which is clamped back to 0.
				if(int_shuliang<0){
					int_shuliang=0;
				}
				itemView.text_shuliang.setText(int_shuliang+"");
				//同时设置给adapter的list绑定的数据修改同时修改总价
				ShopCartBean shopCartBean = getItem(position);
				// A single pass both updates the matching entries and adds up the selected line
				// totals.
				float _totalPrice = 0;
				for(int i = 0;i<list.size();i++){
					ShopCartBean _ShopCartBean = list.get(i);
					if( (_ShopCartBean.getId()==shopCartBean.getId()) && (_ShopCartBean.getDesc().equals(shopCartBean.getDesc()))){
						shopCartBean.setGoodsNum(int_shuliang);
						DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
						// The line total is rounded to two decimals by formatting and parsing
						// back, e.g. 19.9 × 3 = 59.699997 → "59.70" → 59.7; the point stays "."
						// in every locale so that Float.valueOf can read it.
						String totalPrice = df.format(shopCartBean.getUnitPrice()*int_shuliang);
						shopCartBean.setTotalPrice(Float.valueOf(totalPrice));
						list.set(i, shopCartBean);
					}
					if(_ShopCartBean.getBuy().equals("1")){
						_totalPrice+=_ShopCartBean.getTotalPrice();
					}
				}
				DecimalFormat df = new DecimalFormat("#0.00");
				final String totalPriceStr = df.format(_totalPrice);
				text_zongjia.setText("￥"+totalPriceStr);
				//设置新的总价
				itemView.text_jiage_heji.setText("金额：￥"+shopCartBean.getTotalPrice());
				
				
			}
		});
		
		itemView.text_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				String shuliang = itemView.text_shuliang.getText().toString().trim();
				int int_shuliang  = Integer.valueOf(shuliang);
				// Plus is capped at the bean's inventory. With inventory 5, a quantity of 4
				// becomes 5, and 5 stays at 5.
				int int_kucun = getItem(position).getInventory();
				if((int_shuliang)<int_kucun){
					int_shuliang++;
				}
				itemView.text_shuliang.setText(int_shuliang+"");

				//同时设置给adapter的list绑定的数据修改同时修改总价
				ShopCartBean shopCartBean = getItem(position);
				float _totalPrice = 0;
				for(int i = 0;i<list.size();i++){
					ShopCartBean _ShopCartBean = list.get(i);
					if( (_ShopCartBean.getId()==shopCartBean.getId()) && (_ShopCartBean.getDesc().equals(shopCartBean.getDesc()))){
						shopCartBean.setGoodsNum(int_shuliang);
						DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
						String totalPrice = df.format(shopCartBean.getUnitPrice()*int_shuliang);
						shopCartBean.setTotalPrice(Float.valueOf(totalPrice));
						list.set(i, shopCartBean);
					}
					if(_ShopCartBean.getBuy().equals("1")){
						_totalPrice+=_ShopCartBean.getTotalPrice();
					}
				}
				DecimalFormat df = new DecimalFormat("#0.00");//格式化保留两位小数
				final String totalPriceStr = df.format(_totalPrice);
				text_zongjia.setText("￥"+totalPriceStr);
				// The line total is shown through float-to-string conversion, not the two-decimal
				// format, so 59.7 appears as "￥59.7".
				itemView.text_jiage_heji.setText("金额：￥"+shopCartBean.getTotalPrice());
			}
		});
		
		//当adapter加载时确定状态
		
		if(shopCartBean.getBuy().equals("1")){
			// Runs after the new listener is attached. setChecked triggers it only when the state
			// actually changes, and it then writes the same buy value back and recomputes the
			// total.
			itemView.checkbox_list.setChecked(true);
		}else{
			itemView.checkbox_list.setChecked(false);
			
		}
		
		return convertView;
	}
	
	/**
	 * Holder cached in the row's tag so findViewById runs only when a row is first inflated.
	 */
	class ItemView{
		CheckBox checkbox_list;
		ImageView img_list;
		TextView text_name,text_guige,text_jiage,text_jiage_heji,text_shuliang,text_jian,text_jia;
		
	}

}
