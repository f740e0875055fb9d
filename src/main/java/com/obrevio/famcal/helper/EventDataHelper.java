/*
 * Sorts calendar events into day buckets and then lays them out as bars and "+ n" labels for one
 * row of a month grid. getMonthData adjusts each event's start and end and, through addMonthData,
 * files it under every yyyy-MM-dd key it covers, noting its day span and whether it starts before
 * or runs past the grid. getDataView visits the row's days left to right and, through
 * drawMonthView, gives each event a vertical slot. ToDrawListMap holds the slots taken per day
 * key, so a multi-day bar reserves its slot on later days before those days are visited. All keys
 * come from the shared sdf, whose time zone several methods switch.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.view.TextViewBorder;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Call getMonthData first to build the day buckets, then getDataView for each row. getDataView
 * stores mLine and daynum, and the drawing helpers read them, so those helpers only work after it
 * has run.
 */
public class EventDataHelper {
    private Activity mActivity;
    private Handler handler;
    /**
     * mWidth is the full row width in pixels: the "+ n" labels use a seventh of it, and a bar
     * spanning seven days uses mWidth - 1. mEveryHeight is the height of one vertical slot, and
     * each slot's y offset is a multiple of it.
     */
    public int mWidth, mHeight, mEveryHeight;
    /**
     * Shared day-key formatter. Its time zone is set to UTC for all-day events and to the event
     * zone otherwise, just before formatting, so the order of these calls decides which calendar
     * day a key names.
     */
    private SimpleDateFormat sdf;
    private CharacterStyle span_1, span_3;
    private StrikethroughSpan span_4;
    public int weekwidth;
    private int textcolor;
    /**
     * Set on each getDataView call. The value at index i is used as the x position of column i,
     * and the value at index k as the pixel width of a bar that spans k days.
     */
    private ArrayList<Integer> mLine;
    private View framlay;
    private Typeface typeface;
    private int alldaytextcolor;
    /**
     * Set by addMonthView2Show to 1 for single-day timed events drawn in the outline style, and to
     * 0 for the others.
     */
    private int drawpoint;
    /**
     * Number of cells in the grid. The values 28 and 35 pick smaller slot limits and a different
     * label spacing than 42 or any other value.
     */
    private int daynum;

    /**
     * Text size for event bars, chosen once in the constructor from the display setting.
     */
    private int textsize;




    /**
     * Keeps the activity, typeface and pixel sizes the layout math uses. It also fixes the text
     * colours and text size from global settings at construction, so a theme or size change needs
     * a new helper.
     */
    public EventDataHelper(Activity activity, Typeface typeface, int mWidth, int mHeight, int mEvery_height) {
        super();
        this.sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.mActivity = activity;
        this.typeface = typeface;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.mEveryHeight = mEvery_height;


        // Grey and orange foreground spans and a strikethrough span, made once per helper.
        span_3 = new ForegroundColorSpan(Color.rgb(155, 155, 155));
        span_1 = new ForegroundColorSpan(Color.rgb(229, 122, 10));
        span_4 = new StrikethroughSpan();
        // weekwidth starts equal to the full width.
        weekwidth = (int) mWidth;

        // With the dark theme, all-day and normal text share one resource colour. Otherwise
        // all-day text is a near-black grey that is darker than normal text.
        if (MyApplication.backtheme) {
            alldaytextcolor = mActivity.getResources().getColor(R.color.blackthemetextcolor);
            textcolor = mActivity.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            alldaytextcolor = Color.rgb(29, 29, 29);
            textcolor = Color.rgb(62, 62, 62);
        }


        // A DisplayTextSize of 2 selects 12; any other value gives 10.
        if(MyApplication.DisplayTextSize==2){
            textsize = 12;
        }else {
            textsize = 10;
        }
    }


