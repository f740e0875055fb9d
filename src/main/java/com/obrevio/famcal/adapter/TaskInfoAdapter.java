/*
 * Binds a list of TaskDao rows to task_item views and lets a tap on a row's status area write a
 * new status through CircleDBHelper. The setters setsort, setdata, setSelecteditem and setfontsize
 * store display state and call notifyDataSetChanged, and getView reads that state on every bind.
 * setdata filters using the issort and isuncompletedup flags left by the most recent setsort call.
 * A status tap updates the task, and for a project its fetched tasks too, and may insert the next
 * occurrence of a repeating task. It then sets MyApplication.needupdate and calls the
 * TaskNotififidataset given to setimplet, so setimplet must come before the first tap.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.UUID;

public class TaskInfoAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<TaskDao> tasks;
    /**
     * Holds the user IDs of every member passed to the constructor, each followed by a space, so
     * the string ends with a trailing space; it stays empty when userDaos is empty.
     */
    private String allemails = "";
    private CircleDBHelper db;
    private String circleid;
    private int duesoon;
    private UserDao userDao;
    /**
     * Row position painted with selectedcolor when needselected is true and isedit is false. It is
     * compared with the getView position rather than a task key, so after the list changes it
     * marks whatever task now sits at that position.
     */
    private int selecteditem;
    private boolean needselected;
    private UserDao shareuserDao;
    private ArrayList<UserDao> userDaos;
    private TaskNotififidataset taskNotififidataset;
    /**
     * When true, row highlighting follows each task's own isIsedit flag instead of selecteditem.
     */
    private boolean isedit;
    /**
     * issort shows the sort handle and disables the status tap. Together with isuncompletedup, it
     * makes setsort and setdata drop tasks whose status is 1 from the shown list.
     */
    private boolean issort;
    private boolean isuncompletedup;
    /**
     * Theme colors chosen by MyApplication.backtheme. They are re-read in setsort and setdata, so
     * a theme switch shows up on the next data refresh.
     */
    private int backcolor;
    private int textcolor;
    private int linecolor;
    private int graytextcolor;
    private int selectedcolor;
    /**
     * Pixel size of 24 dp on this screen, computed once in the constructor.
     */
    private int dip24;
    /**
     * Title size in sp units for setTextSize: 17 when MyApplication.DisplayTextSize is 2,
     * otherwise 15.
     */
    private int textsize15;

    public TaskInfoAdapter(Activity context, ArrayList<TaskDao> tasks, ArrayList<UserDao> userDaos, CircleDBHelper db, String circleid, int duesoon, UserDao userDao){
        this.context = context;
        this.tasks = tasks;
        this.userDaos = userDaos;
        this.db = db;
        this.circleid = circleid;
        this.duesoon = duesoon;
        dip24 = dip2px(context,24.0f);
        this.userDao = userDao;
        // Builds allemails; userDaos must be non-null here.
        for (int i = 0; i < userDaos.size(); i++) {
            allemails += userDaos.get(i).getUserID() + " ";
        }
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
            graytextcolor = context.getResources().getColor(R.color.circle_gray);
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }
        if (MyApplication.DisplayTextSize == 2){
            textsize15 = 17;
        }else {
            textsize15 = 15;
        }
    }

    /**
     * Stores a position highlight; getView only consults it when isedit is false.
     */
    public void setSelecteditem(int item, boolean needselected){
        this.selecteditem = item;
        this.needselected = needselected;
        notifyDataSetChanged();
    }

    public void setfontsize(){
        if (MyApplication.DisplayTextSize == 2){
            textsize15 = 17;
        }else {
            textsize15 = 15;
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the three display flags, then replaces the shown list. With issort and
     * isuncompletedup both true, it copies only tasks whose getTpStatus() is not 1 into a new
     * list; for example, statuses 0, 1, 0 give two rows. Otherwise it keeps the caller's list
     * object itself, so later changes to that list appear on the next notify.
     */
    public void setsort(ArrayList<TaskDao> tasks, boolean issort, boolean isedit, boolean isuncompletedup){
        this.issort = issort;
        this.isedit = isedit;
        this.isuncompletedup = isuncompletedup;
        if (issort && isuncompletedup){
            this.tasks = new ArrayList<TaskDao>();
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getTpStatus()!=1){
                        this.tasks.add(tasks.get(i));
                    }
                }
        }else{
            this.tasks = tasks;
        }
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
            graytextcolor = context.getResources().getColor(R.color.circle_gray);
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }

        notifyDataSetChanged();
    }

    /**
     * Filters the same way as setsort, but reuses the issort and isuncompletedup values from the
     * last setsort call. Before any setsort call both are false, so the list is kept unfiltered.
     */
    public void setdata(ArrayList<TaskDao> tasks, boolean isedit){
        this.isedit = isedit;
        if (issort && isuncompletedup){
            this.tasks = new ArrayList<TaskDao>();
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getTpStatus()!=1){
                    this.tasks.add(tasks.get(i));
                }
            }
        }else{
            this.tasks = tasks;
        }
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
            graytextcolor = context.getResources().getColor(R.color.circle_gray);
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }
        notifyDataSetChanged();
    }

    public void setimplet(TaskNotififidataset taskNotififidataset){
        this.taskNotififidataset = taskNotififidataset;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return tasks==null?0:tasks.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; getView reads row data from tasks by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is given, with its ViewHolder cached in the tag. Every
        // property set below is therefore set on both branches of each condition, so the recycled
        // row's old state is overwritten.
        View convertView = view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.task_item,null);
            holder.status_iv = (ImageView)convertView.findViewById(R.id.taskitem_comp_cb);
            holder.status_rl = (RelativeLayout)convertView.findViewById(R.id.taskitem_comp_rl);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.priority_iv = (ImageView) convertView.findViewById(R.id.proiroty_iv);
            holder.all_Lin = (RelativeLayout)convertView.findViewById(R.id.all_lin);
            holder.sort_rl = (RelativeLayout)convertView.findViewById(R.id.list_sort_rl);
            holder.line_tv = (TextView)convertView.findViewById(R.id.line_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TaskDao taskDao = tasks.get(i);
        // In sort mode the status area is disabled, so its click listener does not fire, and the
        // sort handle is shown.
        if (issort){
            holder.status_rl.setEnabled(false);

            holder.sort_rl.setVisibility(View.VISIBLE);
        }else{
            holder.sort_rl.setVisibility(View.GONE);
            holder.status_rl.setEnabled(true);
        }
        holder.title_tv.setTextSize(textsize15);
        // Edit mode highlights rows by each task's own flag. Otherwise only the row at
        // selecteditem is highlighted, and only when needselected is set.
        if (isedit){
            if (taskDao.isIsedit()){
                holder.all_Lin.setBackgroundColor(selectedcolor);
            }else{
                holder.all_Lin.setBackgroundColor(backcolor);
            }
        }else{
            if (needselected) {
                if (i == selecteditem) {
                    holder.all_Lin.setBackgroundColor(selectedcolor);
                }else{
                    holder.all_Lin.setBackgroundColor(backcolor);
                }
            }else{
                holder.all_Lin.setBackgroundColor(backcolor);
            }
        }
        holder.line_tv.setBackgroundColor(linecolor);

        // Sets the plain title first; a status-1 task replaces it below with a struck-through
        // copy.
        holder.title_tv.setText(taskDao.getTpTitle());

        // Priority 0 hides the star; any other value shows the filled star.
        if (taskDao.getTpNewPriority() == 0){
            holder.priority_iv.setImageResource(R.drawable.wujiaoxing);
            holder.priority_iv.setVisibility(View.GONE);
        }else{
            holder.priority_iv.setVisibility(View.VISIBLE);
            holder.priority_iv.setImageResource(R.drawable.wujiaoxing_sel);
        }

        // Status 1 gets the gray check icon, a strikethrough across the whole title and gray text.
        // A null title keeps the plain text set above, so length() is never called on null.
        if (taskDao.getTpStatus() == 1){
            if (MyApplication.backtheme) {
                holder.status_iv.setImageResource(R.drawable.yougou_hui_black);
            }else{
                holder.status_iv.setImageResource(R.drawable.yougou_hui);
            }
            if (taskDao.getTpTitle()!=null) {
                SpannableString msp = new SpannableString(taskDao.getTpTitle());
                msp.setSpan(new StrikethroughSpan(), 0, taskDao.getTpTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title_tv.setText(msp);
            }
            holder.title_tv.setTextColor(graytextcolor);
        }else{
            holder.title_tv.setTextColor(textcolor);
            if (MyApplication.backtheme) {
                holder.status_iv.setImageResource(R.drawable.tasks_status_black_drawable);
            }else{
                holder.status_iv.setImageResource(R.drawable.task_status_drawable);
            }
        }


        // A new listener is set on every bind, so it captures this row's taskDao even when the
        // view has been recycled.
        holder.status_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 goes back to 0; any other status becomes 1.
                if (taskDao.getTpStatus() == 1){
                    justupdatestatus(taskDao ,0);
                }else{
                    justupdatestatus(taskDao, 1);
                    // For a project, every task returned by gettasksbypk for the project's local
                    // key is also set to status 1, one at a time.
                    if(taskDao.isTpIsProject()) {
                        ArrayList<TaskDao> tasks = db.gettasksbypk(circleid, taskDao.getTpLocalPK(), false, 1, taskDao.getTpShareEmails(),false);
                        for (int k = 0; k < tasks.size(); k++) {
                            TaskDao taskDao1 = tasks.get(k);
                            justupdatestatus(taskDao1, 1);
                        }
                    }else if(taskDao.isTpRepeat()){
                        // taskDao2 is the same object as taskDao, so the row's own task gets a new
                        // random local key, new timestamps and status 0, and is then inserted as a
                        // new record. The status-1 update above was already written under the old
                        // key.
                        TaskDao taskDao2 = taskDao;
                        taskDao2.setLastUpdateTime(System.currentTimeMillis());
                        taskDao2.setTpLocalPK(UUID.randomUUID().toString());
                        taskDao2.setTpRecordDate(System.currentTimeMillis());
                        // getnewdate reads isTpDueDateNo, so setting it to true here makes the
                        // next date start from the stored due date in UTC.
                        taskDao2.setTpDueDateNo(true);
                        taskDao2.setTpStatus(0);
                        long newday = getnewdate(taskDao);
                        taskDao2.setTpDueDate(newday);
                        inserttask(taskDao2);
                    }
                }

                // Flags the app for refresh and asks the host to reload; taskNotififidataset must
                // already have been set through setimplet.
                MyApplication.needupdate = true;
                taskNotififidataset.getdate();
            }
        });
        return convertView;
    }

    /**
     * Writes status i through db.updatestatus, together with the acting user's ID and name. For a
     * project, the share emails come from the task itself. Otherwise they come from the first task
     * in the user's circle whose local key equals this task's getTpLocalFK; if none is found,
     * email stays null.
     */
    private void justupdatestatus(TaskDao taskDao, int i){
        String email = null;
        if (taskDao.isTpIsProject()){
            email = taskDao.getTpShareEmails();
        }else {
            ArrayList<TaskDao> tasks = db.gettasksbylocalpk(userDao.getCircleID(), taskDao.getTpLocalFK());
            if (tasks.size() > 0){
                email = tasks.get(0).getTpShareEmails();
            }
        }
        db.updatestatus(taskDao.getTpCircleID(), taskDao.getTpLocalPK(), i, taskDao.getTpTitle(), userDao.getUserID(), userDao.getUserName(),email, taskDao.getTpLocalFK());
    }

    /**
     * Sets sync status 1 before passing the task to db.inserttask with the acting user's ID and
     * name.
     */
    private void inserttask(TaskDao taskDao2){
        taskDao2.setSyncstatus(1);
        db.inserttask(taskDao2,true,userDao.getUserID(), userDao.getUserName(), null);
    }

    /**
     * Computes a repeating task's next due date as UTC midnight in milliseconds. repeat is the
     * stored cycle plus one. Type 0 adds repeat days (cycle 0 gives one day), type 1 adds repeat
     * weeks (cycle 1 gives 14 days), and any other type moves the month. If isTpDueDateNo is
     * false, the calendar starts from the current time in the default zone.
     */
    private long getnewdate(TaskDao taskiteminfo){
        GregorianCalendar mGregorianCalendar = new GregorianCalendar();
        if (taskiteminfo.isTpDueDateNo()) {
            mGregorianCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            mGregorianCalendar.setTimeInMillis(taskiteminfo.getTpDueDate());
        }
        int repeat = taskiteminfo.getTpRepeatCycle() + 1;
        int repeattype = taskiteminfo.getTpRepeatType();
        if (repeattype == 0){
            mGregorianCalendar.add(GregorianCalendar.DATE, repeat);
        }else if (repeattype == 1){
            mGregorianCalendar.add(GregorianCalendar.DATE, repeat * 7);
        }else {
            // Month branch example: month 12 with cycle 0 has repeat 1, so month becomes 12 + 1 =
            // 13; the wrap subtracts 12, giving 1, and adds one to the year. A day past
            // the end of the target month, such as 31, is lowered to DateFormateHelper.getmaxday
            // for that month and year.
            int month = mGregorianCalendar.get(Calendar.MONTH) + 1;//获取月份
            int year = mGregorianCalendar.get(Calendar.YEAR);//获取年份
            int day = mGregorianCalendar.get(Calendar.DATE);
            // 1-based month, moved on by the repeat count
            month += repeat;
            while (month > 12){
                month -= 12;
                year += 1;
            }
            if (day > DateFormateHelper.getmaxday(month, year)){
                day = DateFormateHelper.getmaxday(month,year);
            }
            // Sets day, month and year as computed; month - 1 turns the 1-based value back into
            // Calendar's 0-based MONTH.
            mGregorianCalendar.set(GregorianCalendar.DATE, day);
            mGregorianCalendar.set(GregorianCalendar.MONTH, month - 1);
            mGregorianCalendar.set(GregorianCalendar.YEAR, year);
        }
        // Switches to UTC and clears the time of day, so the result is midnight UTC of the
        // computed date.
        mGregorianCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mGregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        mGregorianCalendar.set(GregorianCalendar.MINUTE, 0);
        mGregorianCalendar.set(GregorianCalendar.SECOND, 0);
        mGregorianCalendar.set(GregorianCalendar.MILLISECOND, 0);
        long startTime = mGregorianCalendar.getTimeInMillis();
        return startTime;
    }


    /**
     * Looks up a member by user ID and returns their icon string, or null if none matches. When
     * several match, the last one wins, and the matching UserDao is also stored in shareuserDao.
     */
    private String getuser(String useremail) {
        String iconstring = null;
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserID().equals(useremail)) {
                iconstring = userDaos.get(i).getUserIcon();
                shareuserDao = userDaos.get(i);
            }
        }
        return iconstring;
    }

    class ViewHolder {
        private ImageView status_iv;
        private TextView title_tv;
        private ImageView priority_iv;
        private RelativeLayout status_rl;
        private RelativeLayout all_Lin;
        private RelativeLayout sort_rl;
        TextView line_tv;
    }

    /**
     * Converts dp to pixels using the screen density, adding 0.5 before truncation to round to the
     * nearest pixel. For example, 10 dp at density 1.75 is 17.5, plus 0.5 gives 18; 24 dp at
     * density 1.5 is 36, plus 0.5 gives 36.5, which truncates to 36.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
