/*
 * Supplies the rows of a scrollable calendar widget list. The service hands out a CalendarFactory,
 * which runs getdata on creation and on every data-change notification: it finds the signed-in
 * user and circle, loads events, birthdays and anniversaries for a window from today's midnight to
 * the end of the day `length` days later, and buckets them by yyyy-MM-dd key in getData and
 * fenFaData. It then flattens the buckets into eventDaos as one header row per day, followed by
 * that day's entries sorted by comparator. getCount and getViewAt read that list, and settheme
 * styles each row from the widget preferences. The preferences object, the time zone and the
 * shared date formats are all set in getdata, so it must run before any row is built.
 */
package com.obrevio.famcal.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EventDataColorHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Holds state that the inner factory writes and reads. The context, preferences, window length and
 * zone offset live here rather than in the factory, so they are valid only after the factory's
 * constructor and getdata have run.
 */
public class ServiceEvents extends RemoteViewsService {

    /**
     * Assigned by the CalendarFactory constructor, not by the service itself, and used for
     * resources, the package name and the fill-in intents.
     */
    private Context context = null;
    /**
     * Formats the start time shown on timed event rows. Its time zone is reset to the user's zone
     * in every getdata call, so the displayed hour follows that zone rather than the device
     * default.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
    /**
     * Builds the yyyy-MM-dd day keys. Because the same instance is reused, getData switches its
     * zone between UTC and the user's zone before each kind of entry is keyed, and fenFaData
     * formats with whatever zone was set last.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private CircleDBHelper db;
    /**
     * The number of days after today that the list covers, read from the "widget_eventnextday"
     * preference with a default of 7.
     */
    private int length;
    /**
     * Reloaded in every getdata call. setevent and settheme read it, so building a view before
     * getdata would find it null.
     */
    private SharedPreferences sp;
    /**
     * The user's zone offset from UTC in milliseconds, taken at the time getdata runs, for example
     * 28,800,000 for UTC+8. getData and fenFaData use it to line up local midnight with UTC-stored
     * all-day dates.
     */
    private int rowofset;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Creates a new factory for each request, so each factory loads its own copy of the data.
        return new CalendarFactory(this, intent);
    }

    /**
     * Turns the loaded entries into the widget's list rows. eventDaos is the flat row list the
     * host reads through getCount and getViewAt, while mRealData and mRealGroup are the sorted day
     * buckets and their keys, from which that list is rebuilt.
     */
    public class CalendarFactory implements RemoteViewsFactory{

        private String userID;
        private SPHelper spHelper;
        private String alldayString;
        private String birthdayString;
        private String anniverString;
        private TimeZone timeZone ;
        /**
         * The members of the user's circle, each with its display color applied by the database
         * helper. It is passed on so that event colors can be resolved.
         */
        private ArrayList<UserDao> userDaos = new ArrayList<>();
        /**
         * The flat list of rows. A row with type 1 is a day header, and every other row is an
         * event, birthday or anniversary.
         */
        private ArrayList<EventDao> eventDaos = new ArrayList<>();
        private String circleID;
        /**
         * Maps a yyyy-MM-dd key to that day's entries. TreeMap keeps the keys in string order,
         * which for this fixed-width format is also date order.
         */
        private TreeMap<String, ArrayList<EventDao>> mRealData = new TreeMap<>();
        /**
         * The day keys in ascending order. addNonAlldayData appends to it, which is why getdata
         * clears it first.
         */
        private ArrayList<String> mRealGroup = new ArrayList<>();


        public CalendarFactory(Context context, Intent intent ){
            // Stores the context on the outer service so that code outside the factory can also
            // use it.
            ServiceEvents.this.context =  context;
            db = new CircleDBHelper(context);
            spHelper = SPHelper.getInstance(context);

        }

        @Override
        public void onCreate() {
            // Loads the data once when the host first binds the factory.
            getdata();
        }

        @Override
        public void onDataSetChanged() {
            // Rebuilds every row from scratch each time the widget asks for a refresh. Nothing is
            // updated incrementally.
            getdata();
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {

            // Returns 0 when there is no saved user ID or the user is not found, because getdata
            // clears the list before it checks for either.
            return eventDaos.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Stays null when position is past the end of the list, which can happen if a refresh
            // shrinks the list while the host is still asking for rows.
            RemoteViews rv = null;


            if(eventDaos.size()>position){

                // Header rows use their own layout. Birthdays, anniversaries and events all share
                // the item layout, and setevent tells them apart.
                if(eventDaos.get(position).getType()==1){
                    rv = new RemoteViews(context.getPackageName(), R.layout.widgettitletype);
                    settypename(rv,eventDaos.get(position).getTypename());
                }else if (eventDaos.get(position).isIsbirthday()){
                    rv = new RemoteViews(context.getPackageName(), R.layout.widgeteventitem);
                    setevent(eventDaos.get(position),rv);
                }else {
                    rv = new RemoteViews(context.getPackageName(), R.layout.widgeteventitem);
                    setevent(eventDaos.get(position),rv);
                }

            }
            return rv;
        }


        private void settypename( RemoteViews rv,String typename){
            // The header text is made by DateFormateHelper from the yyyy-MM-dd key stored as the
            // row's typename, formatted for the user's time zone.
            rv.setTextViewText(R.id.type_tv,DateFormateHelper.geteventfordatewidget(typename,context,timeZone));
            // Style code 2 applies the header styling, which sets only the background and the size
            // of type_tv.
            settheme(context,rv,2);
        }
        /**
         * Fills an item row. Entries flagged as birthdays include anniversaries, which are checked
         * for first. Each kind gets its own label, its own icon or color dot, and its own click
         * fill-in intent.
         */
        private void setevent(EventDao eventDao,RemoteViews rv ){

            //储存事件item的数据；

            if(eventDao.isIsbirthday()){
                // An anniversary shows the fixed anniversary label where the time would go, hides
                // the color dot and shows an icon instead. It uses launch code 6 with the birthday
                // ID.
                if(eventDao.isIsanniverary()){
                    rv.setTextViewText(R.id.event_time,anniverString);
                    rv.setTextViewText(R.id.event_title, eventDao.getBirthdayname());
                    settheme(context,rv,1);

                    // setOnClickFillInIntent merges this intent into the collection's
                    // pending-intent template, so the tap on all_lin opens the matching record.
                    Intent fillintent = ProvideEvents.getLaunchFillInIntent(context,6, eventDao.getBirthdayID(), null, false);
                    rv.setOnClickFillInIntent(R.id.all_lin, fillintent);
                    rv.setViewVisibility(R.id.widgetbirthiv,View.VISIBLE);
                    rv.setViewVisibility(R.id.widgeteventcolor,View.GONE);
                    rv.setInt(R.id.widgetbirthiv,"setImageResource",R.drawable.smallanniverblack);
                }else {
                    // A birthday follows the same pattern as an anniversary, with the birthday
                    // label, a different icon and launch code 5.
                    rv.setTextViewText(R.id.event_time,birthdayString);
                    rv.setTextViewText(R.id.event_title, eventDao.getBirthdayname());
                    settheme(context,rv,1);

                    Intent fillintent = ProvideEvents.getLaunchFillInIntent(context,5, eventDao.getBirthdayID(), null, false);
                    rv.setOnClickFillInIntent(R.id.all_lin, fillintent);
                    rv.setViewVisibility(R.id.widgetbirthiv,View.VISIBLE);
                    rv.setViewVisibility(R.id.widgeteventcolor,View.GONE);
                    rv.setInt(R.id.widgetbirthiv,"setImageResource",R.drawable.main_birthday_cheng);
                }
            }else{
                // A regular event hides the birthday icon and shows the color dot instead.
                rv.setViewVisibility(R.id.widgetbirthiv,View.GONE);
                rv.setViewVisibility(R.id.widgeteventcolor,View.VISIBLE);
                if(eventDao.getRepeatIsAllDay()==1){
                    rv.setTextViewText(R.id.event_time,alldayString);
                }else {
                    long starttime = eventDao.getRepeatStartTime();
                    // When the "preferences_widget_eventshowend" preference is set, the detailed
                    // time text from DateFormateHelper is shown. Otherwise only the start time is
                    // shown, as HH:mm in the user's zone and passed through set24hour.
                    if(sp.getBoolean("preferences_widget_eventshowend",false)){
                        rv.setTextViewText(R.id.event_time,DateFormateHelper.getwidgetdetailstime(context,eventDao,timeZone));
                    }else {
                        rv.setTextViewText(R.id.event_time, DateFormateHelper.set24hour(sdf1.format(new Date(starttime))));
                    }
                }

                // The event color is applied as a color filter over the oval drawable, so one
                // drawable serves every color.
                int color = eventDao.getWhichcolor();
                rv.setInt(R.id.widgeteventcolor, "setImageResource", R.drawable.widget_event_oval);
                rv.setInt(R.id.widgeteventcolor, "setColorFilter", color);
                rv.setTextViewText(R.id.event_title, eventDao.getTitle());
                settheme(context,rv,1);

                // A regular event passes the whole EventDao with launch code 1 instead of a
                // birthday ID.
                Intent fillintent = ProvideEvents.getLaunchFillInIntent(context,1, null, eventDao, false);
                rv.setOnClickFillInIntent(R.id.all_lin, fillintent);
            }

        }

        /**
         * Type 1 styles an item row: background, text colors, divider color and two text sizes.
         * Type 2 styles a header row: background and one text size. A theme value outside "0" to
         * "3", including the empty default, leaves the layout's own colors and background
         * unchanged.
         */
        private void settheme(Context context ,RemoteViews rv,int type){
            String timesize = sp.getString("preferences_widget_font_event","");
            String theme = sp.getString("preferences_widget_theme_event","");
            int fontsize =0;
            int titlefontsize =0;
            int typefontsize =0;
            switch (type){
                case 1:
                    switch (theme){
                        case "0":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_lightback_drawable);
                            rv.setTextColor(R.id.event_time,Color.rgb( 80,80,80));
                            rv.setTextColor(R.id.event_title,Color.rgb(41,44,47));
                            rv.setInt(R.id.event_line,"setBackgroundResource",R.color.linelight);
                            break;
                        case "1":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_darkback_drawable);
                            rv.setTextColor(R.id.event_time,Color.rgb(187,187,187));
                            rv.setTextColor(R.id.event_title,Color.rgb(255,255,255));
                            rv.setInt(R.id.event_line,"setBackgroundResource",R.color.linedark);
                            break;
                        case "2":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_alphalightkback_drawable);
                            rv.setTextColor(R.id.event_time,Color.rgb( 80,80,80));
                            rv.setTextColor(R.id.event_title,Color.rgb(41,44,47));
                            rv.setInt(R.id.event_line,"setBackgroundResource",R.color.linealphalight);
                            break;
                        case "3":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_alphadarkback_drawable);
                            rv.setTextColor(R.id.event_time,Color.rgb(187,187,187));
                            rv.setTextColor(R.id.event_title,Color.rgb(255,255,255));
                            rv.setInt(R.id.event_line,"setBackgroundResource",R.color.linealphadark);
                            break;
                    }
                    // Font setting "0" gives 11 and 14, and "1" gives 13 and 16. Any other value,
                    // including the empty default, falls through to the largest pair, 15 and 18.
                    if(timesize.equals("0")){
                        fontsize = 11;
                        titlefontsize = 14;
                    }else if(timesize.equals("1")){
                        fontsize = 13;
                        titlefontsize = 16;
                    }else {
                        fontsize = 15;
                        titlefontsize = 18;
                    }
                    // From API 16, the size is set in dip units and scaled by MyApplication.scale.
                    // For example, setting "1" with a scale of 1.0 gives a 16dip title. On older
                    // versions, setTextSize is called with the raw number and no scale.
                    if (Build.VERSION.SDK_INT >= 16) {
                        rv.setTextViewTextSize(R.id.event_time, TypedValue.COMPLEX_UNIT_DIP, fontsize * MyApplication.scale);
                        rv.setTextViewTextSize(R.id.event_title, TypedValue.COMPLEX_UNIT_DIP, titlefontsize * MyApplication.scale);
                    } else {
                        rv.setFloat(R.id.event_time, "setTextSize", fontsize);
                        rv.setFloat(R.id.event_title, "setTextSize", titlefontsize);
                    }
                    break;
                case 2:
                    switch (theme){
                        case "0":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_lightback_drawable);
                            break;
                        case "1":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_darkback_drawable);
                            break;
                        case "2":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_alphalightkback_drawable);
                            break;
                        case "3":
                            rv.setInt(R.id.all_lin,"setBackgroundResource",R.drawable.widget_lv_alphadarkback_drawable);
                            break;
                    }
                    // Headers use their own sizes, each 2 larger than the item time size: 13, 15
                    // or 17.
                    if(timesize.equals("0")){
                        typefontsize = 13;
                    }else if(timesize.equals("1")){
                        typefontsize = 15;
                    }else {
                        typefontsize = 17;
                    }
                    if (Build.VERSION.SDK_INT >= 16) {
                        rv.setTextViewTextSize(R.id.type_tv, TypedValue.COMPLEX_UNIT_DIP, typefontsize * MyApplication.scale);
                    } else {
                        rv.setFloat(R.id.type_tv, "setTextSize", typefontsize);
                    }
                    break;
            }

        }

        /**
         * Rebuilds all rows. It reads the zone and preferences, loads the user and the circle,
         * computes the date window, gathers events, birthdays and anniversaries into one list,
         * buckets them by day, and flattens the buckets into header and entry rows. If the user ID
         * is missing or not found, it stops with the row list empty.
         */
        private void getdata(){
            timeZone=spHelper.getTimeZone();
            // Uses the offset in effect at the time of this call for the whole window.
            rowofset = timeZone.getOffset(System.currentTimeMillis());
            alldayString = context.getResources().getString(R.string.allday);
            birthdayString = context.getResources().getString(R.string.main_birthday);
            anniverString = context.getResources().getString(R.string.main_anniversary);
            eventDaos.clear();



            // Must happen before any view is built, because setevent formats start times with
            // sdf1.
            sdf1.setTimeZone(timeZone);

            String packageName = context.getPackageName();
            sp = context.getSharedPreferences(packageName+ "_preferences", MODE_PRIVATE);
            length = sp.getInt("widget_eventnextday", 7);
            sp.getBoolean("showshopping",true);
            userID = sp.getString("userID","");
            if(!userID.equals("")){
                UserDao userDao = db.getuserbyuserID(userID);
               if(userDao!=null){
                    // Copies the user's hour format into static MyApplication fields before any
                    // row text is formatted: hour format 1 sets systemhour to 2 and syshour to
                    // true, and any other value sets 1 and false.
                    if(userDao.getHourformat()==1){
                        MyApplication.systemhour = 2;
                        MyApplication.syshour =true;
                    }else {
                        MyApplication.systemhour = 1;
                        MyApplication.syshour =false;
                    }
                    circleID = userDao.getCircleID();
                    userDaos = db.getuserbycircleidandsetcolor(circleID,userDao.getOtherusercolors(),userID);

                    // The window runs from 00:00:00.000 today to 23:59:59.999 on the day `length`
                    // days later, both in the user's zone. With the default of 7, that covers
                    // today plus the next 7 days, 8 day buckets in all.
                    GregorianCalendar gregorianCalendar = new GregorianCalendar(timeZone);
                    GregorianCalendar lastcalendar = new GregorianCalendar(timeZone);
                    gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    gregorianCalendar.set(Calendar.MINUTE, 0);
                    gregorianCalendar.set(Calendar.MILLISECOND, 0);
                    gregorianCalendar.set(Calendar.SECOND, 0);

                    lastcalendar.set(Calendar.HOUR_OF_DAY, 23);
                    lastcalendar.set(Calendar.MINUTE, 59);
                    lastcalendar.set(Calendar.MILLISECOND, 999);
                    lastcalendar.set(Calendar.SECOND, 59);
                    lastcalendar.add(Calendar.DAY_OF_MONTH, length);
                    // Joins the member IDs with a space after each one, so that a circle of "a"
                    // and "b" gives "a b ". This string is passed to the event query.
                    String usersIds = "";
                    for (int i = 0; i < userDaos.size(); i++) {
                        String s2 = userDaos.get(i).getUserID();
                        usersIds = usersIds + s2 + " ";

                    }
                    ArrayList<EventDao> eventalllist = EventDataColorHelper.getwidgetlistevents(db,circleID, userID,gregorianCalendar,lastcalendar, usersIds, userDaos,userDao,timeZone);

                    ArrayList<BirthdayDao> birthdays = db.getbirthdaysbymonth(circleID, gregorianCalendar.getTimeInMillis(), lastcalendar.getTimeInMillis(),gregorianCalendar.get(Calendar.YEAR),lastcalendar.get(Calendar.YEAR),null,false,timeZone);
                    ArrayList<EventDao> events;
                    // Birthdays and anniversaries are converted to EventDao entries and appended
                    // to the event list, so that all three kinds go through the same bucketing.
                    if (birthdays.size() > 0) {
                        events = DaoHelper.changebirthdaydaotoeventdao(birthdays);
                        for(int i=0;i<events.size();i++){
                            eventalllist.add(events.get(i));
                        }
                    }

                    ArrayList<AnnivDao> annivs = db.getanniverarybymonth(circleID,gregorianCalendar.getTimeInMillis(), lastcalendar.getTimeInMillis(),null,false,timeZone,userDao);
                    ArrayList<EventDao> eventss;
                    if(annivs.size()>0){
                        eventss = DaoHelper.changeanniverdaytoeventdao(annivs);
                        for(int i=0;i<eventss.size();i++){
                            eventalllist.add(eventss.get(i));
                        }
                    }
                    // The buckets come back in ascending key order, and mGroup copies that order.
                    TreeMap<String, ArrayList<EventDao>> mData = getData(eventalllist,gregorianCalendar,lastcalendar);
                        ArrayList<String> mGroup = new ArrayList<>();
                        for(Map.Entry<String,ArrayList<EventDao>> entry : mData.entrySet()){
                            mGroup.add(entry.getKey());
                        }
                        // addNonAlldayData appends to mRealGroup, so it must be cleared first, or
                        // the keys from the previous refresh would repeat.
                        mRealGroup.clear();
                        mRealData = addNonAlldayData(mGroup, mData);
                        eventDaos.clear();


                        // For each day, a synthetic header row with type 1 and the day key as
                        // typename is added, followed by the day's entries.
                        for(int i=0;i<mRealGroup.size();i++){
                            Log.v("mtest","eventgroup" + mRealGroup.size() + "  "+ mRealGroup.get(i));
                            EventDao eventDao = new EventDao();
                            eventDao.setType(1);
                            eventDao.setTypename(mRealGroup.get(i));
                            eventDaos.add(eventDao);
                            for(int j=0;j<mRealData.get(mRealGroup.get(i)).size();j++){
                               ArrayList<EventDao> groupEvents = mRealData.get(mRealGroup.get(i));
                                // The list is sorted again inside the loop on every pass.
                                // comparator's full order replaces comparator1's all-day-first
                                // order, and because Collections.sort is stable, comparator1's
                                // order still decides between entries that comparator rates as
                                // equal.
                                Collections.sort(groupEvents, comparator);
                                eventDaos.add(groupEvents.get(j));

                            }
                        }
               }

            }


        }

        /**
         * Assigns each entry to one or more day keys. Birthdays and anniversaries, and entries
         * that are neither birthdays nor events, go to the single day of their date in UTC. Events
         * can span several days and are spread by fenFaData: all-day events use UTC days, and
         * timed events use days in the user's zone.
         */
        private TreeMap<String, ArrayList<EventDao>> getData(ArrayList<EventDao> list,
                                                             GregorianCalendar startmonth, GregorianCalendar lastmonth) {
            TreeMap<String, ArrayList<EventDao>> map = new TreeMap<>();
            String keytemp = "";
            // Works on clones of the window calendars, so nothing done here can move the caller's
            // window bounds.
            GregorianCalendar sdaycalendar = (GregorianCalendar) startmonth.clone();
            GregorianCalendar edaycalendar = (GregorianCalendar) lastmonth.clone();
            if (list != null && !list.isEmpty()) {
                for (EventDao event : list) {
                    if (event.isIsbirthday()) {
                        GregorianCalendar bir = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        bir.setTimeInMillis(event.getBirthdaydate());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        keytemp = sdf.format(bir.getTime());
                        ArrayList<EventDao> listdata;
                        if (!map.containsKey(keytemp)) {
                            listdata = new ArrayList<>();
                            listdata.add(event);
                        } else {
                            listdata = map.get(keytemp);
                            listdata.add(event);
                        }
                        map.put(keytemp, listdata);
                    } else {

                        GregorianCalendar min = new GregorianCalendar(timeZone);
                        GregorianCalendar max = new GregorianCalendar(timeZone);

                        if (event.isIsevent()) {
                            if (event.getRepeatIsAllDay() == 1) {
                                min.setTimeZone(TimeZone.getTimeZone("UTC"));
                                max.setTimeZone(TimeZone.getTimeZone("UTC"));
                                min.setTimeInMillis(event.getRepeatStartTime());
                                max.setTimeInMillis(event.getRepeatEndTime());
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                                // Local midnight plus the offset gives the same date's midnight in
                                // UTC. For example, at UTC+8, local midnight falls at 16:00 UTC on
                                // the previous day, and adding 8 hours reaches 00:00 UTC on
                                // today's date. All-day events whose end time is not after that
                                // point are left out.
                                if (sdaycalendar.getTimeInMillis() + rowofset
                                        < event.getRepeatEndTime()) {
                                    fenFaData(event, map, min, max, sdaycalendar, edaycalendar);
                                }

                            } else {
                                min.setTimeInMillis(event.getRepeatStartTime());
                                max.setTimeInMillis(event.getRepeatEndTime());
                                // A timed event that ends exactly at local midnight has its end
                                // moved back one day. For example, an event from 22:00 to 00:00
                                // appears only on its start day and not on the next one.
                                if (max.get(GregorianCalendar.HOUR) == 0
                                        && max.get(GregorianCalendar.HOUR_OF_DAY) == 0
                                        && max.get(GregorianCalendar.MINUTE) == 0
                                        && max.get(GregorianCalendar.SECOND) == 0
                                        && max.get(GregorianCalendar.MILLISECOND) == 0) {
                                    max.add(Calendar.DAY_OF_MONTH, -1);
                                }
                                // Timed events are keyed by local date, so sdf has to be in the
                                // user's zone before fenFaData formats the keys.
                                sdf.setTimeZone(timeZone);
                                fenFaData(event, map, min, max, sdaycalendar, edaycalendar);
                            }
                        } else {
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            min.setTimeZone(TimeZone.getTimeZone("UTC"));
                            max.setTimeZone(TimeZone.getTimeZone("UTC"));

                            min.setTimeInMillis(event.getRepeatStartTime());
                            keytemp = sdf.format(min.getTime());
                            ArrayList<EventDao> listdata;
                            if (!map.containsKey(keytemp)) {
                                listdata = new ArrayList<>();
                            } else {
                                listdata = map.get(keytemp);
                            }
                            listdata.add(event);
                            map.put(keytemp, listdata);
                        }
                    }
                }
            }
            return map;
        }

        /**
         * Adds an event to every day key from its first visible day to its last, in sdf's current
         * zone. If the start is before the window, the start's month and date are moved to the
         * window's first day; the year is moved too if the difference is less than rowofset. The
         * time of day is kept.
         */
        private void fenFaData(EventDao event,
                               TreeMap<String, ArrayList<EventDao>> map, GregorianCalendar min,
                               GregorianCalendar max,
                               GregorianCalendar sdaycalendar, GregorianCalendar edaycalendar) {
            ArrayList<String> keytemplist;
            String keytemp;
            if (min.before(sdaycalendar)) {
                if (min.getTimeInMillis() - sdaycalendar
                        .getTimeInMillis() < rowofset) {
                    min.set(Calendar.YEAR, sdaycalendar.get(Calendar.YEAR));

                }
                min.set(Calendar.MONTH, sdaycalendar.get(Calendar.MONTH));
                min.set(Calendar.DATE, sdaycalendar.get(Calendar.DATE));
                keytemp = sdf.format(min.getTime());

            } else {
                keytemp = sdf.format(min.getTime());
            }
            // The day loop moves min forward one day at a time and stops when it reaches max's
            // date or the window's last date, whichever comes first. For example, an event running
            // from Monday 10:00 to Wednesday 12:00 gets the key for Monday here, and the loop adds
            // Tuesday and Wednesday. An end that comes before the start adds no further days.
            keytemplist = new ArrayList<>();
            if (!max.before(min)) {
                while (!((max.get(GregorianCalendar.YEAR) == min.get(GregorianCalendar.YEAR))
                        && (max.get(GregorianCalendar.MONTH) == min.get(GregorianCalendar.MONTH)
                        && (max.get(GregorianCalendar.DATE) == min
                        .get(GregorianCalendar.DATE)))
                        || (edaycalendar.get(GregorianCalendar.YEAR) == min
                        .get(GregorianCalendar.YEAR))
                        && (edaycalendar.get(GregorianCalendar.MONTH) == min
                        .get(GregorianCalendar.MONTH)
                        && (edaycalendar.get(GregorianCalendar.DATE) == min
                        .get(GregorianCalendar.DATE))))) {
                    min.add(Calendar.DAY_OF_MONTH, 1);
                    keytemplist.add(sdf.format(min.getTime()));
                }
            }
            // The first day's key is always filled, even when the loop adds no further days.
            ArrayList<EventDao> listdata;
            if (!map.containsKey(keytemp)) {
                listdata = new ArrayList<>();

            } else {
                listdata = map.get(keytemp);
            }
            listdata.add(event);
            map.put(keytemp, listdata);


            if (!keytemplist.isEmpty()) {
                for (String kt : keytemplist) {
                    ArrayList<EventDao> list;
                    if (!map.containsKey(kt)) {
                        list = new ArrayList<>();
                        list.add(event);
                    } else {
                        list = map.get(kt);
                        list.add(event);
                    }
                    map.put(kt, list);
                }
            }

        }

        /**
         * Sorts each day's list in place with comparator1, which puts all-day events first, and
         * returns a new map that shares those same list objects. It also appends each key, in
         * mGroup's order, to mRealGroup.
         */
        private TreeMap<String, ArrayList<EventDao>> addNonAlldayData(
                ArrayList<String> mGroup, TreeMap<String, ArrayList<EventDao>> listDataChild) {
            TreeMap<String, ArrayList<EventDao>> newChildData
                    = new TreeMap<>();
            for (String groupName : mGroup) {
                ArrayList<EventDao> list = listDataChild.get(groupName);
                Collections.sort(list, comparator1);
                newChildData.put(groupName, list);
                mRealGroup.add(groupName);
                if(!newChildData.get(groupName).isEmpty()){
                    int groupsize =newChildData.get(groupName).size();

                }

            }

            return newChildData;
        }





        @Override
        public RemoteViews getLoadingView() {
            // Returning null tells the widget host to use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same ID and hasStableIds is false, so the host cannot match
            // rows across refreshes and redraws them.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    /**
     * Puts all-day events before everything else and treats all other pairs as equal. Birthdays
     * and anniversaries count as not all-day, because they are not flagged as events.
     */
    static Comparator<EventDao> comparator1 = new Comparator<EventDao>() {
        @Override
        public int compare(EventDao e1, EventDao e2) {

            if (e1 == e2) {
                return 0;
            }
            int allday1 = (e1.isIsevent() && e1.getRepeatIsAllDay() == 1) ? 1 : 0;
            int allday2 = (e2.isIsevent() && e2.getRepeatIsAllDay() == 1) ? 1 : 0;
            return allday2 - allday1;
        }
    };

    static Comparator<EventDao> comparator = new Comparator<EventDao>() {
        // An ordinary lexicographic string comparison that the EventDao compare below calls for
        // titles and names. It is not part of the Comparator interface.
        public int compare(String arg0, String arg1) {
            if (arg0.equals(arg1)) {
                return 0;
            }
            return arg0.compareTo(arg1);
        }

        @Override
        public int compare(EventDao arg0, EventDao arg1) {

            int ae1 = (arg0.isIsanniverary()) ? 1 : 0;
            int ae2 = (arg1.isIsanniverary()) ? 1 : 0;
            int be1 = (arg0.isIsbirthday()) ? 1 : 0;
            int be2 = (arg1.isIsbirthday()) ? 1 : 0;

            if (ae1 == ae2) {
                if (ae1 == 0) {

                    if (be1 == be2) {
                        if (be1 == 0) {
                            if (arg0.getRepeatIsAllDay() == arg1.getRepeatIsAllDay()) {
                                if (arg0.getRepeatStartTime() == arg1.getRepeatStartTime()) {
                                    String title0 = arg0.getTitle() == null ? "" : arg0.getTitle();
                                    String title1 = arg1.getTitle() == null ? "" : arg1.getTitle();
                                    if (title0.equals(title1)) {
                                        if(arg0.getIslocal()>arg1.getIslocal()){
                                            return 1;
                                        }else if(arg0.getIslocal()<arg1.getIslocal()){
                                            return -1;
                                        }else if (arg0.getIslocal()==arg1.getIslocal()){
                                            return 0;
                                        }
                                    }
                                    return compare(title0, title1);
                                } else if (arg0.getRepeatStartTime() > arg1.getRepeatStartTime()) {
                                    return 1;
                                } else if (arg0.getRepeatStartTime() < arg1.getRepeatStartTime()) {
                                    return -1;
                                } else if (arg0.getRepeatStartTime() == arg1.getRepeatStartTime()) {
                                    return 0;
                                }
                            } else if (arg0.getRepeatIsAllDay() > arg1.getRepeatIsAllDay()) {
                                // The all-day flag is compared in reverse, so an entry with value
                                // 1 comes before one with value 0.
                                return -1;
                            } else if (arg0.getRepeatIsAllDay() < arg1.getRepeatIsAllDay()) {
                                return 1;
                            } else if (arg0.getRepeatIsAllDay() == arg1.getRepeatIsAllDay()) {
                                return 0;
                            }

                        } else {
                            return compare(arg0.getBirthdayname(), arg1.getBirthdayname());
                        }
                    } else if (be1 > be2) {
                        return -1;
                    } else if (be1 < be2) {
                        return 1;
                    } else if (be1 == be2) {
                        return 0;
                    }
                } else {
                    return compare(arg0.getTitle(), arg1.getTitle());
                }
            } else if (ae1 > ae2) {
                return -1;
            } else if (ae1 < ae2) {
                return 1;
            } else if (ae1 == ae2) {
                return 0;
            }
            return 0;
        }
    };
}
