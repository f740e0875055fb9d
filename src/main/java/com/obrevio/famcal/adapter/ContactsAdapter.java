/*
 * Feeds an expandable contact list in which each group header is a key from mGrouList and its
 * children are that key's contacts in mData. The caller supplies both collections and must keep
 * them consistent, because child counts and rows are found by looking up each group key in the
 * map. Each child row shows the contact's name, a checkbox mirroring the contact's check flag, and
 * either a rounded photo or a generated name icon. The separator line is hidden under the last
 * child of each group. Group header background follows the theme flag read once in the
 * constructor.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ContactsAdapter extends BaseExpandableListAdapter {

    /**
     * Defines group order and position; position i reads mData under mGrouList.get(i).
     */
    private ArrayList<String> mGrouList = new ArrayList<>();
    /**
     * Group key mapped to that group's contacts; every key in mGrouList needs an entry here or the
     * count and child lookups fail on null.
     */
    private TreeMap<String, ArrayList<ContactsDao>> mData;
    private Context context;
    private Typeface typeface;
    private int groupbackcolor;

    public ContactsAdapter(Context context, TreeMap<String, ArrayList<ContactsDao>> mData, ArrayList<String> mGrouList,Typeface typeface) {
        this.context = context;
        this.mData = mData;
        this.mGrouList = mGrouList;
        this.typeface =typeface;
        if (MyApplication.backtheme) {
            groupbackcolor = context.getResources().getColor(R.color.blackgraytext);
        } else {
            // Light-theme header background is a fixed light gray, not a color resource.
            groupbackcolor = Color.rgb(238, 238, 238);
        }

    }

    /**
     * Both collections are swapped together so positions and keys keep matching before the redraw.
     */
    public void setdata(TreeMap<String, ArrayList<ContactsDao>> mData, ArrayList<String> mGrouList) {
        this.mData = mData;
        this.mGrouList = mGrouList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGrouList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the list size under the group's key; an empty list gives a group that expands to
        // nothing.
        return mData.get(mGrouList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the actual contact object, unlike getGroup, so click handlers can read the child
        // here.
        return mData.get(mGrouList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header views are reused without a holder, so the background, text and typeface are all
        // set again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contactgroup, null);
        }
        RelativeLayout all_rl = (RelativeLayout) convertView.findViewById(R.id.all_rl);
        all_rl.setBackgroundColor(groupbackcolor);
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(mGrouList.get(groupPosition));
        nameView.setTypeface(typeface);
        return convertView;
    }

    /**
     * One shared field reassigned on every getChildView call, holding the holder of the row
     * currently being bound.
     */
    ViewHolder holder;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contactslistitem, null);
            holder.title_tv = (TextView) convertView.findViewById(R.id.list_title);
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.user_iv);
            holder.usericon = (MyUserIcon) convertView.findViewById(R.id.user_icon);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.con_check);
            holder.line_tv = (TextView)convertView.findViewById(R.id.line_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactsDao contactsDao = mData.get(mGrouList.get(groupPosition)).get(childPosition);
        // Set in both branches because a recycled row keeps the previous contact's checked state.
        if(contactsDao.isIscheck()){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        // Photo data is decoded from its string form and cropped round; the generated icon is
        // hidden so only one avatar shows.
        if (contactsDao.getPersonImageData() != null) {
            Bitmap bitmap = BitmapHelper.stringtobitmap(contactsDao.getPersonImageData());
            bitmap = BitmapHelper.toRoundBitmap(bitmap);
            holder.icon_iv.setImageBitmap(bitmap);
            holder.icon_iv.setVisibility(View.VISIBLE);
            holder.usericon.setVisibility(View.GONE);
        } else {
            holder.icon_iv.setVisibility(View.GONE);
            holder.usericon.setVisibility(View.VISIBLE);
            // Without a photo, a UserDao carrying only the contact's name is built so MyUserIcon
            // can draw the placeholder.
            UserDao dao = new UserDao();
            dao.setUserName(contactsDao.getPersonName());
            holder.usericon.setinfo(dao, 2, false);
        }

        // For example, in a group of 3 children only childPosition 2 hides the separator.
        if(mData.get(mGrouList.get(groupPosition)).size()-1==childPosition){
            holder.line_tv.setVisibility(View.GONE);
        }else {
            holder.line_tv.setVisibility(View.VISIBLE);
        }

        holder.title_tv.setText(contactsDao.getPersonName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, which the expandable list needs before it delivers child
        // clicks.
        return true;
    }

    class ViewHolder {
        TextView title_tv;
        ImageView icon_iv;
        MyUserIcon usericon;
        CheckBox checkBox;
        TextView line_tv;
    }
}
