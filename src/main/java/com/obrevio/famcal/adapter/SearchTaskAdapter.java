/*
 * Backs an expandable list of task search results. Each group is a key from mgroup, shown as the
 * title of the matching task in the flat task list, and its children are the tasks stored under
 * that key in alllist. A child row shows the title, a priority star and a completion toggle.
 * Tapping the toggle writes the new status through CircleDBHelper, carries it between a parent
 * task and its subtasks, then asks the TaskNotififidataset callback to reload. Colors follow
 * MyApplication.backtheme and are read again on every setdata call, which also expands all groups.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.TaskNotififidataset;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

public class SearchTaskAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Maps a group key to its child tasks. Every key in mgroup must be present here, or
     * getChildrenCount, getChild and getChildView fail on a null list.
     */
    private TreeMap<String, ArrayList<TaskDao>> alllist = new TreeMap<String, ArrayList<TaskDao>>();
    /**
     * Flat task list, searched only to turn a group key (a task local PK) into the title shown on
     * the header.
     */
    private ArrayList<TaskDao> lists=new ArrayList<TaskDao>();
    /**
     * Group keys in display order; a group's position is its index here.
     */
    private ArrayList<String> mgroup=new ArrayList<String>();
    /**
     * Theme-dependent colors, set in the constructor and again in setdata from
     * MyApplication.backtheme.
     */
    private int textcolor;
    private int linecolor;
    private int graytextcolor;
    private Typeface typeface;
    private TaskNotififidataset taskNotififidataset;
    private String shoppingstring;
    private CircleDBHelper db;
    private UserDao userDao;
    private ArrayList<UserDao> userDaos;
    private int backcolor;
    /**
     * Set as a side effect of getuser to the last matching user.
     */
    private UserDao shareuserDao;

    public SearchTaskAdapter(Activity context, TreeMap<String, ArrayList<TaskDao>> alllist,
                             ArrayList<TaskDao> lists, ArrayList<String> mgroup, ArrayList<UserDao> userDaoss, CircleDBHelper db, UserDao userDao,
                             Typeface typeface) {
        this.context=context;
        this.lists=lists;
        this.alllist=alllist;
        this.mgroup = mgroup;
        this.typeface = typeface;
        this.userDaos = userDaoss;
        this.typeface = typeface;
        this.userDao = userDao;
        this.db = db;
        shoppingstring = context.getResources().getString(R.string.main_shopping);
        // A true backtheme picks the black palette; false picks the light one.
        if (MyApplication.backtheme) {
            backcolor = context.getResources().getColor(R.color.blacktheme);
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            graytextcolor = context.getResources().getColor(R.color.blackgraytext);
        } else {
            backcolor = context.getResources().getColor(R.color.white);
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            graytextcolor = context.getResources().getColor(R.color.circle_gray);
        }
    }

    /**
     * Swaps in new result data, reads the theme colors again so a theme switch since construction
     * is applied, redraws, then expands every group. Expanding comes after notifyDataSetChanged so
     * the positions passed to expandGroup refer to the new groups.
     */
    public void setdata(TreeMap<String, ArrayList<TaskDao>> alllist, ArrayList<TaskDao> lists, ArrayList<String> mgroup,ExpandableListView expandableListView){
        this.alllist = alllist;
        this.lists=lists;
        this.mgroup = mgroup;
        if (MyApplication.backtheme) {
            backcolor = context.getResources().getColor(R.color.blacktheme);
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            graytextcolor = context.getResources().getColor(R.color.blackgraytext);
        } else {
            backcolor = context.getResources().getColor(R.color.white);
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            graytextcolor = context.getResources().getColor(R.color.circle_gray);
        }
        notifyDataSetChanged();
        for (int i = 0; i < mgroup.size(); i++) {
            expandableListView.expandGroup(i);
        }

    }

    /**
     * Must be called before any completion toggle is tapped, because the click handler calls
     * taskNotififidataset.getdate() with no null check.
     */
    public void setimplet(TaskNotififidataset taskNotififidataset){
        this.taskNotififidataset = taskNotififidataset;
    }

    @Override
    public int getGroupCount() {
        return mgroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return alllist.get(mgroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mgroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return alllist.get(mgroup.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so they do not follow an item when the data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh group row is inflated on every call and convertView is ignored, so no header
        // state carries over between groups.
        View view = LayoutInflater.from(context).inflate(R.layout.notegroup, null);
        RelativeLayout all_rl = (RelativeLayout) view.findViewById(R.id.all_rl);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        all_rl.setBackgroundColor(backcolor);
        title_tv.setTypeface(typeface);

        String mgroupStr = mgroup.get(groupPosition);
        // Replaces the key with the title of the first task in lists whose local PK equals it. If
        // none matches, the raw key is shown.
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getTpLocalPK().equals(mgroupStr)) {
                mgroupStr=lists.get(i).getTpTitle();
                break;
            }
        }
        title_tv.setText(mgroupStr);
        // The header takes the accent color for themes 0 to 3; any other value leaves the layout's
        // own text color.
        switch (MyApplication.whichtheme) {
            case 0:
                title_tv.setTextColor(context.getResources().getColor(R.color.blue_theme));
                break;
            case 1:
                title_tv.setTextColor(context.getResources().getColor(R.color.orange_theme));
                break;
            case 2:
                title_tv.setTextColor(context.getResources().getColor(R.color.green_theme));
                break;
            case 3:
                title_tv.setTextColor(context.getResources().getColor(R.color.purple_theme));
                break;

        }
        // Tag fab_type 0 marks a group row and child rows set 1, so code holding only the view can
        // tell the two apart.
        view.setTag(R.id.fab_type, 0);
        // The first header gets 20dp of top padding and later ones 28dp, to separate them from the
        // group above. The left inset is 56dp in both cases.
        if (groupPosition == 0) {
            title_tv.setPadding(dip2px(context, 56), dip2px(context, 20), 0, dip2px(context, 8));
        } else {
            title_tv.setPadding(dip2px(context, 56), dip2px(context, 28), 0, dip2px(context, 8));
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: views are found once and cached in a ViewHolder tag. Every attribute
        // below must therefore be set on each call, or a reused row keeps another task's look.
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.searchtaskitem, null);
            holder.title_tv=(TextView)convertView.findViewById(R.id.tasktitle_tv);
            holder.status_iv=(ImageView)convertView.findViewById(R.id.taskitem_comp_cb);
            holder.status_rl = (RelativeLayout) convertView.findViewById(R.id.taskitem_comp_rl);
            holder.priority_iv=(ImageView)convertView.findViewById(R.id.proiroty_iv);
            holder.line_tv=(TextView)convertView.findViewById(R.id.task_line);
            holder.left_rl = (RelativeLayout) convertView.findViewById(R.id.left_rl);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Position tags let code that holds only the row view find this task in alllist.
        convertView.setTag(R.id.fab_type, 1);
        convertView.setTag(R.id.fab_childposition, childPosition);
        convertView.setTag(R.id.fab_groupposition, groupPosition);
        final TaskDao taskDao=alllist.get(mgroup.get(groupPosition)).get(childPosition);
        holder.line_tv.setBackgroundColor(linecolor);
        // The plain title is set first so a recycled row drops any strikethrough left by a
        // completed task.
        holder.title_tv.setText(taskDao.getTpTitle());

        // Parent tasks hide left_rl; subtasks show it.
        if (taskDao.isIsparenttask()) {
            holder.left_rl.setVisibility(View.GONE);
        } else {
            holder.left_rl.setVisibility(View.VISIBLE);
        }

        // Priority 0 hides the star; any other value shows the selected star.
        if (taskDao.getTpNewPriority() == 0) {
            holder.priority_iv.setImageResource(R.drawable.wujiaoxing);
            holder.priority_iv.setVisibility(View.GONE);
        } else {
            holder.priority_iv.setVisibility(View.VISIBLE);
            holder.priority_iv.setImageResource(R.drawable.wujiaoxing_sel);
        }

        // Status 1 shows the grey check and a struck-through gray title. Any other status shows
        // the unchecked drawable and normal text color.
        if (taskDao.getTpStatus() == 1) {
            if (MyApplication.backtheme) {
                holder.status_iv.setImageResource(R.drawable.yougou_hui_black);
            } else {
                holder.status_iv.setImageResource(R.drawable.yougou_hui);
            }
            if (taskDao.getTpTitle() != null) {
                SpannableString spannableString = new SpannableString(taskDao.getTpTitle());
                // The span covers the whole title, from 0 to its length.
                spannableString.setSpan(new StrikethroughSpan(), 0, taskDao.getTpTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title_tv.setText(spannableString);
            }
            holder.title_tv.setTextColor(graytextcolor);
        } else {
            holder.title_tv.setTextColor(textcolor);
            if (MyApplication.backtheme) {
                holder.status_iv.setImageResource(R.drawable.tasks_status_black_drawable);
            } else {
                holder.status_iv.setImageResource(R.drawable.task_status_drawable);
            }
        }
        // A new listener is attached on each bind, replacing the one from the row's previous task,
        // and it captures this call's final taskDao.
        holder.status_rl .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopening sets the task back to 0. A subtask also reopens its parent, found by
                // the subtask's local FK, if that parent is complete, so the parent does not stay
                // done while this subtask is open.
                if (taskDao.getTpStatus() == 1) {
                    justupdatestatus(taskDao,0);
                    if (!taskDao.isIsparenttask()) {
                        ArrayList<TaskDao> lists = db.gettasksbylocalpk(taskDao.getTpCircleID(),taskDao.getTpLocalFK());
                        if (lists.size() > 0) {
                            TaskDao parentTask = lists.get(0);
                            if (parentTask.getTpStatus() == 1) {
                                justupdatestatus(parentTask,0);
                            }
                        }
                    }
                } else {
                    // Completing a parent also completes each task that gettasksbypk returns for
                    // its local PK and that is still at status 0. With no such tasks, only the
                    // parent changes.
                    if(taskDao.isIsparenttask()){
                        ArrayList<TaskDao> mtaskDaoss=db.gettasksbypk(taskDao.getTpCircleID(),taskDao.getTpLocalPK(),true,1,null,false);
                        if(mtaskDaoss!=null&&mtaskDaoss.size()>0){
                            justupdatestatus(taskDao,1);
                            for (int i = 0; i < mtaskDaoss.size(); i++) {
                                if(mtaskDaoss.get(i).getTpStatus()==0){
                                    justupdatestatus(mtaskDaoss.get(i),1);
                                }
                            }
                        }else {
                            justupdatestatus(taskDao,1);
                        }
                    }else {
                        justupdatestatus(taskDao,1);
                    }
                }
                // Raises the global refresh flag and asks the host to reload, since the adapter's
                // own lists are not changed here.
                MyApplication.needupdate = true;
                taskNotififidataset.getdate();
            }
        });
        return convertView;
    }



    /**
     * Every status write goes through db.updatestatus with the acting user's ID and name plus the
     * task's share emails and local FK.
     */
    private void justupdatestatus(TaskDao taskDao,int status){//status 1 代表完成  0未完成
        db.updatestatus(taskDao.getTpCircleID(),taskDao.getTpLocalPK(),status,taskDao.getTpTitle(),userDao.getUserID(), userDao.getUserName(),taskDao.getTpShareEmails(),taskDao.getTpLocalFK());
    }

    private void inserttask(TaskDao mtaskDao2) {
        // Sync status 1 is set on the task object before it is handed to db.inserttask.
        mtaskDao2.setSyncstatus(1);
        db.inserttask(mtaskDao2,true, userDao.getUserID(), userDao.getUserName(),null);
    }

    /**
     * Computes a repeating task's next due date as epoch milliseconds. It starts from the task's
     * due date read in UTC when isTpDueDateNo is true; otherwise it starts from the current time
     * in the device zone.
     */
    private long getnewdate(TaskDao taskDao){
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        if (taskDao.isTpDueDateNo()) {
            gregorianCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            gregorianCalendar.setTimeInMillis(taskDao.getTpDueDate());
        }

        // The repeat cycle counts from 0, so the step is cycle + 1 units of the repeat type. For
        // example, daily with cycle 0 adds 1 day, and weekly with cycle 1 adds 14 days.
        int mtpRepeatCycle = taskDao.getTpRepeatCycle();
        int mtpRepeatType = taskDao.getTpRepeatType();

        int mmonth;
        int myear;
        int currentmonth;
        int currentyear;

        switch (mtpRepeatType) {
            case 0://天
                gregorianCalendar.add(Calendar.DATE, mtpRepeatCycle + 1);
                break;
            case 1://周
                gregorianCalendar.add(Calendar.DATE, (mtpRepeatCycle + 1) * 7);
                break;
            // Any repeat type other than 0 or 1 steps by months.
            default://月
                currentmonth = gregorianCalendar.get(Calendar.MONTH) + 1;
                currentyear = gregorianCalendar.get(Calendar.YEAR);
                int max_day_before = gregorianCalendar.get(Calendar.DATE);
                // Target month in the range 1 to 12, wrapping into the following years. For
                // example, November (11) with cycle 2 gives 14, which becomes February of the next
                // year.
                mmonth = currentmonth + mtpRepeatCycle + 1;
                myear = currentyear;
                while (mmonth > 12) {
                    mmonth = mmonth - 12;
                    myear = myear + 1;
                }
                int max_day = DateFormateHelper.getmaxday(mmonth, myear);
                // The day is capped at the target month's length from getmaxday, so the 31st
                // stepped into a month whose maximum is 30 becomes the 30th.
                if (max_day_before > max_day) {
                    gregorianCalendar.set(Calendar.DATE, max_day);
                } else {
                    gregorianCalendar.set(Calendar.DATE, max_day_before);
                }
                gregorianCalendar.set(Calendar.MONTH, (mmonth - 1));
                gregorianCalendar.set(Calendar.YEAR, myear);
                break;
        }

        // Switches the zone to UTC and clears the time-of-day fields, so the result falls at 00:00
        // UTC.
        gregorianCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
        gregorianCalendar.set(Calendar.MINUTE, 0);
        gregorianCalendar.set(Calendar.SECOND, 0);
        gregorianCalendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = gregorianCalendar.getTimeInMillis();

        return timeInMillis;
    }

    /**
     * Returns the icon of the last userDaos entry whose user ID equals shareEmail, or null if none
     * matches. The loop has no break, so when several entries match, the last one wins and is also
     * stored in shareuserDao.
     */
    private String getuser(String shareEmail)
    {  String shareuser=null;
        for (int j = 0; j < userDaos.size(); j++) {
            if(userDaos.get(j).getUserID().equals(shareEmail)){
                shareuser=userDaos.get(j).getUserIcon();
                shareuserDao=userDaos.get(j);
            }
        }
        return shareuser;
    }

    /**
     * Converts dp to pixels, rounding half up. At density 2.625, 20dp is 52.5 + 0.5 = 53 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
    /**
     * Caches a child row's views in the row's tag so recycled rows skip findViewById.
     */
    class  ViewHolder{
        private TextView title_tv;
        private ImageView status_iv;
        private RelativeLayout status_rl;
        private RelativeLayout left_rl;
        private ImageView priority_iv;
        TextView line_tv;

    }
}
