/*
 * Lists contacts for picking, one text row per ContactsDao showing the value of its getGroupName.
 * Rows are recycled: a row is inflated only when convertView is null, and its ViewHolder is stored
 * as the view tag so later calls reuse the TextView already looked up.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.famcal.dao.ContactsDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class ChooseContactAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor assigns this list without copying it, and getCount and getView read it on
	 * every call.
	 */
	private ArrayList<ContactsDao> contactsDaos;
	public ChooseContactAdapter(Context context, ArrayList<ContactsDao> contactsDaos) {
		super();
		this.context = context;
		this.contactsDaos = contactsDaos;
	}

	@Override
	public int getCount() {
		return contactsDaos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.choosecontactitem, null);
			viewHolder.title_tv=(TextView)view.findViewById(R.id.name_tv);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
			view=convertView;
		}
		viewHolder.title_tv.setText(contactsDaos.get(position).getGroupName());
		return view;
	}
	class ViewHolder{
		TextView title_tv;
	}

}
