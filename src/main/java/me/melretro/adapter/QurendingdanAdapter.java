/*
 * Lists shopping cart beans as rows of qurendingdan_item, showing image, name, specification, unit
 * price times quantity and a total line. getItem is declared to return ShopCartBean, and getView
 * reads each row through it. Rows reuse their child views through an ItemView stored in the tag.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import me.melretro.R;
import me.melretro.beans.ShopCartBean;

public class QurendingdanAdapter extends BaseAdapter {
	List<ShopCartBean> list;
	BitmapUtils bitmapUtils;
	Context context;

	public QurendingdanAdapter(Context context, List<ShopCartBean> list) {
		super();
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		this.context = context;

	}

	@Override
	public int getCount() {
		// There is no null check, so the list given to the constructor must not be null.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = View.inflate(context,
					R.layout.qurendingdan_item, null);
			itemView.img_list = (ImageView) convertView
					.findViewById(R.id.img_list);
			itemView.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			itemView.text_guige = (TextView) convertView
					.findViewById(R.id.text_guige);
			itemView.text_jiage = (TextView) convertView
					.findViewById(R.id.text_jiage);
			itemView.text_jiage_heji = (TextView) convertView
					.findViewById(R.id.text_jiage_heji);
			convertView.setTag(itemView);
		} else
			itemView = (ItemView) convertView.getTag();
		// Going through getItem means the row shows the same element that callers of getItem
		// receive.
		ShopCartBean shopCartBean = getItem(position);
		bitmapUtils.display(itemView.img_list, shopCartBean.getImgUrl());
		itemView.text_name.setText(shopCartBean.getName());
		itemView.text_guige.setText(shopCartBean.getSpecification());
		// Values are joined as given; a unit price of 12.5 and goods number 3 display as "￥12.5 X
		// 3", with no formatting or multiplying done here.
		itemView.text_jiage.setText("￥" + shopCartBean.getUnitPrice() + " X "
				+ shopCartBean.getGoodsNum());
		// The total comes from the bean's own total price, not from multiplying the two values
		// above.
		itemView.text_jiage_heji.setText("金额：￥" + shopCartBean.getTotalPrice());
		return convertView;
	}

	/**
	 * Holder of the five child views for one row, set as the view tag when the row is first
	 * inflated.
	 */
	class ItemView {
		ImageView img_list;
		TextView text_name;
		TextView text_guige;
		TextView text_jiage;
		TextView text_jiage_heji;
	}
	
}
