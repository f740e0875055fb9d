/*
 * Builds the rows of an expandable list that shows one day's items in three kinds of groups:
 * events, memos, and task lists. `groupdata` holds the group labels and `alldata` holds the items,
 * matched by index. A label equal to `eventsstring` or `memosstring` picks that kind of group, and
 * any other label is treated as a task list. `getChildView` inflates a different layout for each
 * kind and marks each row with an `R.id.fab_type` tag, so a recycled view is reused only for the
 * same kind. Theme colours and text sizes are read from `MyApplication` statics in the constructor
 * and again in `setdata`. Memo thumbnails load through `MSyncImageLoader` and are matched back to
 * their `ImageView` by tag. `setimplet` must be called before a task group's hide control is
 * tapped.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * Each task-list group collapses into one child row that shows up to five tasks. Event and memo
 * groups get one row per item.
 */
public class TodayAdapter extends BaseExpandableListAdapter {
    /**
     * Group labels, one per group, at the same index as their list in `alldata`. Task-list labels
     * end in "TASKS" or in another suffix, which `getGroupView` strips before display.
     */
    private ArrayList<String> groupdata;
    private ArrayList<ArrayList<EventDao>> alldata;
    private Activity context;
    /**
     * The events and memos strings are compared with `equals` against each label to choose the
     * group kind. So they must match the labels the caller builds.
     */
    private String eventsstring,memosstring,alldaystring;
    /**
     * Formats event start times as hour:minute. Its time zone is reset in both the constructor and
     * `setdata` to follow `timeZone`.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * `shareuserDao` is overwritten on every `getuser` call. The icon code then reads it, so it
     * holds the last member matched, or null.
     */
    private UserDao userDao,shareuserDao;
    private CircleDBHelper db;
    private ArrayList<UserDao> userDaos;
    private String circleID;
    private TaskNotififidataset taskNotififidataset;
    /**
     * `dip24` is set from 22 dp and sizes member avatars. `dip40` is the width of a task's status
     * column.
     */
    private int dip24,dip40;
    /**
     * Colours chosen by the dark or light theme. `imagewidth` is the side of a square memo
     * thumbnail. The `textsizeNN` values are scaled-pixel sizes that change with the display
     * text-size setting.
     */
    private int backcolor,textcolor,linecolor,graytextcolor,moretextcolor,imagewidth,textsize12,textsize13,textsize15;
    /**
     * Space-separated IDs of every circle member, with a trailing space. It is compared with an
     * event's filtered member list through `Utils.samemembers`.
     */
    private String allemails;
    private Typeface typeface;
    private MSyncImageLoader mSyncImageLoader;
    /**
     * Drawable shown in a thumbnail when the loader gives back no bitmap. The dark theme uses its
     * own variant.
     */
    private int mImageSource;
    private ExpandableListView listView;
    private TimeZone timeZone;
    /**
     * Three thumbnails must fit across the screen after 87 dp of margins. For example, with a
     * screenwidth of 1080 px at density 3, 87 dp is 261 px, so each thumbnail is (1080-261)/3 =
     * 273 px.
     */
    public TodayAdapter(Activity context,CircleDBHelper db,String circleID, UserDao userDao, ArrayList<UserDao> userDaos, ArrayList<ArrayList<EventDao>> alldata, ArrayList<String> groupdata, int itemwidth, Typeface typeface, MSyncImageLoader mSyncImageLoader, ExpandableListView listView, int screenwidth, TimeZone timeZone, String events, String memos) {
        this.timeZone = timeZone;
        this.context=context;
        this.eventsstring=events;
        this.memosstring=memos;
        alldaystring=context.getResources().getString(R.string.allday);
        this.alldata=alldata;
        this.groupdata=groupdata;
        this.userDao=userDao;
        this.db=db;
        this.circleID=circleID;
        this.userDaos=userDaos;
        dip24=dip2px(context,22);
        allemails="";
        this.typeface=typeface;
        // Builds `allemails` from the members. For example, IDs "a" and "b" give "a b ".
        for (int i = 0; i < userDaos.size(); i++) {
            allemails+=userDaos.get(i).getUserID()+" ";
        }
        this.mSyncImageLoader=mSyncImageLoader;
        this.listView=listView;
        imagewidth=(screenwidth-dip2px(context,87))/3;
        sdf.setTimeZone(timeZone);
        // Theme colours are picked once here. `setdata` repeats this, so a theme change shows up
        // on the next `setdata` rather than on `notifyDataSetChanged` alone.
        if(MyApplication.backtheme){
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
        dip40=DateFormateHelper.dip2px(context,40);
        // The larger display setting raises each text size by two: 12/13/15 becomes 14/15/17.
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
     * Replaces all data and re-reads the theme and text-size settings, then refreshes and expands
     * every group. The `listView` passed here is used only for expanding. Image callbacks still
     * search the list view given to the constructor.
     */
    public void setdata(ArrayList<ArrayList<EventDao>> alldata, ArrayList<String> groupdata, ArrayList<UserDao> userDaos, UserDao userDao, int itemwidth, ExpandableListView listView, TimeZone timeZone){
        this.timeZone=timeZone;
        this.alldata=alldata;
        this.groupdata=groupdata;
        this.userDaos=userDaos;
        this.userDao=userDao;
        sdf.setTimeZone(timeZone);
        allemails="";
        // `allemails` is rebuilt from empty so that members from the previous data do not remain.
        for (int i = 0; i < userDaos.size(); i++) {
            allemails+=userDaos.get(i).getUserID()+" ";
        }
        if(MyApplication.backtheme){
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
        // Notifying first makes the list know the new group count before each index from 0 to
        // size-1 is expanded.
        notifyDataSetChanged();
        for (int j = 0; j < groupdata.size(); j++) {
            listView.expandGroup (j);
        }
    }
    @Override
    public int getGroupCount() {
        Log.v("mtest", groupdata.size() + "groupsize");
        return groupdata.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.v("mtest", alldata.get(groupPosition).size() + "childcountsize  " + groupPosition);
        if(groupdata.get(groupPosition).equals(eventsstring)){
            return alldata.get(groupPosition).size();
        }else if(groupdata.get(groupPosition).equals(memosstring)){
            return alldata.get(groupPosition).size();
        }else {
            // task lists are shown as a single combined child row
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupdata.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For a task group, only child position 0 is requested, so this returns that group's first
        // task.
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
     * Supplies the callback whose `getdate` is called after a task group's hide control is tapped.
     * It must be set before any tap, or the tap fails on a null field.
     */
    public void setimplet(TaskNotififidataset set){
        this.taskNotififidataset=set;
    }
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.todaygroup,null);
            holder.group_allrl=(LinearLayout)convertView.findViewById(R.id.show_rl);
            holder.grouptitle_tv=(TextView)convertView.findViewById(R.id.title_tv);
            holder.grouphide_rl=(RelativeLayout)convertView.findViewById(R.id.hide_rl);
            holder.grouphide_tv=(TextView)convertView.findViewById(R.id.hide_tv);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Kind 0 marks a group row. Child rows use 1, 3 and 4 for events, tasks and memos.
        convertView.setTag(R.id.fab_type,0);
        holder.group_allrl.setBackgroundColor(backcolor);
        // The title colour follows `whichtheme` 0 to 3. Any other value leaves whatever colour the
        // recycled view already had.
        switch (MyApplication.whichtheme){
            case 0:
                holder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.blue_theme));
                break;
            case 1:
                holder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.orange_theme));
                break;
            case 2:
                holder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.green_theme));
                break;
            case 3:
                holder.grouptitle_tv.setTextColor(context.getResources().getColor(R.color.purple_theme));
                break;
        }
        holder.grouptitle_tv.setText(groupdata.get(groupPosition));
        holder.grouptitle_tv.setTypeface(typeface);
        holder.grouptitle_tv.setTextSize(textsize13);
        // Event and memo groups have no hide control.
        if(groupdata.get(groupPosition).equals(eventsstring)){
            holder.grouphide_rl.setVisibility(View.GONE);
            holder.grouphide_tv.setVisibility(View.GONE);
        }else if(groupdata.get(groupPosition).equals(memosstring)){
            holder.grouphide_rl.setVisibility(View.GONE);
            holder.grouphide_tv.setVisibility(View.GONE);
        }else {
            // task group names carry a type suffix that is stripped for display
            String name=groupdata.get(groupPosition);
            // A label ending in "TASKS" loses those five characters. Any other task label loses
            // its last eight characters, so task labels must be at least that long. For example,
            // "GroceriesTASKS" shows as "Groceries".
            if(name.substring(name.length()-5,name.length()).equals("TASKS")){
                holder.grouptitle_tv.setText(groupdata.get(groupPosition).toString().substring(0,groupdata.get(groupPosition).toString().length()-5));

            }else {
                holder.grouptitle_tv.setText(groupdata.get(groupPosition).toString().substring(0,groupdata.get(groupPosition).toString().length()-8));
            }
            holder.grouphide_rl.setVisibility(View.VISIBLE);
            holder.grouphide_tv.setVisibility(View.VISIBLE);
        }
        // A fresh listener is set on every bind so that it captures this row's current
        // `groupPosition`.
        holder.grouphide_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packagename=context.getPackageName();
                SharedPreferences sharedPreferences = context.getSharedPreferences(packagename + "_preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The guard skips the update when the group index is past `alldata`. Otherwise the
                // task-list key is taken from the group's first task, so the list must not be
                // empty. The database toggle comes before the widget broadcast so that the widget
                // reads the new state. `getdate` then reloads the adapter's data.
                if(groupPosition<alldata.size()){
                    db.updatelistshoworhide(alldata.get(groupPosition).get(0).getTasklocalfk(),circleID);
                    Intent intent = new Intent(context, ProvideToday.class);
                    intent.setAction("todaywidgetrefresh");
                    context.sendBroadcast(intent);
                }
                editor.commit();
                taskNotififidataset.getdate();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view=convertView;
        ViewHolder holder;
        if(groupdata.get(groupPosition).equals(eventsstring)) {
            if(view==null||(int)view.getTag(R.id.fab_type)!=1){
                holder = new ViewHolder();
                view= LayoutInflater.from(context).inflate(R.layout.eventinfo,null);
                holder.color_iv=(ImageView)view.findViewById(R.id.event_color);
                holder.time_tv=(TextView)view.findViewById(R.id.event_time);
                holder.title_tv=(TextView)view.findViewById(R.id.event_title);
                holder.event_line=(TextView)view.findViewById(R.id.event_line);
                holder.icon_iv=(ImageView)view.findViewById(R.id.event_icon);
                holder.user_lin=(LinearLayout)view.findViewById(R.id.menber_lin);
                holder.birthday_icon=(ImageView)view.findViewById(R.id.birthday_icon);
                view.setTag(holder);
            }else {
                holder=(ViewHolder)view.getTag();
                Log.v("mtets",groupPosition+"  "+childPosition+" loadevent");
            }
            // Records the row kind and the current positions on the view after each bind, whether
            // it was reused or inflated.
            view.setTag(R.id.fab_type,1);
            view.setTag(R.id.fab_childposition,childPosition);
            view.setTag(R.id.fab_groupposition,groupPosition);
            holder.title_tv.setTextSize(textsize15);
            holder.time_tv.setTextSize(textsize13);
            seteventtext(holder,alldata.get(groupPosition).get(childPosition),groupPosition,childPosition);
        }else if(groupdata.get(groupPosition).equals(memosstring)) {
            // Memo rows use kind 4. A view of another kind is replaced with a fresh memo layout.
            if(view==null||(int)view.getTag(R.id.fab_type)!=4){
                holder = new ViewHolder();
                view= LayoutInflater.from(context).inflate(R.layout.newnoteitemadapter,null);
                holder.note_content=(TextView)view.findViewById(R.id.note_content);
                holder.note_date=(TextView)view.findViewById(R.id.note_time);
                holder.user_icon=(MyUserIcon)view.findViewById(R.id.user_iv);
                holder.note_line=(TextView)view.findViewById(R.id.note_line);
                holder.showcomment_rl=(RelativeLayout)view.findViewById(R.id.showcomment_rl);
                holder.iv1=(ImageView)view.findViewById(R.id.image1);
                holder.iv2=(ImageView)view.findViewById(R.id.image2);
                holder.iv3=(ImageView)view.findViewById(R.id.image3);
                holder.imagelin=(LinearLayout)view.findViewById(R.id.imagelin);
                holder.num_tv=(TextView)view.findViewById(R.id.num_tv);
                view.setTag(holder);
            }else {
                holder=(ViewHolder)view.getTag();
                Log.v("mtets",groupPosition+"  "+childPosition+" loadmemo");
            }
            view.setTag(R.id.fab_type,4);
            view.setTag(R.id.fab_childposition,childPosition);
            view.setTag(R.id.fab_groupposition,groupPosition);
            EventDao ed=alldata.get(groupPosition).get(childPosition);
            holder.note_content.setTextSize(textsize15);
            holder.note_date.setTextSize(textsize13);
            holder.num_tv.setTextSize(textsize12);
            setnotetext(holder,ed,groupPosition,childPosition);
        }else {
            // A task group's single child row, which can show up to five tasks.
            if(view==null||(int)view.getTag(R.id.fab_type)!=3){
                holder = new ViewHolder();
                view= LayoutInflater.from(context).inflate(R.layout.todaytaskitem,null);
                holder.heng1=(RelativeLayout)view.findViewById(R.id.heng1);
                holder.title1=(TextView)view.findViewById(R.id.list_addtitle1);
                holder.status1=(ImageView)view.findViewById(R.id.taskitem_comp_cb1);
                holder.heng2=(RelativeLayout)view.findViewById(R.id.heng2);
                holder.title2=(TextView)view.findViewById(R.id.list_addtitle2);
                holder.status2=(ImageView)view.findViewById(R.id.taskitem_comp_cb2);
                holder.heng3=(RelativeLayout)view.findViewById(R.id.heng3);
                holder.title3=(TextView)view.findViewById(R.id.list_addtitle3);
                holder.status3=(ImageView)view.findViewById(R.id.taskitem_comp_cb3);
                holder.heng4=(RelativeLayout)view.findViewById(R.id.heng4);
                holder.title4=(TextView)view.findViewById(R.id.list_addtitle4);
                holder.status4=(ImageView)view.findViewById(R.id.taskitem_comp_cb4);
                holder.heng5=(RelativeLayout)view.findViewById(R.id.heng5);
                holder.title5=(TextView)view.findViewById(R.id.list_addtitle5);
                holder.status5=(ImageView)view.findViewById(R.id.taskitem_comp_cb5);
                holder.moretv=(TextView)view.findViewById(R.id.more_tv);
                holder.note_line=(TextView)view.findViewById(R.id.task_line);
                holder.status_rl1=(RelativeLayout)view.findViewById(R.id.taskitem_comp_rl1);
                holder.status_rl2=(RelativeLayout)view.findViewById(R.id.taskitem_comp_rl2);
                holder.status_rl3=(RelativeLayout)view.findViewById(R.id.taskitem_comp_rl3);
                holder.status_rl4=(RelativeLayout)view.findViewById(R.id.taskitem_comp_rl4);
                holder.status_rl5=(RelativeLayout)view.findViewById(R.id.taskitem_comp_rl5);
                view.setTag(holder);
            }else {
                holder=(ViewHolder)view.getTag();
            }
            view.setTag(R.id.fab_type,3);
            view.setTag(R.id.fab_childposition,childPosition);
            view.setTag(R.id.fab_groupposition,groupPosition);
            // Sizes are reapplied on every bind because a recycled row may have been sized under
            // another text-size setting.
            holder.title1.setTextSize(textsize15);
            holder.title2.setTextSize(textsize15);
            holder.title3.setTextSize(textsize15);
            holder.title4.setTextSize(textsize15);
            holder.title5.setTextSize(textsize15);
            holder.moretv.setTextSize(textsize12);
            setnewtaskstext(holder,alldata.get(groupPosition));
        }
        return view;
    }
    /**
     * All five slots are hidden first so that a recycled row shows no tasks left over from its
     * previous group. Only the first `min(size, 5)` slots are then filled and shown. For example,
     * 8 tasks fill slots 1 to 5 and show "+3 more".
     */
    private void setnewtaskstext(ViewHolder holder,ArrayList<EventDao> list){
        int size=list.size();
        holder.heng1.setVisibility(View.GONE);
        holder.heng2.setVisibility(View.GONE);
        holder.heng3.setVisibility(View.GONE);
        holder.heng4.setVisibility(View.GONE);
        holder.heng5.setVisibility(View.GONE);
        holder.note_line.setBackgroundColor(linecolor);
        // The "more" label uses the accent colour for `whichtheme` 0 to 3. Other values leave its
        // earlier colour.
        switch (MyApplication.whichtheme){
            case 0:
                holder.moretv.setTextColor(context.getResources().getColor(R.color.blue_theme));
                break;
            case 1:
                holder.moretv.setTextColor(context.getResources().getColor(R.color.orange_theme));
                break;
            case 2:
                holder.moretv.setTextColor(context.getResources().getColor(R.color.green_theme));
                break;
            case 3:
                holder.moretv.setTextColor(context.getResources().getColor(R.color.purple_theme));
                break;
        }
        if(size>5){
            holder.moretv.setText("+"+(size-5)+" more");
            holder.moretv.setVisibility(View.VISIBLE);
        }else {
            holder.moretv.setVisibility(View.GONE);
        }
        if(size>5){
            size=5;
        }
        for (int i = 0; i < size; i++) {
            switch (i){
                case 0:
                    sethengtasktext(list.get(i),holder.heng1,holder.title1,holder.status1,holder.status_rl1);
                    break;
                case 1:
                    sethengtasktext(list.get(i),holder.heng2,holder.title2,holder.status2,holder.status_rl2);
                    break;
                case 2:
                    sethengtasktext(list.get(i),holder.heng3,holder.title3,holder.status3,holder.status_rl3);
                    break;
                case 3:
                    sethengtasktext(list.get(i),holder.heng4,holder.title4,holder.status4,holder.status_rl4);
                    break;
                case 4:
                    sethengtasktext(list.get(i),holder.heng5,holder.title5,holder.status5,holder.status_rl5);
                    break;
            }
        }
    }
    /**
     * Fills one task slot. Status 1 strikes through the whole title, greys it and shows
     * `R.drawable.today_gou`. Any other status uses the theme text colour and picks an icon by
     * priority: 0 shows the theme's `today_quan` drawable, and any other value shows `today_xing`.
     * The status column is `dip40` wide, with a 20 dp left margin for tasks that are not parents.
     * The slot is made visible last.
     */
    private void sethengtasktext(EventDao ed, RelativeLayout heng, TextView title, ImageView status, RelativeLayout relativeLayout){
        title.setText(ed.getTitle());
        if(ed.getTaskstatus()==1){
            // The strikethrough is applied only when the title is non-null. A null title keeps the
            // plain `setText` result.
            if(ed.getTitle()!=null){
                SpannableString spannableString=new SpannableString(ed.getTitle());
                StrikethroughSpan span = new StrikethroughSpan();
                spannableString.setSpan(span, 0, ed.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(spannableString);
            }
            title.setTextColor(context.getResources().getColor(R.color.circle_gray));
            status.setImageResource(R.drawable.today_gou);
        }else {
            title.setTextColor(textcolor);
            if(ed.getTaskpriority()==0){
                if(MyApplication.backtheme){
                    status.setImageResource(R.drawable.today_quan_black);
                }else {
                    status.setImageResource(R.drawable.today_quan);
                }
            }else {
                status.setImageResource(R.drawable.today_xing);
            }
        }
        if(ed.isTaskisparent()){
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(dip40, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0,0,0,0);
            relativeLayout.setLayoutParams(layoutParams);
        }else {
            // subtasks are indented
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(dip40, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(DateFormateHelper.dip2px(context,20),0,0,0);
            relativeLayout.setLayoutParams(layoutParams);

        }
        heng.setVisibility(View.VISIBLE);
    }
    /**
     * Binds an event row. Member avatars are removed first so that a recycled row does not pile up
     * icons from earlier events.
     */
    private void seteventtext(final ViewHolder holder, EventDao ed,int groupPosition,int childPosition){
        holder.title_tv.setTextColor(textcolor);
        holder.time_tv.setTextColor(graytextcolor);
        holder.title_tv.setText(ed.getTitle());
        holder.event_line.setBackgroundColor(linecolor);
        holder.user_lin.removeAllViews();
            // Birthday and anniversary items hide the colour dot, the event icon and the member
            // avatars. An anniversary shows its real date. A birthday with `birthwithoutyear` set
            // to 1 shows only the month and day in `timeZone`; otherwise it shows the full date.
            if(ed.isIsbirthday()){
                holder.title_tv.setText(ed.getBirthdayname());
                holder.color_iv.setVisibility(View.GONE);
                holder.icon_iv.setVisibility(View.GONE);
                holder.user_lin.setVisibility(View.GONE);
                holder.birthday_icon.setVisibility(View.VISIBLE);
                if(ed.isIsanniverary()){
                    holder.birthday_icon.setImageResource(R.drawable.main_anniver);
                    holder.time_tv.setText(DateFormateHelper.setdate(context, ed.getBirthdayrealdate()));
                }else {
                    holder.birthday_icon.setImageResource(R.drawable.birthdayicon);
                    if(ed.getBirthwithoutyear()==1){
                        holder.time_tv.setText(DateFormateHelper.getmonthday(context, ed.getBirthdaydate(),timeZone));
                    }else {
                        holder.time_tv.setText(DateFormateHelper.setdate(context, ed.getBirthdaydate()));
                    }
                }
            }else {
                holder.birthday_icon.setVisibility(View.GONE);
                holder.user_lin.setVisibility(View.VISIBLE);
                // An all-day event shows the all-day string. Otherwise the user's
                // `showeventendtime` setting of 1 shows a start-to-end range. Any other value
                // shows only the start, formatted as HH:mm in `timeZone` and then passed through
                // `set24hour`.
                long time =ed.getRepeatStartTime();
                if(ed.getRepeatIsAllDay()==1){
                    holder.time_tv.setText(alldaystring);
                }else {
                    if(userDao.getShoweventendtime()==1){
                        holder.time_tv.setText(DateFormateHelper.geteventbegintoendtime(context,ed,timeZone));
                    }else {
                        String date=sdf.format(new Date(time));
                        date=DateFormateHelper.set24hour(date);
                        holder.time_tv.setText(date);
                    }
                }
                // Local events show a tinted dot. An event colour of 0 means "none", so the
                // calendar's colour is used instead.
                if(ed.getIslocal()==1){
                    int in =ed.getEvent_color();
                    int color;
                    if(in==0){
                        color=ed.getCalendar_color();
                    }else {
                        color=ed.getEvent_color();
                    }
                    holder.color_iv.setColorFilter(color);
                    holder.color_iv.setVisibility(View.VISIBLE);
                    holder.icon_iv.setVisibility(View.GONE);
                }else {
                    holder.color_iv.setVisibility(View.GONE);
                    holder.icon_iv.setVisibility(View.GONE);
                    // The event's member IDs are split on spaces and only those found in
                    // `userDaos` are kept. For example, "a x b" with circle members a and b
                    // becomes "a b ".
                    String whom=ed.getWhoMembers();
                    if(whom==null||whom.equals("")){
                    }else {
                        // keep only members that belong to this circle
                        String[] apps=whom.split(" ");
                        String tmp="";
                        for(int i=0;i<apps.length;i++){
                            boolean cirsharecurrentuser=true;
                            for(int j=0;j<userDaos.size();j++){
                                if(apps[i].equals(userDaos.get(j).getUserID())){
                                    cirsharecurrentuser=false;
                                    break;
                                }
                            }
                            if(cirsharecurrentuser==false){
                                tmp+=apps[i]+" ";
                            }
                        }
                        whom=tmp;
                    }
                    if(whom==null||whom.equals("")){

                    }else {
                        // When `Utils.samemembers` accepts the filtered list against `allemails`,
                        // one icon is built from whatever `shareuserDao` currently holds.
                        // Otherwise each member is drawn individually.
                        if(Utils.samemembers(whom, allemails)){
                            MyUserIcon imageView=new MyUserIcon(context);
                            imageView.setinfo(shareuserDao,3,true);
                            holder.user_lin.addView(imageView);
                            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(dip24,dip24);
                            params.setMargins(dip2px(context,5),0,0,0);
                            imageView.setLayoutParams(params);
                        }else {
                            // Up to three avatars are drawn, and any extra members are counted in
                            // a label. For example, 5 members give 3 icons and " +2".
                            String[] apps=whom.split(" ");
                            int length;
                            if(apps.length>3){
                                length=3;
                            }else {
                                length=apps.length;
                            }
                            for (int i=0;i<length;i++){
                                MyUserIcon imageView=new MyUserIcon(context);
                                // `getuser` sets `shareuserDao` to this member before the fallback
                                // below, so a missing photo falls back to that member's own info.
                                // It falls back to null if the ID is not found.
                                Bitmap bmp=BitmapHelper.toRoundBitmap(getuser(apps[i]),true);
                                if(bmp!=null){
                                    imageView.setImageBitmap(bmp);
                                }else {
                                    imageView.setinfo(shareuserDao,3,false);
                                }
                                LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(dip24,dip24);
                                params.setMargins(dip2px(context,5),0,0,0);
                                holder.user_lin.addView(imageView);
                                imageView.setLayoutParams(params);
                            }
                            if(apps.length>3){
                                TextView textView=new TextView(context);
                                textView.setPadding(0,dip2px(context,5),0,0);
                                textView.setText(" +"+(apps.length-3));
                                textView.setTextColor(moretextcolor);
                                holder.user_lin.addView(textView);
                            }
                        }
                    }
                }

            }
    }
    /**
     * Binds a memo row. The divider is hidden on the last child: with 3 memos, `childPosition` 2
     * gives 3 == 2+1.
     */
    private void setnotetext(final ViewHolder holder,EventDao ed,int groupPosition,int childPosition){
        if(alldata.get(groupPosition).size()==childPosition+1){
            holder.note_line.setVisibility(View.GONE);
        }else {
            holder.note_line.setVisibility(View.VISIBLE);
        }
        // Thumbnails are square at `imagewidth`. The second and third share one params object with
        // an 8 dp left gap.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imagewidth, imagewidth);
        holder.iv1.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imagewidth, imagewidth);
        layoutParams1.setMargins(dip2px(context,8),0,0,0);
        holder.iv2.setLayoutParams(layoutParams1);
        holder.iv3.setLayoutParams(layoutParams1);
            if(ed.getNoteimageids()==null||ed.getNoteimageids().equals("")){
                holder.imagelin.setVisibility(View.GONE);
            }else {
                holder.imagelin.setVisibility(View.VISIBLE);
            }
        // `onload` runs even when there are no images, so that stale thumbnails on a recycled row
        // are hidden.
        onload(holder.iv1,holder.iv2,holder.iv3,ed.getNoteimageids(),ed.getNotepk());
            holder.note_content.setText(ed.getTitle());
            holder.note_content.setTextColor(textcolor);
            holder.note_line.setBackgroundColor(linecolor);
            holder.num_tv.setTextColor(moretextcolor);
            // The comment badge is hidden at zero. The count text is still set either way.
            if(ed.getNotecommentnum()==0){
                holder.showcomment_rl.setVisibility(View.GONE);
            }else {
                holder.showcomment_rl.setVisibility(View.VISIBLE);
            }
            holder.num_tv.setText(ed.getNotecommentnum()+"");
            holder.user_icon.setVisibility(View.VISIBLE);
            // Shows the creator's round photo. Without one, it shows icon info from the matched
            // member, or hides the icon if the creator is not in the circle.
            Bitmap bmp=BitmapHelper.toRoundBitmap(getuser(ed.getNotecreateuserid()),true);
            if(bmp!=null){
                holder.user_icon.setImageBitmap(bmp);
            }else if(shareuserDao==null){
                holder.user_icon.setVisibility(View.GONE);
            }else {
                holder.user_icon.setinfo(shareuserDao,8,false);
            }
        // The second `setText` replaces the first, so the row shows the `R.string.main_today`
        // text.
        String date=DateFormateHelper.getmonthday(context,ed.getRepeatStartTime(),timeZone);
        holder.note_date.setText(date);
        holder.note_date.setText(R.string.main_today);
    }
    /**
     * One holder type serves every row kind. Each layout fills only the fields it inflates and
     * leaves the rest null.
     */
    class ViewHolder{
        LinearLayout group_allrl;
        TextView grouptitle_tv,grouphide_tv;
        RelativeLayout grouphide_rl;
        ImageView color_iv,icon_iv;
        TextView time_tv,title_tv,event_line,moretv,more_tv,note_content,note_date,num_tv,note_line,addproject_tv;
        RelativeLayout showcomment_rl,heng1,heng2,heng3,heng4,heng5,status_rl1,status_rl2,status_rl3,status_rl4,status_rl5;
        ImageView status_iv,iv1,iv2,iv3,birthday_icon,status1,status2,status3,status4,status5;
        TextView title1,title2,title3,title4,title5;
        LinearLayout user_lin;
        MyUserIcon user_icon;
        LinearLayout add_lin,imagelin;
    }
    /**
     * `notenames` is a comma-separated list of image names. Only the first three are shown. The
     * views start INVISIBLE, keeping their space, and each used slot becomes VISIBLE. For example,
     * "p,q" shows iv1 and iv2 while iv3 stays invisible. Each view is tagged with the name plus
     * "_s", the same key passed to the loader. Whatever `loadimage` returns is applied at once,
     * with `mImageSource` used when it is null. A later callback finds the view again through that
     * tag.
     */
    public void onload(ImageView iv1,ImageView iv2,ImageView iv3,String notenames,String localfk ) {
        if(notenames==null||notenames.equals("")){
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.GONE);
            iv3.setVisibility(View.GONE);
        }else {
            String[] images =notenames.split(",");
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            iv3.setVisibility(View.INVISIBLE);
            for(int i=0;i<images.length;i++){
                OnAvatarLoadListener onAvatarLoadListener=new OnAvatarLoadListener();
                if(i==0){
                    iv1.setVisibility(View.VISIBLE);
                    Log.v("mtest", "mSyncImageLoader  setdrawbale");
                    iv1.setTag(images[i] + "_s");
                    onAvatarLoadListener.setDrawable(iv1,mSyncImageLoader.loadimage(images[i] + "_s", context, images[i] + "_s", onAvatarLoadListener));
                }else if(i==1){
                    iv2.setVisibility(View.VISIBLE);
                    iv2.setTag(images[i] + "_s");
                    onAvatarLoadListener.setDrawable(iv2,mSyncImageLoader.loadimage(images[i] + "_s", context, images[i] + "_s", onAvatarLoadListener));
                }else if(i==2){
                    iv3.setVisibility(View.VISIBLE);
                    iv3.setTag(images[i] + "_s");
                    onAvatarLoadListener.setDrawable(iv3,mSyncImageLoader.loadimage(images[i] + "_s", context, images[i] + "_s", onAvatarLoadListener));
                }
            }
        }
    }
    /**
     * Callbacks from the loader. Failures are ignored, leaving whatever image was set when loading
     * began.
     */
    private abstract class OnImageLoadListener implements MSyncImageLoader.OnImageLoadListener {

        @Override
        public void onFailed(IOException e, String tag) {
        }

        @Override
        public void onLoaded(String tag, Bitmap bitmap) {
            // The view is looked up by tag rather than held, so an image lands only on a row still
            // tagged with that name. If the row has been reused for another memo, the lookup
            // returns null and `setDrawable` does nothing.
            ImageView iv = (ImageView) listView.findViewWithTag(tag);
            Log.v("mtest", "tag" + tag+"childposition");
            setDrawable(iv,bitmap);
        }

        public abstract  void setDrawable(ImageView iv ,Bitmap itemclickbitmap);
    }
    private class OnAvatarLoadListener extends  OnImageLoadListener{

        @Override
        public void setDrawable(ImageView iv, Bitmap itemclickbitmap) {
            Log.v("mtest","setdrawbale");
            if(iv==null)
                return;
            if(itemclickbitmap!=null)
                iv.setImageBitmap(itemclickbitmap);
            else
                iv.setImageResource(mImageSource);
        }
    }
    /**
     * Scans every member and keeps the last whose ID equals `name`. It returns that member's icon
     * string and stores the member in `shareuserDao`. With no match, both are null.
     */
    private String getuser(String name){
        String icon=null;
        shareuserDao=null;
        for (int i = 0; i < userDaos.size(); i++) {
            if(userDaos.get(i).getUserID().equals(name)){
                icon= userDaos.get(i).getUserIcon();
                shareuserDao=userDaos.get(i);
            }
        }
        return icon;
    }
    /**
     * Rounds to the nearest pixel. For example, 22 dp at density 2.75 gives 60.5 + 0.5 = 61.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
