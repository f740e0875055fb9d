/*
 * Draws the month-grid home-screen widget in two passes: first a themed header with weekday labels
 * and tap targets for every placed widget, then the day cells with their events. onStart reads the
 * signed-in user, circle, time zone and shown date from multi-process preferences. It pushes each
 * header at once and keeps each RemoteViews in remoteViews, in the same order as appWidgetIds.
 * MyRunable then builds the cell dates and a per-day event map on a worker thread. It posts
 * message 0 to a main-thread Handler, which adds one item layout per cell through adddayview and
 * pushes each widget again.
 */
package com.obrevio.famcal.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.SettingPasscodeActivity;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.activity.WidgetSortActivity;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EventDataColorHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.Utils;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A started service whose whole job runs in onStart. Each start rebuilds every month widget from
 * the current preferences and database, with nothing carried over except the static fields.
 */
public class ServiceMonth extends Service {

    /**
     * Holds one RemoteViews per widget, appended in the same order as appWidgetIds. The Handler in
     * MyRunable pairs the two by index, so they must stay in step. onStart replaces the list on
     * every run.
     */
    ArrayList<RemoteViews> remoteViews = new ArrayList<RemoteViews>();
    /**
     * Both are static and set in onStart. The main-thread Handler later uses the manager to push
     * views and uses the context to inflate the per-day item layouts.
     */
    static AppWidgetManager appWidgetManager;
    static Context context;
    /**
     * IDs of every widget of the ProvideMonth provider, fetched fresh on each onStart. The header
     * loop and the Handler both walk it, and the Handler matches its entries to remoteViews by
     * position.
     */
    int[] appWidgetIds;

    /**
     * Circle members returned by getuserbycircleidandsetcolor. It stays null when no user is
     * signed in or no user record exists, and it is passed unchanged to the event query.
     */
    private ArrayList<UserDao> userDaos;
    private UserDao userDao;
    private static String userid;
    private static String circleid;

    private String[] monthStringsall;
    /**
     * Weekday labels indexed by the same 0-based number as firstdayofweek. getwhichtextset wraps
     * indices past 6 back to the start so that the seven header columns follow the user's week
     * start.
     */
    private String[] weekstring;
    public static SharedPreferences sp;
    private SPHelper spHelper;

    private String showothercolors;
    /**
     * Weekday of the first grid column, taken from the user's record. It stays 0 when no record
     * was found. It drives both the header labels and the number of leading previous-month cells
     * in getCalendar.
     */
    private int firstdayofweek;
    /**
     * The date the widget shows, rebuilt from the monthyear, monthmonth and monthday preferences.
     * Its month decides which cells count as in-month and which month geteventdata loads.
     */
    private GregorianCalendar currentgc;
    private String allemails;
    /**
     * Space-separated user IDs whose events are shown. It is static, so it outlives a single
     * service instance. onStart ends by setting it to the saved calendarshowemail value or, when
     * that value is empty, to the member list built there.
     */
    private static String showwhouserid = "";
    private CircleDBHelper db;
    private String lastshareemail;
    /**
     * Guard read and written by the worker's Runnable. Fetches on the same instance run one at a
     * time, and it is true while one of them runs.
     */
    private boolean isgetingdata = false;
    /**
     * Zone from SPHelper used for every calendar in this service: the shown date, the query range,
     * the day keys and today's cell. All of them must agree for the map lookups to match.
     */
    private TimeZone timeZone;
    /**
     * Returns mBinder, which carries no extra operations, so binding gives a client only the plain
     * Binder behaviour. All widget work happens through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * A plain Binder whose onTransact only delegates to the superclass. It answers no custom
     * transaction codes.
     */
    private final IBinder mBinder = new Binder() {

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

    };

