/*
 * Holds a repeat rule's settings as plain fields: end type, count, until text, a by-day-or-week
 * flag, repeat type, interval, set position, two week-choice ints and lists of months and month
 * days. The class only stores these values; it neither checks that they agree with each other nor
 * expands them into dates.
 */
package com.obrevio.famcal.dao;

import java.util.ArrayList;

public class RepeatInFoDao {
    private int  Endtype ;
    private int  Count ;
    /**
     * Until is text; no date format is parsed or enforced here.
     */
    private String Until ;
    private boolean Bydayorweek ;
    private int Repeattype ;
    private int Interval ;
    private int Bysetpos ;
    private int weekweekwhich ;
    private int monthweekwhich ;
    /**
     * Both lists are null until set. The setter keeps the caller's list and the getter returns
     * that same list, so changing it outside changes this rule too.
     */
    private ArrayList<Integer>  months ;
    private ArrayList<Integer>  monthdays ;

    public int getEndtype() {
        return Endtype;
    }

    public void setEndtype(int endtype) {
        Endtype = endtype;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public String getUntil() {
        return Until;
    }

    public void setUntil(String until) {
        Until = until;
    }

    public boolean isBydayorweek() {
        return Bydayorweek;
    }

    public void setBydayorweek(boolean bydayorweek) {
        Bydayorweek = bydayorweek;
    }

    public int getRepeattype() {
        return Repeattype;
    }

    public void setRepeattype(int repeattype) {
        Repeattype = repeattype;
    }

    public int getInterval() {
        return Interval;
    }

    public void setInterval(int interval) {
        Interval = interval;
    }

    public int getBysetpos() {
        return Bysetpos;
    }

    public void setBysetpos(int bysetpos) {
        Bysetpos = bysetpos;
    }

    public int getWeekweekwhich() {
        return weekweekwhich;
    }

    public void setWeekweekwhich(int weekweekwhich) {
        this.weekweekwhich = weekweekwhich;
    }

    public int getMonthweekwhich() {
        return monthweekwhich;
    }

    public void setMonthweekwhich(int monthweekwhich) {
        this.monthweekwhich = monthweekwhich;
    }

    public ArrayList<Integer> getMonths() {
        return months;
    }

    public void setMonths(ArrayList<Integer> months) {
        this.months = months;
    }

    public ArrayList<Integer> getMonthdays() {
        return monthdays;
    }

    public void setMonthdays(ArrayList<Integer> monthdays) {
        this.monthdays = monthdays;
    }
}
