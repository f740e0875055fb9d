/*
 * Backs an expandable list for a today screen whose groups are labelled by strings and whose
 * children are events, memos or tasks, each drawn with its own layout. A group whose title equals
 * eventsstring or memosstring gets one child row per item, and any other group is a task list
 * drawn as a single child row holding up to five inflated task rows. getChildView picks the layout
 * by group title, reuses a convertView only when its R.id.fab_type tag matches, and hands the item
 * to seteventtext, setnotetext or settasktext. Colours and text sizes come from MyApplication
 * flags in the constructor and again in setdata, which swaps the data, redraws and re-expands
 * every group. Memo images load through MSyncImageLoader, and each callback finds its ImageView
 * again by a tag built from the image id.
 */
package com.obrevio.famcal.large.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.Utils;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.TaskNotififidataset;
import com.obrevio.famcal.s3helper.MSyncImageLoader;
import com.obrevio.famcal.view.MyUserIcon;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class LargeTodayAdapter extends BaseExpandableListAdapter {
    /*
           * 事件组信息集合
            **/
    private ArrayList<String> groupdata;
    /*
    * 事件子信息集合
    **/
    private ArrayList<ArrayList<EventDao>> alldata;
    private Activity context;
    private UserDao userDao;
    /**
     * Group titles that mark the events and memos groups; they are matched with equals against
     * groupdata, and any other title is treated as a task group.
     */
    private String eventsstring;
    private String memosstring;
    /**
     * Space-separated IDs of every user in userDaos with a trailing space, e.g. "u1 u2 "; compared
     * with an event's filtered member list to tell whether it is shared with everyone.
     */
    private String allemails;
    private CircleDBHelper db;
    private String circleID;
    private ArrayList<UserDao> userDaos;
    private int dip40;
    private int dip24;
    private Typeface typeface;
    /*
   * 最近一次 getuser 查到的用户
   * */
    private UserDao shareuserDao;
    /**
     * Formats start times as hours and minutes; its time zone is reset from timeZone in the
     * constructor and in setdata, so times follow the chosen zone rather than the device default.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
    private String alldaystring;
    private TimeZone timeZone;

    private MSyncImageLoader mSyncImageLoader;//异步加载器
    private ExpandableListView listView;

    /**
     * Side length in pixels of each square memo thumbnail.
     */
    private int imagewidth;

    private int backcolor;
    private int textcolor;
    private int  linecolor;
    private int graytextcolor;

    private int moretextcolor;

    private int textsize12;
    private int textsize13;
    private int textsize15;

    /**
     * Placeholder drawable shown when a memo image bitmap is null; switched by the dark theme
     * flag.
     */
    private int mImageSource;
    /**
     * Receives getdate() after a task group's hide row is clicked; set through setimplet.
     */
    private TaskNotififidataset taskNotififidataset;


    /**
     * Stores the shared lists and resolves theme colours and text sizes once; userDaos must not be
     * null, since allemails is built from it here.
     */
    public LargeTodayAdapter(Activity context, CircleDBHelper db, String circleID, UserDao userDao , ArrayList<UserDao> userDaos, ArrayList<ArrayList <EventDao >> alldata, ArrayList<String> groupdata, Typeface typeface, MSyncImageLoader mSyncImageLoader, ExpandableListView listView, int screanwidth,TimeZone timeZone,String eventsstring,String memosstring) {
        this.timeZone=timeZone;
        this.context=context;
        this.eventsstring=eventsstring;
        this.memosstring=memosstring;
        alldaystring=context.getResources().getString(R.string.allday);
        this.alldata=alldata;
        this.groupdata=groupdata;
        this.userDao=userDao;

        this.db=db;
        this.circleID=circleID;
        this.userDaos=userDaos;
        this.dip40= dip2px(context,40);
        // dip24 holds 22dp in pixels, e.g. 22 * 2.0 + 0.5 = 44.5, truncated to 44 at density 2.0;
        // it sizes the member avatar icons.
        this.dip24=dip2px(context,22);
        allemails="";
        this.typeface=typeface;
        // Builds allemails; for users a and b this yields "a b ".
        for (int i = 0; i <userDaos.size() ; i++) {
            allemails=allemails+userDaos.get(i).getUserID()+" ";
        }
        this.mSyncImageLoader=mSyncImageLoader;
        this.listView=listView;
        imagewidth = (screanwidth-dip2px(context,87))/3;
        imagewidth=dip2px(context,140);

        sdf.setTimeZone(timeZone);
        // Dark theme swaps every colour and the image placeholder; the same block runs again in
        // setdata, so a theme change shows on the next refresh.
        if (MyApplication.backtheme){
            backcolor=context.getResources().getColor(R.color.blacktheme);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            graytextcolor=context.getResources().getColor(R.color.blackgraytext);
            moretextcolor=context.getResources().getColor(R.color.blackgraytext);
            mImageSource = R.drawable.loaddefault_black;
        }else {
            backcolor=context.getResources().getColor(R.color.white);
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            graytextcolor=context.getResources().getColor(R.color.circle_gray);
            moretextcolor=context.getResources().getColor(R.color.tasks_gray);
            mImageSource = R.drawable.loaddefault;
        }

        // Text size setting 2 raises each size by two: 12, 13 and 15 become 14, 15 and 17;
        // TextView.setTextSize reads these as sp.
        if(MyApplication.DisplayTextSize==2){
            textsize12=14;
            textsize13=15;
            textsize15=17;
        }else {
            textsize12=12;
            textsize13=13;
            textsize15=15;
        }

    }

    /**
     * Replaces all shown data and re-reads the theme and text size settings before redrawing. The
     * listView argument is used only to expand groups here; the listView field that image
     * callbacks search stays the one given to the constructor.
     */
    public void setdata(ArrayList<ArrayList <EventDao >> alldata, ArrayList<String> groupdata,ArrayList<UserDao> userDaos, UserDao userDao,ExpandableListView listView,TimeZone timeZone){
        this.timeZone=timeZone;
        sdf.setTimeZone(timeZone);
        this.alldata=alldata;
        this.groupdata=groupdata;
        this.userDaos=userDaos;
        this.userDao=userDao;
        allemails="";
        for (int i = 0; i <userDaos.size() ; i++) {
            allemails=allemails+userDaos.get(i).getUserID()+" ";
        }

        if (MyApplication.backtheme){
            backcolor=context.getResources().getColor(R.color.blacktheme);
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor=context.getResources().getColor(R.color.blackline_color);
            graytextcolor=context.getResources().getColor(R.color.blackgraytext);
            moretextcolor=context.getResources().getColor(R.color.blackgraytext);
            mImageSource = R.drawable.loaddefault_black;
        }else {
            backcolor=context.getResources().getColor(R.color.white);
            textcolor=context.getResources().getColor(R.color.circle_black);
            linecolor=context.getResources().getColor(R.color.line_color);
            graytextcolor=context.getResources().getColor(R.color.circle_gray);
            moretextcolor=context.getResources().getColor(R.color.tasks_gray);
            mImageSource = R.drawable.loaddefault;
        }
        if(MyApplication.DisplayTextSize==2){
            textsize12=14;
            textsize13=15;
            textsize15=17;
        }else {
            textsize12=12;
            textsize13=13;
            textsize15=15;
        }
        //设置数据
        notifyDataSetChanged();
        //重新展开
        for(int i = 0; i < groupdata.size(); i++){
            listView.expandGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        Log.v("mtest",groupdata.size()+"groupsize");
        return groupdata.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.v("mtest",alldata.get(groupPosition).size()+"childcountsize  "+groupPosition);
        if (groupdata.get(groupPosition).equals(eventsstring)){
            return alldata.get(groupPosition).size();
        }else if (groupdata.get(groupPosition).equals(memosstring)){
            return alldata.get(groupPosition).size();
        }else {
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupdata.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For a task group this returns the task at childPosition, even though such groups report
        // a single child.
        return alldata.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Must be called before any hide row can be clicked, because the click handler calls
     * taskNotififidataset.getdate() with no null check.
     */
    public void setimplet(TaskNotififidataset taskNotififidataset){
        this.taskNotififidataset=taskNotififidataset;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.todaygroup,null);
            viewHolder.group_allrl=(LinearLayout) convertView.findViewById(R.id.show_rl);
            viewHolder.grouptitle_tv=(TextView)convertView.findViewById(R.id.title_tv);
            viewHolder.grouphide_rl=(RelativeLayout)convertView.findViewById(R.id.hide_rl);
            viewHolder.grouphide_tv=(TextView)convertView.findViewById(R.id.hide_tv);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Tag 0 marks this view as a group header, distinct from the child types 1, 3 and 4 that
        // getChildView checks before reusing a view.
        convertView.setTag(R.id.fab_type,0);
        viewHolder.group_allrl.setBackgroundColor(backcolor);
        // whichtheme values outside 0 to 3 leave the title colour unchanged, which on a reused
        // header keeps the colour it had before.
        switch (MyApplication.whichtheme){
            case 0:
                viewHolder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.blue_theme));
                break;
            case 1:
                viewHolder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.orange_theme));
                break;
            case 2:
                viewHolder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.green_theme));
                break;
            case 3:
                viewHolder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.purple_theme));
                break;
        }
        viewHolder.grouptitle_tv.setText(groupdata.get(groupPosition));
        viewHolder.grouptitle_tv.setTypeface(typeface);
        viewHolder.grouptitle_tv.setTextSize(textsize13);
        if (groupdata.get(groupPosition).equals(eventsstring)){
            viewHolder.grouphide_rl.setVisibility(View.GONE);
            viewHolder.grouphide_tv.setVisibility(View.GONE);
        }else if (groupdata.get(groupPosition).equals(memosstring)){
            viewHolder.grouphide_rl.setVisibility(View.GONE);
            viewHolder.grouphide_tv.setVisibility(View.GONE);
        }else {
            String taskname=groupdata.get(groupPosition);
            // Task group titles carry a suffix that is cut off for display: if the last five
            // characters are "TASKS" those five are dropped, otherwise eight are, so "HomeTASKS"
            // shows "Home". A title shorter than five characters, or shorter than eight without
            // the TASKS ending, makes substring throw StringIndexOutOfBoundsException.
            String substring = taskname.substring(taskname.length()-5, taskname.length());
            if (substring.equals("TASKS")){
                viewHolder.grouptitle_tv.setText(groupdata.get(groupPosition).toString().substring(0, groupdata.get(groupPosition).toString().length()-5));
            }else {
                viewHolder.grouptitle_tv.setText(groupdata.get(groupPosition).toString().substring(0, groupdata.get(groupPosition).toString().length()-8));
            }
            viewHolder.grouphide_rl.setVisibility(View.VISIBLE);
            viewHolder.grouphide_tv.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind because it captures groupPosition and the header may
        // have been reused for another group.
        viewHolder.grouphide_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packagename=context.getPackageName();
                SharedPreferences.Editor editor=context.getSharedPreferences(packagename + "_preferences", Context.MODE_PRIVATE).edit();
                // Marks the list as hidden in the database using the first task's local list key,
                // so the group's task list must hold at least one item; the ProvideToday widget is
                // then told to refresh through the todaywidgetrefresh broadcast.
                if (groupPosition<alldata.size()){
                    db.updatelistshoworhide(alldata.get(groupPosition).get(0).getTasklocalfk(),circleID);
                    //更新widget
                    Intent broadintent = new Intent(context, ProvideToday.class);
                    broadintent.setAction("todaywidgetrefresh");
                    context.sendBroadcast(broadintent);
                }
                editor.commit();
                // Calls back to the object given to setimplet, after the database write and the
                // broadcast.
                taskNotififidataset.getdate();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (groupdata.get(groupPosition).equals(eventsstring)){
            ViewHolder holder;
            // A convertView is reused only when its fab_type tag is 1, so a memo or task row
            // recycled into an events slot is inflated afresh rather than read through holder
            // fields its layout never filled.
            if (convertView!=null&& (int)convertView.getTag(R.id.fab_type)==1){
                //复用
                holder=(ViewHolder)convertView.getTag();
                Log.v("mtets",groupPosition+"  "+childPosition+" loadevent");
            }else {
                holder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.eventinfo,null);
                holder.color_iv=(ImageView)convertView.findViewById(R.id.event_color);
                holder.time_tv=(TextView)convertView.findViewById(R.id.event_time);
                holder.title_tv=(TextView)convertView.findViewById(R.id.event_title);
                holder.event_line=(TextView)convertView.findViewById(R.id.event_line);
                holder.icon_iv=(ImageView)convertView.findViewById(R.id.event_icon);
                holder.user_lin=(LinearLayout)convertView.findViewById(R.id.menber_lin);
                holder.birthday_icon=(ImageView)convertView.findViewById(R.id.birthday_icon);
                convertView.setTag(holder);
            }
            convertView.setTag(R.id.fab_type,1);
            // Position tags are rewritten on every bind so they always describe the item shown
            // now, not the one the view was first built for.
            convertView.setTag(R.id.fab_childposition,childPosition);
            convertView.setTag(R.id.fab_groupposition,groupPosition);

            holder.title_tv.setTextSize(textsize15);
            holder.time_tv.setTextSize(textsize13);
            seteventtext(holder,alldata.get(groupPosition).get(childPosition),groupPosition,childPosition);
        }else if (groupdata.get(groupPosition).equals(memosstring)){
            ViewHolder holder;
            if (convertView!=null&& (int)convertView.getTag(R.id.fab_type)==4){
                //复用
                holder=(ViewHolder)convertView.getTag();
                Log.v("mtets",groupPosition+"  "+childPosition+" loadmemo");
            }else {
                holder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.newnoteitemadapter,null);
                holder.note_content=(TextView) convertView.findViewById(R.id.note_content);
                holder.note_date=(TextView)convertView.findViewById(R.id.note_time);
                holder.user_icon=(MyUserIcon) convertView.findViewById(R.id.user_iv);
                holder.note_line=(TextView)convertView.findViewById(R.id.note_line);
                holder.showcomment_rl=(RelativeLayout) convertView.findViewById(R.id.showcomment_rl);
                holder.iv1=(ImageView) convertView.findViewById(R.id.image1);
                holder.iv2=(ImageView) convertView.findViewById(R.id.image2);
                holder.iv3=(ImageView) convertView.findViewById(R.id.image3);
                holder.imagelin=(LinearLayout) convertView.findViewById(R.id.imagelin);
                holder.num_tv=(TextView)convertView.findViewById(R.id.num_tv);
                convertView.setTag(holder);
            }
            convertView.setTag(R.id.fab_type,4);
            convertView.setTag(R.id.fab_childposition,childPosition);
            convertView.setTag(R.id.fab_groupposition,groupPosition);
            EventDao eventDao =alldata.get(groupPosition).get(childPosition);

            holder.note_content.setTextSize(textsize15);
            holder.note_date.setTextSize(textsize13);
            holder.num_tv.setTextSize(textsize12);
            setnotetext(holder, eventDao,groupPosition,childPosition);
        }else {
            ViewHolder holder;
            if (convertView!=null&& (int)convertView.getTag(R.id.fab_type)==3){
                //复用
                holder=(ViewHolder)convertView.getTag();
                Log.v("mtets",groupPosition+"  "+childPosition+" loadtask");
            }else {
                holder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.todayfragmentadd,null);
                holder.add_lin=(LinearLayout) convertView.findViewById(R.id.add_view);
                holder.note_line=(TextView)convertView.findViewById(R.id.task_line);
                convertView.setTag(holder);
            }
            convertView.setTag(R.id.fab_type,3);
            convertView.setTag(R.id.fab_childposition,childPosition);
            convertView.setTag(R.id.fab_groupposition,groupPosition);
            // Caps the drawn tasks at five: a list of 8 gives len 5, a list of 3 gives 3.
            final int len=alldata.get(groupPosition).size()>5?5:alldata.get(groupPosition).size();
            // The container may be a reused view, so its old task rows are removed before new ones
            // are added; without this, rows would pile up on each bind.
            holder.add_lin.removeAllViews();
            holder.note_line.setBackgroundColor(linecolor);


            // Each task row is inflated fresh with a null parent and given its index i, which
            // settasktext uses to put the "+N more" label on row 4.
            for (int i=0; i<len; i++){
                View v = LayoutInflater.from(context).inflate(R.layout.newtaskitem, null);
                settasktext(v, alldata.get(groupPosition).get(i),groupPosition,i);
                holder.add_lin.addView(v);
            }
            }
         return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * events 数据渲染
     *
     * */
    private void seteventtext(final ViewHolder holder, EventDao eventDao, final int groupposition, final int childposition){
        //数据渲染
        holder.title_tv.setText(eventDao.getTitle());
        // The event title is set before the birthday check, and birthday rows then overwrite it
        // with the birthday name.
        holder.title_tv.setTextColor(textcolor);
        holder.time_tv.setTextColor(graytextcolor);
        holder.event_line.setBackgroundColor(linecolor);

        // user_lin is cleared first because the row may be reused and avatars are added to it
        // further down.
        holder.user_lin.removeAllViews();
        // Birthday and anniversary rows hide the colour dot, icon and member avatars and show only
        // the birthday icon, with a date in place of a time.
        if (eventDao.isIsbirthday()){
            holder.title_tv.setText(eventDao.getBirthdayname());
            holder.color_iv.setVisibility(View.GONE);
            holder.icon_iv.setVisibility(View.GONE);
            holder.user_lin.setVisibility(View.GONE);
            holder.birthday_icon.setVisibility(View.VISIBLE);
            if (eventDao.isIsanniverary()) {

                holder.birthday_icon.setImageResource(R.drawable.main_anniver);
                holder.time_tv.setText(DateFormateHelper.setdate(context, eventDao.getBirthdayrealdate()));
            }else {

                holder.birthday_icon.setImageResource(R.drawable.birthdayicon);
                // A getBirthwithoutyear value of 1 shows only month and day, formatted in
                // timeZone; any other value shows the full date.
                if (eventDao.getBirthwithoutyear() == 1) {
                    holder.time_tv.setText(DateFormateHelper.getmonthday(context, eventDao.getBirthdaydate(),timeZone));
                }else {
                    holder.time_tv.setText(DateFormateHelper.setdate(context, eventDao.getBirthdaydate()));
                }
            }
        }else {
            holder.birthday_icon.setVisibility(View.GONE);
            holder.user_lin.setVisibility(View.VISIBLE);
            long starttime = eventDao.getRepeatStartTime();
            // All-day events show the allday string; others show a start-to-end range when the
            // user's Showeventendtime setting is 1, else only the start time.
            if(eventDao.getRepeatIsAllDay()==1){
                holder.time_tv.setText(alldaystring);
            }else {
                //根据设置，判断日程页显示开始时间还是开始结束时间
                if(userDao.getShoweventendtime()==1){
                    holder.time_tv.setText(DateFormateHelper.geteventbegintoendtime(context, eventDao,timeZone));
                }else {
                    // The start time is formatted as HH:mm in timeZone and then passed through
                    // DateFormateHelper.set24hour.
                    holder.time_tv.setText(DateFormateHelper.set24hour(sdf.format(new Date(starttime))));
                }
            }



            if (  eventDao.getIslocal() == 1){// 本地日历事件，显示日历颜色
                // An event colour of zero falls back to the calendar's colour, so an event with no
                // colour of its own is tinted with its calendar's.
                int colorcolor=eventDao.getEvent_color();
                if (colorcolor==0){
                    colorcolor=eventDao.getCalendar_color();
                }
                holder.color_iv.setColorFilter(colorcolor);
                holder. color_iv.setVisibility(View.VISIBLE);
                holder.icon_iv.setVisibility(View.GONE);
            }else {

                holder.color_iv.setVisibility(View.GONE);
                holder.icon_iv.setVisibility(View.GONE);
                // Only members also found in userDaos are kept: for members "u1 u9 u2" and users
                // u1 and u2 the result is "u1 u2 ", in the original order with a trailing space.
                String members=eventDao.getWhoMembers();
                if (members!=null&&!members.equals("")){
                    String[] allmemberuserids=members.split(" ");
                    //过滤
                    members="";
                    for (int i = 0; i < allmemberuserids.length; i++) {
                        boolean isremove=true;
                        for (int j = 0; j <userDaos.size() ; j++) {
                            if (allmemberuserids[i].equals(userDaos.get(j).getUserID())){
                                isremove=false;
                                break;
                            }
                        }
                        if(isremove==false){
                            members=members+allmemberuserids[i]+" ";
                        }
                    }

                }
                // When the filtered list is null or empty, user_lin stays empty and no avatars are
                // shown.
                if (members!=null&&!members.equals("")){
                    //分享到所有人
                    if (Utils.samemembers(members, allemails)){

                        // When the members match all users, a single icon is drawn from
                        // shareuserDao, the user left by the most recent getuser call, with
                        // setinfo given true.
                        MyUserIcon userIcon=new MyUserIcon(context);
                        userIcon.setinfo(shareuserDao,3,true);
                        //设置宽高
                        holder.user_lin.addView(userIcon);
                        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(dip24,dip24);
                        layoutParams.setMargins(dip2px(context,5),0,0,0);
                        userIcon.setLayoutParams(layoutParams);
                    }else {
                        String[] membersIDS=members.split(" ");

                        // At most three avatars are drawn; each calls getuser, so shareuserDao
                        // becomes that member and is what setinfo falls back to when no round
                        // bitmap is produced.
                        int len=membersIDS.length>3?3:membersIDS.length;
                        for(int i=0;i<len;i++){
                            MyUserIcon userIcon=new MyUserIcon(context);
                            Bitmap iconbitmap=BitmapHelper.toRoundBitmap(getuser(membersIDS[i]), true);
                            if (iconbitmap!=null){
                                userIcon.setImageBitmap(iconbitmap);
                            }else{
                                userIcon.setinfo(shareuserDao,3,false);
                            }

                            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(dip24,dip24);
                            layoutParams.setMargins(dip2px(context,5),0,0,0);
                            holder.user_lin.addView(userIcon);
                            userIcon.setLayoutParams(layoutParams);
                        }
                        // For five members, three avatars are shown followed by " +2".
                        if (membersIDS.length>3){
                            //设置加号
                            TextView more_tv=new TextView(context);
                            more_tv.setPadding(0,dip2px(context,5),0,0);
                            more_tv.setText(" +"+(membersIDS.length-3));
                            more_tv.setTextColor(moretextcolor);
                            holder.user_lin.addView(more_tv);
                        }
                    }
                }
            }
        }
    }


    /*
    渲染task 数据
    */
    private void settasktext(View view, EventDao eventDao,int groupposition, final int childposition) {
        // Fills one newly inflated newtaskitem row; the view is never reused, so every field is
        // set here without clearing it first.
        ImageView checkcomp = (ImageView) view.findViewById(R.id.taskitem_comp_cb);
        final TextView tasktitle_tv = (TextView) view.findViewById(R.id.list_addtitle);
        final TextView more_tv = (TextView) view.findViewById(R.id.more_tv);
        tasktitle_tv.setTextSize(textsize15);
        more_tv.setTextSize(textsize12);
        final RelativeLayout rl_comp = (RelativeLayout) view.findViewById(R.id.taskitem_comp_rl);
        // The overflow label takes the theme colour, with the same mapping as the group title.
        switch (MyApplication.whichtheme){
            case 0:
                more_tv.setTextColor(context.getResources().getColor(R.color.blue_theme));
                break;
            case 1:
                more_tv.setTextColor(context.getResources().getColor(R.color.orange_theme));
                break;
            case 2:
                more_tv.setTextColor(context.getResources().getColor(R.color.green_theme));
                break;
            case 3:
                more_tv.setTextColor(context.getResources().getColor(R.color.purple_theme));
                break;
        }
        tasktitle_tv.setText(eventDao.getTitle());
        // Only the fifth row (index 4) of a list longer than five shows the overflow count: 7
        // tasks give "+2 more".
        if (alldata.get(groupposition).size()>5&&childposition==4){
            more_tv.setVisibility(View.VISIBLE);
            more_tv.setText("+"+(alldata.get(groupposition).size()-5)+" more");
        }else {
            more_tv.setVisibility(View.GONE);
        }
        // Parent tasks sit flush left while other tasks get a 20dp left margin on the completion
        // area; both are 40dp wide and full height.
        if (eventDao.isTaskisparent()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip40, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            rl_comp.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip40, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(DateFormateHelper.dip2px(context, 20), 0, 0, 0);
            rl_comp.setLayoutParams(layoutParams);
        }
        // Status 1 draws the title struck through over its whole length in gray with the today_gou
        // image; a null title skips the span but the gray colour is still set.
        if (eventDao.getTaskstatus() == 1) {

            if (eventDao.getTitle()!=null){
                SpannableString spannableString=new SpannableString(eventDao.getTitle());
                spannableString.setSpan(new StrikethroughSpan(),0,eventDao.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tasktitle_tv.setText(spannableString);
            }
            tasktitle_tv.setTextColor(context.getResources().getColor(R.color.circle_gray));
            checkcomp.setImageResource(R.drawable.today_gou);
        } else {
            tasktitle_tv.setTextColor(textcolor);
            // Open tasks with priority 0 get the today_quan image, or its black variant in dark
            // theme, and any other priority gets today_xing.
            if(eventDao.getTaskpriority()==0){
                if (MyApplication.backtheme){
                    checkcomp.setImageResource(R.drawable.today_quan_black);
                }else {
                    checkcomp.setImageResource(R.drawable.today_quan);
                }
            }else {
                checkcomp.setImageResource(R.drawable.today_xing);
            }
        }
    }

    /**
     * Note 数据渲染
     * */
    private void setnotetext(final ViewHolder holder, final EventDao eventDao, int groupPosition, final int childPosition) {
        // The divider is hidden only on the group's last memo, e.g. child 2 of 3.
        if(alldata.get(groupPosition).size()==childPosition+1){
            holder.note_line.setVisibility(View.GONE);
        }else {
            holder.note_line.setVisibility(View.VISIBLE);
        }
        // All three thumbnails are imagewidth squares, and the second and third get an 8dp left
        // gap; new LayoutParams are set on each bind.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imagewidth,imagewidth);
        holder.iv1.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imagewidth,imagewidth);
        layoutParams1.setMargins(dip2px(context,8),0,0,0);
        holder.iv2.setLayoutParams(layoutParams1);
        holder.iv3.setLayoutParams(layoutParams1);
        // The image strip is shown only when the memo has a non-empty image id string; onload then
        // decides each thumbnail's visibility.
        if(  eventDao.getNoteimageids()!=null&&!eventDao.getNoteimageids().equals("")){
            holder.imagelin.setVisibility(View.VISIBLE);
        }else {
            holder.imagelin.setVisibility(View.GONE);
        }
        //图片
        onload(holder.iv1,holder.iv2,holder.iv3,eventDao.getNoteimageids(),eventDao.getNotepk());
        holder.note_content.setText(eventDao.getTitle());
        holder.note_content.setTextColor(textcolor);
        holder.note_line.setBackgroundColor(linecolor);
        holder.num_tv.setTextColor(moretextcolor);
        // The comment count row is hidden at zero comments, though the number text is still set
        // below.
        if (eventDao.getNotecommentnum()==0){
            holder.showcomment_rl.setVisibility(View.GONE);
        }else {
            holder.showcomment_rl.setVisibility(View.VISIBLE);
        }
        holder.num_tv.setText(""+eventDao.getNotecommentnum());
        holder.user_icon.setVisibility(View.VISIBLE);
            // The creator's avatar is looked up through getuser; when no bitmap results,
            // shareuserDao tells whether the creator is a known user: an unknown one hides the
            // icon, and a known one is drawn by setinfo with 9 on tablets (MyApplication.ispad) or
            // 8 otherwise.
            Bitmap iconbitmap=BitmapHelper.toRoundBitmap(getuser(eventDao.getNotecreateuserid()), true);
            if (iconbitmap!=null){
                holder.user_icon.setImageBitmap(iconbitmap);
            }else {
                if (shareuserDao==null){
                    holder.user_icon.setVisibility(View.GONE);
                }else {
                    if (MyApplication.ispad){
                        holder.user_icon.setinfo(shareuserDao,9,false);
                    }else {
                        holder.user_icon.setinfo(shareuserDao,8,false);
                    }
                }
            }
        String date=DateFormateHelper.getmonthday(context,eventDao.getRepeatStartTime(),timeZone);
        holder.note_date.setText(date);
        holder.note_date.setText(R.string.main_today);
    }

    /**
     * Shows up to three thumbnails from a comma-separated id list; ids after the third are
     * ignored. Each ImageView is tagged with its id plus "_s" before loading so an asynchronous
     * result can find it again, and the loader's immediate return is applied at once, a null one
     * showing mImageSource. For "a,b", iv1 and iv2 load "a_s" and "b_s" while iv3 stays INVISIBLE
     * and keeps its space; with no ids all three are GONE.
     */
    public  void onload(final ImageView iv1,final ImageView iv2,final ImageView iv3, String imageids, String orderpk){
        if (imageids!=null&&!imageids.equals("")){
            String[] imageidss=imageids.split(",");
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            iv3.setVisibility(View.INVISIBLE);
            for(int i=0;i<imageidss.length;i++){

                // A new listener per image, so each callback works on its own.
                OnAvatarLoadListener imageLoadListener=new OnAvatarLoadListener();
                Bitmap bitmap;
                if (i==0){
                    iv1.setVisibility(View.VISIBLE);
                    Log.v("mtest","mSyncImageLoader  setdrawbale");
                    iv1.setTag(imageidss[i]+"_s");
                    bitmap = mSyncImageLoader.loadimage(imageidss[i]+"_s", context, imageidss[i]+"_s",imageLoadListener);
                    imageLoadListener.setDrawable(iv1,bitmap);

                }else if(i==1){
                    iv2.setVisibility(View.VISIBLE);
                    iv2.setTag(imageidss[i]+"_s");
                    bitmap = mSyncImageLoader.loadimage(imageidss[i]+"_s", context,imageidss[i]+"_s",imageLoadListener);
                    imageLoadListener.setDrawable(iv2,bitmap);

                }else if(i==2){
                    iv3.setVisibility(View.VISIBLE);
                    iv3.setTag(imageidss[i]+"_s");
                    bitmap = mSyncImageLoader.loadimage(imageidss[i]+"_s", context,imageidss[i]+"_s",imageLoadListener);
                    imageLoadListener.setDrawable(iv3,bitmap);

                }
            }
        }else {
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.GONE);
            iv3.setVisibility(View.GONE);
        }

    }

    /**
     * 图片异步加载基类
     */
    private abstract class OnImageLoadListener implements MSyncImageLoader.OnImageLoadListener{

        /**
         * onLoaded looks the view up by tag inside listView, so a row since rebound to another
         * image no longer matches and setDrawable receives null and draws nothing; if several
         * views share the tag, findViewWithTag returns the first one.
         */
        @Override
        public void onLoaded(String imageTag,final Bitmap bitmap) {
            final ImageView imageView = (ImageView) listView.findViewWithTag(imageTag);
            Log.v("mtest","tag"+imageTag+"childposition");
            setDrawable(imageView, bitmap);
        }

        /**
         * Load failures are ignored and leave the view with whatever image it already shows.
         */
        @Override
        public void onFailed(IOException e,String tag) {
        }

        public abstract void setDrawable(ImageView imageView, Bitmap bitmap);

    }


    /**
     * 把加载到的图片设置到ImageView，没有图片时显示默认图
     * */
    private class OnAvatarLoadListener extends OnImageLoadListener {

        @Override
        public void setDrawable(ImageView imageView, Bitmap bitmap) {
            Log.v("mtest","setdrawbale");
            if(imageView == null) {
                return;
            }
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(mImageSource);
            }
        }

    }

    /**
     * 根据用户ID获取头像，并记录对应用户
     * */
    private String getuser(String userid){
        // Resets shareuserDao before scanning so a miss leaves it null. The scan does not stop at
        // a match, so if userDaos holds the same ID twice the last one wins. Returns that user's
        // icon string, or null when no ID matches.
        shareuserDao=null;
        String userIcon=null;
        for(int i=0;i<userDaos.size();i++){
            if(userDaos.get(i).getUserID().equals(userid)){
                userIcon=userDaos.get(i).getUserIcon();
                shareuserDao=userDaos.get(i);
            }
        }
        return userIcon;
    }

    /**
     * dp转换px
     * */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 87dp at density 1.5 is
        // 130.5, plus 0.5 gives 131.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * viewholder
     * */
    class ViewHolder{
        /**
         * One holder type serves all four layouts; each branch of getGroupView and getChildView
         * fills only the fields its layout has, and the fab_type tag keeps a holder from being
         * read through another layout's fields.
         */
        LinearLayout group_allrl;
        TextView grouptitle_tv;
        RelativeLayout grouphide_rl;
        TextView grouphide_tv;
        ImageView birthday_icon;
        ImageView color_iv;
        TextView time_tv;
        TextView title_tv;
        TextView event_line;
        ImageView icon_iv;
        LinearLayout user_lin;
        TextView note_content;
        TextView note_date;
        MyUserIcon user_icon;
        TextView note_line;
        RelativeLayout showcomment_rl;
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        LinearLayout imagelin;
        TextView num_tv;
        LinearLayout add_lin;
        TextView more_tv;
        TextView addproject_tv;
        ImageView status_iv;
    }
}
