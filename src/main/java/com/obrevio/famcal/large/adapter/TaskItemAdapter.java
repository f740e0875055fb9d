/*
 * Feeds a list view of tasks: each task becomes a row with a completion toggle, a priority star
 * and a title. Outside edit mode, the list ends with one extra footer row of four bulk-action
 * buttons (check all, uncheck all, show or hide completed, remove), whose clicks go to the
 * LargeTaskImplement callback. Callers push a new list and new flags through the set* methods.
 * When sorting is on with uncompleted-first, these methods drop completed tasks and then redraw.
 * Tapping a row's status area flips that task's completion in the database through
 * justupdatestatus and then calls the callback's statuschange.
 */
package com.obrevio.famcal.large.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.LargeTaskImplement;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Implements View.OnClickListener so that this one instance handles the four footer buttons; task
 * rows get their own anonymous listeners in getView.
 */
public class TaskItemAdapter extends BaseAdapter implements View.OnClickListener{
    private Activity context;
    private int linecolor;
    private int backcolor;
    private int graytextcolor;
    private int textcolor;
    /**
     * Colour for the footer button labels, separate from the task title colours.
     */
    private int moretextcolor;


    /**
     * Rows currently shown. It is either the exact list the caller passed in or a filtered copy of
     * it, depending on issort and isuncompletedup at the time it was set.
     */
    private ArrayList<TaskDao> tasks = new ArrayList<TaskDao>();
    /**
     * showcheck, showuncheck, showremove and showcompleted only pick enabled or disabled icons in
     * the footer; showcompleted also picks its label text.
     */
    private boolean showcheck;
    private boolean showuncheck;
    private boolean showremove;
    private boolean showcompleted;
    /**
     * When tasks is empty and edit mode is off, true still yields a single footer row, so the bulk
     * buttons stay reachable.
     */
    private boolean hasdata;

    private CircleDBHelper db;
    private UserDao userDao;
    /**
     * Edit mode removes the footer row and highlights each task by its own isIsedit flag instead
     * of by selecteditem.
     */
    private boolean isedit;

    /**
     * Sort mode shows each row's sort handle and disables the status toggle.
     */
    private boolean issort;

    /**
     * Set only by setsort. Together with issort it makes every setter keep only tasks whose status
     * is not 1.
     */
    private boolean isuncompletedup;
    private int selectedcolor;
    /**
     * Position highlighted outside edit mode, and only while needselected is true.
     */
    private int selecteditem;
    private boolean needselected;
    private LargeTaskImplement implement;
    /**
     * smalltext, isenglish and issmallpadd only affect the size and visibility of the footer
     * labels.
     */
    private boolean smalltext;
    private boolean isenglish;
    private boolean issmallpadd;
    /**
     * Title text size: 17 when MyApplication.DisplayTextSize is 2, otherwise 15. It is recomputed
     * in setdata but not in the other setters.
     */
    private int textsize15;

    /**
     * Keeps a reference to the caller's list rather than a copy. Colours are read once here, so a
     * later theme switch is not picked up by this instance.
     */
    public TaskItemAdapter(Activity context, ArrayList<TaskDao> tasks, CircleDBHelper db, UserDao userDao, LargeTaskImplement implement,
                           boolean smalltext, boolean isenglish, boolean issmallpadd ) {
        this.context = context;
        this.tasks = tasks;
        this.db = db;
        this.userDao = userDao;
        this.implement= implement;
        this.smalltext = smalltext;
        this.isenglish = isenglish;
        this.issmallpadd = issmallpadd;
        getcolor();
        if(MyApplication.DisplayTextSize==2){
            textsize15 = 17;
        }else {
            textsize15 = 15;
        }

    }

    /**
     * Chooses the dark palette when MyApplication.backtheme is true, otherwise the light one. All
     * six colour fields are always assigned.
     */
    private void getcolor(){
        if(MyApplication.backtheme){
            backcolor = context.getResources().getColor(R.color.blacktheme);
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
            graytextcolor = context.getResources().getColor(R.color.blackgraytext);
            moretextcolor = context.getResources().getColor(R.color.blackgraytext);
            selectedcolor = context.getResources().getColor(R.color.blackselected_color);
        }else {
            backcolor = context.getResources().getColor(R.color.white);
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
            graytextcolor = context.getResources().getColor(R.color.circle_gray);
            moretextcolor = context.getResources().getColor(R.color.tasks_gray);
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }
    }

