/*
 * Binds task lists, held as TaskDao entries, to tasklist_item rows. Each row shows a title, a
 * count from getProjectnum, and an icon marking the list whose local key equals choosetaskpk.
 * Outside sort mode, one extra row after the last list offers adding a new list; sort mode drops
 * that row and shows a sort handle instead. The setters store state and call notifyDataSetChanged
 * for getView to read, and theme colors change only when the constructor or setdata re-reads them.
 * A static comparator orders lists by their list sort number.
 */
package com.obrevio.famcal.adapter;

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
import java.util.Comparator;

public class TaskListAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<TaskDao> tasklist;
    /**
     * Local key of the list drawn with the chosen-list icon. It may be null, because it is only
     * passed to equals.
     */
    private String choosetaskpk;
    private int selecteditem;
    private boolean needselected;
    private boolean issort;
    private int backcolor;
    private int textcolor;
    private int linecolor;
    private int graytextcolor;
    private int selectedcolor;
    /**
     * Text sizes in sp: 16 and 12 normally, 18 and 14 when MyApplication.DisplayTextSize is 2.
     */
    private int textsize16;
    private int textsize12;


    public TaskListAdapter(Activity context, ArrayList<TaskDao> tasklist, String choosetaskpk){
        this.context = context;
        this.tasklist = tasklist;
        this.choosetaskpk = choosetaskpk;
        if (MyApplication.backtheme){
            backcolor = context.getResources().getColor(R.color.blacktheme);
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            graytextcolor = context.getResources().getColor(R.color.blackgraytext);
            selectedcolor = context.getResources().getColor(R.color.blackselected_color);
        }else{
            backcolor = context.getResources().getColor(R.color.white);
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            graytextcolor = context.getResources().getColor(R.color.tasks_gray);
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }
        if (MyApplication.DisplayTextSize == 2){
            textsize12 = 14;
            textsize16 = 18;
        }else {
            textsize12 = 12;
            textsize16 = 16;
        }
    }

    /**
     * Turning sort on removes the add-new-list row from getCount.
     */
    public void issort(boolean issort){
        this.issort = issort;
        notifyDataSetChanged();
    }

    public void setfontsize(){
        if (MyApplication.DisplayTextSize == 2){
            textsize12 = 14;
            textsize16 = 18;
        }else {
            textsize12 = 12;
            textsize16 = 16;
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and the chosen key and re-reads theme colors; the caller's list object is
     * kept as given.
     */
    public void setdata(ArrayList<TaskDao> tasklist, String choosetaskpk){
        this.tasklist = tasklist;
        this.choosetaskpk = choosetaskpk;
        if (MyApplication.backtheme){
            backcolor = context.getResources().getColor(R.color.blacktheme);
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            graytextcolor = context.getResources().getColor(R.color.blackgraytext);
            selectedcolor = context.getResources().getColor(R.color.blackselected_color);
        }else{
            backcolor = context.getResources().getColor(R.color.white);
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            graytextcolor = context.getResources().getColor(R.color.tasks_gray);
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }
        notifyDataSetChanged();
    }

    public void setchoosetaskpk(String choosetaskpk){
        this.choosetaskpk = choosetaskpk;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Outside sort mode, one extra position at index tasklist.size() holds the add-new-list
        // row, so 3 lists give 4 rows. tasklist must be non-null.
        if (issort){
            return tasklist.size();
        }else{
            return tasklist.size() + 1;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Highlights a position. The add-new-list row can be highlighted too, when item equals
     * tasklist.size().
     */
    public void setSelecteditem(int item, boolean needselected){
        this.selecteditem = item;
        this.needselected = needselected;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows keep their old visibility, icon and colors, so every branch below sets
        // them explicitly.
        View convertView = view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tasklist_item,null);
            holder.title_tv = (TextView) convertView.findViewById(R.id.list_title);
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.list_iv);
            holder.num_tv = (TextView) convertView.findViewById(R.id.list_num);
            holder.sort_rl = (RelativeLayout) convertView.findViewById(R.id.list_sort_rl);
            holder.all_Lin = (RelativeLayout) convertView.findViewById(R.id.all_rl);
            holder.line_tv = (TextView)convertView.findViewById(R.id.line_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (issort){
            holder.sort_rl.setVisibility(View.VISIBLE);
        }else{
            holder.sort_rl.setVisibility(View.GONE);
        }
        // Count color, divider color and both text sizes are reapplied on every bind, so
        // setfontsize and setdata take effect on recycled rows.
        holder.num_tv.setTextColor(graytextcolor);
        holder.line_tv.setBackgroundColor(linecolor);
        holder.num_tv.setTextSize(textsize12);
        holder.title_tv.setTextSize(textsize16);
        // The extra last row shows the add-new-list text and icon in light gray and hides the
        // count.
        if (!issort && i == tasklist.size()){
            holder.title_tv.setTextColor(context.getResources().getColor(R.color.circle_lightgray));
            holder.title_tv.setText(context.getResources().getString(R.string.addnewlist));
            holder.icon_iv.setImageResource(R.drawable.task_addnewlist);
            holder.num_tv.setVisibility(View.GONE);
            holder.icon_iv.setVisibility(View.VISIBLE);
        }else{
            // getTpLocalPK must be non-null for every list, because equals is called on it.
            if (tasklist.get(i).getTpLocalPK().equals(choosetaskpk)){
                holder.icon_iv.setImageResource(R.drawable.taskfragment_list);
            }else{
                holder.icon_iv.setImageResource(R.drawable.list_hui);
            }
            holder.num_tv.setVisibility(View.VISIBLE);
            holder.title_tv.setTextColor(textcolor);
            holder.title_tv.setText(tasklist.get(i).getTpTitle());
            // Concatenating with an empty string turns the count into text for setText.
            holder.num_tv.setText("" + tasklist.get(i).getProjectnum());
        }

        // The highlight is by position only, so after setdata it marks whatever row now sits at
        // selecteditem.
        if (needselected){
            if (i == selecteditem){
                holder.all_Lin.setBackgroundColor(selectedcolor);
            }else{
                holder.all_Lin.setBackgroundColor(backcolor);
            }
        }else{
            holder.all_Lin.setBackgroundColor(backcolor);
        }


        return convertView;
    }

    class ViewHolder {
        private TextView title_tv;
        private TextView num_tv;
        private ImageView icon_iv;
        private RelativeLayout all_Lin;
        private RelativeLayout sort_rl;
        private TextView line_tv;
    }

    /**
     * Orders lists ascending by getTpListSortNumber and returns 0 on ties. For example, sort
     * numbers 3 and 1 compare as 1, so the list with 1 comes first.
     */
    static Comparator<TaskDao> comparator = new Comparator<TaskDao>() {

        @Override
        public int compare(TaskDao lhs, TaskDao rhs) {
            if (lhs.getTpListSortNumber() > rhs.getTpListSortNumber()){
                return 1;
            }else if(lhs.getTpListSortNumber() == rhs.getTpListSortNumber()){
                return 0;
            }else{
                return -1;
            }
        }
    };

}
