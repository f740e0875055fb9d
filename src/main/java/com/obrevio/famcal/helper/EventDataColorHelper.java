/*
 * Builds the event lists the calendar shows. Each method asks CircleDBHelper for a circle's events
 * in a time span. It decides which member's color each event takes and turns that choice into an
 * RGB value from COLOR_RGB_CALEN plus its index. It then appends the current user's local,
 * anniversary and birthday entries. getdayeventandcolor also applies the member selection, keeps
 * only all-day events that cover the whole day, and sorts with the shared comparator; the range
 * method filters by member but does not sort, and the widget method keeps every event. The
 * EventDao objects are changed in place and then returned.
 */
package com.obrevio.famcal.helper;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static com.obrevio.famcal.activity.MyApplication.COLOR_RGB_CALEN;

/**
 * Holds no state of its own: all methods are static, and the only shared member is the comparator
 * at the end.
 */
public class EventDataColorHelper {


    /**
     * Returns what one calendar day shows for the selected members. colorint and compareusers are
     * space-joined user ID strings. An ID found in colorint can become the event's color owner,
     * and an ID found in compareusers makes the event shown. When the two strings are equal,
     * events of no selected member are kept as well. The final order comes from the comparator,
     * not from the order of insertion.
     */
    public static ArrayList<EventDao> getdayeventandcolor(CircleDBHelper circleDBHelper,
                                                          String circleId,String mainURI,
                                                          GregorianCalendar gregorianCalendar,
                                                          String colorint,
                                                          String compareusers,
                                                          ArrayList<UserDao> userDaoArrayList,
                                                          UserDao currentuser,TimeZone timeZone){
        // dayeverydaylist1 collects every candidate; dayeverydaylistf receives only those that
        // pass the all-day filter and is the list that gets sorted and returned.
        ArrayList<EventDao> dayeverydaylistf = new ArrayList<>();
        ArrayList<EventDao> dayeverydaylist1 = new ArrayList<>();
        // Both bounds are clones, so the caller's calendar is left unchanged. They keep its time
        // zone, so the day runs from midnight to 23:59:59.999 in that zone.
        GregorianCalendar starcalender =(GregorianCalendar) gregorianCalendar.clone();
        GregorianCalendar endcalender = (GregorianCalendar) gregorianCalendar.clone();
        starcalender.set(Calendar.HOUR_OF_DAY,0);
        starcalender.set(Calendar.MINUTE,0);
        starcalender.set(Calendar.MILLISECOND, 0);
        starcalender.set(Calendar.SECOND,0);
        endcalender.set(Calendar.HOUR_OF_DAY,23);
        endcalender.set(Calendar.MINUTE,59);
        endcalender.set(Calendar.MILLISECOND, 999);
        endcalender.set(Calendar.SECOND,59);
        ArrayList<EventDao> dayeventlist = circleDBHelper.getalleventorquery(
                circleId, starcalender.getTimeInMillis(), endcalender.getTimeInMillis(), null,false,timeZone);
        ArrayList<EventDao> judgemembereventlist = dayeventlist;

        String[] compareuserarray = compareusers.split(" ");
        for (int i = 0; i < judgemembereventlist.size(); i++) {
            if (judgemembereventlist.get(i) != null) {
                String who = judgemembereventlist.get(i).getWhoMembers();
                boolean isshow = false;
                if (who != null && !who.equals("")) {
                    // iscolorcalendar stays true only when the stored showcolor is empty, or names
                    // neither the joint-color marker nor an ID found in colorint. Only then is a
                    // new color owner picked in the loop.
                    boolean iscolorcalendar = true;
                    if (judgemembereventlist.get(i).getShowcolor() != null
                            && !judgemembereventlist.get(i).getShowcolor().equals("")) {
                        if (judgemembereventlist.get(i).getShowcolor().equals("ColorForJointEvents")
                                || colorint.contains(judgemembereventlist.get(i).getShowcolor())) {
                            iscolorcalendar = false;
                        }
                    }
                    // split(" ") drops trailing empty strings, so the appended space adds no token
                    // to whoarray.
                    who = who + " ";
                    String[] whoarray = who.split(" ");
                    // Owner choice and the selection test share this loop. The owner is the
                    // current user whenever mainURI appears anywhere in who; otherwise it is the
                    // first member found in colorint. The break at the first selected member ends
                    // the search. Example: who = "A B", A is in compareusers and only B is in
                    // colorint. At j = 0, A is not in colorint, but A is selected, so the loop
                    // stops and no owner is set.
                    for (int j = 0; j < whoarray.length; j++) {
                        if (iscolorcalendar) {//未设置过颜色
                            if (who.contains(mainURI)) {//属于自己则自己的颜色
                                judgemembereventlist.get(i).setShowcolor(mainURI);
                                iscolorcalendar = false;
                            } else {//找用户中的第一个
                                if (colorint.contains(whoarray[j])) {
                                    judgemembereventlist.get(i).setShowcolor(whoarray[j]);
                                    iscolorcalendar = false;
                                }
                            }
                        }

                        // Matching uses contains on the joined string, so it is a substring test,
                        // not an exact comparison of tokens.
                        if (compareusers.contains(whoarray[j])) {//选定的user
                            isshow = true;
                            // Begin and End are reset from the occurrence times, and all-day
                            // events get 1000 ms added to End. For example, a repeatEndTime of
                            // 86,399,000 gives End 86,400,000.
                            judgemembereventlist.get(i).setBegin(judgemembereventlist.get(i).getRepeatStartTime());
                            if(judgemembereventlist.get(i).getRepeatIsAllDay() == 1){
                                judgemembereventlist.get(i).setEnd(judgemembereventlist.get(i).getRepeatEndTime()+1000);
                            }else{
                                judgemembereventlist.get(i).setEnd(judgemembereventlist.get(i).getRepeatEndTime());
                            }
                            dayeverydaylist1.add(judgemembereventlist.get(i));
                            break;
                        }
                    }
                }
                // Events whose who is null or empty also land here, because isshow stays false.
                // They are dropped unless compareusers equals colorint exactly. In that case they
                // take the current user's owner color, which the next pass may still replace if
                // showcolor names a listed user.
                if(!isshow){//不属于选定的user且选定的user是全选用户  则用自己的颜色
                    if(compareusers.equals(colorint)){
                        judgemembereventlist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                        judgemembereventlist.get(i).setColorint(currentuser.getUserownercolor());
                        if(judgemembereventlist.get(i).getRepeatIsAllDay() == 1){
                            judgemembereventlist.get(i).setEnd(judgemembereventlist.get(i).getRepeatEndTime()+1000);
                        }else{
                            judgemembereventlist.get(i).setEnd(judgemembereventlist.get(i).getRepeatEndTime());
                        }
                        judgemembereventlist.get(i).setBegin(judgemembereventlist.get(i).getRepeatStartTime());
                        dayeverydaylist1.add(judgemembereventlist.get(i));
                    }
                }
            }
        }

        // This pass turns showcolor into a color. An ID that matches a user in userDaoArrayList
        // gives that user's setedshowcolor index, used both for the RGB value and as colorint. The
        // joint marker gives the current user's joint color instead. With no match, whatever color
        // was set earlier is left as it is.
        for(int i=0;i<dayeverydaylist1.size();i++) {
            if(dayeverydaylist1.get(i).getTitle()==null||dayeverydaylist1.get(i).getTitle().equals("")){
                dayeverydaylist1.get(i).setTitle("No Title");
            }
            if(dayeverydaylist1.get(i).getShowcolor()==null||!dayeverydaylist1.get(i).getShowcolor().equals("ColorForJointEvents")) {
                for (int u = 0; u < userDaoArrayList.size(); u++) {
                    if(dayeverydaylist1.get(i).getShowcolor()!=null && dayeverydaylist1.get(i).getShowcolor().equals(userDaoArrayList.get(u).getUserID())){
                        dayeverydaylist1.get(i).setWhichcolor(COLOR_RGB_CALEN[userDaoArrayList.get(u).getSetedshowcolor()]);
                        dayeverydaylist1.get(i).setColorint(userDaoArrayList.get(u).getSetedshowcolor());
                        break;
                    }
                }
            }else{
                dayeverydaylist1.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getJointColor()]);
                dayeverydaylist1.get(i).setColorint(currentuser.getJointColor());
            }

        }
        // Device-local events are added only when the current user's ID is among the selected
        // members and getIsShowLocalCal() is 1. They always take the owner color and are not
        // checked against the member strings.
        if(compareusers.contains(currentuser.getUserID()) && currentuser.getIsShowLocalCal() == 1){
            ArrayList<EventDao> localeventdao = circleDBHelper.getlocaleventlist(starcalender.getTimeInMillis(), endcalender.getTimeInMillis(), null,false, circleId);

            for (int i = 0; i < localeventdao.size(); i++) {
                localeventdao.get(i).setEvent_color(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                localeventdao.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                localeventdao.get(i).setColorint(currentuser.getUserownercolor());
                if(localeventdao.get(i).getTitle()==null||localeventdao.get(i).getTitle().equals("")){
                    localeventdao.get(i).setTitle("No Title");
                }
                if(localeventdao.get(i).getRepeatIsAllDay() == 1){
                    localeventdao.get(i).setEnd(localeventdao.get(i).getRepeatEndTime()+1000);
                }else{
                    localeventdao.get(i).setEnd(localeventdao.get(i).getRepeatEndTime());
                }
                localeventdao.get(i).setBegin(localeventdao.get(i).getRepeatStartTime());
                dayeverydaylist1.add(localeventdao.get(i));
            }
        }
        // Anniversaries and birthdays for the day are added only when MyApplication.isIAB is true,
        // and both take the current user's owner color.
        if (MyApplication.isIAB) {
            //isIAB
            ArrayList<AnnivDao> anniverdayeverydaylist = circleDBHelper.getanniverarybymonth(circleId, starcalender.getTimeInMillis(), endcalender.getTimeInMillis(), null,false, timeZone,currentuser);
                if(anniverdayeverydaylist.size()>0){
                    // DaoHelper converts anniversaries to EventDao so they can share the list, the
                    // filter and the comparator with ordinary events.
                    ArrayList<EventDao>  anniverdaylist=DaoHelper.changeanniverdaytoeventdao(anniverdayeverydaylist);
                    for (int i = 0; i < anniverdaylist.size(); i++) {
                        anniverdaylist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                        anniverdaylist.get(i).setColorint(currentuser.getUserownercolor());
                        dayeverydaylist1.add(anniverdaylist.get(i));
                    }
                }


                //birthday
            ArrayList<BirthdayDao> bithdayeverydaylist = circleDBHelper.getbirthdaysbymonth(circleId,
                    starcalender.getTimeInMillis(), endcalender.getTimeInMillis(),
                    starcalender.get(Calendar.YEAR), endcalender.get(Calendar.YEAR), null,false,timeZone);
            if (bithdayeverydaylist.size() > 0) {
                ArrayList<EventDao> birthdaylist = DaoHelper.changebirthdaydaotoeventdao(bithdayeverydaylist);
                for (int i = 0; i < birthdaylist.size(); i++) {
                    birthdaylist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                    birthdaylist.get(i).setColorint(currentuser.getUserownercolor());
                    dayeverydaylist1.add(birthdaylist.get(i));

                    }
            }

        }
        // Filter pass: birthdays always pass, and all-day events pass only when they cover the
        // whole UTC day. Timed events are skipped here and appended by the next loop, so an
        // all-day event that fails the test is dropped from the result.
        for (EventDao eventDao : dayeverydaylist1) {
            if (!eventDao.isIsbirthday()) {
                if (eventDao.getRepeatIsAllDay() == 1) {
                    // all-day events are stored in UTC, so compare against the day's UTC bounds
                    GregorianCalendar comearlyday = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                    // The year, month and date are copied from starcalender onto a calendar in
                    // UTC. The test therefore uses UTC midnight of the same calendar date,
                    // whatever zone the caller's calendar uses.
                    comearlyday.set(Calendar.YEAR, starcalender.get(Calendar.YEAR));
                    comearlyday.set(Calendar.MONTH, starcalender.get(Calendar.MONTH));
                    comearlyday.set(Calendar.DAY_OF_MONTH, starcalender.get(Calendar.DAY_OF_MONTH));
                    comearlyday.set(Calendar.HOUR, 0);
                    comearlyday.set(Calendar.HOUR_OF_DAY, 0);
                    comearlyday.set(Calendar.MINUTE, 0);
                    comearlyday.set(Calendar.MILLISECOND, 0);
                    comearlyday.set(Calendar.SECOND, 0);
                    GregorianCalendar latelligday = (GregorianCalendar) comearlyday.clone();
                    // Adding one day to the clone gives the next UTC midnight, 86,400,000 ms
                    // later, since UTC has no daylight shifts.
                    latelligday.add(Calendar.DAY_OF_MONTH, 1);

                    // With T as UTC midnight, an all-day event is kept when its start is at or
                    // before T and its repeatEndTime is no earlier than 10 seconds before the next
                    // midnight. Example with T = 0: start 0 and end 86,399,000 pass, because
                    // 86,390,000 ≤ 86,399,000. A start of 3,600,000 fails. The raw repeatEndTime
                    // is used here, not End with its extra 1000 ms.
                    if (comearlyday.getTimeInMillis() >= eventDao.getRepeatStartTime() && (latelligday.getTimeInMillis() - 10000) <= eventDao.getRepeatEndTime()) {
                        dayeverydaylistf.add(eventDao);
                    }
                }
            } else {
                dayeverydaylistf.add(eventDao);
            }
        }

        // Timed events, whose repeatIsAllDay is 0, are appended after the filtered entries. A
        // non-birthday entry whose flag is neither 0 nor 1 is added by neither loop.
        for (EventDao eventDao : dayeverydaylist1) {
            if (!eventDao.isIsbirthday()) {
                if (eventDao.getRepeatIsAllDay() == 0) {
                    dayeverydaylistf.add(eventDao);
                }
            }
        }
        // Collections.sort is stable, so entries the comparator rates as equal keep the order the
        // two loops gave them.
        Collections.sort(dayeverydaylistf,comparator);
        return dayeverydaylistf;

    }

    /**
     * Applies the same member filtering and coloring as getdayeventandcolor, but over the caller's
     * start and end calendars. It does no all-day filtering and no sort, so the result keeps query
     * order, followed by local events, birthdays and anniversaries. Birthdays and anniversaries
     * are added without checking MyApplication.isIAB or the member selection. istoserver decides
     * whether Begin and End are rewritten.
     */
    public static ArrayList<EventDao> geteventdataandsetcolorbyshowuserid(
            boolean istoserver,
            CircleDBHelper circleDBHelper,
            String circleId,String mainURI,
            GregorianCalendar starcalender,
            GregorianCalendar endcalender,
            String colorint,
            String compareusers,
            ArrayList<UserDao> userDaoArrayList,
            UserDao currentuser,TimeZone timeZone){
        // The bounds are used as given; nothing here resets them to midnight or to the end of a
        // day.
        long startdate = starcalender.getTimeInMillis();
        long enddate = endcalender.getTimeInMillis();
        ArrayList<EventDao> eventDaoArrayList = circleDBHelper.getalleventorquery(circleId, startdate, enddate,
                null,false,timeZone);
        ArrayList<EventDao> dayeverydaylist1 = new ArrayList<>();
        for (int i = 0; i < eventDaoArrayList.size(); i++) {
            if (eventDaoArrayList.get(i) != null) {
                String who = eventDaoArrayList.get(i).getWhoMembers();
                boolean isshow = false;
                if (who != null && !who.equals("")) {
                    boolean iscolorcalendar = true;
                    if (eventDaoArrayList.get(i).getShowcolor() != null
                            && !eventDaoArrayList.get(i).getShowcolor().equals("")) {
                        if (eventDaoArrayList.get(i).getShowcolor().equals("ColorForJointEvents")
                                || colorint.contains(eventDaoArrayList.get(i).getShowcolor())) {
                            iscolorcalendar = false;
                        }
                    }
                    who = who + " ";
                    String[] whoarray = who.split(" ");
                    for (int j = 0; j < whoarray.length; j++) {
                        if (iscolorcalendar) {//未设置过颜色
                            if (who.contains(mainURI)) {//属于自己则自己的颜色
                                eventDaoArrayList.get(i).setShowcolor(mainURI);
                                iscolorcalendar = false;
                            } else {//找用户中的第一个
                                if (colorint.contains(whoarray[j])) {
                                    eventDaoArrayList.get(i).setShowcolor(whoarray[j]);
                                    iscolorcalendar = false;
                                }
                            }
                        }

                        if (compareusers.contains(whoarray[j])) {//选定的user
                            isshow = true;
                            // Begin and End are rewritten from the occurrence times only when
                            // istoserver is true; otherwise this method leaves them untouched.
                            if(istoserver){
                                eventDaoArrayList.get(i).setBegin(eventDaoArrayList.get(i).getRepeatStartTime());
                                if(eventDaoArrayList.get(i).getRepeatIsAllDay() == 1){
                                    eventDaoArrayList.get(i).setEnd(eventDaoArrayList.get(i).getRepeatEndTime()+1000);
                                }else{
                                    eventDaoArrayList.get(i).setEnd(eventDaoArrayList.get(i).getRepeatEndTime());
                                }
                            }
                            dayeverydaylist1.add(eventDaoArrayList.get(i));
                            break;
                        }
                    }
                }
                if(!isshow){//不属于选定的user且选定的user是全选用户  则用自己的颜色
                    // As in the day method, unselected events survive only when every member is
                    // selected, and they take the current user's owner color.
                    if(compareusers.equals(colorint)){
                        eventDaoArrayList.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                        eventDaoArrayList.get(i).setColorint(currentuser.getUserownercolor());
                        if(istoserver){

                            if(eventDaoArrayList.get(i).getRepeatIsAllDay() == 1){
                                eventDaoArrayList.get(i).setEnd(eventDaoArrayList.get(i).getRepeatEndTime()+1000);
                            }else{
                                eventDaoArrayList.get(i).setEnd(eventDaoArrayList.get(i).getRepeatEndTime());
                            }
                            eventDaoArrayList.get(i).setBegin(eventDaoArrayList.get(i).getRepeatStartTime());
                        }
                        dayeverydaylist1.add(eventDaoArrayList.get(i));
                    }
                }
            }
        }

        // Same pass as in the day method: showcolor becomes a matching user's setedshowcolor, or
        // the joint color for the joint marker.
        for(int i=0;i<dayeverydaylist1.size();i++) {
            if(dayeverydaylist1.get(i).getTitle()==null||dayeverydaylist1.get(i).getTitle().equals("")){
                dayeverydaylist1.get(i).setTitle("No Title");
            }
            if(dayeverydaylist1.get(i).getShowcolor()==null||!dayeverydaylist1.get(i).getShowcolor().equals("ColorForJointEvents")) {
                for (int u = 0; u < userDaoArrayList.size(); u++) {
                    if(dayeverydaylist1.get(i).getShowcolor()!=null && dayeverydaylist1.get(i).getShowcolor().equals(userDaoArrayList.get(u).getUserID())){
                        dayeverydaylist1.get(i).setWhichcolor(COLOR_RGB_CALEN[userDaoArrayList.get(u).getSetedshowcolor()]);
                        dayeverydaylist1.get(i).setColorint(userDaoArrayList.get(u).getSetedshowcolor());
                        break;
                    }
                }
            }else{
                dayeverydaylist1.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getJointColor()]);
                dayeverydaylist1.get(i).setColorint(currentuser.getJointColor());
            }

        }
        // The local-calendar test here looks for mainURI in compareusers, while the day method
        // looks for the current user's ID.
        if(compareusers.contains(mainURI) && currentuser.getIsShowLocalCal() == 1){
            ArrayList<EventDao> localeventdao = circleDBHelper.getlocaleventlist(startdate, enddate, null,false, circleId);

            for (int i = 0; i < localeventdao.size(); i++) {
                localeventdao.get(i).setEvent_color(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                localeventdao.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                localeventdao.get(i).setColorint(currentuser.getUserownercolor());
                if(localeventdao.get(i).getTitle()==null||localeventdao.get(i).getTitle().equals("")){
                    localeventdao.get(i).setTitle("No Title");
                }
                if(istoserver){
                    if(localeventdao.get(i).getRepeatIsAllDay() == 1){
                        localeventdao.get(i).setEnd(localeventdao.get(i).getRepeatEndTime()+1000);
                    }else{
                        localeventdao.get(i).setEnd(localeventdao.get(i).getRepeatEndTime());
                    }
                    localeventdao.get(i).setBegin(localeventdao.get(i).getRepeatStartTime());
                }
                dayeverydaylist1.add(localeventdao.get(i));
            }
        }

        //birthday
        ArrayList<BirthdayDao> bithdayeverydaylist = circleDBHelper.getbirthdaysbymonth(circleId,
                startdate, enddate, starcalender.get(Calendar.YEAR), endcalender.get(Calendar.YEAR),null,false,timeZone);
        // Birthday rows are converted through DaoHelper and appended without any member filtering.
        if (bithdayeverydaylist.size() > 0) {
            ArrayList<EventDao> birthdaylist = DaoHelper.changebirthdaydaotoeventdao(bithdayeverydaylist);
            for (int i = 0; i < birthdaylist.size(); i++) {
                if(birthdaylist.get(i).getTitle()==null||birthdaylist.get(i).getTitle().equals("")){
                    birthdaylist.get(i).setTitle("No Title");
                    if(istoserver) {
                        birthdaylist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                        birthdaylist.get(i).setColorint(currentuser.getUserownercolor());
                    }
                }
                dayeverydaylist1.add(birthdaylist.get(i));
            }
        }

        // Anniversaries are queried with currentuser and appended. The owner color is set on them
        // only when istoserver is true.
        ArrayList<AnnivDao> anniverdayeverydaylist = circleDBHelper.getanniverarybymonth(circleId, startdate, enddate,null,false,timeZone,currentuser);
        if(anniverdayeverydaylist.size()>0){
            ArrayList<EventDao>  anniverdaylist=DaoHelper.changeanniverdaytoeventdao(anniverdayeverydaylist);
            for (int i = 0; i < anniverdaylist.size(); i++) {
                if(istoserver) {
                    anniverdaylist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                    anniverdaylist.get(i).setColorint(currentuser.getUserownercolor());
                }
                dayeverydaylist1.add(anniverdaylist.get(i));
            }
        }

        return dayeverydaylist1;

    }

    /**
     * Widget variant: keeps every event in the range with no member selection, only repairing
     * showcolor and setting whichcolor. Local events are added whenever the current user shows
     * local calendars. Begin and End are not changed and the list is not sorted.
     */
    public static ArrayList<EventDao> getwidgetlistevents(CircleDBHelper circleDBHelper,
                                                          String circleId,String mainURI,
                                                          GregorianCalendar starcalender,
                                                          GregorianCalendar endcalender,
                                                          String colorint,
                                                          ArrayList<UserDao> userDaoArrayList,
                                                          UserDao currentuser,TimeZone timeZone){
        // listdata holds the same EventDao objects the query returned, after they have been
        // colored in place.
        ArrayList<EventDao> listdata = new ArrayList<>();
        ArrayList<EventDao> dayeverydaylist = circleDBHelper.getalleventorquery(
                circleId, starcalender.getTimeInMillis(), endcalender.getTimeInMillis(), null,false,timeZone);
        ArrayList<EventDao> judgemembereventlist = dayeverydaylist;
        for (int i = 0; i < judgemembereventlist.size(); i++) {
            // A stored showcolor is replaced only when it is neither the joint marker nor found in
            // colorint. The current user takes it if mainURI is in who; otherwise the first member
            // found in colorint takes it. If no member qualifies, the stored value stays.
            if (judgemembereventlist.get(i).getShowcolor() != null && !judgemembereventlist.get(i).getShowcolor().equals("")) {
                String who = judgemembereventlist.get(i).getWhoMembers();
                if (!judgemembereventlist.get(i).getShowcolor().equals("ColorForJointEvents") && !colorint.contains(judgemembereventlist.get(i).getShowcolor())) {
                    if (who != null) {
                        who = who + " ";
                        String[] whoarray = who.split(" ");
                        if (!who.contains(mainURI)) {//属于自己则自己的颜色
                            for (int j = 0; j < whoarray.length; j++) {
                                if (colorint.contains(whoarray[j])) {
                                    judgemembereventlist.get(i).setShowcolor(whoarray[j]);
                                    break;
                                }
                            }
                        } else {
                            judgemembereventlist.get(i).setShowcolor(mainURI);
                        }
                    }
                }
            }else{
                // With no stored showcolor, a member found in colorint becomes the owner only when
                // the current user is not in who. The current user's own events keep their empty
                // or null showcolor, so the lookup below matches no user and they end in the owner
                // color.
                String who = judgemembereventlist.get(i).getWhoMembers();
                if(who !=null){
                    who = who + " ";
                    String[] whoarray = who.split(" ");
                    if(!who.contains(mainURI)) {
                        for (int j = 0; j < whoarray.length; j++) {
                            if (colorint.contains(whoarray[j])) {
                                judgemembereventlist.get(i).setShowcolor(whoarray[j]);
                                break;
                            }
                        }
                    }else{
                        judgemembereventlist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                    }
                }

            }

            // The owner color is the default for every event. The lookup that follows overrides it
            // with a matching user's setedshowcolor or, for the joint marker, the joint color.
            // Only the joint branch also sets colorint in this method.
            judgemembereventlist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
            if(judgemembereventlist.get(i).getShowcolor()==null||!judgemembereventlist.get(i).getShowcolor().equals("ColorForJointEvents")) {
                for (int u = 0; u < userDaoArrayList.size(); u++) {
                    if(judgemembereventlist.get(i).getShowcolor()!=null && judgemembereventlist.get(i).getShowcolor().equals(userDaoArrayList.get(u).getUserID())) {
                        judgemembereventlist.get(i).setWhichcolor(COLOR_RGB_CALEN[userDaoArrayList.get(u).getSetedshowcolor()]);
                        break;
                    }
                }
            }else{
                judgemembereventlist.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getJointColor()]);
                judgemembereventlist.get(i).setColorint(currentuser.getJointColor());
            }
            if (judgemembereventlist.get(i).getTitle() == null || judgemembereventlist.get(i).getTitle().equals("")) {
                judgemembereventlist.get(i).setTitle("No Title");
            }
            listdata.add(judgemembereventlist.get(i));
        }
        // Local events need only getIsShowLocalCal() == 1 here. The member selection is not
        // checked, and only whichcolor and the title are set on them.
        if(currentuser.getIsShowLocalCal() == 1){
            ArrayList<EventDao> localeventdao = circleDBHelper.getlocaleventlist(starcalender.getTimeInMillis(), endcalender.getTimeInMillis(),null,false, circleId);

            for (int i = 0; i < localeventdao.size(); i++) {
                localeventdao.get(i).setWhichcolor(COLOR_RGB_CALEN[currentuser.getUserownercolor()]);
                if(localeventdao.get(i).getTitle()==null||localeventdao.get(i).getTitle().equals("")){
                    localeventdao.get(i).setTitle("No Title");
                }
                listdata.add(localeventdao.get(i));
            }
        }

        return listdata;

    }
    /**
     * Shared sort order. Anniversaries come first, ordered by title; then birthdays, ordered by
     * getBirthdayname(). Then come all-day events before timed ones, each ordered by
     * repeatStartTime ascending, then by title, then by getIslocal() ascending. Titles and
     * birthday names are dereferenced, so they must not be null when these comparisons reach them.
     */
    static Comparator<EventDao> comparator = new Comparator<EventDao>() {
        // Gives plain lexicographic String order; the equality check returns the same 0 that
        // compareTo would.
        public int compare(String lhs, String rhs) {
            if (lhs.equals(rhs))
                return 0;
            return lhs.compareTo(rhs);
        }
        @Override
        public int compare(EventDao lhs, EventDao rhs) {
            // The a and b values become 1 for anniversaries and birthdays, so the type ranks can
            // be compared as ints.
            int b1 = 0;
            int b2 = 0;
            int a1 = 0;
            int a2 = 0;
            if(lhs.isIsanniverary()){
                a1 = 1;
            }
            if(rhs.isIsanniverary()){
                a2 = 1;
            }
            if(lhs.isIsbirthday()){
                b1 = 1;
            }
            if(rhs.isIsbirthday()){
                b2 = 1;
            }
            // Example: an anniversary compared with a birthday gives a1 = 1 and a2 = 0, so the a1
            // > a2 branch returns -1 and the anniversary sorts first.
            if(a1 == a2){
                if(a1==0){
                    if(b1 == b2){
                        if(b1 == 0){
                            // Two ordinary events with the same all-day flag compare by start
                            // time. Equal starts fall back to title and then to getIslocal(),
                            // where the smaller value sorts first.
                            if(lhs.getRepeatIsAllDay() == rhs.getRepeatIsAllDay()){
                                if(lhs.getRepeatStartTime() == rhs.getRepeatStartTime()){
                                    if(lhs.getTitle().equals(rhs.getTitle())){
                                        if(lhs.getIslocal()>rhs.getIslocal()){
                                            return 1;
                                        }else if(lhs.getIslocal()<rhs.getIslocal()){
                                            return -1;
                                        }else if(lhs.getIslocal() == rhs.getIslocal()){
                                            return 0;
                                        }
                                    }else{
                                        return compare(lhs.getTitle(), rhs.getTitle());
                                    }
                                }else if(lhs.getRepeatStartTime()>rhs.getRepeatStartTime()){
                                    return 1;
                                }else if(lhs.getRepeatStartTime()<rhs.getRepeatStartTime()){
                                    return -1;
                                }else if(lhs.getRepeatStartTime() == rhs.getRepeatStartTime()){
                                    return 0;
                                }
                            }else{

                                // The entry with the larger all-day flag sorts first; for example,
                                // 1 against 0 returns -1.
                                if(lhs.getRepeatIsAllDay()>rhs.getRepeatIsAllDay()){
                                    return -1;
                                }else if(lhs.getRepeatIsAllDay()<rhs.getRepeatIsAllDay()){
                                    return 1;
                                }else if(lhs.getRepeatIsAllDay() == rhs.getRepeatIsAllDay()){
                                    return 0;
                                }
                            }
                        }else{
                            return compare(lhs.getBirthdayname(),rhs.getBirthdayname());
                        }
                    }else {
                        // Among non-anniversary entries, birthdays (b = 1) sort ahead of ordinary
                        // events.
                        if(b1>b2){
                            return -1;
                        }else if(b1<b2){
                            return 1;
                        }else if(b1 == b2){
                            return 0;
                        }
                    }
                }else {
                    return compare(lhs.getTitle(), rhs.getTitle());
                }
            }else {
                if(a1>a2){
                    return -1;
                }else if(a1<a2){
                    return 1;
                }else if(a1 == a2){
                    return 0;
                }
            }
            return 0;
        }
    };
}