    /**
     * Only stores the flags. Unlike the other setters it does not call notifyDataSetChanged, so
     * the footer changes on the next redraw.
     */
    public void setbuttonenable(boolean uncheck, boolean check ,boolean completed, boolean remove){
        this.showcheck = check;
        this.showuncheck = uncheck;
        this.showremove = remove;
        this.showcompleted = completed;
    }

    /**
     * Stores the highlight target and redraws at once; the highlight is ignored while isedit is
     * true.
     */
    public void setSelecteditem(int selecteditem ,boolean needselected ){
        this.selecteditem =selecteditem;
        this.needselected = needselected;
        notifyDataSetChanged();
    }

    /**
     * The filter relies on issort and isuncompletedup from an earlier setsort call, so call order
     * matters. For example, statuses [0, 1, 0] with both flags true give 2 rows, and the footer
     * lands at position 2.
     */
    public void setdata(ArrayList<TaskDao> tasks, boolean uncheck, boolean check ,boolean completed, boolean remove, boolean hasdata, boolean isedit){
        if(issort&&isuncompletedup){
            this.tasks  = new ArrayList<TaskDao>();
            for(int i=0;i<tasks.size();i++){
                if(tasks.get(i).getTpStatus()!=1){
                    this.tasks.add(tasks.get(i));
                }
            }
        }else{
            this.tasks = tasks;
        }

        this.hasdata = hasdata;
        this.showcheck = check;
        this.showuncheck = uncheck;
        this.showremove = remove;
        this.showcompleted = completed;
        this.isedit = isedit;
        if(MyApplication.DisplayTextSize==2){
            textsize15 = 17;
        }else {
            textsize15 = 15;
        }
        notifyDataSetChanged();
    }



    /**
     * Replaces only the list and the edit flag; footer flags and hasdata keep their previous
     * values.
     */
    public void setlongclickdata(ArrayList<TaskDao> tasks, boolean isedit){
        if(issort&&isuncompletedup){
            this.tasks  = new ArrayList<TaskDao>();
            for(int i=0;i<tasks.size();i++){
                if(tasks.get(i).getTpStatus()!=1){
                    this.tasks.add(tasks.get(i));
                }
            }
        }else{
            this.tasks = tasks;
        }

        this.isedit = isedit;
        notifyDataSetChanged();
    }

    /**
     * Assigns issort before filtering, so the new sort state already applies to this list.
     * isuncompletedup keeps whatever setsort last stored.
     */
    public void setsortokdata(ArrayList<TaskDao> tasks, boolean uncheck, boolean check , boolean completed
            , boolean remove, boolean hasdata, boolean isedit , boolean issort){
        this.issort = issort;
        this.hasdata = hasdata;
        this.showcheck = check;
        this.showuncheck = uncheck;
        this.showremove = remove;
        this.showcompleted = completed;
        this.isedit = isedit;
        if(issort&&isuncompletedup){
            this.tasks  = new ArrayList<TaskDao>();
            for(int i=0;i<tasks.size();i++){
                if(tasks.get(i).getTpStatus()!=1){
                    this.tasks.add(tasks.get(i));
                }
            }
        }else{
            this.tasks = tasks;
        }
        notifyDataSetChanged();
    }