    /**
     * Builds a TreeMap from yyyy-MM-dd keys to events. Zero-padded keys sort as text in date
     * order, so iteration runs from the earliest day. A type of 0 keeps multi-day, all-day and
     * earlier-starting events and lists them on every day they cover. Any other type keeps only
     * single-day timed events, each under one key. A null or empty list gives an empty map.
     */
    public TreeMap<String, ArrayList<EventDao>> getMonthData(int type, ArrayList<EventDao> list, GregorianCalendar startDate, GregorianCalendar endDate, TimeZone timeZone) {

        //=====获取一个月内的事件 以key-value的形式返回===================================
        TreeMap<String, ArrayList<EventDao>> data = new TreeMap<String, ArrayList<EventDao>>();
        // Cloned so that the work on each event cannot move the caller's calendars.
        GregorianCalendar current1 = (GregorianCalendar) startDate.clone();  //月历的开始时间    下面loop()事件里使用
        GregorianCalendar current2 = (GregorianCalendar) endDate.clone(); //月历的结束时间    下面loop()事件里使用


        if (list != null && !list.isEmpty()) {

            {
                ArrayList<EventDao> listpre = new ArrayList<EventDao>();
                for (EventDao event : list) {

                    // A fresh pair for each event, because addMonthData moves tmp1 forward while
                    // counting days.
                    GregorianCalendar tmp1 = new GregorianCalendar(timeZone);  //事件开始时间
                    GregorianCalendar tmp2 = new GregorianCalendar(timeZone);  //事件结束时间

                    // All-day times are read in UTC so the stored day does not shift with the
                    // viewer's zone. The end is treated as exclusive: 1 ms is taken off so an
                    // event ending at the next midnight stays on its last day.
                    if (event.getRepeatIsAllDay() == 1) {
                        tmp1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tmp2.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tmp1.setTimeInMillis(event.getRepeatStartTime());
                        tmp2.setTimeInMillis(event.getRepeatEndTime() - 1);
                        // Must come before addMonthData, which formats the keys for this event
                        // with sdf.
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // An all-day event is kept only if its end is after the grid start moved
                        // forward by the zone's raw offset plus DST savings. For example, with a
                        // +8 h offset and no DST, it must end later than grid start + 8 h. Timed
                        // events skip this test.
                        long startmiscond = current1.getTimeZone().getDSTSavings();
                        long beijingshijiancha = timeZone.getRawOffset();

                        if ((current1.getTimeInMillis() + beijingshijiancha + startmiscond) < event.getRepeatEndTime()) {
                            addMonthData(type, listpre, event, data, tmp1, tmp2, current1, current2, timeZone);
                        }

                    } else {
                        tmp1.setTimeInMillis(event.getRepeatStartTime());
                        tmp2.setTimeInMillis(event.getRepeatEndTime());

                        // A timed end at exactly 00:00 (seconds are not checked) is moved back 1
                        // ms. An event ending at midnight then does not also claim the following
                        // day.
                        if (tmp2.get(Calendar.HOUR_OF_DAY) == 0 && tmp2.get(Calendar.MINUTE) == 0 && tmp2.get(Calendar.MILLISECOND) == 0) {
                            tmp2.setTimeInMillis(event.getRepeatEndTime() - 1);
                        }

                        // Timed events are keyed in the given zone.
                        sdf.setTimeZone(timeZone);
                        addMonthData(type, listpre, event, data, tmp1, tmp2, current1, current2, timeZone);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Builds one FrameLayout holding the bars and labels for a row of days. monthList gives the
     * day keys in column order and indexes the seven-slot varshowmore array, so it holds at most
     * seven entries. ToDrawListMap is read and changed in place. After this call it holds the slot
     * indices used by every day visited, including later days that multi-day bars reached.
     */
    public View getDataView(ArrayList<Integer> mwline, ArrayList<Integer> mLine, int daynum, HashMap<String, ArrayList<Integer>> ToDrawListMap, ArrayList<String> monthList, TreeMap<String, ArrayList<EventDao>> data, GregorianCalendar start, GregorianCalendar  end, TimeZone timeZone) {

        //======月历view=============================================================
        this.mLine = mLine;
        this.daynum = daynum;
        FrameLayout relativeLayout = new FrameLayout(mActivity);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // One flag per column. It is set when an overflowing multi-day event has been collapsed
        // into a "+ n" label, so the later columns it covers also show a label instead of bars.
        Boolean varshowmore[] = new Boolean[7];

        for (int i = 0; i < 7; i++) {
            varshowmore[i] = false;
        }

        if (data != null && !data.isEmpty()) {
            // Event count per day key, with 0 for days that have no bucket. drawMonthView compares
            // these counts against the slot limit to see whether any day under a multi-day bar
            // overflows.
            TreeMap<String, Integer> mapnumber = new TreeMap<String, Integer>();
            for (int i = 0; i < monthList.size(); i++) {
                ArrayList<EventDao> Eventlistview = new ArrayList<>();
                Eventlistview = data.get(monthList.get(i));

                if (Eventlistview != null) {
                    mapnumber.put(monthList.get(i), Eventlistview.size());
                } else {
                    mapnumber.put(monthList.get(i), 0);
                }
            }


            for (int i = 0; i < monthList.size(); i++) {

                // Cleared for each day so that MiniMore2Show can add at most one "+ n" label to
                // this column.
                huaguole = false;
                String key = monthList.get(i);
                ArrayList<EventDao> list = data.get(key);

                int daycount = 4;
                if (daynum == 28) {
                    daycount = 6;
                } else if (daynum == 35) {
                    daycount = 5;
                }

                if (list != null) {
                    Log.v("mtest", key + "endtime111222    " + list.size() );
                    if (list.size() > daycount) {

                    } else if (list.size() < daycount) {

                    } else {

                    }

                    // Events are placed in list order. Each placement changes ToDrawListMap, which
                    // decides the slot for the next event.
                    for (int number = 0; number < list.size(); number++) {
                        EventDao dao = list.get(number);
                        drawMonthView(mwline,mLine, daynum, i, number, dao, key, relativeLayout, ToDrawListMap, list, start, end, mapnumber, monthList, varshowmore, timeZone);
                    }
                }
            }
        }
        return relativeLayout;

    }

    /**
     * Files one event into data and sets its is_pre, is_next and kuaday fields. tmp1 and tmp2 are
     * its adjusted start and end; tmp1 is changed in place. current1 and current2 bound the grid.
     * Keys come from sdf with whatever zone the caller set last.
     */
    private void addMonthData(int type,ArrayList<EventDao> listpre, EventDao event, TreeMap<String, ArrayList<EventDao>> data, GregorianCalendar tmp1, GregorianCalendar tmp2, GregorianCalendar current1, GregorianCalendar current2,TimeZone timeZone) {
        long endtime = tmp2.getTimeInMillis();  //事件的结束时间
        long sgcurrent2millis = current2.getTimeInMillis();
        long distance = 0;
        long beijingshijiancha;

        // Cleared first so flags from an earlier run on the same event do not remain.
        event.setIs_pre(0);
        event.setIs_next(0);
        beijingshijiancha = timeZone.getRawOffset();
        // For all-day events the is_pre test allows a margin of the zone's raw offset; timed
        // events use 0.
        if (event.getRepeatIsAllDay() != 0) {
            distance = beijingshijiancha;
        }

        String key;
        // Events that start before the grid start are moved to the grid's first date, keeping
        // their time of day, so their first key is the grid's first day.
        if (tmp1.before(current1)) {
            // tmp1 is before current1 here, so the difference is negative. With distance 0 (timed)
            // the test always passes. For an all-day event at -5 h, it passes only if the event
            // starts more than 5 h before the grid.
            if (tmp1.getTimeInMillis() - current1.getTimeInMillis() < distance) {
                event.setIs_pre(1);
            }
            tmp1.set(Calendar.YEAR, current1.get(Calendar.YEAR));
            tmp1.set(Calendar.MONTH, current1.get(Calendar.MONTH));
            tmp1.set(Calendar.DATE, current1.get(Calendar.DATE));
            key = sdf.format(tmp1.getTime());
        } else {
            key = sdf.format(tmp1.getTime());
        }

        // The end was read before any changes. An end more than 1 ms past the grid end marks the
        // event as continuing beyond the grid.
        if (endtime - sgcurrent2millis > 1) {
            event.setIs_next(1);
        }

        int daycount;
        List<String> jisuanlist = new ArrayList<String>();

        jisuanlist.clear();
        daycount = 1;
        // Moves tmp1 forward one day at a time until it reaches tmp2's date, collecting each
        // following day's key. It stops early on current2's date, so days past the grid are
        // neither counted nor filed. For example, a start on day 4 and an end on day 6 adds the
        // keys for days 5 and 6 and gives a daycount of 3.
        if(!tmp2.before(tmp1)){
            while ((tmp2.get(Calendar.YEAR) != tmp1.get(Calendar.YEAR))
                    || (tmp2.get(Calendar.MONTH) != tmp1.get(Calendar.MONTH))
                    || (tmp2.get(Calendar.DATE) != tmp1.get(Calendar.DATE))) {
                if(current2.get(Calendar.YEAR) == tmp1.get(Calendar.YEAR)&& current2.get(Calendar.MONTH)==tmp1.get(Calendar.MONTH) && current2.get(Calendar.DATE)==tmp1.get(Calendar.DATE)){
                    break;
                }
                tmp1.add(Calendar.DATE, 1);
                String addkey = sdf.format(tmp1.getTime());
                jisuanlist.add(addkey);
                daycount += 1;
            }
        }



        // kuaday is the number of days the event covers within the grid, at least 1.
        event.setKuaday(daycount);

        // Spanning, all-day or earlier-starting events go under their first key and under every
        // following key in jisuanlist, so each day's bucket lists them.
        if (type == 0) {
            if (event.getIs_pre() == 1 || daycount > 1 || event.getRepeatIsAllDay() == 1) {
                ArrayList<EventDao> temp;
                if (!data.containsKey(key)) {
                    temp = new ArrayList<>();
                } else {
                    temp = data.get(key);
                }
                temp.add(event);
                data.put(key, temp);

                if(!jisuanlist.isEmpty()){
                    for(String epkey : jisuanlist){
                        ArrayList<EventDao> tempep;

                        if(!data.containsKey(epkey)){
                            tempep = new ArrayList<>();
                        }else {
                            tempep = data.get(epkey);
                        }
                        tempep.add(event);
                        data.put(epkey, tempep);
                    }
                }

            }
        } else {
            // With any other type, only the remaining single-day timed events are kept, under
            // their start key.
            if (event.getIs_pre() == 1 || daycount > 1 || event.getRepeatIsAllDay() == 1) {

            } else {
                ArrayList<EventDao> temp;
                if (!data.containsKey(key)) {
                    temp = new ArrayList<>();
                } else {
                    temp = data.get(key);
                }
                temp.add(event);
                data.put(key, temp);
            }
        }
    }



    /**
     * Sorts slot indices in ascending order. It never returns 0, so equal values compare as
     * greater.
     */
    static Comparator<Integer> comparator2 = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {

            if ((int) lhs < (int) rhs)
                return -1;
            else
                return 1;
        }
    };

    /**
     * Places one event of day column i. First it finds the free slots on this day: gaps below the
     * highest slot taken, or the next slot above it. Then it draws a bar, shows a "+ n" label, or
     * does nothing when the event belongs to an earlier column. The highest slot allowed is
     * flage2. Reaching it sends the event through the overflow checks, which may collapse a
     * multi-day event into labels across the columns it covers.
     */
    private void drawMonthView(ArrayList<Integer> mlinew,ArrayList<Integer> mLine, int daynum, int i, int number, EventDao eventDao, String dateDay, FrameLayout localView,HashMap<String, ArrayList<Integer>> ToDrawListMap, ArrayList<EventDao> list, GregorianCalendar start, GregorianCalendar  end,
                               TreeMap<String, Integer> mapnumber, ArrayList<String> monthList, Boolean[] varshowmore, TimeZone timeZone) {
        // 画月的具体事件===================================================
        GregorianCalendar tmpstart = new GregorianCalendar(timeZone);
        // keymonthstart is the key of the row's first day. An event with is_pre set is placed when
        // that day is visited, because its real start lies before the row.
        sdf.setTimeZone(timeZone);
        String keymonthstart = sdf.format(start.getTime());

        // The event's start key uses UTC for all-day events, matching how getMonthData keyed them.
        if (eventDao.getRepeatIsAllDay() == 1) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            tmpstart.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        tmpstart.setTimeInMillis(eventDao.getRepeatStartTime());
        String keyeventstart = sdf.format(tmpstart.getTime());

        int flage2;
        int finalPosition;

        // Slots already taken on this day, or null if nothing has been placed or reserved here
        // yet.
        ArrayList<Integer> ArrayinPosition = ToDrawListMap.get(dateDay);
        // Highest slot index: 5 for a 28-day grid, 4 for 35, 3 otherwise. Fewer weeks leave more
        // vertical room per cell.
        if (daynum == 28) {
            flage2 = 5;
        } else if (daynum == 35) {
            flage2 = 4;
        } else {
            flage2 = 3;
        }

        // Highest taken slot after sorting, capped at flage2. The value is 0 when nothing is taken
        // yet.
        if (ArrayinPosition != null && !ArrayinPosition.isEmpty()) {
            Collections.sort(ArrayinPosition, comparator2);
            finalPosition = (int) ArrayinPosition.get(ArrayinPosition.size() - 1);
        } else {
            finalPosition = 0;
        }

        if (finalPosition > flage2) {
            finalPosition = flage2;
        }

        // Lists slots 0 through finalPosition that are not taken, found only when the day already
        // has a list. An existing empty list gives the gap [0].
        ArrayList<Integer> templist = new ArrayList<>();
        for (Integer tempre = 0; tempre <= finalPosition; tempre++) {
            templist.add(tempre);
        }

        ArrayList<Integer> addedintegerlist = new ArrayList<Integer>();

        if (!templist.isEmpty()) {
            for (Integer addnum : templist) {
                if (ArrayinPosition != null) {
                    if (!ArrayinPosition.contains(addnum)) {
                        Log.v("mtest", "endtime2  " + addnum + "  " + eventDao.getTitle());
                        addedintegerlist.add(addnum);
                    }
                }
            }
        }


        // At least one gap exists below or at the highest taken slot, so the event fills the
        // lowest gap instead of going higher.
        if (!addedintegerlist.isEmpty()) {

            // The last slot is taken and this column is marked for "+ n". showmore starts as the
            // number of gaps below flage2. It is then lowered once for each event in today's list
            // that starts here, or that starts earlier while today is the row start.
            if (finalPosition == flage2 && varshowmore[i] == true) {
                int showmore = 0;
                for (int indexi = 0; indexi < addedintegerlist.size(); indexi++) {
                    if (addedintegerlist.get(indexi) < flage2) {
                        showmore += 1;
                    }
                }

                for (int indexj = 0; indexj < list.size(); indexj++) {
                    EventDao tempevent = list.get(indexj);
                    GregorianCalendar tmpsfdedStart = new GregorianCalendar(timeZone);  //事件开始时间

                    SimpleDateFormat sdfsfde = new SimpleDateFormat("yyyy-MM-dd");
                    sdfsfde.setTimeZone(timeZone);

                    if (tempevent.getRepeatIsAllDay() == 1) {
                        sdfsfde.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tmpsfdedStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    tmpsfdedStart.setTimeInMillis(tempevent.getRepeatStartTime());
                    String keyevene = sdfsfde.format(tmpsfdedStart.getTime());
                    if (keyevene.equals(dateDay) || (tempevent.getIs_pre() == 1 && dateDay.equals(keymonthstart))) {
                        showmore -= 1;
                        if (showmore < 0) {
                            break;
                        }

                    }
                }


                if (showmore > 0) {

                } else {
                    showmore = 0;
                }

                // Frees slot flage2 on this day so the label drawn there can take its place.
                ToDrawListMap.get(dateDay).remove(new Integer(flage2));
                // Events hidden behind the label. With 6 events, flage2 3 and one free gap, the
                // count is 6 - (3 - 1) = 4. The value is never shown below 1.
                int moreCount=list.size() - (flage2-showmore);
                if(moreCount<1)
                {
                    moreCount=1;
                }

                MiniMore2Show(i,flage2,localView, list, dateDay,moreCount);
                Log.v("mtest", "endtime  moreshow  num " + showmore + "   " + finalPosition+"  "+eventDao.getTitle());

            }



            // The first gap is flage2, the last row, so it gets a "+ n" label covering every event
            // past flage2 instead of a bar.
            if (addedintegerlist.get(0) >= flage2) {
                int moreCount=list.size() - flage2;
                MiniMore2Show(i,addedintegerlist.get(0),localView, list, dateDay,moreCount);
                return;
            }

            // Only events starting here, or running in from before the row, are drawn. Any other
            // event in this bucket is a later day of a bar that its start day already reserved.
            if (keyeventstart.equals(dateDay) || (eventDao.getIs_pre() == 1 && dateDay.equals(keymonthstart))) {
                addMonthView2Show( mlinew,eventDao, i, addedintegerlist.get(0), localView, dateDay ,timeZone);
                ArrayinPosition.add(addedintegerlist.get(0));
                Collections.sort(ArrayinPosition, comparator2);
                ToDrawListMap.put(dateDay, ArrayinPosition);

                // For a multi-day bar, the covered days are counted again from the clamped start
                // to the end or the grid end. The same slot is then recorded on each of those
                // later days, so they skip that slot.
                if (eventDao.getKuaday() != 1) {
                    GregorianCalendar tmpfdedStart = new GregorianCalendar(timeZone);  //事件开始时间
                    GregorianCalendar tmpfdedEnd = new GregorianCalendar(timeZone);  //事件结束时间
                    if (eventDao.getRepeatIsAllDay() == 1) {
                        tmpfdedStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tmpfdedEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tmpfdedStart.setTimeInMillis(eventDao.getRepeatStartTime());
                        tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime() - 1);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    } else {
                        tmpfdedStart.setTimeInMillis(eventDao.getRepeatStartTime());
                        tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime());
                        sdf.setTimeZone(timeZone);
                    }

                    // A start before the grid is moved to the grid's first date, as addMonthData
                    // does.
                    if (tmpfdedStart.before(start)) {
                        tmpfdedStart.set(Calendar.YEAR, start.get(Calendar.YEAR));
                        tmpfdedStart.set(Calendar.MONTH, start.get(Calendar.MONTH));
                        tmpfdedStart.set(Calendar.DATE, start.get(Calendar.DATE));
                    }


                    List<String> jisuanlist = new ArrayList<String>();
                    int daycountfded = 1;
                    if(!tmpfdedEnd.before(tmpfdedStart)){

                        while ((tmpfdedEnd.get(Calendar.YEAR) != tmpfdedStart.get(Calendar.YEAR))
                                || (tmpfdedEnd.get(Calendar.MONTH) != tmpfdedStart.get(Calendar.MONTH))
                                || (tmpfdedEnd.get(Calendar.DATE) != tmpfdedStart.get(Calendar.DATE))) {

                            if(end.get(Calendar.YEAR) == tmpfdedStart.get(Calendar.YEAR)&& end.get(Calendar.MONTH)==tmpfdedStart.get(Calendar.MONTH) && end.get(Calendar.DATE)==tmpfdedStart.get(Calendar.DATE)){
                                break;
                            }
                            tmpfdedStart.add(Calendar.DATE, 1);
                            String addkey = sdf.format(tmpfdedStart.getTime());
                            jisuanlist.add(addkey);
                            daycountfded += 1;
                        }
                    } else {
                        daycountfded = 1;
                    }

                    eventDao.setKuaday(daycountfded);
                    // Each later day gets the slot added, and a new list is created if the day has
                    // none yet.
                    if (!jisuanlist.isEmpty()) {
                        for (String indexarray : jisuanlist) {
                            if (!ToDrawListMap.containsKey(indexarray)) {
                                ArrayList<Integer> listmapfded = new ArrayList<>();
                                listmapfded.add(addedintegerlist.get(0));
                                ToDrawListMap.put(indexarray, listmapfded);
                            } else {
                                ArrayList<Integer> listmapfdedhas = ToDrawListMap.get(indexarray);
                                listmapfdedhas.add(addedintegerlist.get(0));
                                ToDrawListMap.put(indexarray, listmapfdedhas);
                            }
                        }
                    }
                }

                return;
            }

        } else {
            // There are no gaps. The event goes one above the highest taken slot or, for a day
            // with no slot list, at its index in the bucket.
            int DrawPosition = number;
            if (ArrayinPosition != null) {
                DrawPosition = finalPosition + 1;
            }
            Log.v("mtest","endtime3  meiyoushihou  "+DrawPosition+"  "+eventDao.getTitle());
            // Below the last slot there is room for a full bar, but only for an event whose bar
            // begins in this column.
            if (DrawPosition < flage2) {
                if (keyeventstart.equals(dateDay) || (eventDao.getIs_pre() == 1 && dateDay.equals(keymonthstart))) {
                    Log.v("mtest","endtime4  addmonthview "+keymonthstart+"  "+eventDao.getTitle()+"   "+keyeventstart +"  "+eventDao.getIs_pre());

                    drawview(mlinew, ToDrawListMap, eventDao, i, DrawPosition, dateDay, ArrayinPosition, localView, tmpstart, start, end, timeZone);
                    return;
                }else {
                    Log.v("mtest","endtime4  meiyouaddmonthview "+keymonthstart+"  "+eventDao.getTitle()+"  "+keyeventstart +"   "+eventDao.getIs_pre());

                }
            } else if (DrawPosition == flage2) {
                // On the last slot of a column already marked for "+ n", the label is drawn first.
                // The bar is then checked against the columns it would cover.
                if (varshowmore[i]) {
                    MiniMore2Show(i, DrawPosition, localView, list, dateDay,list.size()-flage2);
                    int qidian=0;
                    int zhongdian=0;

                    // qidian and zhongdian are the first and last columns the bar would cover,
                    // capped at column 6. They stay 0 for an event that does not begin in this
                    // column.
                    if (keyeventstart.equals(dateDay)) {
                        qidian = i;
                        zhongdian = qidian + eventDao.getKuaday() - 1;
                        if (zhongdian > 6) {
                            zhongdian = 6;
                        }
                    } else if (eventDao.getIs_pre() == 1 && dateDay.equals(keymonthstart)) {
                        qidian = 0;
                        zhongdian = qidian + eventDao.getKuaday() - 1;
                        if (zhongdian > 6) {
                            zhongdian = 6;
                        }
                    }

                    boolean check = false;
                    // A sum of 0 means both are 0, which skips the check. That covers a one-day
                    // event in column 0 as well as events not placed here.
                    if (qidian + zhongdian != 0) {
                        for (int indedex = qidian; indedex <= zhongdian; indedex++) {
                            String tempssss = monthList.get(indedex);
                            // A covered day with more than flage2 + 1 events cannot show every
                            // event in slots, so the whole bar gives way to labels.
                            if (mapnumber.get(tempssss) > flage2 + 1) {
                                check = true;
                                Log.v("mtest", "endtime  time" + tempssss + "   " + mapnumber.get(tempssss));
                                break;
                            }
                        }
                        Log.v("mtest","endtime showmore"+eventDao.getTitle()+"  "+qidian+"  "+zhongdian+"   "+check);
                        if (check) {
                            // The later covered columns are flagged, so their own events on the
                            // last slot also turn into "+ n".
                            for (int iAdd = qidian + 1; iAdd <= zhongdian; iAdd++) {
                                varshowmore[iAdd] = true;
                            }
                        }
                    }
                    // The slot is reserved on this day, and AfterMoreData reserves it on the
                    // following covered days, even though no bar was drawn.
                    if (ArrayinPosition == null) {
                        ArrayinPosition = new ArrayList<>();
                    }
                    ArrayinPosition.add(DrawPosition);
                    ToDrawListMap.put(dateDay, ArrayinPosition);

                    Log.v("mtest","endtime5  mimore view meizai"+eventDao.getTitle());
                    AfterMoreData(DrawPosition,eventDao,dateDay,ToDrawListMap,end,timeZone);
                    return;


                }
                // A one-day event on the last slot.
                if (eventDao.getKuaday() <= 1) {
                    // With exactly flage2 + 1 events, every event fits, so the last one is drawn
                    // instead of a label.
                    if (flage2 + 1 == list.size()) {
                        drawview(mlinew, ToDrawListMap, eventDao, i, DrawPosition, dateDay, ArrayinPosition, localView, tmpstart, start, end, timeZone);
                        return;
                    } else {
                        // With more events, the last slot shows "+ n" for those from index flage2
                        // onward and is marked taken.
                        MiniMore2Show(i, DrawPosition, localView, list, dateDay, list.size() - flage2);
                        if(ArrayinPosition==null){
                            ArrayinPosition = new ArrayList<>();
                        }
                        ArrayinPosition.add(DrawPosition);
                        ToDrawListMap.put(dateDay, ArrayinPosition);
                        Log.v("mtest","endtime5  mimore view meizai"+eventDao.getTitle());
                        AfterMoreData(DrawPosition,eventDao,dateDay,ToDrawListMap,end,timeZone);
                    }
                } else {
                    // A multi-day event on the last slot is drawn only if every column it would
                    // cover has room for all of its events.
                    Log.v("mtest","endtime showmore"+eventDao.getTitle()+eventDao.getKuaday());

                    int qidian=0;
                    int zhongdian=0;

                    if(keyeventstart.equals(dateDay)){
                        qidian=i;
                        zhongdian =qidian + eventDao.getKuaday() - 1;
                        if(zhongdian>6){
                            zhongdian=6;
                        }
                    }else if (eventDao.getIs_pre() == 1&&dateDay.equals(keymonthstart)) {
                        qidian=0;
                        Log.v("mtest","endtime  kueday"+eventDao.getTitle()+"  "+eventDao.getKuaday());
                        zhongdian = qidian + eventDao.getKuaday() - 1;
                        if(zhongdian>6){
                            zhongdian=6;
                        }
                    }

                    boolean check =false;
                    if (qidian + zhongdian != 0) {
                        for (int indedex = qidian; indedex <= zhongdian; indedex++) {
                            String tempssss = monthList.get(indedex);
                            if (mapnumber.get(tempssss) > flage2 + 1) {
                                check =true;
                                Log.v("mtest", "endtime  time" + tempssss + "   " + mapnumber.get(tempssss));
                                break;
                            }
                        }
                        Log.v("mtest","endtime showmore"+eventDao.getTitle()+"  "+qidian+"  "+zhongdian+"   "+check);

                        // An overflowing day anywhere under the bar turns it into a "+ n" label
                        // here. The later covered columns are flagged for the same treatment.
                        if (check) {
                            MiniMore2Show(i, DrawPosition, localView, list, dateDay, list.size() - flage2);
                            for (int iAdd = qidian + 1; iAdd <= zhongdian; iAdd++) {
                                String tempkeytemp = monthList.get(iAdd);
                                varshowmore[iAdd] = true;

                            }

                            if(ArrayinPosition==null){
                                ArrayinPosition = new ArrayList<>();
                            }
                            ArrayinPosition.add(DrawPosition);
                            ToDrawListMap.put(dateDay, ArrayinPosition);

                            Log.v("mtest","endtime5  mimore view meizai"+eventDao.getTitle());
                            AfterMoreData(DrawPosition,eventDao,dateDay,ToDrawListMap,end,timeZone);
                            return;

                        }

                        // No covered day overflows, so the full bar is drawn in the last slot.
                        drawview(mlinew, ToDrawListMap, eventDao, i, DrawPosition, dateDay, ArrayinPosition, localView, tmpstart, start, end, timeZone);
                        return;
                    }
                }


            } else {


                // The event lands above the last slot. In a column marked for "+ n", the label is
                // drawn at the capped position and the overflow check is repeated for a bar
                // starting here. This path records no slot for the current day.
                if (varshowmore[i]) {
                    // A label never goes lower than the last slot.
                    int morePosition = DrawPosition;
                    if(morePosition>flage2){
                        morePosition = flage2;
                    }

                    MiniMore2Show(i, morePosition, localView, list, dateDay,list.size()-flage2);

                    int qidian=0;
                    int zhongdian=0;
                    if (keyeventstart.equals(dateDay)) {
                        qidian = i;
                        zhongdian = qidian + eventDao.getKuaday() - 1;
                        if (zhongdian > 6) {
                            zhongdian = 6;
                        }
                    } else if (eventDao.getIs_pre() == 1 && dateDay.equals(keymonthstart)) {
                        qidian = 0;
                        zhongdian = qidian + eventDao.getKuaday() - 1;
                        if (zhongdian > 6) {
                            zhongdian = 6;
                        }
                    }

                    boolean check = false;
                    if (qidian + zhongdian != 0) {
                        for (int indedex = qidian; indedex <= zhongdian; indedex++) {
                            String tempssss = monthList.get(indedex);
                            if (mapnumber.get(tempssss) > flage2 + 1) {
                                check = true;
                                Log.v("mtest", "endtime  time" + tempssss + "   " + mapnumber.get(tempssss));
                                break;
                            }
                        }
                        Log.v("mtest","endtime showmore"+eventDao.getTitle()+"  "+qidian+"  "+zhongdian+"   "+check);
                        if (check) {
                            for (int iAdd = qidian + 1; iAdd <= zhongdian; iAdd++) {
                                varshowmore[iAdd] = true;
                            }
                            Log.v("mtest","endtime5  mimore view meizai"+eventDao.getTitle());
                            AfterMoreData(DrawPosition,eventDao,dateDay,ToDrawListMap,end,timeZone);

                        }
                    }
                    return;
                }



                // In an unmarked column, an event beginning here above the last slot shows a "+ n"
                // label at the last slot. It still reserves its computed slot here and on the days
                // it covers.
                if (keyeventstart.equals(dateDay) || (eventDao.getIs_pre() == 1 && dateDay.equals(keymonthstart))) {
                    int morePosition = DrawPosition;
                    if(morePosition>flage2){
                        morePosition = flage2;
                    }

                    MiniMore2Show(i, morePosition, localView, list, dateDay,list.size()-flage2);
                    if(ArrayinPosition==null){
                        ArrayinPosition = new ArrayList<>();
                    }
                    ArrayinPosition.add(DrawPosition);
                    ToDrawListMap.put(dateDay, ArrayinPosition);

                    Log.v("mtest","endtime5  mimore view meizai"+eventDao.getTitle());
                    AfterMoreData(DrawPosition,eventDao,dateDay,ToDrawListMap,end,timeZone);

                    return;
                }
            }
        }
    }


    /**
     * Draws the bar at the given slot and records the slot on this day. For multi-day events it
     * also records the slot on each later day the event covers, up to end. It recounts kuaday with
     * the same walk.
     */
    private void drawview(ArrayList<Integer> mlinew, HashMap<String, ArrayList<Integer>> ToDrawListMap, EventDao eventDao, int indexnumber, int indexposition, String dateDay, ArrayList<Integer> indexArrayinPositiont, FrameLayout localView, GregorianCalendar tmpstart, GregorianCalendar start, GregorianCalendar end, TimeZone timeZone) {
    //画框图
        addMonthView2Show(mlinew, eventDao, indexnumber, indexposition, localView, dateDay, timeZone);
        ArrayList<Integer> ListInsideHashMap;
        if (indexArrayinPositiont == null) {
            ListInsideHashMap = new ArrayList<>();
        } else {
            ListInsideHashMap = indexArrayinPositiont;
        }

        // The given list may be the live list from ToDrawListMap, so adding to it updates that day
        // directly.
        ListInsideHashMap.add(indexposition);
        ToDrawListMap.put(dateDay, ListInsideHashMap);

        if (eventDao.getKuaday() != 1) {
            //  计算后续部分加入ToDrawListMap
            GregorianCalendar tmpfdedStart = new GregorianCalendar(timeZone);  //事件开始时间
            GregorianCalendar tmpfdedEnd = new GregorianCalendar(timeZone);  //事件结束时间
            if (eventDao.getRepeatIsAllDay() == 1) {
                tmpfdedStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                tmpfdedEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
                tmpfdedStart.setTimeInMillis(eventDao.getRepeatStartTime());
                tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime() - 1);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            } else {
                tmpfdedStart.setTimeInMillis(eventDao.getRepeatStartTime());
                tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime());
                // Like getMonthData, a timed end at exactly midnight is moved back 1 ms so the
                // next day is not reserved.
                if(tmpfdedEnd.get(Calendar.HOUR_OF_DAY)==0&&tmpfdedEnd.get(Calendar.MINUTE)==0&&tmpfdedEnd.get(Calendar.MILLISECOND)==0){
                    tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime()-1);
                }

                sdf.setTimeZone(timeZone);
            }

            // The count starts at the grid start when the event began earlier.
            if (tmpfdedStart.before(start)) {
                tmpfdedStart.set(Calendar.YEAR, start.get(Calendar.YEAR));
                tmpfdedStart.set(Calendar.MONTH, start.get(Calendar.MONTH));
                tmpfdedStart.set(Calendar.DATE, start.get(Calendar.DATE));
            }


            List<String> jisuanlist = new ArrayList<String>();
            int daycountfded = 1;
            if(!tmpfdedEnd.before(tmpfdedStart)){
                while ((tmpfdedEnd.get(Calendar.YEAR) != tmpfdedStart.get(Calendar.YEAR))
                        || (tmpfdedEnd.get(Calendar.MONTH) != tmpfdedStart.get(Calendar.MONTH))
                        || (tmpfdedEnd.get(Calendar.DATE) != tmpfdedStart.get(Calendar.DATE))) {
                    // The walk stops on end's date, so nothing is reserved past it.
                    if(end.get(Calendar.YEAR) == tmpfdedStart.get(Calendar.YEAR)&& end.get(Calendar.MONTH)==tmpfdedStart.get(Calendar.MONTH) && end.get(Calendar.DATE)==tmpfdedStart.get(Calendar.DATE)){
                        break;
                    }
                    tmpfdedStart.add(Calendar.DATE, 1);
                    String addkey = sdf.format(tmpfdedStart.getTime());
                    jisuanlist.add(addkey);
                    daycountfded += 1;
                }
            } else {
                daycountfded = 1;
            }


            eventDao.setKuaday(daycountfded);
            // Each following covered day now lists this slot, so drawMonthView treats it as taken
            // when that day is visited.
            if (!jisuanlist.isEmpty()) {

                for (String indexarray : jisuanlist) {
                    if (!ToDrawListMap.containsKey(indexarray)) {
                        ArrayList<Integer> listmapfded = new ArrayList<>();
                        listmapfded.add(indexposition);
                        ToDrawListMap.put(indexarray, listmapfded);
                    } else {
                        ArrayList<Integer> listmapfdedhas = ToDrawListMap.get(indexarray);
                        listmapfdedhas.add(indexposition);
                        ToDrawListMap.put(indexarray, listmapfdedhas);
                    }
                }
            }


        }
    }

