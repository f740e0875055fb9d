/*
 * Feeds a list of contact groups in two modes chosen by issort. In normal mode, row 0 is an
 * all-contacts row showing allnum, rows 1 to n show the n groups of contactsDaos shifted down by
 * one, and row n+1 is an add-new-group row. In sort mode only the n groups are shown, each with a
 * sort handle. Each group row counts its members by looking up the group's ContactID in
 * subcontacts. The row matched through selectedid gets a highlight colour, and theme colours and
 * text sizes come from MyApplication settings whenever data is set.
 */
package com.obrevio.famcal.large.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.ContactsDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ContactGroupLargeAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<ContactsDao> contactsDaos;       //联系人列表
    /**
     * Members per group, keyed by the group's ContactID; a missing key counts as zero members.
     */
    private TreeMap<String,ArrayList<ContactsDao>> subcontacts=new TreeMap<>();
    private boolean issort;
    private String allcontacts;
    /**
     * "all" selects the all-contacts row; any other value is compared with group ContactIDs.
     */
    private String selectedid="all";
    private int allnum;
    private int linecolor;
    private int textcolor;
    private int backcolor;
    private int currentcolor;
    private int moretextcolor;
    private int testsize16;
    private int textsize12;
    public ContactGroupLargeAdapter(Activity context, ArrayList<ContactsDao> contactsDaos, TreeMap<String,ArrayList<ContactsDao>> subcontacts, int allnum, String selectedid) {
        this.context=context;
        this.contactsDaos=contactsDaos;
        this.subcontacts=subcontacts;
        this.allnum=allnum;
        this.selectedid=selectedid;
        allcontacts=context.getResources().getString(R.string.allcontacts);
        // Keeps only the first word capitalised when the resource gives "All Contacts"; other
        // translations pass through unchanged.
        if (allcontacts.equals("All Contacts")){
            allcontacts="All contacts";
        }
        // Colours are resolved here and again in setdata, so on an existing adapter a theme change
        // shows only after setdata is called.
        if (MyApplication.backtheme){
            backcolor=context.getResources().getColor(R.color.blacktheme);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            moretextcolor=context.getResources().getColor(R.color.blackgraytext);
            currentcolor=context.getResources().getColor(R.color.blackselected_color);
        }else {
            backcolor=context.getResources().getColor(R.color.white);
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            moretextcolor=context.getResources().getColor(R.color.tasks_gray);
            currentcolor=context.getResources().getColor(R.color.selected_color);
        }

        // Display size 2 raises both sizes by two, giving 18 and 14 instead of 16 and 12.
        if (MyApplication.DisplayTextSize == 2){
            testsize16=18;
            textsize12=14;
        }else {
            testsize16=16;
            textsize12=12;
        }
    }

    /**
     * Switching mode changes the row count and layout, so the list is redrawn at once.
     */
    public void issort(boolean issort){
        this.issort=issort;
        notifyDataSetChanged();
    }

    public void setselected(String contactID) {
        this.selectedid=contactID;
        notifyDataSetChanged();
    }

    /**
     * Replaces all data and rereads the theme and text-size settings before redrawing.
     */
    public void setdata(ArrayList<ContactsDao> contactsDaos, TreeMap<String,ArrayList<ContactsDao>> subcontacts,int allnum,String selectedid){
        this.contactsDaos=contactsDaos;
        this.subcontacts=subcontacts;
        this.selectedid=selectedid;
        this.allnum=allnum;
        if (MyApplication.DisplayTextSize == 2){
            testsize16=18;
            textsize12=14;
        }else {
            testsize16=16;
            textsize12=12;
        }
        if (MyApplication.backtheme){
            backcolor=context.getResources().getColor(R.color.blacktheme);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            moretextcolor=context.getResources().getColor(R.color.blackgraytext);
            currentcolor=context.getResources().getColor(R.color.blackselected_color);
        }else {
            backcolor=context.getResources().getColor(R.color.white);
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            moretextcolor=context.getResources().getColor(R.color.tasks_gray);
            currentcolor=context.getResources().getColor(R.color.selected_color);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.v("mtest",contactsDaos.size()+"111111111111");
        // Sort mode drops the all-contacts and add-new-group rows; with 3 groups this gives 3 rows
        // instead of 5.
        if (issort){
            return contactsDaos.size();
        }else {
            return contactsDaos.size()+2;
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled, so any widget state set for one row kind below must be reset for the
        // others.
        if(view==null){
            holder = new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.largecontactsgroup, null);
            holder.title_tv=(TextView) view.findViewById(R.id.list_title);
            holder.num_tv=(TextView) view.findViewById(R.id.list_num);
            holder.sort_rl=(RelativeLayout) view.findViewById(R.id.list_sort_rl);
            holder.all_rl=(RelativeLayout) view.findViewById(R.id.all_rl);
            holder.icon_iv=(ImageView) view.findViewById(R.id.list_iv);
            holder.addlist_rl=(RelativeLayout) view.findViewById(R.id.addlist_rl);
            holder.line_tv=(TextView) view.findViewById(R.id.line_tv);

            view.setTag(holder);
        }else{
            holder=(ViewHolder) view.getTag();
        }

        // contactsDaos.get(position) is the group drawn in the next row, so the divider just above
        // the selected group is hidden; with the group at index 2 selected, row 2 loses its line
        // and row 3 is highlighted.
        if (!issort&&position<contactsDaos.size()&&selectedid.equals(contactsDaos.get(position).getContactID())){
            holder.line_tv.setVisibility(View.INVISIBLE);
        }else {
            holder.line_tv.setVisibility(View.VISIBLE);
        }
        holder.line_tv.setBackgroundColor(linecolor);
        holder.num_tv.setTextColor(moretextcolor);
        holder.num_tv.setTextSize(textsize12);
        holder.title_tv.setTextSize(testsize16);
        if (issort){
            holder.all_rl.setBackgroundColor(backcolor);
            holder.sort_rl.setVisibility(View.VISIBLE);
        }else {
            holder.sort_rl.setVisibility(View.GONE);
            // The add-new-group row never takes the highlight colour.
            if (position==contactsDaos.size()+1){
                holder.all_rl.setBackgroundColor(backcolor);
            }else {
                // Row 0 is highlighted when selectedid is "all"; any other row p is highlighted
                // when group p-1 matches selectedid.
                if ((selectedid.equals("all")&&position==0)||(position!=0&&selectedid.equals(contactsDaos.get(position-1).getContactID()))){
                    holder.all_rl.setBackgroundColor(currentcolor);
                }else {
                    holder.all_rl.setBackgroundColor(backcolor);
                }
            }
        }

        // Defaults for group rows; the add-new-group branch hides the count and shows its own icon
        // area instead.
        holder.num_tv.setVisibility(View.VISIBLE);
        holder.addlist_rl.setVisibility(View.GONE);
        holder.title_tv.setTextColor(textcolor);
        if (!issort&&position==0){
            holder.title_tv.setText(allcontacts);
            holder.num_tv.setText(""+allnum);
        }else if (!issort&&position==contactsDaos.size()+1){
            holder.title_tv.setText(context.getString(R.string.addnewgroup));
            holder.icon_iv.setImageResource(R.drawable.task_addnewlist);
            holder.addlist_rl.setVisibility(View.VISIBLE);
            holder.num_tv.setVisibility(View.GONE);
            holder.title_tv.setTextColor(context.getResources().getColor(R.color.circle_lightgray));
        } else{
            // Sort mode has no leading row, so adding one here lets the shared position-1 indexing
            // reach contactsDaos[position]; sort row 0 shows group 0.
            if (issort){
                position=position+1;
            }
            holder.title_tv.setText(contactsDaos.get(position-1).getGroupName());
            // A group missing from subcontacts shows a count of 0 instead of failing on null.
            if (subcontacts.get(contactsDaos.get(position-1).getContactID())==null){
                holder.num_tv.setText("0");
            }else {
                holder.num_tv.setText(""+subcontacts.get(contactsDaos.get(position-1).getContactID()).size());
            }

        }
        return view;
    }

    class ViewHolder {
        TextView title_tv;
        TextView num_tv;
        ImageView icon_iv;
        RelativeLayout addlist_rl;

        RelativeLayout sort_rl;
        RelativeLayout all_rl;
        TextView line_tv;
    }


}