    /**
     * The only setter of isuncompletedup; it must run before the other setters can filter
     * completed tasks.
     */
    public void setsort(ArrayList<TaskDao> tasks, boolean issort, boolean isedit, boolean isuncompletedup){
        this.issort = issort;
        this.isedit = isedit;
        this.isuncompletedup = isuncompletedup;
        if(issort&&isuncompletedup){
            this.tasks  = new ArrayList<TaskDao>();
            for(int i=0;i<tasks.size();i++){
                if(tasks.get(i).getTpStatus()!=1){
                    this.tasks.add(tasks.get(i));
                }
            }
        }else{
            this.tasks = tasks;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(isedit){
            return tasks.size();
        }else {
            if(tasks.size()>0){
                // one extra row at the end for the bulk action bar
                return tasks.size()+1;
            }else {
                if(hasdata){
                    return 1;
                }
                return 0;
            }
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
        View item;

            // An empty list can only reach here through the hasdata case of getCount, so position
            // 0 becomes the footer.
            if(tasks.size()==0||position==tasks.size()){
                item = LayoutInflater.from(context).inflate(R.layout.taskclickitem,null);


                LinearLayout checkall;
                LinearLayout uncheckall;

                LinearLayout hidecheck;
                LinearLayout removecheck;

                ImageView checkall_iv;

                ImageView uncheckall_iv;

                ImageView hidecheck_iv;
                ImageView removecheck_iv;

                TextView checkall_tv;

                TextView uncheckall_tv;

                TextView hidecheck_tv;
                TextView removecheck_tv;



                checkall = item.findViewById(R.id.checkall);
                uncheckall = item.findViewById(R.id.uncheckall);
                hidecheck = item.findViewById(R.id.hidecheck);
                removecheck = item.findViewById(R.id.removecheck);

                checkall_iv = item.findViewById(R.id.checkall_iv);
                uncheckall_iv = item.findViewById(R.id.uncheckall_iv);
                hidecheck_iv = item.findViewById(R.id.hidecheck_iv);
                removecheck_iv = item.findViewById(R.id.removecheck_iv);

                checkall_tv = item.findViewById(R.id.checkall_tv);
                uncheckall_tv = item.findViewById(R.id.uncheckall_tv);
                hidecheck_tv = item.findViewById(R.id.hidecheck_tv);
                removecheck_tv = item.findViewById(R.id.removecheck_tv);
                checkall_tv.setTextColor(moretextcolor);
                uncheckall_tv.setTextColor(moretextcolor);
                hidecheck_tv.setTextColor(moretextcolor);
                removecheck_tv.setTextColor(moretextcolor);

                // Footer labels drop to size 10 in small-text mode.
                if(smalltext){
                    checkall_tv.setTextSize(10);
                    uncheckall_tv.setTextSize(10);
                    hidecheck_tv.setTextSize(10);
                    removecheck_tv.setTextSize(10);
                }

                // Labels stay visible for English or without small padding; otherwise only the
                // icons are shown.
                if(isenglish||!issmallpadd){
                    checkall_tv.setVisibility(View.VISIBLE);
                    uncheckall_tv.setVisibility(View.VISIBLE);
                    hidecheck_tv.setVisibility(View.VISIBLE);
                    removecheck_tv.setVisibility(View.VISIBLE);
                }else {
                    checkall_tv.setVisibility(View.GONE);
                    uncheckall_tv.setVisibility(View.GONE);
                    hidecheck_tv.setVisibility(View.GONE);
                    removecheck_tv.setVisibility(View.GONE);
                }

                // The defaults match theme 0, so a whichtheme value outside 0 to 3 keeps the _bl
                // icons.
                int checkalldrawable = R.drawable.checkall_bl;
                int hidecheckdrawable = R.drawable.hidecheck_bl;
                int removecheckdrawable = R.drawable.removecheck_bl;
                int uncheckalldrawable = R.drawable.uncheckall_bl;
                int whichtheme = MyApplication.whichtheme;

                switch (whichtheme) {
                    case 0:
                        uncheckalldrawable = R.drawable.uncheckall_bl;
                        checkalldrawable = R.drawable.checkall_bl;
                        hidecheckdrawable = R.drawable.hidecheck_bl;
                        removecheckdrawable = R.drawable.removecheck_bl;
                        break;
                    case 1:
                        uncheckalldrawable = R.drawable.uncheckall_or;
                        checkalldrawable = R.drawable.checkall_or;
                        hidecheckdrawable = R.drawable.hidecheck_or;
                        removecheckdrawable = R.drawable.removecheck_or;
                        break;
                    case 2:
                        uncheckalldrawable = R.drawable.uncheckall_gr;
                        checkalldrawable = R.drawable.checkall_gr;
                        hidecheckdrawable = R.drawable.hidecheck_gr;
                        removecheckdrawable = R.drawable.removecheck_gr;
                        break;
                    case 3:
                        uncheckalldrawable = R.drawable.uncheckall_pu;
                        checkalldrawable = R.drawable.checkall_pu;
                        hidecheckdrawable = R.drawable.hidecheck_pu;
                        removecheckdrawable = R.drawable.removecheck_pu;
                        break;
                }




                // Each disabled button shows a fixed *_unable icon that does not depend on the
                // theme.
                if (showuncheck) {
                    uncheckall_iv.setImageResource(uncheckalldrawable);
                } else {
                    uncheckall_iv.setImageResource(R.drawable.uncheckall_unable);
                }

                if (showcheck) {
                    checkall_iv.setImageResource(checkalldrawable);
                } else {
                    checkall_iv.setImageResource(R.drawable.checkall_unable);
                }

                // The same button toggles: when completed tasks are shown, it offers to hide them,
                // and otherwise it offers to show them, with a disabled-style icon.
                if(showcompleted){
                    hidecheck_tv.setText(R.string.listhidecheck);
                    hidecheck_iv.setImageResource(hidecheckdrawable);
                }else {
                    hidecheck_tv.setText(R.string.listshowcheck);
                    hidecheck_iv.setImageResource(R.drawable.hidecheckunable);

                }


                if (showremove) {
                    removecheck_iv.setImageResource(removecheckdrawable);
                } else {
                    removecheck_iv.setImageResource(R.drawable.removecheck_unable);
                }
                // All four buttons route to this adapter's onClick, which tells them apart by view
                // id.
                checkall.setOnClickListener(this);
                uncheckall.setOnClickListener(this);
                hidecheck.setOnClickListener(this);
                removecheck.setOnClickListener(this);

                // Tags the footer with 2 under fab_groupposition; task rows are tagged 1 further
                // down.
                item.setTag(R.id.fab_groupposition, 2);
            }else {
                ViewHolder viewHolder;
             // A new row is inflated, with its ViewHolder kept as the view's plain tag, when there
             // is no convertView or its fab_groupposition tag does not equal the string "1". Only
             // then is the recycled view reused.
             if(convertView==null){
                 item = LayoutInflater.from(context).inflate(R.layout.largetaskitem,null);
                 viewHolder = new ViewHolder();
                 viewHolder.status_iv = (ImageView) item.findViewById(R.id.taskitem_comp_cb);
                 viewHolder.priority_iv = (ImageView) item.findViewById(R.id.proiroty_iv);
                 viewHolder.title_tv = (TextView) item.findViewById(R.id.task_title);
                 viewHolder.status_rl = (RelativeLayout) item.findViewById(R.id.taskitem_comp_rl);
                 viewHolder.all_Lin = item.findViewById(R.id.all_lin);
                 viewHolder.sort_rl = item.findViewById(R.id.list_sort_rl);
                 viewHolder.line_tv = item.findViewById(R.id.task_line);
                 item.setTag(viewHolder);
             }else {
                 if(convertView.getTag(R.id.fab_groupposition).equals("1")){
                     item = convertView;
                     viewHolder = (ViewHolder) item.getTag();
                 }else {
                     item = LayoutInflater.from(context).inflate(R.layout.largetaskitem,null);
                     viewHolder = new ViewHolder();
                     viewHolder.status_iv = (ImageView) item.findViewById(R.id.taskitem_comp_cb);
                     viewHolder.priority_iv = (ImageView) item.findViewById(R.id.proiroty_iv);
                     viewHolder.title_tv = (TextView) item.findViewById(R.id.task_title);
                     viewHolder.status_rl = (RelativeLayout) item.findViewById(R.id.taskitem_comp_rl);
                     viewHolder.all_Lin = item.findViewById(R.id.all_lin);
                     viewHolder.sort_rl = item.findViewById(R.id.list_sort_rl);
                     viewHolder.line_tv = item.findViewById(R.id.task_line);
                     item.setTag(viewHolder);
                 }
             }

             // Set on every task row, whether it was built fresh or reused.
             item.setTag(R.id.fab_groupposition,1);
                TaskDao taskDao  = tasks.get(position);
                viewHolder.title_tv.setText(taskDao.getTpTitle());
                viewHolder.title_tv.setTextSize(textsize15);
                // In sort mode the status area is disabled, so its click listener below never
                // fires.
                if(issort){
                    viewHolder.sort_rl.setVisibility(View.VISIBLE);
                    viewHolder.status_rl.setEnabled(false);
                }else {
                    viewHolder.sort_rl.setVisibility(View.GONE);
                    viewHolder.status_rl.setEnabled(true);
                }
                // Edit mode colours rows by each task's own isIsedit flag; otherwise only position
                // selecteditem is coloured, and only if needselected is true.
                if(isedit){
                    if(taskDao.isIsedit()){
                        viewHolder.all_Lin.setBackgroundColor(selectedcolor);
                    }else {
                        viewHolder.all_Lin.setBackgroundColor(backcolor);
                    }
                }else{
                    if(needselected){
                        if(position==selecteditem){
                            viewHolder.all_Lin.setBackgroundColor(selectedcolor);
                        }else {
                            viewHolder.all_Lin.setBackgroundColor(backcolor);
                        }
                    }else {
                        viewHolder.all_Lin.setBackgroundColor(backcolor);
                    }
                }

                viewHolder.line_tv.setBackgroundColor(linecolor);
                // Priority 0 hides the star entirely; any other value shows the filled star.
                if(taskDao.getTpNewPriority()==0){
                    viewHolder.priority_iv.setImageResource(R.drawable.wujiaoxing );
                    viewHolder.priority_iv.setVisibility(View.GONE);
                }else {
                    viewHolder.priority_iv.setVisibility(View.VISIBLE);
                    viewHolder.priority_iv.setImageResource(R.drawable.wujiaoxing_sel );
                }
                // Status 1 marks a completed task. It gets a gray check icon for the current
                // theme, a strikethrough over the whole title and gray text. A null title keeps
                // the plain setText(null) from above and gets gray text only.
                if(taskDao.getTpStatus()==1){
                    if(MyApplication.backtheme){
                        viewHolder.status_iv.setImageResource(R.drawable.yougou_hui_black);
                    }else {
                        viewHolder.status_iv.setImageResource(R.drawable.yougou_hui);
                    }

                    if(taskDao.getTpTitle()!=null){
                        SpannableString msp = new SpannableString(taskDao.getTpTitle());
                        msp.setSpan(new StrikethroughSpan(), 0, taskDao.getTpTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.title_tv.setText(msp);
                    }
                    viewHolder.title_tv.setTextColor(graytextcolor);
                }else {
                    viewHolder.title_tv.setTextColor(textcolor );
                    if(MyApplication.backtheme){
                        viewHolder.status_iv.setImageResource(R.drawable.tasks_status_black_drawable);
                    }else {
                        viewHolder.status_iv.setImageResource(R.drawable.task_status_drawable);

                    }
                }

                // The listener captures this position's task. Status 1 becomes 0 and any other
                // status becomes 1. The adapter does not reload or redraw its own list here;
                // statuschange on the callback follows the database write.
                viewHolder.status_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       if(taskDao.getTpStatus()==1){
                           justupdatestatus(taskDao,0);
                       }else {
                           justupdatestatus(taskDao,1);
                       }
                       if(implement!=null){
                           implement.statuschange();
                       }
                    }
                });




        }
        return item;

    }

