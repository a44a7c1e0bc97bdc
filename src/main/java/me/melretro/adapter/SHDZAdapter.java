/*
 * Shows delivery address beans as rows of item_shouhuodizhi with a name, two text fields, a check
 * box and an edit image. The host Activity's launching Intent decides what the check box does:
 * when its "code" extra is 1, checking a row packs that address into a result Intent, sets result
 * code 1 and finishes the Activity. Tapping the edit image opens NewDiZhi with the row's fields in
 * a Bundle. Both listeners are replaced on every getView call, so they capture the current
 * position.
 */
package me.melretro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.melretro.Activity.NewDiZhi;
import me.melretro.R;
import me.melretro.beans.SHDZListviewbean;

public class SHDZAdapter extends BaseAdapter {
	/**
	 * An Activity rather than a plain Context, since the listeners call getIntent, setResult,
	 * finish and startActivity on it.
	 */
	private Activity context;
	private List<SHDZListviewbean> list;

	public SHDZAdapter(Activity context, List<SHDZListviewbean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoulder hour;
		SHDZListviewbean bean = new SHDZListviewbean();
		if (convertView == null) {
			hour = new ViewHoulder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shouhuodizhi, null);
			hour.text_name = (TextView) convertView.findViewById(R.id.text_name);
			hour.text_number = (TextView) convertView.findViewById(R.id.text_number);
			hour.text_dizhi = (TextView) convertView.findViewById(R.id.text_dizhi);
			hour.img_xiugai = (ImageView) convertView.findViewById(R.id.img_xiugai);
			hour.chebox = (CheckBox) convertView.findViewById(R.id.chebox);
			convertView.setTag(hour);
		} else {
			hour = (ViewHoulder) convertView.getTag();
		}

		bean = list.get(position);
		// Set anew on every bind so a recycled check box uses this row's position; the checked
		// state itself is not reset here.
		hour.chebox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking does nothing; only a change to checked is handled.
						if(isChecked){
							// code为1时表示选择地址后返回调用方
							int code=context.getIntent().getIntExtra("code", 0);
						if (code == 1) {
							Intent intent=new Intent();
							// Integer.valueOf throws NumberFormatException if the bean's id string
							// is not a whole number, and that happens before any result is set.
							intent.putExtra("deliveryAddress_id", Integer.valueOf(list.get(position).getId()));
							intent.putExtra("phonenumber", list.get(position).getText_dizhi());
							// These extras pair the fields the same way the row displays them
							// below: "phonenumber" gets text_dizhi, and "textadd" gets text_number
							// followed by xiangxidizhi.
							intent.putExtra("textadd", list.get(position).getText_number()+list.get(position).getXiangxidizhi());
							intent.putExtra("name", list.get(position).getText_name());
							// setResult must come before finish so the caller receives code 1 and
							// these extras.
							context.setResult(1, intent);
							context.finish();
							
						}
						
						
						}						
					}
				});

		// Passes every field plus the id as strings so NewDiZhi can fill its form for editing.
		hour.img_xiugai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewDiZhi.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", list.get(position).getText_name());
				bundle.putString("number", list.get(position).getText_number());
				bundle.putString("dizhi", list.get(position).getText_dizhi());
				bundle.putString("xiangxidizhi", list.get(position).getXiangxidizhi());
				bundle.putString("id", list.get(position).getId());
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		hour.text_name.setText(bean.getText_name());
		// text_number shows getText_dizhi and text_dizhi shows text_number plus xiangxidizhi, the
		// same pairing the result Intent uses.
		hour.text_number.setText(bean.getText_dizhi());
		hour.text_dizhi.setText(bean.getText_number()+bean.getXiangxidizhi());
		return convertView;
	}

	class ViewHoulder {
		TextView text_name;
		TextView text_number;
		TextView text_dizhi;
		ImageView img_xiugai;
		CheckBox chebox;
	}

}
