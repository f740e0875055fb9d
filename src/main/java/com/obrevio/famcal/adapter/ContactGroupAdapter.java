/*
 * Backs a list of contact groups, each row showing a group name and how many contacts it holds.
 * Outside sort mode the list gets one extra leading row for all contacts, which shows the total
 * passed in by the caller. In sort mode that row disappears and every row shows its sort handle.
 * Member counts are looked up in the subcontacts map by each group's contact ID. Theme colors and
 * text sizes are read from MyApplication flags in the constructor. setdata re-reads the colors and
 * setfontsize re-reads the sizes.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.ContactsDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ContactGroupAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<ContactsDao> contactsDaos;
    /**
     * Total shown on the all-contacts row, as given by the caller; it is not derived from
     * subcontacts.
     */
    private int allnum;
    private String allcontacts;
    /**
     * Decides both the row count and the row-to-group mapping in getCount and getView, so changing
     * it must be followed by a refresh, as issort does.
     */
    private boolean issort;
    private int textsize12;
    private int textsize16;

    private int textcolor;
    private int linecolor;
    private int moretextcolor;
    /**
     * Group contact ID mapped to the contacts in that group; a missing key shows as a count of 0.
     */
    private TreeMap<String, ArrayList<ContactsDao>> subcontacts = new TreeMap<>();

    public ContactGroupAdapter(Activity context, ArrayList<ContactsDao> contactsDaos, TreeMap<String, ArrayList<ContactsDao>> subcontacts, int allnum) {
        this.context = context;
        this.contactsDaos = contactsDaos;
        this.subcontacts = subcontacts;
        this.allnum = allnum;
        allcontacts = context.getResources().getString(R.string.allcontacts);
        // Only this exact resource text is changed to sentence case; any other localized text is
        // used as it is.
        if (allcontacts.equals("All Contacts")) {
            allcontacts = "All contacts";
        }

        if (MyApplication.backtheme) {
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            moretextcolor = context.getResources().getColor(R.color.blackgraytext);
        } else {
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            moretextcolor = context.getResources().getColor(R.color.tasks_gray);
        }

        // Display size setting 2 raises both sizes by 2 sp; any other value keeps 12 and 16.
        if(MyApplication.DisplayTextSize == 2){
            textsize12 = 14;
            textsize16 = 18;
        } else{
            textsize12 = 12;
            textsize16 = 16;
        }
    }

    /**
     * Switches between sort and normal layout and redraws, since the row count changes by one.
     */
    public void issort(boolean issort) {
        this.issort = issort;
        notifyDataSetChanged();
    }

    /**
     * Re-reads only the text size setting; colors are refreshed by setdata, not here.
     */
    public void setfontsize() {
        if(MyApplication.DisplayTextSize == 2){
            textsize12 = 14;
            textsize16 = 18;
        } else{
            textsize12 = 12;
            textsize16 = 16;
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all three data sources together and re-reads the theme colors, but not the text
     * sizes.
     */
    public void setdata(ArrayList<ContactsDao> contactsDaos, TreeMap<String, ArrayList<ContactsDao>> subcontacts, int allnum) {
        this.contactsDaos = contactsDaos;
        this.subcontacts = subcontacts;
        this.allnum = allnum;
        if (MyApplication.backtheme) {
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            moretextcolor = context.getResources().getColor(R.color.blackgraytext);
        } else {
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            moretextcolor = context.getResources().getColor(R.color.tasks_gray);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.v("mtest", contactsDaos.size() + "111111111111");

        // For example, 4 groups give 4 rows in sort mode and 5 rows otherwise, the fifth being the
        // all-contacts row at position 0.
        if (issort) {
            return contactsDaos.size();
        } else {
            return contactsDaos.size() + 1;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contactsgroup, null);
            holder.title_tv = (TextView) convertView.findViewById(R.id.list_title);
            holder.num_tv = (TextView) convertView.findViewById(R.id.list_num);
            holder.sort_rl = (RelativeLayout) convertView.findViewById(R.id.list_sort_rl);
            holder.line_tv = (TextView) convertView.findViewById(R.id.line_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows may come from the other mode, so the handle's visibility is set on every
        // bind.
        if (issort) {
            holder.sort_rl.setVisibility(View.VISIBLE);
        } else {
            holder.sort_rl.setVisibility(View.GONE);
        }

        holder.title_tv.setTextSize(textsize16);
        holder.num_tv.setTextSize(textsize12);

        // Outside sort mode, row 0 is the "all contacts" entry and groups start at row 1
        if (!issort && position == 0) {
            holder.title_tv.setText(allcontacts);
            holder.num_tv.setText(allnum + "");
        } else {
            // Shifting by one lets both modes share the position - 1 lookup: in sort mode position
            // 0 maps to group 0, and in normal mode position 3 maps to group 2.
            if (issort) {
                position = position + 1;

            }

            holder.title_tv.setText(contactsDaos.get(position - 1).getGroupName());

            // Groups with no entry in subcontacts show "0" instead of failing on a null list.
            if (subcontacts.get(contactsDaos.get(position - 1).getContactID()) == null) {
                holder.num_tv.setText("0");
            } else {
                holder.num_tv.setText(subcontacts.get(contactsDaos.get(position - 1).getContactID()).size() + "");
            }

        }

        holder.title_tv.setTextColor(textcolor);
        holder.num_tv.setTextColor(moretextcolor);
        holder.line_tv.setBackgroundColor(linecolor);

        return convertView;
    }

    class ViewHolder {
        TextView title_tv;
        TextView num_tv;
        private RelativeLayout sort_rl;
        TextView line_tv;
    }

}
