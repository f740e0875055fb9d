/*
 * List adapter for task groups, where each row shows a group's title and its project count. The
 * group whose local key equals choosepk gets the current-list colour and icon. Outside sort mode,
 * getCount adds one trailing row at position tasklist.size(), which is drawn as an "add new list"
 * entry. In sort mode that row is dropped and each row shows its sort handle. Theme colours and
 * text sizes are read from MyApplication in the constructor and again in setdata, and every setter
 * ends with notifyDataSetChanged.
 */
package com.obrevio.famcal.large.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.TaskDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class TaskGroupAdapter extends BaseAdapter{
	private ArrayList<TaskDao> tasklist=new ArrayList<TaskDao>();
	private Activity context;
	/**
	 * Key of the chosen group; rows are matched to it with equals on getTpLocalPK.
	 */
	private String choosepk;
	/**
	 * True while groups are being reordered: the add row is dropped and sort handles are shown.
	 */
	private boolean issort;
	private int selecteditem;
    private boolean needselected;
    private int backcolor;
    private int textcolor;
    private int linecolor;
    private int moretextcolor;
    private int selectedcolor;
    private int currentcolor;
    private int textsize12;
    private int textsize16;
	public TaskGroupAdapter(Activity context,ArrayList<TaskDao> tasklist,String choose_pk) {
		this.context=context;
		this.tasklist=tasklist;
		this.choosepk=choose_pk;
		if (MyApplication.backtheme) {
			backcolor=context.getResources().getColor(R.color.blacktheme);
			textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor=context.getResources().getColor(R.color.blackline_color);
			moretextcolor=context.getResources().getColor(R.color.blackgraytext);
			selectedcolor=context.getResources().getColor(R.color.blackselected_color);
			currentcolor=context.getResources().getColor(R.color.blackselected_color);
		} else {
			backcolor=context.getResources().getColor(R.color.white);
			textcolor=context.getResources().getColor(R.color.circle_black);
			linecolor=context.getResources().getColor(R.color.line_color);
			moretextcolor=context.getResources().getColor(R.color.tasks_gray);
			selectedcolor=context.getResources().getColor(R.color.selected_color);
			currentcolor=context.getResources().getColor(R.color.line_color);
		}
		// DisplayTextSize 2 selects the larger pair, each 2 sp above normal.
		if (MyApplication.DisplayTextSize== 2) {
			textsize12 = 14;
			textsize16 = 18;
		} else {
			textsize12 = 12;
			textsize16 = 16;
		}
		
	}
	public void issort(boolean sort) {
		this.issort=sort;
		notifyDataSetChanged();
	}
	/**
	 * The highlight applies only while neddselect is true, and a chosen group's colour still wins
	 * over it.
	 */
	public void setSelecteditem(int selectem,boolean neddselect) {
		this.selecteditem=selectem;
		this.needselected=neddselect;
		notifyDataSetChanged();
	}
	/**
	 * Besides replacing the data and the chosen key, this re-reads text sizes and theme colours so
	 * changed settings take effect on this redraw.
	 */
	public void setdata(ArrayList<TaskDao> tasklist,String choose_pk) {
		
		this.tasklist=tasklist;
		this.choosepk=choose_pk;
		if (MyApplication.DisplayTextSize == 2) {
			textsize12 = 14;
			textsize16 = 18;
		} else {
			textsize12 = 12;
			textsize16 = 16;
		}
		if (MyApplication.backtheme) {
			backcolor=context.getResources().getColor(R.color.blacktheme);
			textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor=context.getResources().getColor(R.color.blackline_color);
			moretextcolor=context.getResources().getColor(R.color.blackgraytext);
			selectedcolor=context.getResources().getColor(R.color.blackselected_color);
			currentcolor=context.getResources().getColor(R.color.blackselected_color);
		} else {
			backcolor=context.getResources().getColor(R.color.white);
			textcolor=context.getResources().getColor(R.color.circle_black);
			linecolor=context.getResources().getColor(R.color.line_color);
			moretextcolor=context.getResources().getColor(R.color.tasks_gray);
			selectedcolor=context.getResources().getColor(R.color.selected_color);
			currentcolor=context.getResources().getColor(R.color.line_color);
		}
		notifyDataSetChanged();
	}
	public void setselected(String string) {
		this.choosepk = string;
		notifyDataSetChanged();
	}
	/**
	 * Outside sort mode there is one extra row for the add entry. For example, 3 groups give 4
	 * rows: positions 0 to 2 are groups and 3 is the add row.
	 */
	@Override
	public int getCount() {
		if (issort) {
			return tasklist.size();
		}else {
			return tasklist.size()+1;
		}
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
		ViewHolder viewholder =null;
		if (convertView==null) {
			viewholder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.largetasklist_item, null);
			viewholder.title_tv=(TextView) convertView.findViewById(R.id.list_title);
			viewholder.icon_iv=(ImageView) convertView.findViewById(R.id.list_iv);
			viewholder.num_tv=(TextView) convertView.findViewById(R.id.list_num);
			viewholder.sort_rl=(RelativeLayout) convertView.findViewById(R.id.list_sort_rl);
			viewholder.all_rl=(RelativeLayout) convertView.findViewById(R.id.all_rl);
			viewholder.addlist_rl=(RelativeLayout) convertView.findViewById(R.id.addlist_rl);
			viewholder.line_tv=(TextView) convertView.findViewById(R.id.line_tv);
			convertView.setTag(viewholder);
		}else {
			viewholder=(ViewHolder) convertView.getTag();
		}
		// Reset first because views are recycled; the add row keeps this colour, since the colour
		// branch below skips it.
		viewholder.all_rl.setBackgroundColor(backcolor);
		// hide the divider above the currently chosen list
		if (!issort && position < tasklist.size() -1 &&
                tasklist.get(position+1).getTpLocalPK().equals(choosepk)) {
            // Reached only when position+1 is still a group. The position < size - 1 bound keeps
            // the last group and the add row out of this branch.
            viewholder.line_tv.setVisibility(View.INVISIBLE);
        } else {
            viewholder.line_tv.setVisibility(View.VISIBLE);
        }
		viewholder.line_tv.setBackgroundColor(linecolor);
		viewholder.num_tv.setTextColor(moretextcolor);
		viewholder.num_tv.setTextSize(textsize12);
		viewholder.title_tv.setTextSize(textsize16);
		if (issort) {
			viewholder.all_rl.setBackgroundColor(backcolor);
			viewholder.sort_rl.setVisibility(View.VISIBLE);
		}else {
			viewholder.sort_rl.setVisibility(View.GONE);
			// Skips the add row, which has no TaskDao behind it. The chosen group's colour is
			// checked before the selection highlight.
			if (position!=tasklist.size()) {
				if((tasklist.get(position).getTpLocalPK().equals(choosepk))){
					viewholder.all_rl.setBackgroundColor(currentcolor);
				}else if (needselected) {
					if (position==selecteditem) {
						viewholder.all_rl.setBackgroundColor(selectedcolor);
					}else {
						viewholder.all_rl.setBackgroundColor(backcolor);
					}
				}else {
					viewholder.all_rl.setBackgroundColor(backcolor);
				}
			}
			
		}
		// Hidden by default so a recycled view that last showed the add row does not keep it; only
		// the add row turns it back on.
		viewholder.addlist_rl.setVisibility(View.GONE);
		if (!issort&&position==tasklist.size()) {
			viewholder.title_tv.setTextColor(context.getResources().getColor(R.color.circle_lightgray));
			viewholder.title_tv.setText(context.getResources().getString(R.string.addnewlist));
			viewholder.icon_iv.setImageResource(R.drawable.task_addnewlist);
			viewholder.num_tv.setVisibility(View.GONE);
			viewholder.addlist_rl.setVisibility(View.VISIBLE);
		}else {
			// The chosen group gets the highlighted list icon. The number view is made visible
			// again because a recycled add row may have hidden it.
			if (tasklist.get(position).getTpLocalPK().equals(choosepk)) {
				viewholder.icon_iv.setImageResource(R.drawable.taskfragment_list);
			}else {
				viewholder.icon_iv.setImageResource(R.drawable.list_hui);
			}
			viewholder.num_tv.setVisibility(View.VISIBLE);
			viewholder.title_tv.setTextColor(textcolor);
			viewholder.title_tv.setText(tasklist.get(position).getTpTitle());
			viewholder.num_tv.setText(tasklist.get(position).getProjectnum()+"");
			
		}
		return convertView;
	}
	class ViewHolder{
		private TextView title_tv,num_tv;
		private ImageView icon_iv;
		private RelativeLayout sort_rl,all_rl;
		private RelativeLayout addlist_rl;
		private TextView line_tv;
	}

}
