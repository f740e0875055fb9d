/*
 * Groups the state behind one calendar view in a plain holder with getters and setters: a list of
 * MonthView objects, a GregorianCalendar, a String array and three int values.
 */
package com.obrevio.famcal.dao;

import com.obrevio.famcal.view.MonthView;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class ViewInfoDao {

	private ArrayList<MonthView> monthViews;
	
	private GregorianCalendar gc;
	private String[] daynum;

	private int selwhich;
	private int position;
	private int firstdayofweek;
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * Returns the stored calendar itself, not a copy. GregorianCalendar is mutable, so a caller's
	 * add or set on it changes the date held here.
	 */
	public GregorianCalendar getGc() {
		return gc;
	}
	public void setGc(GregorianCalendar gc) {
		this.gc = gc;
	}
	public String[] getDaynum() {
		return daynum;
	}
	public void setDaynum(String[] daynum) {
		this.daynum = daynum;
	}
	public int getSelwhich() {
		return selwhich;
	}
	public void setSelwhich(int selwhich) {
		this.selwhich = selwhich;
	}
	public int getFirstdayofweek() {
		return firstdayofweek;
	}
	public void setFirstdayofweek(int firstdayofweek) {
		this.firstdayofweek = firstdayofweek;
	}
	/**
	 * Returns the same list object, so adding or removing entries through it changes this holder's
	 * contents. It is null until setMonthViews runs.
	 */
	public ArrayList<MonthView> getMonthViews() {
		return monthViews;
	}
	public void setMonthViews(ArrayList<MonthView> monthViews) {
		this.monthViews = monthViews;
	}
}
