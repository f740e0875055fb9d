/*
 * Feeds a home-screen collection widget with rows built from the database: one header row per
 * displayed list, each followed by its tasks and their subtasks. The service hands out a factory
 * whose constructor fills the service's shared context, database helper, preferences and SPHelper
 * fields, which the factory's methods then read. On creation and on every data-set change, getdata
 * rebuilds one flat row list. getViewAt turns each row into either a header layout or a task
 * layout, and settheme styles it from the widget's theme and font preferences. Only lists whose
 * status is not 10 are shown here.
 */
package com.obrevio.famcal.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

public class ServiceList extends RemoteViewsService {
    /**
     * These four fields are set by the factory constructor, not here, so they stay null until
     * onGetViewFactory has built a factory, and each later factory overwrites them.
     */
    private Context context;
    private CircleDBHelper db;
    private SharedPreferences sp;
    private SPHelper spHelper;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Orders lists ascending by list sort number, and breaks ties by title with String.compareTo,
     * which compares UTF-16 code units and is case-sensitive. Sort numbers 2 and 5 put 2 first.
     * Two lists both numbered 3 and titled "Milk" and "apples" put "Milk" first, because 'M' sorts
     * before 'a'.
     */
    static Comparator<TaskDao> comparator = new Comparator<TaskDao>() {
        // Overload used only for the title tie-break; the equals check returns the same 0 that
        // compareTo already gives for equal strings.
        public int compare(String s1, String s2) {
            if (s1.equals(s2)) {
                return 0;
            }
            else
                return s1.compareTo(s2);

        }

        @Override
        public int compare(TaskDao taskDao, TaskDao t1) {
            if (taskDao.getTpListSortNumber()==  t1.getTpListSortNumber()){
                return compare(taskDao.getTpTitle(), t1.getTpTitle());
            }else if (taskDao.getTpListSortNumber() >  t1.getTpListSortNumber()){
                return 1;
            }else {
                return -1;
            }
        }
    };

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The system calls this for the widget collection bound to this service. Each call creates
        // a fresh factory, and that factory's constructor rewires the service's shared fields.
        return new CalendarFactory(this, intent);
    }

    public class CalendarFactory implements RemoteViewsFactory {
        private ArrayList<TaskDao> taskDaos = new ArrayList<>();
        private String userID;
        private String circleID;
        private int type;


        /**
         * The intent is not read. The constructor opens the database helper and the preferences
         * file named after the package plus "_preferences", where getdata and settheme later find
         * the userID and the widget settings.
         */
        public CalendarFactory(Context context, Intent intent) {
            ServiceList.this.context = context;
            spHelper = SPHelper.getInstance(ServiceList.this.context);
            db = new CircleDBHelper(ServiceList.this.context);
            String packageName = ServiceList.this.context.getPackageName();
            sp = ServiceList.this.context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        }

        @Override
        public void onCreate() {
            // Builds the rows once at creation, so getCount has data before the first
            // onDataSetChanged.
            getdata();

        }

        @Override
        public void onDataSetChanged() {
            // Runs again whenever the widget's data is reported changed, re-reading the database
            // and preferences so that new tasks and changed settings appear. The system calls this
            // off the main thread, so the synchronous database work inside getdata can run here.
            getdata();
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            // Header rows count as items too, so this is lists shown plus their tasks and
            // subtasks.
            return taskDaos.size();
        }

        @Override
        public RemoteViews getViewAt(int i) {
            RemoteViews remoteViews = null;
            // A position past the current rows, for example after the list shrank during a
            // refresh, falls through and returns null.
            if (i < taskDaos.size()) {
                // Type 1 marks the header rows that getdata creates; every other row is a real
                // task.
                if (taskDaos.get(i).getType() == 1) {
                    remoteViews = new RemoteViews(ServiceList.this.context.getPackageName(), R.layout.widgettitletype);
                    remoteViews.setTextViewText(R.id.type_tv, taskDaos.get(i).getTypename());
                    settheme(ServiceList.this.context, remoteViews, 2);
                } else {
                    remoteViews = new RemoteViews(ServiceList.this.context.getPackageName(), R.layout.widgettaskitem);
                    settask(taskDaos.get(i), remoteViews);
                }

            }

            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two layouts getViewAt can return: the header and the task item.
            return 2;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id and ids are declared unstable, so the host cannot
            // follow rows across refreshes and rebinds them by position.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }



        /**
         * Rebuilds taskDaos from scratch. If no userID is stored, the widget stays empty.
         * Otherwise it loads the circle's tasks and groups the tasks that are neither lists nor
         * projects by their parent key. It then flattens two levels under each visible list.
         * Example: list L with key a, tasks A and B whose parent is a, and task C whose parent is
         * A's key give the rows header L, A, C, B, provided A sorts before B.
         */
        private void getdata() {
            taskDaos.clear();
            //获取userID
            userID = sp.getString("userID", "");
            if (!userID.equals("")) {
                circleID = db.getuserbyuserID(userID).getCircleID();
                // The flag is passed straight to getalltasks; it defaults to false when the
                // preference was never set.
                boolean showcom = sp.getBoolean("preferences_widget_listshowcom", false);
                ArrayList<TaskDao> taskDaoArrayList =  db.getalltasks(circleID,showcom);
                // Maps a parent's local key to its direct children, in the order the database
                // returned them; only lookup by key is used, not the TreeMap's ordering.
                TreeMap<String, ArrayList<TaskDao>> dataMap =  new TreeMap<>();
                ArrayList<TaskDao> shps =  new ArrayList<>();
                for (int i = 0; i < taskDaoArrayList.size(); i++) {
                    TaskDao taskDao = taskDaoArrayList.get(i);
                    if (taskDao.isTpIsList()){
                        // Lists with status 10 are left out here; the shopping service keeps
                        // exactly those.
                        if (taskDao.getTpStatus() != 10) {
                            shps.add(taskDao);
                        }
                    }else if (!taskDao.isTpIsProject()){
                        String parentID = taskDao.getTpLocalFK();
                        if (parentID != null) {
                            ArrayList<TaskDao> tasks_new = new ArrayList<>();
                            // Reuses the existing bucket so siblings accumulate; in that case the
                            // empty list created just above is discarded.
                            if (dataMap.containsKey(parentID)) {
                                tasks_new = dataMap.get(parentID);
                            }
                            tasks_new.add(taskDao);
                            dataMap.put(parentID, tasks_new);
                        }
                    }
                }
                Collections.sort(shps, comparator);

                for (int i = 0; i <shps.size() ; i++) {
                    TaskDao task = shps.get(i);
                    // A list needs the display flag set to 1, and it also gets no header when it
                    // has no child tasks, because the header row is added only after that check.
                    if (task.getIsshowlist() == 1){
                        TaskDao taskDao = new TaskDao();
                        // This row carries only the type marker and the list title, which
                        // getViewAt shows as header text.
                        taskDao.setType(1);
                        taskDao.setTypename(task.getTpTitle());
                       ArrayList<TaskDao> subitemtasks = dataMap.get(task.getTpLocalPK());
                        if (subitemtasks != null && subitemtasks.size() > 0) {
                            taskDaos.add(taskDao);
                            // Children and grandchildren are ordered by SPHelper's comparator, not
                            // by the list comparator above.
                            Collections.sort(subitemtasks,spHelper.comparator);
                            for (int j = 0; j < subitemtasks.size(); j++) {
                                TaskDao tasksubitem = subitemtasks.get(j);
                                // Direct children are marked so that settask hides their all_rl
                                // view. The grandchildren added below are not marked and keep it
                                // visible.
                                tasksubitem.setIsparenttask(true);
                                taskDaos.add(tasksubitem);
                                // Only one further level is expanded: a grandchild's own children
                                // sit in dataMap but are never added.
                                ArrayList<TaskDao> tasks_sub = dataMap.get(tasksubitem.getTpLocalPK());
                                if (tasks_sub != null && tasks_sub.size() > 0) {
                                    Collections.sort(tasks_sub,spHelper.comparator);
                                    taskDaos.addAll(tasks_sub);

                                }
                            }

                        }
                    }
                }

            }

        }

        /**
         * Binds one task row. Status 0 shows the unchecked image and any other status the checked
         * one. Priority 0 hides the star. The row then gets two click targets and the theme
         * styling.
         */
        private void settask(TaskDao dao, RemoteViews remoteViews) {
            remoteViews.setTextViewText(R.id.shopping_title, dao.getTpTitle());
            if (dao.getTpStatus() == 0) {
                remoteViews.setImageViewResource(R.id.taskitem_comp_cb, R.drawable.hui);
            } else {
                remoteViews.setImageViewResource(R.id.taskitem_comp_cb, R.drawable.yougou_hui);
            }
            if (dao.getTpNewPriority()==0){
                remoteViews.setImageViewResource(R.id.priority_iv, R.drawable.wujiaoxing);
                remoteViews.setViewVisibility(R.id.priority_iv, View.GONE);
            }else {
                remoteViews.setViewVisibility(R.id.priority_iv, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.priority_iv, R.drawable.wujiaoxing_sel);
            }
            if (dao.isIsparenttask()){
                remoteViews.setViewVisibility(R.id.all_rl,View.GONE);
            }else {
                remoteViews.setViewVisibility(R.id.all_rl,View.VISIBLE);
            }
            // Fill-in intents take effect only through the pending-intent template set on the
            // collection. Passing 1 for the checkbox area and 2 for the whole row makes the two
            // taps deliver different fill-in intents.
            remoteViews.setOnClickFillInIntent(R.id.taskitem_comp_rl, ProvideList.getLaunchFillInIntent(ServiceList.this.context, dao, 1));
            remoteViews.setOnClickFillInIntent(R.id.all_lin, ProvideList.getLaunchFillInIntent(ServiceList.this.context, dao, 2));
            settheme(ServiceList.this.context,remoteViews,1);
        }

        /**
         * i picks the layout to style. With 1, a task row gets its background, title colour,
         * divider colour and title size; with 2, a header gets only its background and text size.
         * Both preferences are re-read on every call, so a changed setting shows on the next
         * refresh.
         */
        private void settheme(Context context,RemoteViews remoteViews,int i){
            String fontsize = sp.getString("preferences_widget_font_list","");
            String theme = sp.getString("preferences_widget_theme_list","");
            if (i == 1){
                // Each of the values "0" to "3" picks a matching background drawable, title colour
                // and divider colour. Any other value, including the empty default, leaves the
                // layout's own styling.
                switch (theme){
                    case "0":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_lightback_drawable);
                        remoteViews.setTextColor(R.id.shopping_title, Color.rgb(41, 44, 47));
                        remoteViews.setInt(R.id.task_line, "setBackgroundResource",R.color.linelight );
                        break;
                    case "1":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_darkback_drawable);
                        remoteViews.setTextColor(R.id.shopping_title, Color.rgb(255, 255, 255));
                        remoteViews.setInt(R.id.task_line, "setBackgroundResource",R.color.linedark );
                        break;
                    case "2":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_alphalightkback_drawable);
                        remoteViews.setTextColor(R.id.shopping_title, Color.rgb(41, 44, 47));
                        remoteViews.setInt(R.id.task_line, "setBackgroundResource",R.color.linealphalight );
                        break;
                    case "3":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_alphadarkback_drawable);
                        remoteViews.setTextColor(R.id.shopping_title, Color.rgb(255, 255, 255));
                        remoteViews.setInt(R.id.task_line, "setBackgroundResource",R.color.linealphadark );
                        break;
                }
                int fontsize_num;
                // Font "0" gives 14 and "1" gives 16; anything else, including an unset
                // preference, gives 18.
                if (fontsize.equals("0")){
                    fontsize_num = 14;
                }else if (fontsize.equals("1")){
                    fontsize_num = 16;
                }else {
                    fontsize_num = 18;
                }

                // From API 16 on, the size is set in dip and multiplied by MyApplication.scale, so
                // font "1" with a scale of 1.5 gives 24 dip. Older versions call
                // TextView.setTextSize, which takes scaled pixels and skips that factor.
                if (Build.VERSION.SDK_INT >= 16) {
                    remoteViews.setTextViewTextSize(R.id.shopping_title, TypedValue.COMPLEX_UNIT_DIP,fontsize_num*MyApplication.scale);
                } else {
                    remoteViews.setFloat(R.id.shopping_title, "setTextSize",fontsize_num);
                }

            }else if (i == 2){
                // Headers only change their background; the header text colour comes from the
                // layout.
                switch (theme){
                    case "0":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_lightback_drawable);
                        break;
                    case "1":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_darkback_drawable);
                        break;
                    case "2":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_alphalightkback_drawable);
                        break;
                    case "3":
                        remoteViews.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_lv_alphadarkback_drawable);
                        break;
                }
                int fontsize_num;
                // Header text runs one step below task titles at 13, 15 or 17, and unknown values
                // again fall back to the largest.
                if (fontsize.equals("0")){
                    fontsize_num = 13;
                }else if (fontsize.equals("1")){
                    fontsize_num = 15;
                }else {
                    fontsize_num = 17;
                }

                if (Build.VERSION.SDK_INT >= 16) {
                    remoteViews.setTextViewTextSize(R.id.type_tv, TypedValue.COMPLEX_UNIT_DIP,fontsize_num*MyApplication.scale);
                } else {
                    remoteViews.setFloat(R.id.type_tv, "setTextSize",fontsize_num);
                }

            }

        }

    }

}
