/*
 * Shows the palette from MyApplication.COLOR_RGB_CALEN as circles, with a check on the entry at
 * index whichcolor. Tapping a circle dismisses the dialog, tints iv with that color and records
 * the index. It then raises two MyApplication update flags and reports the choice to chooseColor,
 * passing changeshowcolor and clickuser through unchanged. The dialog, image view and callback may
 * each be null and are then skipped.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.impletems.ChooseColor;
import com.obrevio.famcal.view.CalenCircleItemView;
import com.beesoft.famcal.huawei.R;

public class ChooseCalendarColoradapter extends BaseAdapter {
	private Activity mActivity;
	private ImageView iv;
	private AlertDialog mDialog;
	/**
	 * A palette index, not a color value; getView compares it to position.
	 */
	private int whichcolor;
	private ChooseColor chooseColor;
	private boolean changeshowcolor;
	private UserDao clickuser;

	public ChooseCalendarColoradapter(Activity mActivity,ImageView iv,AlertDialog mDialog,int whichcolor,ChooseColor chooseColor,boolean changeshowcolor,UserDao clickuser){
		this.mActivity=mActivity;
		this.iv=iv;
		this.mDialog=mDialog;
		this.whichcolor=whichcolor;
		this.chooseColor=chooseColor;
		this.changeshowcolor=changeshowcolor;
		this.clickuser=clickuser;
	}
	public void setwhichcolor(int whichcolor) {
		this.whichcolor=whichcolor;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return MyApplication.COLOR_RGB_CALEN.length;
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
		// Inflates a fresh row on every call; addView appends, so reusing convertView would add a
		// second circle to the same layout.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mActivity).inflate(R.layout.calendar_color_dialog_item,null);
		holder.calendarColorLayout = (LinearLayout)convertView.findViewById(R.id.calendarColorLayout);
		holder.color_checked=(ImageView) convertView.findViewById(R.id.color_checked);
		CalenCircleItemView calenCircle = new CalenCircleItemView(mActivity, null, MyApplication.COLOR_RGB_CALEN[position]);
		holder.calendarColorLayout.addView(calenCircle);
		if(position==whichcolor){
			holder.color_checked.setVisibility(View.VISIBLE);
		}else
		{
            holder.color_checked.setVisibility(View.GONE  );
		}
		holder.calendarColorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mDialog!=null){
					mDialog.dismiss();
				}
				if(iv!=null){
					// Tints the image's drawable with the chosen palette color using SRC_IN.
					iv.getDrawable().setColorFilter(MyApplication.COLOR_RGB_CALEN[position], PorterDuff.Mode.SRC_IN);
				}
                // Updates the stored index without redrawing; the check mark moves only after
                // setwhichcolor or another data change notification.
                whichcolor=position;
				MyApplication.firstdaychange=true;
				MyApplication.needupdate=true;
				if(chooseColor!=null){
					chooseColor.setcolor(changeshowcolor,whichcolor,clickuser);
				}
			}
		});

		return convertView;
	}
	private class ViewHolder{
		public LinearLayout calendarColorLayout;
		private ImageView color_checked;
	}
	
}