    /**
     * Reserves positon on every day after dateDay that the event still covers, up to end, without
     * drawing anything. It does nothing for one-day events.
     */
    private void AfterMoreData(int positon,EventDao eventDao,String dateDay,HashMap<String, ArrayList<Integer>> ToDrawListMap,GregorianCalendar end,TimeZone timeZone) {

        if(eventDao.getKuaday()!=1){
            Log.v("mtest","endtime6"+eventDao.getTitle()+"   "+eventDao.getKuaday());
            GregorianCalendar tmpfdedStart = new GregorianCalendar(timeZone);  //事件开始时间
            GregorianCalendar tmpfdedEnd = new GregorianCalendar(timeZone);  //事件结束时间

            if (eventDao.getRepeatIsAllDay() == 1) {
                tmpfdedStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                tmpfdedEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
                tmpfdedStart.setTimeInMillis(eventDao.getRepeatStartTime());
                tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime() - 1);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            } else {
                tmpfdedStart.setTimeInMillis(eventDao.getRepeatStartTime());
                tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime());
                if(tmpfdedEnd.get(Calendar.HOUR_OF_DAY)==0&&tmpfdedEnd.get(Calendar.MINUTE)==0&&tmpfdedEnd.get(Calendar.MILLISECOND)==0){
                    tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime()-1);
                }

