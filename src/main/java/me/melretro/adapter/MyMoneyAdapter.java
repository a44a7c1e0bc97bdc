/*
 * Shows a list of MyMoneybean records as rows of item_wodezijin, with each row's four text views
 * filled from the matching bean getters. Inflated rows are reused through a ViewHoulder held in
 * the view tag, so findViewById runs only when a row is first created.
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
import me.melretro.beans.MyMoneybean;

public class MyMoneyAdapter extends BaseAdapter {
	private List<MyMoneybean> list;
	private Context context;

	public MyMoneyAdapter(Context context, List<MyMoneybean> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view rather than a crash.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoulder hour;
		MyMoneybean bean = new MyMoneybean();
		if (convertView == null) {
			hour = new ViewHoulder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wodezijin, null);
			hour.text_dingdanhao = (TextView) convertView
					.findViewById(R.id.text_dingdanhao);
			hour.text_username = (TextView) convertView
					.findViewById(R.id.text_username);
			hour.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			hour.text_jine = (TextView) convertView
					.findViewById(R.id.text_jine);
			// The holder stored here is what the else branch reads back when this row view is
			// recycled.
			convertView.setTag(hour);
		} else {
			hour = (ViewHoulder) convertView.getTag();
		}
		// The bean made above is replaced here; position must be inside the list, so the list must
		// not shrink without notifyDataSetChanged being called.
		bean = list.get(position);
		hour.text_dingdanhao.setText(bean.getText_dingdanhao());
		hour.text_username.setText(bean.getText_username());
		hour.text_time.setText(bean.getText_time());
		hour.text_jine.setText(bean.getText_jine());

		return convertView;
	}

	/**
	 * Caches the four text views of one row so a recycled row can be rebound without lookups.
	 */
	class ViewHoulder {
		TextView text_dingdanhao;
		TextView text_username;
		TextView text_time;
		TextView text_jine;
	}

}
