/*
 * Static date helpers for GregorianCalendar values: year, month and day differences, same-day
 * comparison, zero padding, month names, and finding which day of a month a monthly rule lands on.
 * Nothing is stored between calls, and the calendars passed in are only read. getwhichdayofmonth
 * takes a 1-based month, while the name methods take Calendar's 0-based MONTH.
 */
package com.obrevio.famcal.helper;

import android.content.Context;

import com.beesoft.famcal.huawei.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthHelper {
    /**
     * Compares the YEAR fields only, so one day across New Year gives 1 and any two dates in the
     * same year give 0.
     */
    public static int getYearsOffest(GregorianCalendar gc1, GregorianCalendar gc2){
        int year_1,year_2;
        year_1 = gc1.get(Calendar.YEAR);
        year_2 = gc2.get(Calendar.YEAR);
        return year_2-year_1;
    }
    /**
     * The +1 on each side cancels out. Example: year Y index 10 to year Y+1 index 1 gives
     * (12Y+14)-(12Y+11) = 3, whatever the days of month.
     */
    public static int getMonthsOffest(GregorianCalendar gc1, GregorianCalendar gc2){
        int year_1,year_2,month_1,month_2;
        year_1 = gc1.get(Calendar.YEAR);
        year_2 = gc2.get(Calendar.YEAR);
        month_1 = gc1.get(Calendar.MONTH);
        month_2 = gc2.get(Calendar.MONTH);
        return (year_2*12 + month_2+1)-(year_1*12+month_1+1);
    }
    /**
     * Counts whole 24-hour spans of elapsed time, truncated toward zero: 47 hours apart gives 1,
     * and -47 hours gives -1.
     */
    public static int getDaysOffest(GregorianCalendar gc1, GregorianCalendar gc2){
        long time1,time2;
        time1 = gc1.getTimeInMillis();
        time2 = gc2.getTimeInMillis();
        int day = (int) ((time2-time1)/1000/3600/24);
        return day;
    }
    /**
     * month_index is 0-based and the switch adds 1. Labels come from string resources, so they
     * follow the locale, and an index outside 0..11 returns the empty string.
     */
    public static String getMonth2Show_abr(Context context, int month_index){
        String Month2Show = "";
        switch(month_index+1){
            case 1:Month2Show = context.getResources().getString(R.string.jan);break;
            case 2:Month2Show = context.getResources().getString(R.string.feb);break;
            case 3:Month2Show = context.getResources().getString(R.string.mar);break;
            case 4:Month2Show = context.getResources().getString(R.string.apr);break;
            case 5:Month2Show = context.getResources().getString(R.string.May);break;
            case 6:Month2Show = context.getResources().getString(R.string.jun);break;
            case 7:Month2Show = context.getResources().getString(R.string.jul);break;
            case 8:Month2Show = context.getResources().getString(R.string.aug);break;
            case 9:Month2Show = context.getResources().getString(R.string.sep);break;
            case 10:Month2Show = context.getResources().getString(R.string.oct);break;
            case 11:Month2Show = context.getResources().getString(R.string.nov);break;
            case 12:Month2Show = context.getResources().getString(R.string.dec);break;
        }
        return Month2Show;
    }
    /**
     * Time of day is ignored; only year, month and day of month must match.
     */
    public static boolean GcEquals( GregorianCalendar gc1, GregorianCalendar gc2) {
        if (gc1.get(Calendar.MONTH) != gc2.get(Calendar.MONTH)
                || gc1.get(Calendar.YEAR) != gc2.get(Calendar.YEAR)
                || gc1.get(Calendar.DAY_OF_MONTH) != gc2.get(Calendar.DAY_OF_MONTH)) {
            return false;
        } else
            return true;
    }
    /**
     * 7 gives "07"; 10 and above come back unchanged.
     */
    public static String getFormatDate(int what) {
        if(what<=9){
            return "0"+what;
        } else{
            return  ""+what;
        }
    }
    // Resolves a day of the month for a monthly rule given by flag (8, 9 or 10);
    // isstart picks the last matching day of the month, otherwise the dayofmonth-th match.
    public static int getwhichdayofmonth(int month, int year, boolean isstart, int dayofmonth, int flag){
        int maxmonthday =0;
        // Flag 8 returns dayofmonth as given, or with isstart the length of the month, taking
        // month as 1-based. February uses DateFormateHelper.isLeapYear, and a month outside 1..12
        // leaves 0.
        if(flag==8){
            if(!isstart) {
                maxmonthday = dayofmonth;
            }else{
                switch(month){
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        maxmonthday=31;break;
                    case 2:
                        maxmonthday =(DateFormateHelper.isLeapYear(year))?29:28;break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        maxmonthday = 30;break;
                    default:break;
                }
            }
        }else if(flag==9){
            GregorianCalendar gc = new GregorianCalendar();
            if(isstart) {
                // month is 1-based and Calendar's month is 0-based, so this is the 1st of the next
                // month, and one day back is the target month's last day. Saturday (7) steps back
                // 1 and Sunday (1) steps back 2, which gives the last Monday-to-Friday date: a
                // Sunday 31st gives 29.
                gc.set(year,month,1);
                gc.add(Calendar.DAY_OF_MONTH,-1);
                int week = gc.get(Calendar.DAY_OF_WEEK);
                int mothday = gc.get(Calendar.DAY_OF_MONTH);
                if(week==7){
                    maxmonthday = mothday-1;
                }else if(week==1){
                    maxmonthday = mothday-2;
                }else {
                    maxmonthday = mothday;
                }
            }else{
                gc.set(year,month-1,1);
                // month-1 made gc the 1st of the target month, so i is the Monday of that week,
                // possibly 0 or negative. Each pass scans Monday to Friday (i..i+4) and counts
                // only dates above 0. Example: a Wednesday 1st gives i = -1, so dayofmonth 2
                // returns 2. Only four weeks are scanned, and a count not reached there returns 0.
                int i= 3-gc.get(Calendar.DAY_OF_WEEK);
                int w=0;
                out:for(int j=0;j<4;j++){
                    for(int k=0;k<5;k++){
                        int semon = i+k;
                        boolean have =false;
                        if(semon>0) {
                            w++;
                            have = true;
                        }
                        if(w==dayofmonth&&have){
                            maxmonthday = semon;
                            break out;
                        }
                    }
                    i=i+7;
                }
            }
        }else if(flag==10){
            GregorianCalendar gc = new GregorianCalendar();
            if(isstart) {
                gc.set(year,month,1);
                gc.add(Calendar.DAY_OF_MONTH,-1);
                int week = gc.get(Calendar.DAY_OF_WEEK);
                int mothday = gc.get(Calendar.DAY_OF_MONTH);
                if(week==7||week==1){
                    maxmonthday = mothday;
                }else {
                    // The last day is kept if it is a Saturday or Sunday. Otherwise subtracting
                    // week-1 reaches the Sunday before it: a Wednesday (4) 30th gives 27.
                    maxmonthday = mothday-week+1;
                }
            }else{
                gc.set(year,month-1,1);
                // i is the Saturday before the 1st and is always 0 or less. Each pass counts that
                // Saturday and the following Sunday when they are positive. Example: a Sunday 1st
                // gives i = 0, so dayofmonth 1 returns 1 and dayofmonth 2 returns 7.
                int i= 1-gc.get(Calendar.DAY_OF_WEEK);
                int w=0;
                out:for(int j=0;j<4;j++){
                    for(int k=0;k<2;k++){
                        int semon = i+k;
                        boolean have = false;
                        if(semon>0){
                            w++;
                            have= true;
                        }
                        if(w==dayofmonth&&have){
                            maxmonthday = semon;
                            break out;
                        }
                    }
                    i=i+7;
                }
            }
        }
        return maxmonthday  ;
    }
    /**
     * Uses the same 0-based index but returns fixed English names rather than resource strings, so
     * the locale is not applied. An index outside 0..11 gives the empty string.
     */
    public static String getMonth2Show_all(int month_index){
        String Month2Show = "";
        switch(month_index+1){
            case 1:Month2Show = "January";break;
            case 2:Month2Show = "February";break;
            case 3:Month2Show = "March";break;
            case 4:Month2Show = "April";break;
            case 5:Month2Show = "May";break;
            case 6:Month2Show = "June";break;
            case 7:Month2Show = "July";break;
            case 8:Month2Show = "August";break;
            case 9:Month2Show = "September";break;
            case 10:Month2Show = "October";break;
            case 11:Month2Show = "November";break;
            case 12:Month2Show = "December";break;
        }
        return Month2Show;
    }
}