    /**
     * Caches the row's child views so a reused row skips the findViewById lookups.
     */
    class ViewHolder{
        private ImageView status_iv ;
        private ImageView priority_iv ;
        private TextView title_tv ;
        private RelativeLayout status_rl ;
        RelativeLayout all_Lin;
        private RelativeLayout sort_rl;
        TextView line_tv ;
    }

    /**
     * Project tasks supply their own share emails. Other tasks look up rows by their local FK
     * within the user's circle and take the first match's emails, or null when nothing matches.
     * The new status is then written with the acting user's id and name.
     */
    private void justupdatestatus(TaskDao taskDao, int status){
        String emails;
        if(taskDao.isTpIsProject()){
            emails = taskDao.getTpShareEmails();
        }else {
            ArrayList<TaskDao> taskDaos = db.gettasksbylocalpk(userDao.getCircleID(), taskDao.getTpLocalFK());
            if(taskDaos.size()>0){
                emails = taskDaos.get(0).getTpShareEmails();
            }else {
                emails = null;
            }
        }

        db.updatestatus(taskDao.getTpCircleID(),taskDao.getTpLocalPK(),status,taskDao.getTpTitle(),userDao.getUserID(),userDao.getUserName(),emails,taskDao.getTpLocalFK() );


    }


    /**
     * Sets sync status 1 on the passed object before inserting it, so the caller's object is
     * changed too.
     */
    private void inserttask(TaskDao taskDao){
        taskDao.setSyncstatus(1);


        db.inserttask(taskDao,true,userDao.getUserID(),userDao.getUserName(),null);
    }

