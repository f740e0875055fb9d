/*
 * Lays out one week of a calendar view. getWeekData sorts the events by start and sorts each one
 * into a TreeMap keyed by "yyyy-MM-dd" day strings. All-day, multi-day and midnight-to-midnight
 * events go into an "up" map, and ordinary single-day timed events go into a "down" map.
 * fillAllData and getCopyEvent put a copy of each event under its first day and one shared copy
 * under each later day it covers. getRectbyTime turns a day offset and a kuaday count into a pixel
 * rectangle. addWeekView2Show takes events that already carry such rectangles, builds clickable
 * labels for them, places the labels in a layout and returns them.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.DoWeekData;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UIDOEvent;
import com.obrevio.famcal.dialog.RemindGoldDialog;
import com.obrevio.famcal.view.MyImageSpan;
import com.obrevio.famcal.view.TextViewBorder;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

public class WeekNewHelper {
    /**
     * Used for resources, for building the label views and as the context that starts activities
     * and dialogs.
     */
    private Activity mActivity;
    /**
     * Shared formatter for day keys. getWeekData resets its time zone for each event: UTC for
     * all-day events and the caller's zone for timed ones. Every format call therefore depends on
     * the setTimeZone call that came before it in the same branch.
     */
    private SimpleDateFormat sdf;
    /**
     * Label text size passed to setTextSize in addWeekView2Show. It is fixed once here from the
     * global display setting.
     */
    private int testzise;
    public WeekNewHelper(Activity mActivity) {
        this.mActivity = mActivity;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd");
        // DisplayTextSize 2 gives 13, and any other value gives 11. A change to the setting takes
        // effect only in helpers built after the change.
        if(MyApplication.DisplayTextSize==2){
            testzise=13;
        }else {
            testzise=11;
        }

    }

    /**
     * Order of events inside one day's list. Anniversaries come first, ordered among themselves by
     * birthdayname. Birthdays come next. Among the rest, events with kuaday above 1 come before
     * single-day ones, then all-day before timed. Anything still tied compares as 0, so a stable
     * sort keeps its begin order from getWeekData.
     */
    static Comparator<EventDao> displayComparator = new Comparator<EventDao>() {
        public int compare(EventDao objSubAnimal1, EventDao objSubAnimal2) {
            if(objSubAnimal1.isIsanniverary()==objSubAnimal2.isIsanniverary()){
                if (objSubAnimal1.isIsanniverary()) {
                    return objSubAnimal1.getBirthdayname().compareTo(objSubAnimal2.getBirthdayname());
                } else {
                    if(objSubAnimal1.isIsbirthday()==objSubAnimal2.isIsbirthday()){

                        // Two birthdays that are not anniversaries also reach this point, so they
                        // are ordered by kuaday and all-day flag rather than by name.
                        if ((objSubAnimal1.getKuaday() > 1) != (objSubAnimal2.getKuaday() > 1)) {
                            return objSubAnimal1.getKuaday() > 1 ? -1 : 1;
                        } else if ((objSubAnimal1.getRepeatIsAllDay() == 1) != (objSubAnimal2.getRepeatIsAllDay() == 1)) {
                            return objSubAnimal1.getRepeatIsAllDay() == 1 ? -1 : 1;
                        } else {
                            return 0;
                        }
                    }else if(objSubAnimal1.isIsbirthday()){
                        return -1;
                    }else {
                        return 1;
                    }
                }
            }else {
                if(objSubAnimal1.isIsanniverary()){
                    return -1;
                }else {
                    return 1;
                }

            }
        }
    };

    /**
     * Ascending by begin millis. It compares explicitly instead of subtracting, so the long
     * difference cannot overflow an int.
     */
    static Comparator<EventDao> beginComparator = new Comparator<EventDao>() {
        public int compare(EventDao objSubAnimal1, EventDao objSubAnimal2) {
            if (objSubAnimal1.getBegin() == objSubAnimal2.getBegin()) {
                return 0;
            } else if (objSubAnimal1.getBegin() > objSubAnimal2.getBegin()) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * Works out the horizontal slot of an event bar inside a week row. cellwidth is split into
     * seven day columns. The bar starts at column dayOffset and spans kuaday columns, with half of
     * needsubsection as a gap on each side. Example: cellwidth 700, needsubsection 4, dayOffset 3,
     * kuaday 2, paddaxiao not 1. weekwidth is 100 and ranwidth is 2, so left is 302 and right is
     * 198, giving a Rect from 302 to 500 with top 1 and bottom rowcellheight.
     */
    public Rect getRectbyTime(Boolean istoday, EventDao doEvent, int cellwidth, int dayOffset, int needsubsection, int rowcellheight){
        double ranwidth = (double)needsubsection/2.0;
        Rect daymonthRect = new Rect();
        int kuaday = doEvent.getKuaday();
        double weekwidth=(double)cellwidth/(double)7;
        double left = dayOffset * weekwidth+ ranwidth;
        // When paddaxiao is 1, the start moves right by one more gap, and by a second gap from the
        // fourth column on. With the example above, left becomes 306.
        if(MyApplication.paddaxiao==1){
            left=left+ranwidth;
            if(dayOffset>2){
                left=left+ranwidth;
            }
        }
        double right =kuaday * weekwidth - ranwidth;
        // The same setting shrinks the width by one gap, or by two when the bar spans more than
        // two columns. In the example kuaday is 2, so right becomes 196 and the bar ends at 502.
        if(MyApplication.paddaxiao==1){
            right=right-ranwidth;
            if(kuaday>2){
                right=right-ranwidth;
            }
        }
        // right is used as a width here, not a coordinate. Rect.right is left plus that width, and
        // each part is truncated to int on its own.
        daymonthRect.set((int)left, 1, (int)left + (int)right,rowcellheight);
        return daymonthRect;
    }

    /**
     * Splits the events into per-day lists for the window from gcStartCal to gcEndCal. countday is
     * the kuaday given to events that cover the whole window. Side effects: the caller's list is
     * re-sorted in place, and each event's Is_pre, Is_next, IsFirst and kuaday fields are
     * overwritten. The maps hold copies made by getCopyEvent.
     */
    public DoWeekData getWeekData(ArrayList<EventDao> eventList,
                                  GregorianCalendar gcStartCal, GregorianCalendar gcEndCal,
                                  int countday, TimeZone mTimeZone) {

        DoWeekData dw=new DoWeekData();
        TreeMap<String, ArrayList<EventDao>> treemapup = new TreeMap<String, ArrayList<EventDao>>();
        TreeMap<String, ArrayList<EventDao>> treemapdown = new TreeMap<String, ArrayList<EventDao>>();


        // Clones, so that adding days while building key lists never moves the caller's calendars.
        final GregorianCalendar mStartCal=(GregorianCalendar)gcStartCal.clone();
        final GregorianCalendar mEndCal=(GregorianCalendar)gcEndCal.clone();

        // Raw offset plus the zone's full DST saving of the window's own zone. These are
        // subtracted only in the early skip test for all-day events.
        long GMToffset = gcStartCal.getTimeZone().getRawOffset();
        long dalight = gcStartCal.getTimeZone().getDSTSavings();

        // A null or empty list yields a DoWeekData holding two empty maps.
        if(eventList!=null&&!eventList.isEmpty()) {
            // Events are inserted in begin order. Within a day list, ties under displayComparator
            // therefore keep chronological order.
            Collections.sort(eventList, beginComparator);
            for (EventDao doevent : eventList) {
                // Clears the flags left by an earlier call, because the same EventDao objects may
                // be passed again for another week. IsFirst 1 marks the copy stored under an
                // event's first day.
                doevent.setIs_next(0);
                doevent.setIs_pre(0);
                doevent.setIsFirst(1);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // All-day events are stored as UTC day boundaries, so their days are counted on
                // UTC calendars.
                if (doevent.getRepeatIsAllDay() == 1) {
                    // Skips an all-day event whose end, shifted back by the zone offsets, is at or
                    // before the window start.
                    if(!((doevent.getEnd())-GMToffset-dalight<=mStartCal.getTimeInMillis())){

                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    format.setTimeZone(mTimeZone);

                    GregorianCalendar startcalendar = new GregorianCalendar(
                            TimeZone.getTimeZone("UTC"));
                    GregorianCalendar endcalendar = new GregorianCalendar(
                            TimeZone.getTimeZone("UTC"));
                    startcalendar.setTimeInMillis(
                            doevent.getBegin());
                    endcalendar.setTimeInMillis(
                           doevent.getEnd());

                    // Local equivalents of the stored UTC begin and end, as produced by
                    // Utils.convertAlldayUtcToLocal. These are what get compared with the window.
                    // The UTC calendars above still drive day counting and the first-day key.
                    long begintimenew=Utils.convertAlldayUtcToLocal(null,doevent.getBegin(),mTimeZone.getID());
                    long entimenew=Utils.convertAlldayUtcToLocal(null,doevent.getEnd(),mTimeZone.getID());

                    // dur counts the date boundaries crossed from begin to end on the UTC
                    // calendar. An event from midnight of day D to midnight of D+1 gives 1, and
                    // one ending at midnight of D+2 gives 2. A begin equal to end gives 0.
                    int dur = 0;
                   GregorianCalendar yudugc=(GregorianCalendar) startcalendar.clone() ;
                    if (yudugc.before(endcalendar)) {
                        while (yudugc.get(GregorianCalendar.YEAR) != endcalendar
                                .get(GregorianCalendar.YEAR)
                                || yudugc
                                .get(GregorianCalendar.MONTH) != endcalendar
                                .get(GregorianCalendar.MONTH)
                                || yudugc
                                .get(GregorianCalendar.DAY_OF_MONTH) != endcalendar
                                .get(GregorianCalendar.DAY_OF_MONTH)) {
                            dur++;
                            yudugc.add(GregorianCalendar.DAY_OF_MONTH, 1);
                        }
                    }
                    // One-day all-day events are kept only if they lie wholly inside the window.
                    // Each comparison allows 1 ms of slack.
                    if (dur <= 1) {//本天事件

                        if ((begintimenew) >= (mStartCal.getTimeInMillis()-1) && entimenew <= (mEndCal.getTimeInMillis()+1)) {
                            doevent.setKuaday(1);
                            // The key is the UTC date of the begin, so the event files under its
                            // own calendar day whatever the local offset.
                            fillAllData(treemapup, doevent, sdf.format(startcalendar.getTime()), null);
                        }

                    } else {// 跨天事件

                        // The event starts before the window and ends after it, so it covers every
                        // day. It gets both continuation flags and the countday span.
                        if ((begintimenew) < (mStartCal.getTimeInMillis()-1) && entimenew > (mEndCal.getTimeInMillis()+1)) {
                            doevent.setIs_pre(1);
                            doevent.setIs_next(1);
                            doevent.setKuaday(countday);
                            String prekey=format.format(mStartCal.getTime());
                            ArrayList<String> mlistnext = new ArrayList<String>();
                            GregorianCalendar mkaishincalendar = (GregorianCalendar) mStartCal
                                    .clone();
                            // Keys for the six days after the window start. This count is fixed at
                            // 7 days in all and does not follow countday.
                            for (int j = 1; j < 7; j++) {
                                mkaishincalendar.add(GregorianCalendar.DATE, 1);
                                mlistnext.add(format.format(mkaishincalendar
                                        .getTime()));
                            }
                            fillAllData(treemapup, doevent, prekey, mlistnext);


                        } else if ((begintimenew) < (mStartCal.getTimeInMillis()-1) && entimenew > (mStartCal.getTimeInMillis())) {//front

                            doevent.setIs_pre(1);
                            doevent.setIs_next(0);
                            GregorianCalendar mkaishincalendar = (GregorianCalendar) mStartCal.clone();
                            GregorianCalendar endcalendarnow = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                            // The end is moved back 1 ms so that an exclusive midnight end counts
                            // the previous day as the last one covered.
                            endcalendarnow.setTimeInMillis(doevent.getEnd()-1);
                            int countnew=1;
                            // Steps a copy of the window start one day at a time until its year,
                            // month and day fields match those of the adjusted end. Example: the
                            // window starts on day 1 and the event ends at the midnight after day
                            // 3. The adjusted end is on day 3, so the loop runs twice and countnew
                            // is 3.
                            if (mkaishincalendar.before(endcalendarnow)) {
                                while (mkaishincalendar.get(GregorianCalendar.YEAR) != endcalendarnow.get(GregorianCalendar.YEAR)
                                        || mkaishincalendar.get(GregorianCalendar.MONTH) != endcalendarnow.get(GregorianCalendar.MONTH)
                                        || mkaishincalendar.get(GregorianCalendar.DAY_OF_MONTH) != endcalendarnow.get(GregorianCalendar.DAY_OF_MONTH)) {
                                    mkaishincalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
                                    countnew++;
                                }

                            }
                            doevent.setKuaday(countnew);
                            String prekey=format.format(mStartCal.getTime());
                            ArrayList<String> mlistnext = new ArrayList<String>();
                            // The copy is reset to the window start because the counting loop
                            // above moved it.
                            mkaishincalendar = (GregorianCalendar) mStartCal.clone();
                            for (int j = 1; j < doevent.getKuaday(); j++) {
                                mkaishincalendar.add(GregorianCalendar.DATE, 1);
                                mlistnext.add(format.format(mkaishincalendar.getTime()));
                            }
                            fillAllData(treemapup, doevent, prekey, mlistnext);

                        }else if((begintimenew) < (mEndCal.getTimeInMillis()+1) && entimenew > (mEndCal.getTimeInMillis()+1)){//后跨天

                            doevent.setIs_pre(0);
                            doevent.setIs_next(1);
                            // Days from the local begin to the window end, rounded down, plus one.
                            // Example: a begin 1.5 days before the window end gives 1 + 1 = 2. The
                            // 1 ms keeps an exact whole-day gap from adding an extra day.
                            int kuaday1=(int)((mEndCal.getTimeInMillis()-begintimenew-1)/(1000*60*60*24))+1;
                            doevent.setKuaday(kuaday1);
                            // The first key is the UTC date of the begin. The following keys are
                            // dates in mTimeZone stepped from the local begin.
                            String localkey=sdf.format(startcalendar.getTime());
                            ArrayList<String> localnextkey = new ArrayList<String>();
                            GregorianCalendar GCsntest1 = (GregorianCalendar) mStartCal.clone();
                            GCsntest1.setTimeInMillis(begintimenew);

                            for (int j = 1; j < kuaday1; j++) {
                                GCsntest1
                                        .add(GregorianCalendar.DATE, 1);
                                localnextkey
                                        .add(format.format(GCsntest1.getTime()));
                            }
                            fillAllData(treemapup, doevent, localkey, localnextkey);

                        } else if((begintimenew) >= (mStartCal.getTimeInMillis()-1) && entimenew <= (mEndCal.getTimeInMillis()+1)) {//是本周正常
                            String localkey=sdf.format(startcalendar.getTime());
                            doevent.setIs_pre(0);
                            doevent.setIs_next(0);
                            doevent.setKuaday(dur);
                            ArrayList<String> localnextkey = new ArrayList<String>();
                            GregorianCalendar GCsntest1 = (GregorianCalendar) mStartCal.clone();
                            GCsntest1.setTimeInMillis(begintimenew);
                            for (int j = 1; j < doevent.getKuaday(); j++) {
                                GCsntest1
                                        .add(GregorianCalendar.DATE, 1);
                                localnextkey
                                        .add(format.format(GCsntest1.getTime()));
                            }
                            fillAllData(treemapup, doevent, localkey, localnextkey);

                        }
                    }
                    }
                } else {
                    // Timed events are grouped by their local dates in the caller's zone, and sdf
                    // is switched to that zone for their keys.
                    sdf.setTimeZone(mTimeZone);
                    GregorianCalendar startcalendar = new GregorianCalendar(
                            mTimeZone);
                    GregorianCalendar endcalendar = new GregorianCalendar(
                            mTimeZone);
                    startcalendar.setTimeInMillis(
                            doevent.getBegin());
                    endcalendar.setTimeInMillis(
                            doevent.getEnd());

                    // jinlaia ends up true only when both begin and end are at exactly local
                    // midnight and fall on different dates. Such events go to the up map like
                    // all-day ones.
                    boolean jinlaia=false;

                    if ((endcalendar.get(GregorianCalendar.HOUR)==0&& endcalendar.get(GregorianCalendar.HOUR_OF_DAY)==0
                                &&endcalendar.get(GregorianCalendar.MINUTE)==0&&endcalendar.get(GregorianCalendar.SECOND)==0
                                &&endcalendar.get(GregorianCalendar.MILLISECOND)==0)) {
                            jinlaia = true;
                        }


                    if (jinlaia) {
                            // If the begin is not at midnight, jinlaia is cleared.
                            if (!(((startcalendar.get(GregorianCalendar.HOUR))==0&&(startcalendar.get(GregorianCalendar.HOUR_OF_DAY))==0
                                    &&(startcalendar.get(GregorianCalendar.MINUTE))==0&&(startcalendar.get(GregorianCalendar.SECOND))==0
                                    &&(startcalendar.get(GregorianCalendar.MILLISECOND))==0))) {
                            jinlaia = false;
                            }

                            // The same start and end date means a zero-length event at midnight,
                            // so jinlaia is cleared for it too.
                            if (startcalendar.get(GregorianCalendar.YEAR) == endcalendar.get(GregorianCalendar.YEAR)
                                    && startcalendar.get(GregorianCalendar.MONTH) == endcalendar.get(GregorianCalendar.MONTH)
                                    && startcalendar.get(GregorianCalendar.DAY_OF_MONTH) == endcalendar.get(GregorianCalendar.DAY_OF_MONTH)) {
                                jinlaia = false;
                            }


                    }

                        // An end at exactly midnight does not occupy that day. The end calendar
                        // moves back one date so the day count below is inclusive of the real last
                        // day.
                        if ((endcalendar.get(GregorianCalendar.HOUR)==0&& endcalendar.get(GregorianCalendar.HOUR_OF_DAY)==0
                                &&endcalendar.get(GregorianCalendar.MINUTE)==0&&endcalendar.get(GregorianCalendar.SECOND)==0
                                &&endcalendar.get(GregorianCalendar.MILLISECOND)==0)) {
                            endcalendar.add(GregorianCalendar.DATE,-1);
                        }

                    GregorianCalendar yudugc=(GregorianCalendar) startcalendar.clone() ;
                    int dur = 1;
                    if (yudugc.before(endcalendar)) {
                        while (yudugc.get(GregorianCalendar.YEAR) != endcalendar
                                .get(GregorianCalendar.YEAR)
                                || yudugc
                                .get(GregorianCalendar.MONTH) != endcalendar
                                .get(GregorianCalendar.MONTH)
                                || yudugc
                                .get(GregorianCalendar.DAY_OF_MONTH) != endcalendar
                                .get(GregorianCalendar.DAY_OF_MONTH)) {
                            dur++;
                            yudugc.add(GregorianCalendar.DAY_OF_MONTH, 1);
                        }
                    }

                    // Single-date events go to the up map when jinlaia is set, and to the down map
                    // otherwise.
                    if (dur == 1) {//本天事件

                        if (jinlaia) {
                                doevent.setKuaday(1);
                                fillAllData(treemapup, doevent,
                                        sdf.format(startcalendar.getTime()), null);

                        } else {

                                doevent.setKuaday(1);
                                fillAllData(treemapdown, doevent,
                                        sdf.format(startcalendar.getTime()), null);

                        }
                    } else {// 跨天事件

                            // Multi-day timed events are compared with the window using raw begin
                            // and end millis, each with 1 ms of slack. The checks run in order:
                            // covers the whole window, starts before it, ends after it, lies
                            // within it.
                            if (doevent.getBegin() < (mStartCal.getTimeInMillis()-1) && doevent.getEnd() > (mEndCal.getTimeInMillis()+1)) {

                                doevent.setIs_pre(1);
                                doevent.setIs_next(1);
                                doevent.setKuaday(countday);
                                String prekey=sdf.format(mStartCal.getTime());
                                ArrayList<String> mlistnext = new ArrayList<String>();
                                GregorianCalendar mkaishincalendar = (GregorianCalendar) mStartCal
                                        .clone();
                                for (int j = 1; j < 7; j++) {
                                    mkaishincalendar.add(GregorianCalendar.DATE, 1);
                                    mlistnext.add(sdf.format(mkaishincalendar
                                            .getTime()));
                                }
                                fillAllData(treemapup, doevent, prekey, mlistnext);


                            } else if (doevent.getBegin() < (mStartCal.getTimeInMillis()-1) && doevent.getEnd() > (mStartCal.getTimeInMillis()-1)) {//front

                                doevent.setIs_pre(1);
                                doevent.setIs_next(0);
                                // Days from the window start to the end, rounded down, plus one.
                                // Example: an end 30 hours after the window start gives 1 + 1 = 2.
                                // An end exactly 24 hours after it gives 0 + 1 = 1.
                                int kuaday1=(int)((doevent.getEnd()-mStartCal.getTimeInMillis()-1)/(1000*60*60*24))+1;
                                doevent.setKuaday(kuaday1);
                                // The first key is the window start, because the event's real
                                // first day is outside this week.
                                String localkey=sdf.format(mStartCal.getTime());
                                ArrayList<String> localnextkey = new ArrayList<String>();
                                GregorianCalendar GCsntest1 = (GregorianCalendar) mStartCal.clone();
                                for (int j = 1; j < doevent.getKuaday(); j++) {
                                    GCsntest1
                                            .add(GregorianCalendar.DATE, 1);
                                    localnextkey
                                            .add(sdf.format(GCsntest1.getTime()));
                                }

                                fillAllData(treemapup, doevent, localkey, localnextkey);

                            }
                            else if(doevent.getEnd() > (mEndCal.getTimeInMillis()+1) && doevent.getBegin() < (mEndCal.getTimeInMillis()+1)){//后跨天

                                doevent.setIs_pre(0);
                                doevent.setIs_next(1);
                                // The same arithmetic, measured from the begin to the window end.
                                int kuaday1=(int)((mEndCal.getTimeInMillis()-doevent.getBegin()-1)/(1000*60*60*24))+1;
                                doevent.setKuaday(kuaday1);
                                String localkey=sdf.format(startcalendar.getTime());
                                ArrayList<String> localnextkey = new ArrayList<String>();
                                GregorianCalendar GCsntest1 = (GregorianCalendar) mStartCal.clone();
                                // The clone keeps the window calendar's zone and is then moved to
                                // the event begin, so the following keys are local dates after the
                                // begin day.
                                GCsntest1.setTimeInMillis(doevent.getBegin());
                                for (int j = 1; j < doevent.getKuaday(); j++) {
                                    GCsntest1
                                            .add(GregorianCalendar.DATE, 1);
                                    localnextkey
                                            .add(sdf.format(GCsntest1.getTime()));
                                }

                                fillAllData(treemapup, doevent, localkey, localnextkey);

                            }else if(doevent.getBegin() >= (mStartCal.getTimeInMillis()-1) && doevent.getEnd() <= (mEndCal.getTimeInMillis()+1)) {//是本周正常
                                String localkey=sdf.format(startcalendar.getTime());

                                doevent.setIs_pre(0);
                                doevent.setIs_next(0);
                                // dur is the inclusive local-date count from above, so every
                                // covered date gets a key.
                                doevent.setKuaday(dur);
                                ArrayList<String> localnextkey = new ArrayList<String>();
                                GregorianCalendar GCsntest1 = (GregorianCalendar) mStartCal.clone();
                                GCsntest1.setTimeInMillis(doevent.getBegin());
                                for (int j = 1; j < doevent.getKuaday(); j++) {
                                    GCsntest1
                                            .add(GregorianCalendar.DATE, 1);
                                    localnextkey
                                            .add(sdf.format(GCsntest1.getTime()));
                                }

                                fillAllData(treemapup, doevent, localkey, localnextkey);

                            }
                        }
                    }
                }
            }

        Log.v("mtest","mid over");
        // Dates with no events have no entry in either map. Because keys use the "yyyy-MM-dd"
        // form, TreeMap order matches date order.
        dw.setUpData(treemapup);
        dw.setDownData(treemapdown);


        return dw;
    }

    /**
     * Adds the event under localkey as a copy that keeps the event's IsFirst, which getWeekData
     * set to 1. It then adds it under every key in localnextkey as a single shared copy with
     * IsFirst 0. A change to that copy therefore shows under all of those later days. Each touched
     * list is re-sorted with displayComparator after the insert.
     */
    private void fillAllData(TreeMap<String, ArrayList<EventDao>> treemap, EventDao doevent,
                             String localkey, ArrayList<String> localnextkey) {
        ArrayList<EventDao> templist;
        // A missing day gets a fresh list. An existing day's list is changed in place and put
        // back.
        if (!treemap.containsKey(localkey)) {
            templist = new ArrayList<>();
        } else {
            templist = treemap.get(localkey);
        }
        templist.add(getCopyEvent(doevent,doevent.getIsFirst()));
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(templist, displayComparator);
        treemap.put(localkey, templist);
        // A null or empty list of following keys means the event is filed under its first day
        // only.
        if (localnextkey != null && !localnextkey.isEmpty()) {
            EventDao chongdaoevent = getCopyEvent(doevent, 0);
            for (String keynow : localnextkey) {
                ArrayList<EventDao> templist1;
                if (!treemap.containsKey(keynow)) {
                    templist1 = new ArrayList<>();
                } else {
                    templist1 = treemap.get(keynow);
                }
                templist1.add(chongdaoevent);
                Collections.sort(templist1, displayComparator);
                treemap.put(keynow, templist1);
            }
        }

    }

    /**
     * Builds a new EventDao holding the fields needed for display and for opening the event. The
     * copy is never the input object. isfront becomes the copy's IsFirst value. Begin, end, span
     * flags, kuaday and colours are copied in every branch. The other fields copied depend on the
     * kind: birthday or anniversary, islocal 1, or any other event.
     */
    private EventDao getCopyEvent(EventDao doevent, int isfront) {
        EventDao chongdaoevent=new EventDao();
        // Birthday and anniversary copies keep their ID, name and notify setting. The birth date
        // is copied only for non-anniversaries.
        if(doevent.isIsbirthday()){//生日和周年
            if(doevent.isIsanniverary()){
                chongdaoevent.setIsanniverary(true);
            }else {
                chongdaoevent.setIsanniverary(false);
                chongdaoevent.setBirthdaydate(doevent.getBirthdaydate());
            }
            chongdaoevent.setBirthdayID(doevent.getBirthdayID());
            chongdaoevent.setBirthdayname(doevent.getBirthdayname());
            chongdaoevent.setBirthdaynofify(doevent.getBirthdaynofify());
            chongdaoevent.setIs_next(doevent.getIs_next());
            chongdaoevent.setIs_pre(doevent.getIs_pre());
            chongdaoevent.setKuaday(doevent.getKuaday());
            chongdaoevent.setIsFirst(isfront);


            chongdaoevent.setBegin(doevent.getBegin());
            chongdaoevent.setEnd(doevent.getEnd());
            chongdaoevent.setIsbirthday(true);
            chongdaoevent.setWhichcolor(doevent.getWhichcolor());
            chongdaoevent.setColorint(doevent.getColorint());
            chongdaoevent.setRepeatIsAllDay(doevent.getRepeatIsAllDay());
        }else {
            chongdaoevent.setIs_next(doevent.getIs_next());
            chongdaoevent.setIs_pre(doevent.getIs_pre());
            chongdaoevent.setKuaday(doevent.getKuaday());
            chongdaoevent.setIsFirst(isfront);

            chongdaoevent.setWhichcolor(doevent.getWhichcolor());
            chongdaoevent.setColorint(doevent.getColorint());
            chongdaoevent.setBegin(doevent.getBegin());
            chongdaoevent.setEnd(doevent.getEnd());
            chongdaoevent.setIslocal(doevent.getIslocal());
            // Events with islocal 1 copy the calendar fields such as access level, calendar id,
            // name and colours, dtstart, dtend and timezone.
            if(doevent.getIslocal()==1){

                chongdaoevent.setCalendaracess_level(doevent.getCalendaracess_level());
                chongdaoevent.setContent(doevent.getContent());
                chongdaoevent.setTitle(doevent.getTitle());
                chongdaoevent.setWhere(doevent.getWhere());

                chongdaoevent.setCalendar_color(doevent.getCalendar_color());
                chongdaoevent.setEvent_color(doevent.getEvent_color());

                chongdaoevent.setLocal_id(doevent.getLocal_id());
                chongdaoevent.setIslocal(doevent.getIslocal());
                chongdaoevent.setIsevent(doevent.isIsevent());
                chongdaoevent.setCalendar_name(doevent.getCalendar_name());

                chongdaoevent.setDtstart(doevent.getDtstart());
                chongdaoevent.setDtend(doevent.getDtend());
                chongdaoevent.setTimezone(doevent.getTimezone());

                chongdaoevent.setCalendar_id(doevent.getCalendar_id());
                chongdaoevent.setRepeat(doevent.getRepeat());
                chongdaoevent.setRepeatIsAllDay(doevent.getRepeatIsAllDay());

                chongdaoevent.setRepeatStartTime(doevent.getRepeatStartTime());
                chongdaoevent.setRepeatEndTime(doevent.getRepeatEndTime());
                chongdaoevent.setOriginalEventID(doevent.getOriginalEventID());

                chongdaoevent.setEvent_sync_id(doevent.getEvent_sync_id());
                chongdaoevent.setEventstatus(doevent.getEventstatus());
            }else {

                chongdaoevent.setContent(doevent.getContent());
                chongdaoevent.seteCircleID(doevent.geteCircleID());
                chongdaoevent.setEventID(doevent.getEventID());
                chongdaoevent.setHasDeleted(doevent.getHasDeleted());
                chongdaoevent.setLastUpdatateTime(doevent.getLastUpdatateTime());
                chongdaoevent.setOriginalEndTime(doevent.getOriginalEndTime());
                chongdaoevent.setOriginalStartTime(doevent.getOriginalStartTime());
                chongdaoevent.setOriginalEventID(doevent.getOriginalEventID());
                chongdaoevent.setRepeat(doevent.getRepeat());
                chongdaoevent.setRepeatIsAllDay(doevent.getRepeatIsAllDay());
                chongdaoevent.setRepeatStartTime(doevent.getRepeatStartTime());
                chongdaoevent.setRepeatEndTime(doevent.getRepeatEndTime());
                chongdaoevent.setTitle(doevent.getTitle());
                chongdaoevent.setWhere(doevent.getWhere());
                chongdaoevent.setWhoEdit(doevent.getWhoEdit());
                chongdaoevent.setIsevent(true);

                chongdaoevent.setAlarmsString(doevent.getAlarmsString());
                chongdaoevent.setDataauserID(doevent.getDataauserID());
                chongdaoevent.setWhoMembers(doevent.getWhoMembers());
                chongdaoevent.setNotifyMembers(doevent.getNotifyMembers());

                chongdaoevent.setLocal_id(doevent.getLocal_id());
                chongdaoevent.setIslocal(doevent.getIslocal());
                chongdaoevent.setSharebylocal(doevent.getSharebylocal());
                chongdaoevent.setShowcolor(doevent.getShowcolor());



            }

        }
        return chongdaoevent;
    }

    /**
     * Converts dip to pixels and rounds to the nearest integer by adding 0.5 before truncating.
     * Example: 15 dip at density 1.5 is 22.5, plus 0.5 gives 23.
     */
    public static int dip2px(Activity act, float dip) {
        float density;
        density = act.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5F);
    }

    /**
     * Builds one label per UIDOEvent at the position given by its rect, adds each label to
     * itemrelativelayout and returns the labels in input order. A null list returns an empty list
     * and adds nothing.
     */
    public ArrayList<TextViewBorder> addWeekView2Show(RelativeLayout itemrelativelayout, int needsubsection,
                                                   Typeface face, ArrayList<UIDOEvent> eventlist, int isIsalldayup,
                                                   int rowcellheight, boolean isupdown, int maxevent, TimeZone mTimeZone) {

        ArrayList<TextViewBorder> monthTVBlist=new ArrayList<TextViewBorder>();
        if(eventlist!=null){
            for (final UIDOEvent uidoEvent : eventlist) {
            // Start and end come from the repeat times, read in the caller's zone.
            GregorianCalendar endcalendar1=new GregorianCalendar(mTimeZone);
            GregorianCalendar startcalendar1 = new GregorianCalendar(mTimeZone);
            startcalendar1.setTimeInMillis(uidoEvent.d.getRepeatStartTime());
            endcalendar1.setTimeInMillis(uidoEvent.d.getRepeatEndTime());
            boolean jinlaia=false;
            // both start and end fall on midnight
            if (endcalendar1.get(GregorianCalendar.HOUR_OF_DAY)==0&&endcalendar1.get(GregorianCalendar.MINUTE)==0
                        &&endcalendar1.get(GregorianCalendar.MILLISECOND)==0
                        &&startcalendar1.get(GregorianCalendar.HOUR_OF_DAY)==0&&startcalendar1.get(GregorianCalendar.MINUTE)==0
                        &&startcalendar1.get(GregorianCalendar.MILLISECOND)==0) {
                    jinlaia = true;
                }


            String eventname=uidoEvent.d.getTitle();

            // A null or empty title is shown as "No Title". Birthday labels use the name instead,
            // but the tag below still gets this title value.
            if(eventname==null||eventname.equals("")){
                eventname="No Title";
            }
            int color = uidoEvent.d.getWhichcolor();
            TextViewBorder monthtvb;

            // Multi-day, continued, all-day and midnight-to-midnight events get their styled view
            // from Utils.getTVB. Other events get a plain view whose text uses the event's colour.
            if (uidoEvent.d.getIs_pre() == 1
                    || uidoEvent.d.getIs_next() == 1
                    || uidoEvent.d.getKuaday() != 1
                    || uidoEvent.d.getRepeatIsAllDay() == 1
                    || jinlaia) {
                monthtvb = Utils.getTVB(mActivity,uidoEvent.d,needsubsection);
            } else {
                monthtvb = new TextViewBorder(mActivity);
                monthtvb.setTextColor(color);
            }

                    if(uidoEvent.d.isIsbirthday()){
                        if(uidoEvent.d.isIsanniverary()){
                            // Utils.getwhiteorblackcolor, applied to the event colour, chooses
                            // between the white and the regular icon.
                            boolean isxg=Utils.getwhiteorblackcolor(uidoEvent.d.getColorint());
                            monthtvb.setText(addAnniverImageSpan(uidoEvent.d.getBirthdayname(),mActivity,isxg));
                        }else {
                            boolean isxg=Utils.getwhiteorblackcolor(uidoEvent.d.getColorint());
                            monthtvb.setText(addImageSpan(uidoEvent.d.getBirthdayname(),mActivity,isxg));
                        }
                    }else {
                        monthtvb.setText(eventname);
                    }

            monthtvb.setEllipsize(TextUtils.TruncateAt.END);
            monthtvb.setSingleLine(true);
            monthtvb.setTypeface(face);

            monthtvb.setTextSize(testzise);

                    monthtvb.setTag(eventname);
                    monthtvb.setGravity(Gravity.CENTER_VERTICAL);
            // Width comes from the event's rect, and height comes from the caller's row height.
            // The view is then placed absolutely by the rect's left and top.
            monthtvb.setLayoutParams(new LinearLayout.LayoutParams(
                            uidoEvent.getRect().width(), rowcellheight));

                    monthtvb.setX(uidoEvent.getRect().left);
            monthtvb.setY(uidoEvent.getRect().top);
            monthtvb.setPadding(10,0,0,0);
            monthtvb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                                // Birthdays and anniversaries open their edit screen with the ID
                                // and neworupdate 1 only when MyApplication.isIAB is set.
                                // Otherwise a RemindGoldDialog opens, with mode 4 for
                                // anniversaries and 3 for birthdays.
                                if(uidoEvent.d.isIsbirthday()){//周年和生日的事件
                                    if(uidoEvent.d.isIsanniverary()){
                                        Intent anniertent = new Intent();
                                        if(MyApplication.isIAB){
                                            anniertent.setClass(mActivity,AnniverActivity.class);
                                            Bundle  anniversary_bundle = new Bundle();
                                            anniversary_bundle.putString("anniverID", uidoEvent.d.getBirthdayID());
                                            anniversary_bundle.putInt("neworupdate",1);
                                            anniertent.putExtras(anniversary_bundle);
                                            mActivity.startActivity(anniertent);

                                        }else {
                                            RemindGoldDialog rgd = new RemindGoldDialog(mActivity,4);
                                            rgd.show();
                                        }
                                    }else {
                                        Intent intent1 = new Intent();
                                        if(MyApplication.isIAB){
                                            intent1.setClass(mActivity,BirthdayActivity.class);

                                            Bundle  mBundle = new Bundle();
                                            mBundle.putString("birthdayID", uidoEvent.d.getBirthdayID());
                                            mBundle.putInt("neworupdate",1);
                                            intent1.putExtras(mBundle);
                                            mActivity.startActivity(intent1);
                                        }else {
                                            RemindGoldDialog rgd = new RemindGoldDialog(mActivity,3);
                                            rgd.show();
                                        }


                                    }
                                }
                                else {
                                    // Other events open EventDetails with the EventDao passed as a
                                    // Serializable extra under "eventdao".
                                    Intent intent = new Intent();
                                    Bundle mBundle = new Bundle();
                                    intent.setClass(mActivity, EventDetails.class);
                                    mBundle.putSerializable("eventdao", uidoEvent.d);
                                    intent.putExtras(mBundle);
                                    mActivity.startActivity(intent);

                                }

                }
            });


                    itemrelativelayout.addView(monthtvb);
                    monthTVBlist.add(monthtvb);

            }
        }
        return monthTVBlist;
    }

    /**
     * Returns "1 " followed by the name. The leading "1" is only a placeholder that a MyImageSpan
     * covers with the birthday icon. The space keeps the icon apart from the name. isxg chooses
     * the white icon.
     */
    private SpannableString addImageSpan(String birthdayname, Context mcontext,boolean isxg) {
        String space = "1"+" "+birthdayname;

        SpannableString ss = new SpannableString(space);

        if (isxg) {
            ss.setSpan(new MyImageSpan(mcontext, R.drawable.smallbirthdaywhitemonth), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new MyImageSpan(mcontext, R.drawable.smallbirthday), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Same layout as addImageSpan, but with the anniversary icons.
     */
    private SpannableString addAnniverImageSpan(String birthdayname, Context mcontext,boolean isxg) {
        String space = "1"+" "+birthdayname;

        SpannableString ss = new SpannableString(space);

        if (isxg) {
            ss.setSpan(new MyImageSpan(mcontext, R.drawable.smallanniverwhite), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new MyImageSpan(mcontext, R.drawable.smallanniver), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return ss;
    }



}