                sdf.setTimeZone(timeZone);
            }
            GregorianCalendar start = new GregorianCalendar(timeZone);

            // dateDay is a yyyy-MM-dd key. Characters 0–3 give the year, 5–6 the month and 8–9 the
            // day, and the month is lowered by 1 for Calendar's zero-based months.
            int startyear = Integer.valueOf(dateDay.substring(0, 4));
            int starmonth = Integer.valueOf(dateDay.substring(5, 7));
            int startday = Integer.valueOf(dateDay.substring(8, 10));
            start.set(Calendar.YEAR,startyear);
            start.set(Calendar.MONTH,starmonth - 1);
            start.set(Calendar.DATE,startday);

            // Counting starts from the key's own date when the event began earlier, so only the
            // days after it are reserved.
            if (tmpfdedStart.before(start)) {
                tmpfdedStart.set(Calendar.YEAR, start.get(Calendar.YEAR));
                tmpfdedStart.set(Calendar.MONTH, start.get(Calendar.MONTH));
                tmpfdedStart.set(Calendar.DATE, start.get(Calendar.DATE));
            }

            List<String> jisuanlist = new ArrayList<String>();
            int daycountfded = 1;


            if(!tmpfdedEnd.before(tmpfdedStart)){
                while ((tmpfdedEnd.get(Calendar.YEAR) != tmpfdedStart.get(Calendar.YEAR))
                        || (tmpfdedEnd.get(Calendar.MONTH) != tmpfdedStart.get(Calendar.MONTH))
                        || (tmpfdedEnd.get(Calendar.DATE) != tmpfdedStart.get(Calendar.DATE))) {
                    if(end.get(Calendar.YEAR) == tmpfdedStart.get(Calendar.YEAR)&& end.get(Calendar.MONTH)==tmpfdedStart.get(Calendar.MONTH) && end.get(Calendar.DATE)==tmpfdedStart.get(Calendar.DATE)){
                        break;
                    }
                    tmpfdedStart.add(Calendar.DATE, 1);
                    String addkey = sdf.format(tmpfdedStart.getTime());
                    jisuanlist.add(addkey);
                    daycountfded += 1;
                }
            }


            // kuaday is overwritten with the count from this walk.
            eventDao.setKuaday(daycountfded);
            if (!jisuanlist.isEmpty()) {
                for (String indexarray : jisuanlist) {
                    Log.v("mtest", "endtime6" + eventDao.getTitle() + "   " + indexarray+"   "+positon);
                    if (!ToDrawListMap.containsKey(indexarray)) {
                        ArrayList<Integer> listmapfded = new ArrayList<>();
                        listmapfded.add(positon);
                        ToDrawListMap.put(indexarray, listmapfded);
                    } else {
                        ArrayList<Integer> listmapfdedhas = ToDrawListMap.get(indexarray);
                        listmapfdedhas.add(positon);
                        ToDrawListMap.put(indexarray, listmapfdedhas);
                    }
                }
            }
        }

    }

    /**
     * Makes a "+ showNumber" label in column number at slot positon. It is added to the layout
     * only on the first call since huaguole was last cleared.
     */
    private void MiniMore2Show(int number, int positon, FrameLayout localView, ArrayList<EventDao> list, String dateDay, int showNumber) {
        TextView tvmore = new TextView(mActivity);
        tvmore.setTextColor(alldaytextcolor);
        tvmore.setText("+ " + (showNumber ));
        tvmore.setSingleLine();
        tvmore.setTextSize(11);
        // A label is one seventh of the row wide and one slot tall.
        tvmore.setLayoutParams(new LinearLayout.LayoutParams(mWidth / 7, mEveryHeight));

        tvmore.setX(mLine.get(number));
        // For 42-cell grids the label sits positon * mEveryHeight below an 18 dp top margin. Other
        // grids add 1 px per slot, giving the same spacing as the bars.
        if (daynum == 42) {
            tvmore.setY((positon) * mEveryHeight + dip2px(mActivity, 18));
        } else {
            tvmore.setY(positon + (positon) * (mEveryHeight) + dip2px(mActivity, 18));
        }

        tvmore.setTypeface(typeface);
        tvmore.setPadding(dip2px(mActivity, 7), 0, 0, 0);
        tvmore.setGravity(Gravity.CENTER_VERTICAL);
        // only the first "more" label of a day is added
        if (!huaguole) {
            localView.addView(tvmore);
        }
        Log.v("mtest", huaguole + "endtime huoguole");
        huaguole = true;
    }


    /**
     * Set once a "+ n" label has been added to the current column. getDataView clears it for each
     * new column.
     */
    boolean huaguole = false;



    /**
     * Builds the same "+ showNumber" label as MiniMore2Show, but in a fixed dark grey and always
     * added to the layout.
     */
    private void morekuashow(int number, int positon, FrameLayout localView, String dateDay, int showNumber) {
        TextView tvmore = new TextView(mActivity);
        tvmore.setTextColor(Color.rgb(29, 29, 29));
        tvmore.setText("+ " + (showNumber ));
        tvmore.setSingleLine();
        tvmore.setTextSize(11);
        tvmore.setLayoutParams(new LinearLayout.LayoutParams(mWidth / 7, mEveryHeight));

        tvmore.setX(mLine.get(number));
        if (daynum == 42) {
            tvmore.setY((positon) * mEveryHeight + dip2px(mActivity, 18));
        } else {
            tvmore.setY(positon + (positon) * (mEveryHeight) + dip2px(mActivity, 18));
        }

        tvmore.setTypeface(typeface);
        tvmore.setPadding(dip2px(mActivity, 7), 0, 0, 0);
        tvmore.setGravity(Gravity.CENTER_VERTICAL);

        localView.addView(tvmore);
    }

    /**
     * Builds and adds one event bar, a TextViewBorder, in column indexnumber at slot
     * indexposition. Its width comes from the kuaday span, and its fill and text colours depend on
     * whether it is all-day, spanning or a plain single-day timed event.
     */
    private void addMonthView2Show(ArrayList<Integer> mlinew, EventDao eventDao, int indexnumber, int indexposition, FrameLayout localView, String dateDay, TimeZone timeZone) {
    //画具体框
        GregorianCalendar tmpfdedStart = new GregorianCalendar(timeZone);  //事件开始时间
        GregorianCalendar tmpfdedEnd = new GregorianCalendar(timeZone);  //事件结束时间
        tmpfdedStart.setTimeInMillis(eventDao.getRepeatStartTime());
        tmpfdedEnd.setTimeInMillis(eventDao.getRepeatEndTime());

        boolean moveOneMinute = false;
        // An event that starts and ends exactly at midnight on different instants gets the filled
        // spanning style, even though it is not all-day. Seconds are not checked.
        if (tmpfdedEnd.get(Calendar.HOUR_OF_DAY) == 0 && tmpfdedEnd.get(Calendar.MINUTE) == 0 && tmpfdedEnd.get(Calendar.MILLISECOND) == 0 && tmpfdedStart.get(Calendar.HOUR_OF_DAY) == 0 && tmpfdedStart.get(Calendar.MINUTE) == 0 &&
                tmpfdedStart.get(Calendar.MILLISECOND) == 0 && !tmpfdedStart.equals(tmpfdedEnd)) {
            moveOneMinute = true;
        }


        // The event colour is split into its low, middle and high bytes, passed to rgb2hsb as red
        // = color3, green = color2, blue = color1.
        int drawcolor = eventDao.getWhichcolor();
        int color1 = drawcolor & 0xFF;
        int color2 = (drawcolor >> 8) & 0xFF;
        int color3 = (drawcolor >> 16) & 0xFF;
        // The same RGB at alpha 125 of 255, used as the translucent fill for all-day and spanning
        // bars.
        int ansecolor1=Color.argb(125,(drawcolor&0x00ff0000)>>16,(drawcolor&0x0000ff00)>>8, drawcolor&0x000000ff);

        float temppp[] = null;
        // The third component of the converted colour is lowered by 0.6 before Color.HSVToColor,
        // and the result goes to setColor.
        temppp = ColorUtil.rgb2hsb(color3,color2,color1).clone();
        temppp[2] -= 0.6;

        TextViewBorder tvb=new TextViewBorder(mActivity);
        drawpoint = 0;
        int shfdksk = eventDao.getKuaday();

        Log.v("mtest", "endtime5" + shfdksk + "   " + eventDao.getTitle());
        // A null or empty title is shown as "No Title".
        String title="";
            if(eventDao.getTitle()==null){
                title="No Title";
            }else {
                if(eventDao.getTitle().equals("")){
                    title="No Title";
                }else {
                    title=eventDao.getTitle();
                }
            }

            String wanzhengtitle=title;
            title= wanzhengtitle;
            SpannableString spannableString=new SpannableString(title);

            int titlelen=title.indexOf("\n");

            // All-day bars always use the filled style with the translucent background and all-day
            // text colour.
            if(eventDao.getRepeatIsAllDay()==1){
                //设置Color和bgColor
                tvb.setColor(mActivity,Color.HSVToColor(temppp),true,drawcolor,true);
                tvb.setBackgroundColor(ansecolor1);
                tvb.setTextColor(alldaytextcolor);

                if(eventDao.getIs_next()==1){
                    tvb.setText(title );
                }else{
                    tvb.setText(title );
                }

            }else{
                // Timed events that span days, come from before the grid, run past it, or fit the
                // midnight-to-midnight case get the same filled style.
                if(shfdksk>1 || eventDao.getIs_pre()==1  || eventDao.getIs_next()==1 || moveOneMinute){

                    //设置Color和bgColor
                    tvb.setColor(mActivity,Color.HSVToColor(temppp),true,drawcolor,true);
                    tvb.setBackgroundColor(ansecolor1);
                    tvb.setTextColor(alldaytextcolor);

                    if(eventDao.getIs_next()==1){
                        // When the event runs past the grid, the title goes through
                        // Utils.getRightOfTitle with the mLine value at index 6 - indexnumber
                        // before it is shown.
                        title= Utils.getRightOfTitle(10,tvb, title,mLine.get(7-indexnumber-1));
                        tvb.setText(title );
                    }else{
                        tvb.setText(title);


                    }

                }else {

                    //设置Color和bgColor
                    tvb.setColor(mActivity,Color.HSVToColor(temppp),false,drawcolor,true);
                    // Plain single-day timed events get the non-filled style, normal text colour
                    // and drawpoint 1.
                    tvb.setTextColor(textcolor);
                    drawpoint =1;
                    tvb.setText(""+ title);
                }

            }

            tvb.setTypeface(typeface);
            tvb.setSingleLine();
            tvb.setTextSize(textsize);


        // The bar width comes from the number of days: mLine at index kuaday for 1 to 6, and
        // mWidth - 1 for 7. Any other value gives width 0 and an error log.
        int gao = 0;
        switch (shfdksk) {
            case 1:
                gao = mLine.get(1) ;
                break;
            case 2:
                gao = mLine.get(2);
                break;
            case 3:
                gao = mLine.get(3) ;
                break;
            case 4:
                gao = mLine.get(4);
                break;
            case 5:
                gao = mLine.get(5);
                break;
            case 6:
                gao = mLine.get(6);
                break;
            case 7:
                gao = (mWidth) - 1;
                break;
            default:
                gao=0;
                Log.e("==========>", "error");
                break;
        }
        // When paddaxiao is 1, the bar is 1 px wider.
        if(MyApplication.paddaxiao==1){
            gao+=1;
        }

        Log.v("mtest","gao"+gao+"  "+eventDao.getTitle()+"  "+shfdksk);
        // One pixel narrower than gao, which leaves a visible gap before the next column.
        tvb.setLayoutParams(new LinearLayout.LayoutParams(gao-1,
                mEveryHeight));

        tvb.setX(mLine.get(indexnumber)+dip2px(mActivity,1));
        // Slots are mEveryHeight apart plus 1 px each, below a 19 dp top margin. For example, with
        // mEveryHeight 40, slot 2 and density 2, y = 80 + 2 + 38 = 120 px.
        tvb.setY(mEveryHeight*indexposition + indexposition+dip2px(mActivity,19));
        tvb.setPadding(dip2px(mActivity,5), -dip2px(mActivity,2), dip2px(mActivity,5), 0);
        tvb.setGravity(Gravity.CENTER_VERTICAL);

        localView.addView(tvb);

        int indexpoin =drawpoint;


    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before truncating so the result is
     * rounded. For example, 18 dp at density 2.75 gives 49.5 + 0.5, which is 50 px.
     */
    public static int dip2px(Activity mActivity, float dpValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