    /**
     * Computes the next occurrence from the repeat settings and returns it as UTC midnight in
     * milliseconds. When isTpDueDateNo is true it starts from the stored due date in UTC;
     * otherwise it starts from the current time in the default zone.
     */
    private long getnewdate(TaskDao taskDao) {

        GregorianCalendar greCal = new GregorianCalendar();
        if(taskDao.isTpDueDateNo()){
            greCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            greCal.setTimeInMillis(taskDao.getTpDueDate());

        }

        // The step is 1 plus the repeat cycle, so a cycle of 2 with type 0 advances 3 days, and
        // with type 1 advances 21 days.
        int period = 1;
        period = period + taskDao.getTpRepeatCycle();
        int type = taskDao.getTpRepeatType();
        if(type==0){
            greCal.add(GregorianCalendar.DAY_OF_MONTH,period);
        }else if(type==1) {
            greCal.add(GregorianCalendar.DAY_OF_MONTH,period * 7);
        }else{
            // Any type other than 0 or 1 steps by month on a 1-based month number, wrapping past
            // December. For example, December with cycle 0 gives period 1, month 12 + 1 = 13,
            // which wraps to January of the next year.
            int month = greCal.get(GregorianCalendar.MONTH) + 1;
            int year = greCal.get(GregorianCalendar.YEAR);
            int day = greCal.get(GregorianCalendar.DAY_OF_MONTH);
            month = month + period;
            while(month>12){
                month = month - 12;
                year = year + 1;
            }
            // clamp the day to the length of the target month
            int daynow = DateFormateHelper.getmaxday(month,year);
            if(day > daynow){
                day = daynow;
            }
            // Writes the computed fields back; the month goes back to the 0-based form
            // GregorianCalendar uses.
            greCal.set(GregorianCalendar.DAY_OF_MONTH,day);
            greCal.set(GregorianCalendar.MONTH,month - 1);
            greCal.set(GregorianCalendar.YEAR,year);

        }
        // Switches the calendar to UTC and then zeroes the time-of-day fields, so the result is
        // midnight in UTC.
        greCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        greCal.set(GregorianCalendar.HOUR_OF_DAY,0);
        greCal.set(GregorianCalendar.MINUTE,0);
        greCal.set(GregorianCalendar.SECOND,0);
        greCal.set(GregorianCalendar.MILLISECOND,0);
        return greCal.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.checkall:
               if(implement!=null){
                   implement.checkaction();
               }
               break;
           case R.id.uncheckall:
               if(implement!=null){
                   implement.uncheckaction();
               }
               break;

           case R.id.hidecheck:
               if(implement!=null){
                   implement.hideaction();
               }
               break;
           case R.id.removecheck:
               if(implement!=null){
                   implement.deleteaction();
               }
               break;

       }
    }
}