    /**
     * Rebuilds every month widget. The order is: load preferences and user data, derive the shown
     * date, build and push each widget's header with its tap targets, then start MyRunable to fill
     * the day cells. The header views are kept in remoteViews because the Handler adds cells to
     * those same objects.
     */
    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);
        context = ServiceMonth.this;
        spHelper= SPHelper.getInstance(this);
        timeZone=spHelper.getTimeZone();
        // Copies the app's accent choice into MyApplication.whichtheme. adddayview later reads it
        // to colour today's cell.
        MyApplication.whichtheme=spHelper.getWhichtheme();
        String PACKAGE_NAME = context.getPackageName();
        // MODE_MULTI_PROCESS makes the service reread the file so it sees values another process
        // wrote. The theme methods and adddayview all read the same sp.
        sp = context.getSharedPreferences(PACKAGE_NAME + "_preferences", Context.MODE_MULTI_PROCESS);

        // calendarshowemail holds the saved choice of whose events to show. An empty value means
        // no choice is stored yet.
        lastshareemail=sp.getString("calendarshowemail", "");
        userid = sp.getString("userID", "");
        circleid=sp.getString("circleID","");

        db = new CircleDBHelper(context);

        monthStringsall=getResources().getStringArray(R.array.monthStringsall);
        weekstring=getResources().getStringArray(R.array.weekstring);

        // Without a signed-in user, the member fields stay null and firstdayofweek stays 0. The
        // grid still shows dates, but geteventdata skips the query, so no events appear.
        if (null != userid && !userid.equals("")) {
            userDao = db.getuserbyuserID(userid);
            if (null!=userDao){
                showothercolors=userDao.getOtherusercolors();
                firstdayofweek=userDao.getFirstDayofWeek();
                userDaos=db.getuserbycircleidandsetcolor(circleid,showothercolors, userid);
                allemails="";
                // Collects each member's user ID followed by a space, e.g. two members give "a b
                // ".
                for (int i = 0; i < userDaos.size(); i++) {
                    allemails=allemails+userDaos.get(i).getUserID()+" ";
                }

                // showwhouserid is static, so it is cleared first and then rebuilt from the
                // member IDs. allemails is then replaced by that string.
                showwhouserid="";
                for (int i = 0; i < userDaos.size(); i++) {
                    showwhouserid=showwhouserid+userDaos.get(i).getUserID()+" ";
                }
                allemails=showwhouserid;
                // A saved filter takes priority. Only when none is stored does the combined member
                // list become the filter.
                if(lastshareemail==null||lastshareemail.equals("")){
                    lastshareemail=showwhouserid;
                }
                showwhouserid=lastshareemail;
            }

        }

        appWidgetManager = AppWidgetManager.getInstance(context);
        // Asks for every widget instance of the ProvideMonth provider, so one service start
        // updates all of them together.
        appWidgetIds = appWidgetManager.getAppWidgetIds(ProvideMonth.getComponentName(context));

        Calendar c = Calendar.getInstance();
        // The shown date is kept as three ints with the month stored 1-based. The first time, it
        // falls back to today's date.
        int tempyear = sp.getInt("monthyear",c.get(c.YEAR));
        int tempmonth = sp.getInt("monthmonth", c.get(c.MONTH)+1);
        int tempday = sp.getInt("monthday", c.get(c.DAY_OF_MONTH));

        // Writing the values back guarantees that the three keys exist after the first run, even
        // when they were only defaults. commit writes synchronously before the date is used.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("monthyear", tempyear);
        editor.putInt("monthmonth", tempmonth);
        editor.putInt("monthday", tempday);
        editor.commit();

        //得到上次所存的日期，进入后日期不变
        currentgc=new GregorianCalendar(timeZone);
        // Calendar months are 0-based, so the stored 1-based month is reduced by one. The calendar
        // uses timeZone, not the device default.
        currentgc.set(tempyear,tempmonth-1,tempday);
        // A copy of the shown date with today's day-of-month. The add button hands it to
        // CircleEvent as the starting date of a new event.
        final GregorianCalendar newgc=(GregorianCalendar) currentgc.clone();
        int day=c.get(c.DAY_OF_MONTH);
        // Clamps today's day to the length of the shown month. For example, on the 31st while
        // April 2024 is shown, getmaxday gives 30, so newgc becomes April 30 instead of rolling
        // over into May.
        if (day>DateFormateHelper.getmaxday(tempmonth, tempyear)) {
            day=DateFormateHelper.getmaxday(tempmonth, tempyear);
        }else {
            day=c.get(c.DAY_OF_MONTH);
        }
        newgc.set(newgc.DAY_OF_MONTH, day);
        remoteViews=new ArrayList<>();
        for (int widgetId : appWidgetIds) {
            final RemoteViews	views;
            // Both width branches inflate the same widget_month layout, so the display width does
            // not change the result.
            Display viewright=((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (viewright.getWidth()<=720) {
                views= new RemoteViews(context.getPackageName(), R.layout.widget_month);
            }else {
                views= new RemoteViews(context.getPackageName(), R.layout.widget_month);
            }

            // Applies background, icon, label and line colours for the chosen widget theme before
            // any text is set.
            setbarTheme(context,views);
            // The header labels start at firstdayofweek and rotate. For example, with
            // firstdayofweek 1 the columns read weekstring[1] through weekstring[6], then
            // weekstring[0].
            views.setTextViewText(R.id.month_first_tv, weekstring[firstdayofweek]);
            views.setTextViewText(R.id.month_second_tv, getwhichtextset(firstdayofweek,1));
            views.setTextViewText(R.id.month_third_tv, getwhichtextset(firstdayofweek,2));
            views.setTextViewText(R.id.month_four_tv, getwhichtextset(firstdayofweek,3));
            views.setTextViewText(R.id.month_five_tv, getwhichtextset(firstdayofweek,4));
            views.setTextViewText(R.id.month_six_tv, getwhichtextset(firstdayofweek,5));
            views.setTextViewText(R.id.month_seven_tv, getwhichtextset(firstdayofweek,6));

            // Uses widgetId as the request code, so each widget gets its own settings
            // PendingIntent carrying its own EXTRA_APPWIDGET_ID. A shared code would let
            // FLAG_UPDATE_CURRENT overwrite the extra with the last widget's ID.
            Intent configIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configIntent.setClass(context,WidgetMonthSetting.class);
            Bundle bundle=new Bundle();
            bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
            configIntent.putExtras(bundle);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context,widgetId,configIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.setting_rl, configPendingIntent);

            // The title is built from currentgc as a yyyy-MM-dd string and formatted by
            // geteventfordatewidget in mode 1.
            views.setTextViewText(R.id.widget_month_tv,DateFormateHelper.geteventfordatewidget(currentgc.get(Calendar.YEAR)+"-"+DateFormateHelper.changedate((currentgc.get(Calendar.MONTH))+1)+"-"+DateFormateHelper.changedate(currentgc.get(Calendar.DAY_OF_MONTH)),context,1));
            // setTextViewTextSize exists only from API 16. Older systems fall back to calling
            // setTextSize through setFloat with a fixed 16, without the scale factor.
            if (Build.VERSION.SDK_INT>=16){
                views.setTextViewTextSize(R.id.widget_month_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*16);
            }else{
                views.setFloat(R.id.widget_month_tv, "setTextSize", 16);
            }

            // The sort button carries no extras, so one shared request code of 1 serves every
            // widget.
            Intent sort_intent = new Intent();
            sort_intent.setClass(context, WidgetSortActivity.class);
            PendingIntent sort_pending_intent = PendingIntent.getActivity(context, 1, sort_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.sort_rl, sort_pending_intent);


            // The left and right taps are broadcasts to ProvideMonth with different actions and
            // different request codes (1 and 2), so the two PendingIntents never merge. What a tap
            // does is decided by the receiver.
            Intent right_intent=new Intent("month_press_right");
            right_intent.setClass(context, ProvideMonth.class);
            PendingIntent right_pending_intent=PendingIntent.getBroadcast(context, 1, right_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.right_day_rl, right_pending_intent);

            Intent left_intent=new Intent("month_press_left");
            left_intent.setClass(context, ProvideMonth.class);
            PendingIntent left_pending_intent=PendingIntent.getBroadcast(context, 2, left_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.left_day_rl, left_pending_intent);

            // Without a signed-in user, the add button opens StartActivity. Otherwise CircleEvent
            // receives newgc as a Serializable calendar, plus neworupdate 0 and allday 0 as plain
            // ints.
            Intent add_intent=new Intent();
            PendingIntent add_pending_intent;
            if (sp.getString("userID", "").equals("")) {
                add_intent.setClass(context, StartActivity.class);
            }else {
                add_intent.setClass(context,CircleEvent.class);
                Bundle bundle1=new Bundle();
                bundle1.putSerializable("calendar",newgc);
                bundle1.putInt("neworupdate", 0);
                bundle1.putInt("allday",0);
                add_intent.putExtras(bundle1);
            }
            // When signed out, sync also opens StartActivity. When signed in, it sends the
            // datasync broadcast to SyncDataReceive.
            Intent sync_intent=new Intent();
            PendingIntent sync_pending_intent;
            if (sp.getString("userID", "").equals("")) {
                sync_intent.setClass(context, StartActivity.class);
                sync_pending_intent = PendingIntent.getActivity(context, widgetId,
                        sync_intent,PendingIntent. FLAG_UPDATE_CURRENT);
            }else {
                sync_intent.setAction("datasync");
                sync_intent.setClass(context, SyncDataReceive.class);
                sync_pending_intent = PendingIntent.getBroadcast(context, widgetId,
                        sync_intent,PendingIntent.FLAG_UPDATE_CURRENT);
            }



            views.setOnClickPendingIntent(R.id.sync_rl, sync_pending_intent);

            // Add, sync and main all use widgetId as the request code. Their intents differ in
            // component or in activity-versus-broadcast type, so each resolves to its own
            // PendingIntent.
            add_pending_intent=PendingIntent.getActivity(context, widgetId, add_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.add_rl, add_pending_intent);

            Intent main_intent = new Intent();
            PendingIntent main_pending_intent;
            if (sp.getString("userID", "").equals("")) {
                main_intent.setClass(context, StartActivity.class);
            }else {
                Bundle fromwhere=new Bundle();
                // With a passcode set, the main tap goes through SettingPasscodeActivity with
                // which 0. Otherwise it opens the tablet or phone main screen with fromwhich 0.
                if(sp.getBoolean("setpasscode", false)){
                    main_intent.setClass(context, SettingPasscodeActivity.class);
                    fromwhere.putInt("which", 0);
                }else{
                    if (DateFormateHelper.isTablet(context)) {
                        main_intent.setClass(context, LargeMainActivity.class);
                    }else {
                        main_intent.setClass(context, MainActivity.class);
                    }
                    fromwhere.putInt("fromwhich", 0);
                }
                main_intent.putExtras(fromwhere);
            }

            main_pending_intent = PendingIntent.getActivity(context, widgetId, main_intent,PendingIntent. FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_month_rl, main_pending_intent);

            // Stored before being pushed, so the Handler can later add the day cells to this same
            // object and push the complete view.
            remoteViews.add(views);
            // This first push shows the header and controls right away. The grid stays empty until
            // MyRunable's Handler runs.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        // Constructing MyRunable starts the background fetch. No reference to it is kept.
        new MyRunable();

    }

    /**
     * Returns the label for the column that lies which places after firstdayofweek2, wrapping at
     * the end of the week. The inputs range over 0..6 and 1..6, so i is at most 12 and a single
     * subtraction of 7 is enough. For example, firstday 3 and which 5 give i 8, which maps to
     * weekstring[1].
     */
    private String getwhichtextset(int firstdayofweek2,int which) {
        int i=firstdayofweek2+which;
        String temstr="";
        if (i<=6) {
            temstr=weekstring[i];
        }else {
            int weekday=i-7;
            temstr=weekstring[weekday];
        }

        return temstr;
    }

    /**
     * Colours the "+N" overflow row: black on themes 0 and 2, white on themes 1 and 3. Any other
     * theme value leaves the layout's colour unchanged.
     */
    private void setitemhasmoretheme(RemoteViews views,int which) {

        switch (sp.getString("preferences_widget_theme_month", "0")) {
            case "0":
                views.setTextColor(which, Color.BLACK);
                break;
            case "1":
                views.setTextColor(which, Color.WHITE);
                break;
            case "2":
                views.setTextColor(which, Color.BLACK);
                break;
            case "3":
                views.setTextColor(which, Color.WHITE);
                break;

            default:
                break;
        }
    }

    /**
     * Styles one day cell's number and its anniversary and birthday icons for the widget theme.
     * When beismoth is false, meaning the date belongs to a neighbouring month, the number is
     * dimmer: grey 127 on themes 0 and 2, grey 165 on themes 1 and 3. adddayview calls this first
     * and then overrides the colours for today's cell.
     */
    private void setitemtheme(RemoteViews views,boolean beismoth) {
        switch (sp.getString("preferences_widget_theme_month", "0")) {
            case "0":
                if (beismoth) {
                    views.setTextColor(R.id.item_day_tv, Color.BLACK);
                }else {
                    views.setTextColor(R.id.item_day_tv, Color.rgb(127,127,127));
                }
                views.setInt(R.id.anniver, "setImageResource", R.drawable.smallanniverblack);
                views.setInt(R.id.birthday, "setImageResource", R.drawable.widgetbirthday);
                break;
            case "1":
                if (beismoth) {
                    views.setTextColor(R.id.item_day_tv, Color.WHITE);
                }else {
                    views.setTextColor(R.id.item_day_tv, Color.rgb(165,165,165));
                }
                views.setInt(R.id.anniver, "setImageResource", R.drawable.smallanniverwhite);
                views.setInt(R.id.birthday, "setImageResource", R.drawable.smallbirthdaywhitemonth);
                break;
            case "2":
                if (beismoth) {
                    views.setTextColor(R.id.item_day_tv, Color.BLACK);
                }else {
                    views.setTextColor(R.id.item_day_tv, Color.rgb(127,127,127));
                }
                views.setInt(R.id.anniver, "setImageResource", R.drawable.smallanniverblack);
                views.setInt(R.id.birthday, "setImageResource", R.drawable.widgetbirthday);
                break;
            case "3":
                if (beismoth) {
                    views.setTextColor(R.id.item_day_tv, Color.WHITE);
                }else {
                    views.setTextColor(R.id.item_day_tv, Color.rgb(165,165,165));
                }
                views.setInt(R.id.anniver, "setImageResource", R.drawable.smallanniverwhite);
                views.setInt(R.id.birthday, "setImageResource", R.drawable.smallbirthdaywhitemonth);
                break;

            default:
                break;
        }
        // The day-number size is set only on API 16 and above. Older systems keep the layout's
        // size.
        if (Build.VERSION.SDK_INT>=16){
            views.setTextViewTextSize(R.id.item_day_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
        }
    }

    /**
     * Themes the header bar, icons, weekday labels and grid lines from
     * preferences_widget_theme_month, which defaults to "0". Themes 0 and 2 use dark icons with a
     * black title, and themes 1 and 3 use white icons with a white title. Themes 2 and 3 take the
     * alpha drawables and colours. An unknown value leaves the layout's defaults in place.
     */
    public void setbarTheme(Context context,RemoteViews views) {

        switch (sp.getString("preferences_widget_theme_month", "0")) {
            case "0":
                views.setInt(R.id.head, "setBackgroundResource", R.drawable.widget_light_drawable);
                views.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_light_drawable);
                views.setTextColor(R.id.widget_month_tv, Color.rgb(0,0,0));
                views.setImageViewResource(R.id.add, R.drawable.widgetadd);
                views.setImageViewResource(R.id.sync, R.drawable.widget_sync);
                views.setImageViewResource(R.id.settings, R.drawable.widgetsetting);
                views.setImageViewResource(R.id.sort, R.drawable.widget_sort);
                views.setImageViewResource(R.id.left, R.drawable.widget_left);
                views.setImageViewResource(R.id.right, R.drawable.widget_right);

                views.setTextColor(R.id.month_first_tv, Color.rgb(144, 141, 147));
                views.setTextColor(R.id.month_second_tv, Color.rgb(144, 141, 147));
                views.setTextColor(R.id.month_third_tv, Color.rgb(144, 141, 147));
                views.setTextColor(R.id.month_four_tv, Color.rgb(144, 141, 147));
                views.setTextColor(R.id.month_five_tv,  Color.rgb(144, 141, 147));
                views.setTextColor(R.id.month_six_tv, Color.rgb(144, 141, 147));
                views.setTextColor(R.id.month_seven_tv,  Color.rgb(144, 141, 147));

                // Every separator (line, month_line2 to month_line8, line_col0 to line_col7) takes
                // the same colour, so a new separator in the layout needs a matching call in every
                // case.
                views.setInt(R.id.line, "setBackgroundResource",R.color.linelight);

                views.setInt(R.id.month_line2, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.month_line3, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.month_line4, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.month_line5, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.month_line6, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.month_line7, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.month_line8, "setBackgroundResource",R.color.linelight);

                views.setInt(R.id.line_col1, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.line_col2, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.line_col3, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.line_col4, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.line_col5, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.line_col6, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.line_col0, "setBackgroundResource",R.color.linelight);
                views.setInt(R.id.line_col7, "setBackgroundResource",R.color.linelight);


                break;
            case "1":
                views.setInt(R.id.head, "setBackgroundResource", R.drawable.widget_dark_drawable);
                views.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_dark_drawable);
                views.setTextColor(R.id.widget_month_tv, Color.rgb(255,255,255));
                views.setImageViewResource(R.id.add, R.drawable.widget_add_white);
                views.setImageViewResource(R.id.sync, R.drawable.widget_sync_white);
                views.setImageViewResource(R.id.settings, R.drawable.widget_setting_white);
                views.setImageViewResource(R.id.sort, R.drawable.widget_sort_white);
                views.setImageViewResource(R.id.left, R.drawable.widget_left_white);
                views.setImageViewResource(R.id.right, R.drawable.widget_right_white);

                views.setTextColor(R.id.month_first_tv, Color.rgb(216, 216, 216));
                views.setTextColor(R.id.month_second_tv,  Color.rgb(216, 216, 216));
                views.setTextColor(R.id.month_third_tv, Color.rgb(216, 216, 216));
                views.setTextColor(R.id.month_four_tv, Color.rgb(216, 216, 216));
                views.setTextColor(R.id.month_five_tv,  Color.rgb(216, 216, 216));
                views.setTextColor(R.id.month_six_tv, Color.rgb(216, 216, 216));
                views.setTextColor(R.id.month_seven_tv, Color.rgb(216, 216, 216));


                views.setInt(R.id.line, "setBackgroundResource",R.color.linedark);

                views.setInt(R.id.month_line2, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.month_line3, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.month_line4, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.month_line5, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.month_line6, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.month_line7, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.month_line8, "setBackgroundResource",R.color.linedark);


                views.setInt(R.id.line_col1, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.line_col2, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.line_col3, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.line_col4, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.line_col5, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.line_col6, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.line_col0, "setBackgroundResource",R.color.linedark);
                views.setInt(R.id.line_col7, "setBackgroundResource",R.color.linedark);

                break;
            case "2":
                views.setInt(R.id.head, "setBackgroundResource", R.drawable.widget_alphalight_drawable);
                views.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_alphalight_drawable);
                views.setTextColor(R.id.widget_month_tv, Color.rgb(0,0,0));
                views.setImageViewResource(R.id.add, R.drawable.widgetadd);
                views.setImageViewResource(R.id.sync, R.drawable.widget_sync);
                views.setImageViewResource(R.id.settings, R.drawable.widgetsetting);
                views.setImageViewResource(R.id.sort, R.drawable.widget_sort);
                views.setImageViewResource(R.id.left, R.drawable.widget_left);
                views.setImageViewResource(R.id.right, R.drawable.widget_right);
                // Theme 2 takes the weekday label colour from a colour resource instead of a fixed
                // rgb value.
                views.setTextColor(R.id.month_first_tv, getResources().getColor(R.color.monthweekwhitecolor));
                views.setTextColor(R.id.month_second_tv,  getResources().getColor(R.color.monthweekwhitecolor));
                views.setTextColor(R.id.month_third_tv,  getResources().getColor(R.color.monthweekwhitecolor));
                views.setTextColor(R.id.month_four_tv,  getResources().getColor(R.color.monthweekwhitecolor));
                views.setTextColor(R.id.month_five_tv, getResources().getColor(R.color.monthweekwhitecolor));
                views.setTextColor(R.id.month_six_tv,  getResources().getColor(R.color.monthweekwhitecolor));
                views.setTextColor(R.id.month_seven_tv, getResources().getColor(R.color.monthweekwhitecolor));


                views.setInt(R.id.line, "setBackgroundResource",R.color.linealphalight);

                views.setInt(R.id.month_line2, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.month_line3, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.month_line4, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.month_line5, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.month_line6, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.month_line7, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.month_line8, "setBackgroundResource",R.color.linealphalight);

                views.setInt(R.id.line_col1, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.line_col2, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.line_col3, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.line_col4, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.line_col5, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.line_col6, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.line_col0, "setBackgroundResource",R.color.linealphalight);
                views.setInt(R.id.line_col7, "setBackgroundResource",R.color.linealphalight);

                break;
            case "3":
                views.setInt(R.id.head, "setBackgroundResource", R.drawable.widget_alphadark_drawable);
                views.setInt(R.id.all_lin, "setBackgroundResource", R.drawable.widget_alphadark_drawable);
                views.setTextColor(R.id.widget_month_tv, Color.rgb(255, 255, 255));
                // Theme 3 sets the label colours before the icons. The order does not matter here,
                // because each call targets a different view.
                views.setTextColor(R.id.month_first_tv, getResources().getColor(R.color.monthweekdarkcolor));
                views.setTextColor(R.id.month_second_tv,  getResources().getColor(R.color.monthweekdarkcolor));
                views.setTextColor(R.id.month_third_tv, getResources().getColor(R.color.monthweekdarkcolor));
                views.setTextColor(R.id.month_four_tv,  getResources().getColor(R.color.monthweekdarkcolor));
                views.setTextColor(R.id.month_five_tv, getResources().getColor(R.color.monthweekdarkcolor));
                views.setTextColor(R.id.month_six_tv,  getResources().getColor(R.color.monthweekdarkcolor));
                views.setTextColor(R.id.month_seven_tv, getResources().getColor(R.color.monthweekdarkcolor));
                views.setImageViewResource(R.id.add, R.drawable.widget_add_white);
                views.setImageViewResource(R.id.sync, R.drawable.widget_sync_white);
                views.setImageViewResource(R.id.settings, R.drawable.widget_setting_white);
                views.setImageViewResource(R.id.sort, R.drawable.widget_sort_white);
                views.setImageViewResource(R.id.left, R.drawable.widget_left_white);
                views.setImageViewResource(R.id.right, R.drawable.widget_right_white);

                views.setInt(R.id.line, "setBackgroundResource",R.color.linealphadark);

                views.setInt(R.id.month_line2, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.month_line3, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.month_line4, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.month_line5, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.month_line6, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.month_line7, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.month_line8, "setBackgroundResource",R.color.linealphadark);

                views.setInt(R.id.line_col1, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.line_col2, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.line_col3, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.line_col4, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.line_col5, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.line_col6, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.line_col0, "setBackgroundResource",R.color.linealphadark);
                views.setInt(R.id.line_col7, "setBackgroundResource",R.color.linealphadark);

                break;

            default:
                break;
        }
        // All seven weekday labels are scaled by MyApplication.scale at 11 dip, on API 16 and
        // above only.
        if (Build.VERSION.SDK_INT>=16){
            views.setTextViewTextSize(R.id.month_first_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
            views.setTextViewTextSize(R.id.month_second_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
            views.setTextViewTextSize(R.id.month_third_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
            views.setTextViewTextSize(R.id.month_four_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
            views.setTextViewTextSize(R.id.month_five_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
            views.setTextViewTextSize(R.id.month_six_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
            views.setTextViewTextSize(R.id.month_seven_tv,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*11);
        }
    }


    /**
     * Keeps the default Service behaviour, which forwards to onStart. Start requests on newer
     * platforms therefore still reach the rebuild above.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //获得一个月的某些事件
    class MyRunable {
        /**
         * Maps each yyyy-MM-dd day key to that day's entries, in comparator order. The worker
         * thread fills it and adddayview reads it on the main thread. A multi-day event is stored
         * under every day it covers as the same object.
         */
        TreeMap<String, ArrayList<EventDao>> meventlist;
        /**
         * The date string for each grid cell, with 28, 35 or 42 entries. getCalendar writes it on
         * the worker thread, and the Handler reads it after message 0. Its length decides how many
         * week rows are shown.
         */
        private String[] daynum;
        /**
         * The widget currently being filled by the Handler. It is reassigned on each pass of its
         * loop.
         */
        RemoteViews views;
        int appWidgetId;
        /**
         * Starts a worker thread that loads the month and then posts message 0. mHandler is a
         * field initializer, so it is created before this body runs, on the calling thread.
         * Because onStart calls this on the main thread, the messages are handled there, where
         * RemoteViews are pushed.
         */
        public MyRunable() {
            meventlist=new TreeMap<String, ArrayList<EventDao>>();
            Runnable mRunnable=new Runnable() {

                @Override
                public void run() {
                    // When a fetch is already running on this service, this run waits for it to
                    // finish and then loads its own month, so the last grid drawn is the latest.
                    synchronized (ServiceMonth.this) {
                        isgetingdata = true;
                        // Reads currentgc when the thread runs, so the month loaded is the one
                        // onStart set just before.
                        geteventdata(currentgc);
                        // geteventdata catches every exception itself, so this message is always
                        // posted after a fetch. The grid is then drawn with whatever meventlist
                        // holds.
                        mHandler.sendEmptyMessage(0);
                        isgetingdata = false;
                    }
                }
            };
            new Thread(mRunnable).start();
        }
        //得到整个月每天的详情
        private void geteventdata(GregorianCalendar firstgc) {

            // The query range covers the whole grid, from the first cell's date to the end of the
            // last cell's day. Leading and trailing days of the neighbouring months therefore get
            // their events too.
            try {
                getCalendar(firstgc.get(Calendar.YEAR), firstgc.get(Calendar.MONTH) + 1, firstgc.get(Calendar.DAY_OF_MONTH));
                String monthbegin = daynum[0];
                String monthend = daynum[daynum.length - 1];
                // Clearing the map before refilling means each fetch starts from nothing.
                meventlist.clear();
                Log.v("mtest", "aaaaaaaaaa1111");
                // Without a signed-in user or a user record, the map stays empty and only dates
                // are drawn.
                if (null != userid && !userid.equals("")&&null!=userDao) {
                    GregorianCalendar monthbegingc=new GregorianCalendar(timeZone);
                    // The cell strings are parsed at fixed positions: characters 0 to 4 for the
                    // year, 5 to 7 for the month and 8 to 10 for the day. This relies on
                    // changedate producing two-digit fields.
                    monthbegingc.set(Calendar.YEAR, Integer
                            .parseInt(monthbegin.substring(0, 4)));
                    monthbegingc.set(Calendar.MONTH, Integer
                            .parseInt(monthbegin.substring(5, 7)) - 1);
                    monthbegingc.set(Calendar.DAY_OF_MONTH, Integer
                            .parseInt(monthbegin.substring(8, 10)));
                    monthbegingc.set(Calendar.HOUR_OF_DAY, 0);
                    monthbegingc.set(Calendar.MINUTE, 0);
                    monthbegingc.set(Calendar.SECOND, 0);
                    monthbegingc.set(Calendar.MILLISECOND, 0);
                    monthbegingc.set(Calendar.HOUR,0);
                    monthbegingc.set(Calendar.AM_PM, Calendar.AM);

                    GregorianCalendar monthendgc=new GregorianCalendar(timeZone);
                    monthendgc.set(Calendar.YEAR, Integer
                            .parseInt(monthend.substring(0, 4)));
                    monthendgc.set(Calendar.MONTH, Integer
                            .parseInt(monthend.substring(5, 7)) - 1);
                    monthendgc.set(Calendar.DAY_OF_MONTH, Integer
                            .parseInt(monthend.substring(8, 10)));
                    // HOUR_OF_DAY is set after HOUR, so the later field is the one the calendar
                    // resolves. The range therefore ends at 23:59:59.999 of the last cell's day.
                    monthendgc.set(Calendar.HOUR,11);
                    monthendgc.set(Calendar.HOUR_OF_DAY, 23);
                    monthendgc.set(Calendar.MINUTE, 59);
                    monthendgc.set(Calendar.SECOND, 59);
                    monthendgc.set(Calendar.MILLISECOND, 999);

                    // Guards the split and the query against a null filter by treating it as an
                    // empty string.
                    if (showwhouserid==null) {
                        showwhouserid="";
                    }
                    Log.v("mtest", showwhouserid+"showuserid");
                    String[] userids=showwhouserid.split(" ");

                    // Loads the events of the shown members in the range, with their colours
                    // already set, through EventDataColorHelper.
                    ArrayList<EventDao> eventDaos=EventDataColorHelper.geteventdataandsetcolorbyshowuserid(false,db,  circleid, userid,monthbegingc,monthendgc,allemails,showwhouserid, userDaos, userDao,timeZone);

                    // 对事件按照时间进行排序
                    Collections.sort(eventDaos, comparator);
                    // getRawOffset ignores daylight saving, so the shift below is the zone's
                    // standard offset all year.
                    int rawOffset = timeZone.getRawOffset();
                    for (int i = 0; i < eventDaos.size(); i++) {
                        EventDao eventDao= eventDaos.get(i);

                        // A birthday is filed under a single key, made by getutcstringtime from
                        // its birthday date, and is never spread across several days.
                        if (eventDao.isIsbirthday()){
                            String key = DateFormateHelper.getutcstringtime(eventDao.getBirthdaydate());
                            ArrayList<EventDao> listdaos;
                            if (!meventlist.containsKey(key)) {
                                listdaos = new ArrayList<>();
                            } else {
                                listdaos = meventlist.get(key);
                            }
                            eventDao.setIsbirthday(true);
                            listdaos.add(eventDao);
                            meventlist.put(key, listdaos);
                        }else {
                            long repeatstart=eventDao.getRepeatStartTime();
                            long repeatend=eventDao.getRepeatEndTime();
                            int spanday = 0;
                            // Subtracting the raw offset moves the instant back by the zone
                            // offset, so a start stored as midnight UTC becomes local midnight of
                            // the same date in timeZone. spanday works out to end minus the
                            // original start, divided by 86,400,000 ms. For example, a difference
                            // of 172,800,000 gives spanday 2, and the loop files the event under
                            // three days.
                            if (eventDao.getRepeatIsAllDay()==1) {
                                repeatstart=repeatstart-rawOffset;
                                spanday = (int)((repeatend-rawOffset-repeatstart)/3600/24/1000);
                            }else {
                                GregorianCalendar startgc=new GregorianCalendar(timeZone);
                                GregorianCalendar endgc=new GregorianCalendar(timeZone);
                                startgc.setTimeInMillis(repeatstart);
                                endgc.setTimeInMillis(repeatend);
                                // An event ending exactly at local midnight is pulled back 1 ms,
                                // so it counts as ending on the previous day. For example, 22:00
                                // to 00:00 is measured against 23:59:59.999 of the start day.
                                // Zero-length events are left alone so their end never falls
                                // before their start.
                                if (repeatstart!=repeatend) {
                                    if (endgc.get(Calendar.MILLISECOND)==0&&endgc.get(Calendar.MINUTE)==0&&endgc.get(Calendar.HOUR_OF_DAY)==0) {
                                        endgc.setTimeInMillis(repeatend-1);
                                    }
                                }
                                spanday = (int) DateFormateHelper.getDaySub(startgc, endgc);
                            }
                            // Files the event under one key per covered day, with j running from 0
                            // to spanday inclusive. The keys come from getstringtime and must
                            // match the daynum format, or adddayview's lookup finds nothing.
                            for (int j = 0; j < spanday + 1; j++) {
                                GregorianCalendar startgc=new GregorianCalendar(timeZone);
                                startgc.setTimeInMillis(repeatstart);
                                startgc.add(Calendar.DAY_OF_MONTH, j);
                                String key = DateFormateHelper.getstringtime(startgc);
                                ArrayList<EventDao> listdaos;
                                if (!meventlist.containsKey(key)) {
                                    listdaos = new ArrayList<>();
                                } else {
                                    listdaos = meventlist.get(key);
                                }
                                // Untitled events are given "No Title". This changes the EventDao
                                // object itself, so every day list holding it sees the new title.
                                if(eventDao.getTitle()==null||eventDao.getTitle().equals("")){
                                    eventDao.setTitle("No Title");
                                }
                                eventDao.setIsevent(true);
                                listdaos.add(eventDao);
                                meventlist.put(key, listdaos);
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }

        }


        /**
         * On message 0, adds the day cells to every widget that received header views in onStart
         * and pushes it again. Index i pairs appWidgetIds with remoteViews. A widget with no
         * stored view at that position is skipped.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 0) {
                    for (int i = 0; i < appWidgetIds.length; i++) {
                        if (i < remoteViews.size()) {
                            views = remoteViews.get(i);
                            appWidgetId=appWidgetIds[i];
                            // Cell ids named heng followed by row and column map to 1-based cell
                            // numbers. The first four rows, 28 cells, are always filled.
                            adddayview(R.id.heng11_tv, views, context, 1);
                            adddayview(R.id.heng12_tv, views, context, 2);
                            adddayview(R.id.heng13_tv, views, context, 3);
                            adddayview(R.id.heng14_tv, views, context, 4);
                            adddayview(R.id.heng15_tv, views, context, 5);
                            adddayview(R.id.heng16_tv, views, context, 6);
                            adddayview(R.id.heng17_tv, views, context, 7);

                            adddayview(R.id.heng21_tv, views, context, 8);
                            adddayview(R.id.heng22_tv, views, context, 9);
                            adddayview(R.id.heng23_tv, views, context, 10);
                            adddayview(R.id.heng24_tv, views, context, 11);
                            adddayview(R.id.heng25_tv, views, context, 12);
                            adddayview(R.id.heng26_tv, views, context, 13);
                            adddayview(R.id.heng27_tv, views, context, 14);

                            adddayview(R.id.heng31_tv, views, context, 15);
                            adddayview(R.id.heng32_tv, views, context, 16);
                            adddayview(R.id.heng33_tv, views, context, 17);
                            adddayview(R.id.heng34_tv, views, context, 18);
                            adddayview(R.id.heng35_tv, views, context, 19);
                            adddayview(R.id.heng36_tv, views, context, 20);
                            adddayview(R.id.heng37_tv, views, context, 21);

                            adddayview(R.id.heng41_tv, views, context, 22);
                            adddayview(R.id.heng42_tv, views, context, 23);
                            adddayview(R.id.heng43_tv, views, context, 24);
                            adddayview(R.id.heng44_tv, views, context, 25);
                            adddayview(R.id.heng45_tv, views, context, 26);
                            adddayview(R.id.heng46_tv, views, context, 27);
                            adddayview(R.id.heng47_tv, views, context, 28);

                            // The fifth and sixth week rows and their separator lines are hidden
                            // first. Each is shown again only when daynum is long enough, so a
                            // widget that goes from 42 to 35 cells loses the extra row.
                            views.setViewVisibility(R.id.month_kuai6_lin, View.GONE);
                            views.setViewVisibility(R.id.month_kuai7_lin, View.GONE);
                            views.setViewVisibility(R.id.month_line6, View.GONE);
                            views.setViewVisibility(R.id.month_line7, View.GONE);

                            // 35 cells add the fifth row (cells 29 to 35). 42 cells add the sixth
                            // row as well (cells 36 to 42).
                            if ((daynum.length>=35)) {
                                views.setViewVisibility(R.id.month_kuai6_lin, View.VISIBLE);
                                views.setViewVisibility(R.id.month_line6, View.VISIBLE);
                                adddayview(R.id.heng51_tv, views, context, 29);
                                adddayview(R.id.heng52_tv, views, context, 30);
                                adddayview(R.id.heng53_tv, views, context, 31);
                                adddayview(R.id.heng54_tv, views, context, 32);
                                adddayview(R.id.heng55_tv, views, context, 33);
                                adddayview(R.id.heng56_tv, views, context, 34);
                                adddayview(R.id.heng57_tv, views, context, 35);
                                if ((daynum.length>=42)) {
                                    views.setViewVisibility(R.id.month_line7, View.VISIBLE);
                                    views.setViewVisibility(R.id.month_kuai7_lin, View.VISIBLE);
                                    adddayview(R.id.heng61_tv, views, context, 36);
                                    adddayview(R.id.heng62_tv, views, context, 37);
                                    adddayview(R.id.heng63_tv, views, context, 38);
                                    adddayview(R.id.heng64_tv, views, context, 39);
                                    adddayview(R.id.heng65_tv, views, context, 40);
                                    adddayview(R.id.heng66_tv, views, context, 41);
                                    adddayview(R.id.heng67_tv, views, context, 42);
                                }
                            }

                            // A full push, replacing the header-only view sent in onStart with
                            // header plus grid.
                            if (appWidgetManager!=null) {
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                            }
                        }

                    }

                }

            }

        };

        /**
         * Builds one day cell: it inflates monthwidget_item into container which, colours it,
         * marks today, wires the tap and lists the day's events up to the row limit. dateofmonth
         * is the 1-based cell number, so daynum[dateofmonth-1] holds that cell's date.
         */
        @SuppressLint("ResourceAsColor")
        public void adddayview(int which, RemoteViews views, Context context,int dateofmonth) {
            // Today's date in timeZone, in the same yyyy-MM-dd form as daynum, so a plain equals
            // finds today's cell.
            GregorianCalendar mGregorianCalendartime2=new GregorianCalendar(timeZone);
            String timestr=mGregorianCalendartime2.get(Calendar.YEAR)+"-"+DateFormateHelper.changedate((mGregorianCalendartime2.get(Calendar.MONTH))+1)+"-"+DateFormateHelper.changedate(mGregorianCalendartime2.get(Calendar.DAY_OF_MONTH));
            // Only the month is compared, not the year. That is enough because the grid spans at
            // most three consecutive months, each with a different month number.
            int iii = Integer.parseInt(daynum[dateofmonth-1].substring(5, 7));
            boolean beismoth = (iii == currentgc.get(currentgc.MONTH) + 1);

            // Removing the old children first stops repeated updates from stacking a second item
            // layout in the same cell.
            views.removeAllViews(which);
            RemoteViews dayviews = new RemoteViews(context
                    .getPackageName(), R.layout.monthwidget_item);
            views.addView(which, dayviews);
            setitemtheme(dayviews, beismoth);
            // whichtheme values 0 to 3 pick blue, orange, green or purple. Any other value keeps
            // the blue set above.
            int color=getResources().getColor(R.color.blue_theme);
            switch (MyApplication.whichtheme) {
                case 0:
                    color=getResources().getColor(R.color.blue_theme);
                    break;
                case 1:
                    color=getResources().getColor(R.color.orange_theme);
                    break;
                case 2:
                    color=getResources().getColor(R.color.green_theme);
                    break;
                case 3:
                    color=getResources().getColor(R.color.purple_theme);
                    break;
            }
            // Today's cell is drawn after setitemtheme, so its accent background and white text
            // and icons override the theme colours.
            if (timestr.equals(daynum[dateofmonth-1])) {
                dayviews.setInt(R.id.item_week_rl,"setBackgroundColor",color);
                dayviews.setTextColor(R.id.item_day_tv, Color.WHITE);
                dayviews.setInt(R.id.anniver, "setImageResource",R.drawable.smallanniverwhite);
                dayviews.setInt(R.id.birthday, "setImageResource",R.drawable.smallbirthdaywhitemonth);
            }

            // The number, month and year are parsed from the cell's own string. Leading and
            // trailing cells therefore carry their neighbouring month's values.
            final int datenumber=(Integer.parseInt(daynum[dateofmonth-1].substring(8, 10)));
            final int monthnumber=Integer.parseInt(daynum[dateofmonth-1].substring(5, 7));
            final int yearnumber=Integer.parseInt(daynum[dateofmonth-1].substring(0, 4));
            dayviews.setTextViewText(R.id.item_day_tv, datenumber + "");

            // The lookup uses the cell's exact date string and returns null for a day with no
            // entries.
            ArrayList<EventDao> eventDaos = meventlist
                    .get(daynum[dateofmonth-1]);
            ArrayList<EventDao> eventdaos=new ArrayList<>();

            boolean isbirthdayshow=false;
            boolean isanniversshow=false;
            // The request code is the cell number, 1 to 42, so each cell gets its own
            // PendingIntent. The extras give ProvideMonth the cell's day, month and year, plus
            // fromwidget 0.
            Intent intent=new Intent("daypressdown");
            intent.setClass(context, ProvideMonth.class);
            intent.putExtra("whichday", datenumber);
            intent.putExtra("whichmonth", monthnumber);
            intent.putExtra("whichyear", yearnumber);
            intent.putExtra("fromwidget", 0);
            PendingIntent pendingIntent=PendingIntent.getBroadcast(context, dateofmonth, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(which,pendingIntent);

            // A day with no entries leaves both icon flags false and the text list empty.
            if ((eventDaos == null) || (eventDaos.isEmpty())) {
            }else {
                // One anniversary is enough to show the anniversary icon, so the loop stops at the
                // first one found.
                for (int i = 0; i < eventDaos.size(); i++) {
                    if(eventDaos.get(i).isIsanniverary()){
                        isanniversshow = true;
                        break;
                    }
                }

                // Birthdays only set an icon and never take a text row. An entry that is both a
                // birthday and an anniversary shows only the anniversary icon. Everything that is
                // not a birthday goes into eventdaos in map order.
                for (int i = 0; i < eventDaos.size(); i++) {
                    if(eventDaos.get(i).isIsbirthday()&&!eventDaos.get(i).isIsanniverary()){
                        isbirthdayshow = true;
                    }else if (!eventDaos.get(i).isIsbirthday()){
                        eventdaos.add(eventDaos.get(i));
                    }
                }
            }
            if (isanniversshow) {
                dayviews.setViewVisibility(R.id.anniver, View.VISIBLE);
            }else {
                dayviews.setViewVisibility(R.id.anniver, View.GONE);
            }
            if (isbirthdayshow) {
                dayviews.setViewVisibility(R.id.birthday, View.VISIBLE);
            }else {
                dayviews.setViewVisibility(R.id.birthday, View.GONE);
            }

            // Rows start invisible, which keeps their space. They are shown one at a time below.
            // Rows set to GONE afterwards give up their space.
            dayviews.setViewVisibility(R.id.item1, View.INVISIBLE);
            dayviews.setViewVisibility(R.id.item2, View.INVISIBLE);
            dayviews.setViewVisibility(R.id.item3, View.INVISIBLE);
            dayviews.setViewVisibility(R.id.item4, View.INVISIBLE);
            dayviews.setViewVisibility(R.id.item5, View.INVISIBLE);
            if (Build.VERSION.SDK_INT>=16){
                dayviews.setTextViewTextSize(R.id.item1,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*10);
                dayviews.setTextViewTextSize(R.id.item2,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*10);
                dayviews.setTextViewTextSize(R.id.item3,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*10);
                dayviews.setTextViewTextSize(R.id.item4,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*10);
                dayviews.setTextViewTextSize(R.id.item5,TypedValue.COMPLEX_UNIT_DIP, MyApplication.scale*10);
            }

            // needhasmore is how many text rows this cell may use. Taller widgets (nowmaxheight
            // over 480) get 5 rows, or 4 with six weeks. Shorter ones get 4, or 3 with six weeks.
            // A daynum length other than 28, 35 or 42 gets 4.
            int needhasmore=0;
            int needeventsnumber=eventdaos.size();
            if (sp.getInt("nowmaxheight", 0)!=0&&sp.getInt("nowmaxheight", 0)>480) {
                if (daynum.length==28) {
                    needhasmore=5;
                }else if(daynum.length==35){
                    needhasmore=5;
                }else if(daynum.length==42){
                    needhasmore=4;
                    dayviews.setViewVisibility(R.id.item5, View.GONE);
                }else {
                    needhasmore=4;
                }
            }else {
                if (daynum.length==28) {
                    dayviews.setViewVisibility(R.id.item5, View.GONE);
                    needhasmore=4;
                }else if(daynum.length==35){
                    dayviews.setViewVisibility(R.id.item5, View.GONE);
                    needhasmore=4;
                }else if(daynum.length==42){
                    dayviews.setViewVisibility(R.id.item4, View.GONE);
                    dayviews.setViewVisibility(R.id.item5, View.GONE);
                    needhasmore=3;
                }else {
                    needhasmore=4;
                }
            }
            // On tablets, a stored height under 250 cuts the cell to 2 rows and a height under 350
            // to 3, overriding the values above. An unset height of 0 counts as under 250.
            if (DateFormateHelper.isTablet(context)) {
                int height=sp.getInt("nowmaxheight", 0);
                if (height<250) {
                    if (daynum.length==28) {
                        dayviews.setViewVisibility(R.id.item3, View.GONE);
                        dayviews.setViewVisibility(R.id.item4, View.GONE);
                        dayviews.setViewVisibility(R.id.item5, View.GONE);
                        needhasmore=2;
                    }else if(daynum.length==35){
                        dayviews.setViewVisibility(R.id.item3, View.GONE);
                        dayviews.setViewVisibility(R.id.item4, View.GONE);
                        dayviews.setViewVisibility(R.id.item5, View.GONE);
                        needhasmore=2;
                    }else if(daynum.length==42){
                        dayviews.setViewVisibility(R.id.item3, View.GONE);
                        dayviews.setViewVisibility(R.id.item4, View.GONE);
                        dayviews.setViewVisibility(R.id.item5, View.GONE);
                        needhasmore=2;
                    }
                }else if (height<350) {
                    if (daynum.length==28) {
                        dayviews.setViewVisibility(R.id.item4, View.GONE);
                        dayviews.setViewVisibility(R.id.item5, View.GONE);
                        needhasmore=3;
                    }else if(daynum.length==35){
                        dayviews.setViewVisibility(R.id.item4, View.GONE);
                        dayviews.setViewVisibility(R.id.item5, View.GONE);
                        needhasmore=3;
                    }else if(daynum.length==42){
                        dayviews.setViewVisibility(R.id.item4, View.GONE);
                        dayviews.setViewVisibility(R.id.item5, View.GONE);
                        needhasmore=3;
                    }
                }
            }
            // With more events than rows, the last row becomes a counter. For example, 4 rows and
            // 7 events show three titles and "+4" (7 minus 3). With exactly 4 events, all four
            // titles show.
            boolean hasmore=false;
            if ((eventdaos.size()>needhasmore)) {
                hasmore=true;
                needeventsnumber=needhasmore;
            }else {
                needeventsnumber=eventdaos.size();
            }
            for (int i = 0; i < needeventsnumber; i++) {
                // Handles the last allowed row: either the "+N" counter or, when everything fits,
                // the event itself. needhasmore is always 2 or more, so i is 1 to 4 in this
                // branch.
                if (i==(needhasmore-1)) {
                    if (i==1) {
                        dayviews.setViewVisibility(R.id.item2, View.VISIBLE);
                        if (hasmore) {
                            dayviews.setTextViewText(R.id.item2, "+" + (eventdaos.size() - (needhasmore - 1)));
                            setitemhasmoretheme(dayviews,R.id.item2);
                        }else {
                            // All-day events get a filled bar in the event's colour, with
                            // near-white or near-black text chosen by Utils.getwhiteorblackcolor
                            // from colorint. Timed events only colour their text.
                            if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                                dayviews.setInt(R.id.item2,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                                if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                    dayviews.setTextColor(R.id.item2, Color.rgb(241,241,241));
                                }else {
                                    dayviews.setTextColor(R.id.item2, Color.rgb(29,29,29));
                                }
                            }else {
                                dayviews.setTextColor(R.id.item2, eventdaos.get(i).getWhichcolor());
                            }
                            dayviews.setTextViewText(R.id.item2,
                                    eventdaos.get(i).getTitle());
                        }

                    }else if (i==2) {
                        dayviews.setViewVisibility(R.id.item3, View.VISIBLE);
                        if (hasmore) {
                            dayviews.setTextViewText(R.id.item3, "+" + (eventdaos.size() - (needhasmore - 1)));
                            setitemhasmoretheme(dayviews,R.id.item3);
                        }else {
                            if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                                dayviews.setInt(R.id.item3,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                                if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                    dayviews.setTextColor(R.id.item3, Color.rgb(241,241,241));
                                }else {
                                    dayviews.setTextColor(R.id.item3, Color.rgb(29,29,29));
                                }

                            }else {
                                dayviews.setTextColor(R.id.item3, eventdaos.get(i).getWhichcolor());
                            }
                            dayviews.setTextViewText(R.id.item3,
                                    eventdaos.get(i).getTitle());

                        }
                    }else if (i==3) {
                        dayviews.setViewVisibility(R.id.item4, View.VISIBLE);
                        if (hasmore) {
                            dayviews.setTextViewText(R.id.item4, "+" + (eventdaos.size() - (needhasmore - 1)));
                            setitemhasmoretheme(dayviews,R.id.item4);
                        }else {
                            if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                                dayviews.setInt(R.id.item4,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                                if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                    dayviews.setTextColor(R.id.item4, Color.rgb(241,241,241));
                                }else {
                                    dayviews.setTextColor(R.id.item4, Color.rgb(29,29,29));
                                }
                            }else {
                                dayviews.setTextColor(R.id.item4, eventdaos.get(i).getWhichcolor());
                            }
                            dayviews.setTextViewText(R.id.item4,
                                    eventdaos.get(i).getTitle());
                        }
                    }else if (i==4) {
                        dayviews.setViewVisibility(R.id.item5, View.VISIBLE);
                        if (hasmore) {
                            dayviews.setTextViewText(R.id.item5, "+" + (eventdaos.size() - (needhasmore - 1)));
                            setitemhasmoretheme(dayviews,R.id.item5);
                        }else {
                            if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                                dayviews.setInt(R.id.item5,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                                if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                    dayviews.setTextColor(R.id.item5, Color.rgb(241,241,241));
                                }else {
                                    dayviews.setTextColor(R.id.item5, Color.rgb(29,29,29));
                                }
                            }else {
                                dayviews.setTextColor(R.id.item5, eventdaos.get(i).getWhichcolor());
                            }
                            dayviews.setTextViewText(R.id.item5,
                                    eventdaos.get(i).getTitle());
                        }
                    }

                }else {
                    // Covers the rows before the last one. i never reaches 4 here, because with 5
                    // rows index 4 is the last row.
                    if (i==0) {
                        if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                            dayviews.setInt(R.id.item1,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                            if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                dayviews.setTextColor(R.id.item1, Color.rgb(241,241,241));
                            }else {
                                dayviews.setTextColor(R.id.item1, Color.rgb(29,29,29));
                            }

                        }else {
                            dayviews.setTextColor(R.id.item1, eventdaos.get(i).getWhichcolor());
                        }
                        dayviews.setTextViewText(R.id.item1,
                                eventdaos.get(i).getTitle());
                        dayviews.setViewVisibility(R.id.item1, View.VISIBLE);
                    }else if (i==1) {
                        if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                            dayviews.setInt(R.id.item2,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                            if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                dayviews.setTextColor(R.id.item2, Color.rgb(241,241,241));
                            }else {
                                dayviews.setTextColor(R.id.item2, Color.rgb(29,29,29));
                            }
                        }else {
                            dayviews.setTextColor(R.id.item2, eventdaos.get(i).getWhichcolor());
                        }
                        dayviews.setTextViewText(R.id.item2,
                                eventdaos.get(i).getTitle());
                        dayviews.setViewVisibility(R.id.item2, View.VISIBLE);

                    }else if (i==2) {
                        if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                            dayviews.setInt(R.id.item3,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                            if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                dayviews.setTextColor(R.id.item3, Color.rgb(241,241,241));
                            }else {
                                dayviews.setTextColor(R.id.item3, Color.rgb(29,29,29));
                            }

                        }else {
                            dayviews.setTextColor(R.id.item3, eventdaos.get(i).getWhichcolor());
                        }
                        dayviews.setTextViewText(R.id.item3,
                                eventdaos.get(i).getTitle());
                        dayviews.setViewVisibility(R.id.item3, View.VISIBLE);

                    }else if (i==3) {
                        if (eventdaos.get(i).getRepeatIsAllDay()==1) {
                            dayviews.setInt(R.id.item4,"setBackgroundColor",eventdaos.get(i).getWhichcolor());
                            if (Utils.getwhiteorblackcolor(eventdaos.get(i).getColorint())) {
                                dayviews.setTextColor(R.id.item4, Color.rgb(241,241,241));
                            }else {
                                dayviews.setTextColor(R.id.item4, Color.rgb(29,29,29));
                            }
                        }else {
                            dayviews.setTextColor(R.id.item4, eventdaos.get(i).getWhichcolor());
                        }
                        dayviews.setTextViewText(R.id.item4,
                                eventdaos.get(i).getTitle());
                        dayviews.setViewVisibility(R.id.item4, View.VISIBLE);

                    }
                }

            }


        }

        /**
         * 功能：得到当前月份日历每一格对应的完整日期
         */
        public void getCalendar(int today_year, int today_month,
                                int today_day) {
            // Fills daynum with a yyyy-MM-dd string for every cell of the grid: the leading days
            // of the previous month, the month itself, then trailing days of the next month to
            // complete the last week. today_month is 1-based.
            int month_last_mday = 0;// 记录上月中最后一天的值
            int this_month_mday = 0;// 记录当前月份的最大值

            int temp = 1; // 递增
            // 是否是闰年
            boolean isleapyear = DateFormateHelper.isLeapYear(today_year);

            // 得到本月的天数
            this_month_mday = DateFormateHelper.getDaysOfMonth(isleapyear, today_month);

            // 得到本月第一天是周几
            int isfirstweekday = DateFormateHelper.getWeekdayOfMonth(today_year,
                    today_month);

            int between;
            // between is the number of leading cells that belong to the previous month, i.e.
            // (first weekday minus firstdayofweek) mod 7, using the same weekday numbering for
            // both. For example, a week starting on 1 with the month starting on 0 gives 0 + 7 - 1
            // = 6.
            if (firstdayofweek <= isfirstweekday) {
                between = isfirstweekday - firstdayofweek;
            }else {
                between = (isfirstweekday+(7 - firstdayofweek));
            }

            // For example, a previous month of 30 days with between 3 gives 28, so the first cells
            // read 28, 29 and 30.
            month_last_mday = DateFormateHelper.getDaysOfMonth(isleapyear, today_month-1);
            month_last_mday = month_last_mday - between + 1;// 拿到这个月日历第一排是上个月的哪些天+1，供循环使用

            // The number of cells needed is between plus the days in the month. More than 35 needs
            // six rows, more than 28 needs five, otherwise four. Four rows happen only for a
            // 28-day February whose 1st falls in the first column. For example, 31 days with
            // between 5 needs 36 cells, so the grid has 42.
            if (between + this_month_mday > 35) {
                daynum = new String[42]; // 控制日历格式

            }
            else if (between + this_month_mday > 28) {
                daynum = new String[35]; // 控制日历格式

            }
            else {
                daynum = new String[28]; // 控制日历格式

            }

            // Reset so the in-month cells count from day 1.
            temp = 1;
            for (int i = 0; i < daynum.length; i++) {
                if (i < between) {// 上月的日期
                    int mymonth_today;
                    int myyear_today;
                    // January's leading cells take December of the previous year.
                    if (today_month-1 <1) {
                        mymonth_today=12;
                        myyear_today=today_year-1;
                    }else {
                        mymonth_today=today_month-1;
                        myyear_today=today_year;
                    }
                    // month_last_mday advances by one per leading cell and ends on the previous
                    // month's last day.
                    daynum[i] = myyear_today + "-"
                            + DateFormateHelper.changedate(mymonth_today)
                            + "-" + DateFormateHelper.changedate(month_last_mday++);

                }

                else if (i < this_month_mday + between) {// 这是对本月的天数进行刷新操作

                    daynum[i] = today_year + "-"
                            + DateFormateHelper.changedate(today_month) + "-"
                            + DateFormateHelper.changedate(temp);
                    temp++; // 递增天数
                } else {
                    int mymonth_today;
                    int myyear_today;
                    // December's trailing cells roll into January of the next year.
                    if (today_month+1 >12) {
                        mymonth_today=1;
                        myyear_today=today_year+1;
                    }else {
                        mymonth_today=today_month+1;
                        myyear_today=today_year;
                    }
                    // Trailing cells count from 1 again. The first cell after the month's last day
                    // has i minus days minus between equal to 0, which gives day 1.
                    daynum[i] = myyear_today + "-"
                            + DateFormateHelper.changedate(mymonth_today) + "-"
                            + DateFormateHelper.changedate((i - this_month_mday - between + 1));
                }
            }
        }
    }

    /**
     * Orders a day's events: birthdays before everything else, and birthdays among themselves by
     * birthdayname. The rest go all-day before timed, then by earlier repeat start, then by title,
     * and for equal titles by lower islocal first. It is a single shared static instance with no
     * state.
     */
    static Comparator<EventDao> comparator = new Comparator<EventDao>() {

        @SuppressLint("NewApi")
        @Override
        public int compare(EventDao event1, EventDao event2) {
            int isbirth1 = event1.isIsbirthday()?1:0;
            int isbirth2 = event2.isIsbirthday()?1:0;

            if (isbirth1 == isbirth2) {
                if (isbirth1==0) {
                    if (event1.getRepeatIsAllDay()==event2.getRepeatIsAllDay()) {
                        if (event1.getRepeatStartTime()==event2.getRepeatStartTime()){
                            // Equal titles fall back to islocal. Different titles are ordered by
                            // the string helper below.
                            String title1 = event1.getTitle() == null ? "" : event1.getTitle();
                            String title2 = event2.getTitle() == null ? "" : event2.getTitle();
                            if (title1.equals(title2)){
                                if (event1.getIslocal()>event2.getIslocal()) {
                                    return 1;
                                }
                                else if (event1.getIslocal()<event2.getIslocal())
                                {
                                    return -1;
                                }
                                else if (event1.getIslocal()==event2.getIslocal()) {
                                    return 0;
                                }
                            }
                            return compare(title1,title2);
                        }else {
                            if (event1.getRepeatStartTime() > event2.getRepeatStartTime()) {
                                return 1;
                            } else if (event1.getRepeatStartTime() < event2.getRepeatStartTime()) {
                                return -1;
                            } else if (event1.getRepeatStartTime() == event2.getRepeatStartTime()) {
                                return 0;
                            }
                        }
                    }else {
                        // A larger getRepeatIsAllDay sorts first, so all-day entries come before
                        // timed ones on the same day.
                        if(event1.getRepeatIsAllDay()>event2.getRepeatIsAllDay()){
                            return -1;
                        }else if (event1.getRepeatIsAllDay() < event2.getRepeatIsAllDay()) {
                            return 1;
                        }
                        else if (event1.getRepeatIsAllDay() == event2.getRepeatIsAllDay()) {
                            return 0;
                        }
                    }

                }
                return compare(event1.getBirthdayname(), event2.getBirthdayname());
            }
            // Reached only when exactly one of the two is a birthday. The birthday sorts first.
            if (isbirth1 > isbirth2) {
                return -1;
            } else if (isbirth1 < isbirth2) {
                return 1;
            } else if (isbirth1 == isbirth2) {
                return 0;
            }
            return 0;
        }

        // Natural String order, with equal strings giving 0. Both titles or birthday names must be
        // non-null, since equals is called on the first one.
        private int compare(String object1,String object2) {
            if (object1.equals(object2)) {
                return 0;
            }
            return object1.compareTo(object2);
        }

    };

}
