/*
 * Lists product spec options and highlights the one at selectId with white text and selected
 * state, while all other rows get black text and are not selected. selectId starts at -1, which
 * matches no row, so nothing is highlighted at first. A new value from setSelectId shows on the
 * next getView pass, for example after notifyDataSetChanged.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.melretro.R;
import me.melretro.beans.Sku;

/**
 * 商品规格
 */
public class GoodsSkuAdapter extends BaseAdapter {

	private Context context;
	private List<Sku> skuList;
	/**
	 * Position of the highlighted row; -1 means none.
	 */
	private int selectId = -1;

	public GoodsSkuAdapter(Context context, List<Sku> dataList) {
		super();
		this.context = context;
		this.skuList = dataList;
	}

	@Override
	public int getCount() {
		return skuList.size();
	}

	@Override
	public Sku getItem(int position) {
		return skuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SkuView skuView;
		if (convertView == null) {
			skuView = new SkuView();
			convertView = View.inflate(context, R.layout.sku_view, null);
			skuView.text_content = (TextView) convertView
					.findViewById(R.id.text_content);

			convertView.setTag(skuView);
		} else {
			skuView = (SkuView) convertView.getTag();
		}
		// Both branches set the colour and the selected state, so a recycled view never keeps the
		// highlight of its last row.
		if (selectId == position) {
			skuView.text_content
					.setTextColor(context.getResources().getColor(R.color.white));
			skuView.text_content.setSelected(true);
		} else {
			skuView.text_content.setTextColor(context.getResources().getColor(
					R.color.black));
			skuView.text_content.setSelected(false);
		}
		Sku sku = getItem(position);
		skuView.text_content.setText(sku.getContent());
		return convertView;
	}

	class SkuView {
		TextView text_content;
	}

}
