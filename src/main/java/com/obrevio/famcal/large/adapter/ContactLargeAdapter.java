/*
 * Lists contacts by person name, one row per entry of contactsDaos, with colours and text size
 * taken from MyApplication's theme and display-size settings. The constructor and setdata both
 * treat a null list as empty and resolve those settings, and setdata then redraws the list.
 */
package com.obrevio.famcal.large.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.ContactsDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class ContactLargeAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Never null after construction; a null argument is replaced by an empty list so getCount
     * returns 0.
     */
    private ArrayList<ContactsDao> contactsDaos=new ArrayList<>();       //联系人列表
    private int linecolor;
    private int textcolor;
    private int textsize16;
    public ContactLargeAdapter(Activity context, ArrayList<ContactsDao> contactsDaos) {
        if (contactsDaos==null){
            this.contactsDaos=new ArrayList<>();
        }else {
            this.contactsDaos=contactsDaos;
        }
        this.context=context;
        if (MyApplication.backtheme){
            linecolor=context.getResources().getColor(R.color.blackline_color);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
        }else {
            linecolor=context.getResources().getColor(R.color.line_color);
            textcolor=context.getResources().getColor(R.color.circle_black);
        }

        // Display size 2 gives 18 instead of 16 for the name text.
        if (MyApplication.DisplayTextSize == 2){
            textsize16=18;
        }else {
            textsize16=16;
        }
    }

    public void setdata(ArrayList<ContactsDao> contactsDaos){
        if (contactsDaos==null){
            this.contactsDaos=new ArrayList<>();
        }else {
            this.contactsDaos=contactsDaos;
        }
        // Settings are reread here, so theme or size changes made since construction apply on the
        // next setdata.
        if (MyApplication.backtheme){
            linecolor=context.getResources().getColor(R.color.blackline_color);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
        }else {
            linecolor=context.getResources().getColor(R.color.line_color);
            textcolor=context.getResources().getColor(R.color.circle_black);
        }

        if (MyApplication.DisplayTextSize == 2){
            textsize16=18;
        }else {
            textsize16=16;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactsDaos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are recycled through the tag, so text, colour, divider colour and size are all set
        // again on every call below.
        if(view==null){
            holder = new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.contactperson, null);
            holder.title_tv=(TextView) view.findViewById(R.id.name_tv);
            holder.line_tv=(TextView) view.findViewById(R.id.line_tv);

            view.setTag(holder);
        }else{
            holder=(ViewHolder) view.getTag();
        }

        // contactsDaos.get throws for a position outside 0 to size-1; getCount bounds positions to
        // that range.
        ContactsDao contactDao=contactsDaos.get(position);
        holder.title_tv.setText(contactDao.getPersonName());
        holder.title_tv.setTextColor(textcolor);
        holder.line_tv.setBackgroundColor(linecolor);
        holder.title_tv.setTextSize(textsize16);
        return view;
    }

    class ViewHolder {
        TextView title_tv;
        TextView line_tv;
    }


}
