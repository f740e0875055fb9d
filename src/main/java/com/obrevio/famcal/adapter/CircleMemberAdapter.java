/*
 * Lists circle members plus one trailing row for adding a member. Each member row shows name and
 * email, an owner mark when isRegister is true, and a colour dot and dashed ring both drawn in the
 * member's COLOR_RGB_CALEN entry. It also shows a round avatar, or a MyUserIcon drawn from the
 * member record. Tapping the colour area opens a dialog whose grid uses ChooseCalendarColoradapter
 * with the shared ChooseColor callback. setdata swaps the list and triggers a redraw.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.ChooseColor;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class CircleMemberAdapter extends BaseAdapter {
	private ArrayList<UserDao> list;
	private Activity context;
	/**
	 * Besides choosing the dialog's edit flag, this forces the ring fill to white whatever the
	 * dark-theme setting is.
	 */
	private boolean iscreate;
	private ChooseColor chooseColor;
	/**
	 * Stroke and dash sizes in pixels for the colour ring, converted from 1, 2 and 4 dp once in
	 * the constructor.
	 */
	private int strokewidth;
	private int dashGap;
	private int dashWidth;
	private int backcolor;

	public CircleMemberAdapter(ArrayList<UserDao> list, Activity context,
			ChooseColor chooseColor, boolean iscreate) {
		super();
		this.list = list;
		this.context = context;
		this.chooseColor = chooseColor;
		this.iscreate = iscreate;

		strokewidth = DateFormateHelper.dip2px(context, 1);
		dashGap = DateFormateHelper.dip2px(context, 2);
		dashWidth = DateFormateHelper.dip2px(context, 4);

		if (iscreate) {
			backcolor = context.getResources().getColor(R.color.white);
		} else {
			if (MyApplication.backtheme) {
				backcolor = context.getResources().getColor(R.color.blacktheme);
			} else {
				backcolor = context.getResources().getColor(R.color.white);
			}
		}
	}

	@Override
	public int getCount() {
		// One more than the member count: the last position, equal to list.size(), is the
		// add-member row, so an empty list still shows that row.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setdata(ArrayList<UserDao> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is built on each call, so every visibility below is set from scratch and each
		// member row gets its own click listener.
		View view = context.getLayoutInflater().inflate(R.layout.circle_member,
				null);
		ViewHolder holder = new ViewHolder();
		holder.line_tv = (TextView) view.findViewById(R.id.line_tv);
		holder.user_icon = (MyUserIcon) view.findViewById(R.id.user_icon);
		holder.user_email = (TextView) view.findViewById(R.id.user_email);
		holder.user_name = (TextView) view.findViewById(R.id.user_name);
		holder.add_member = (TextView) view.findViewById(R.id.addmember);
		holder.user_rl = (RelativeLayout) view.findViewById(R.id.show_member);
		holder.add_iv = (ImageView) view.findViewById(R.id.add_member_iv);
		holder.owner_iv = (ImageView) view.findViewById(R.id.owner);
		holder.color_iv = (ImageView) view.findViewById(R.id.color_iv);
		holder.childname_tv = (TextView) view.findViewById(R.id.childname);
		holder.color_rl = (RelativeLayout) view.findViewById(R.id.color_rl);
		holder.color_back_iv = (RelativeLayout) view
				.findViewById(R.id.back_iv_rl);
		// On the add-member row only the add icon and text stay visible; the member block, avatar,
		// owner mark, colour area and child name are hidden.
		if (position == list.size()) {
			holder.add_iv.setVisibility(View.VISIBLE);
			holder.user_rl.setVisibility(View.GONE);
			holder.add_member.setVisibility(View.VISIBLE);
			holder.user_icon.setVisibility(View.GONE);
			holder.owner_iv.setVisibility(View.GONE);
			holder.color_rl.setVisibility(View.GONE);
			holder.childname_tv.setVisibility(View.GONE);
		} else {
			holder.color_rl.setVisibility(View.VISIBLE);
			holder.add_iv.setVisibility(View.GONE);
			holder.user_icon.setVisibility(View.VISIBLE);
			holder.user_rl.setVisibility(View.VISIBLE);
			holder.add_member.setVisibility(View.GONE);

			holder.user_email.setText(list.get(position).getShowEmail());
			holder.user_name.setText(list.get(position).getUserName());
			if (list.get(position).isRegister()) {
				holder.owner_iv.setVisibility(View.VISIBLE);
			} else {
				holder.owner_iv.setVisibility(View.GONE);
			}
			// Child accounts (getIschildaccount equal to 1) show the user name in childname_tv and
			// hide the name and email block.
			if (list.get(position).getIschildaccount() == 1) {
				holder.childname_tv.setText(list.get(position).getUserName());
				holder.user_rl.setVisibility(View.GONE);
				holder.childname_tv.setVisibility(View.VISIBLE);
			} else {
				holder.childname_tv.setVisibility(View.GONE);
				holder.user_rl.setVisibility(View.VISIBLE);
			}

			// getSetedshowcolor is used as an index into MyApplication.COLOR_RGB_CALEN, so it must
			// fall within that array's bounds.
			holder.color_iv.getDrawable().setColorFilter(
					MyApplication.COLOR_RGB_CALEN[list.get(position)
							.getSetedshowcolor()], PorterDuff.Mode.SRC_IN);

			// The ring is an oval with a dashed stroke in the member colour, 1 dp wide with 4 dp
			// dashes and 2 dp gaps, filled with backcolor.
			GradientDrawable dr = new GradientDrawable();
			dr.setShape(GradientDrawable.OVAL);
			dr.setStroke(strokewidth,
					MyApplication.COLOR_RGB_CALEN[list.get(position)
							.getSetedshowcolor()], dashWidth, dashGap);
			dr.setColor(backcolor);
			holder.color_back_iv.setBackgroundDrawable(dr);
			Bitmap resultmap = BitmapHelper.toRoundBitmap(list.get(position)
					.getUserIcon(), false);
			// A null result from toRoundBitmap means there is no usable avatar bitmap, so
			// MyUserIcon draws one from the member record with argument 2.
			if (resultmap == null) {
				holder.user_icon.setinfo(list.get(position), 2, false);
			} else {
				holder.user_icon.setImageBitmap(resultmap);
			}
			holder.color_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// In create mode a registered member opens the dialog with isedit false; every
					// other case passes true.
					if (iscreate && list.get(position).isRegister()) {
						showcolordialog(list.get(position), false);
					} else {
						showcolordialog(list.get(position), true);
					}
				}
			});
		}
		return view;
	}

	/**
	 * The dialog is shown before its grid gets an adapter. The colour adapter receives the dialog,
	 * the member's current colour index, the ChooseColor callback, isedit and the member itself.
	 */
	private void showcolordialog(UserDao userDao, boolean isedit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View layout = View.inflate(context, R.layout.calendar_color_choicer,
				null);

		// 获取自定义布局中的控件

		GridView choicer_gridview = (GridView) layout
				.findViewById(R.id.colors_gridView);

		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

		ChooseCalendarColoradapter coloradapter = new ChooseCalendarColoradapter(
				context, null, dialog, userDao.getSetedshowcolor(),
				chooseColor, isedit, userDao);

		choicer_gridview.setAdapter(coloradapter);

	}

	class ViewHolder {
		TextView line_tv;
		MyUserIcon user_icon;
		TextView user_email;
		TextView user_name;
		TextView add_member;
		RelativeLayout user_rl;
		ImageView add_iv;
		ImageView color_iv;
		TextView childname_tv;
		RelativeLayout color_back_iv;
		ImageView owner_iv;
		RelativeLayout color_rl;
	}
}
