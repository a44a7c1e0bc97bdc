/*
 * Shows team members, one item_myteam row per TeamBean with its name, phone number and level text.
 * getView inflates a row only when no recycled view is offered. Otherwise it reuses the ViewHoder
 * kept in the view's tag and rebinds the three texts from the bean at that position.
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
import me.melretro.beans.TeamBean;

public class TeamAdapter extends BaseAdapter {
  private List<TeamBean> list;
  private Context context;
  /**
   * Holds only the bean most recently bound. Each getView call overwrites it.
   */
  private TeamBean bean;
  
  public TeamAdapter(Context mcontext,List<TeamBean> list){
	 this.context = mcontext;
	 this.list = list;
  }
	
	@Override
	public int getCount() {
		
		// A null list counts as empty, so the ListView shows no rows.
		return list!= null?list.size():0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewhoder;
		if(convertView==null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myteam, null);
			viewhoder = new ViewHoder();
			viewhoder.text_username = (TextView) convertView.findViewById(R.id.text_username);
			viewhoder.text_phonenumber = (TextView) convertView.findViewById(R.id.text_phonenumber);
			viewhoder.text_dengji = (TextView) convertView.findViewById(R.id.text_dengji);
			convertView.setTag(viewhoder);
		}else{
			viewhoder =(ViewHoder) convertView.getTag();
		}
		bean = list.get(position);
		viewhoder.text_username.setText(bean.getName());
		viewhoder.text_phonenumber.setText(bean.getPhonenumber());
		viewhoder.text_dengji.setText(bean.getDengji());
		
		return convertView;
	}
	
	class ViewHoder{
     TextView text_username;
     TextView text_phonenumber;
     TextView text_dengji;
	}

}
