/*
 * Supplies a paged calendar in which each page is a LargeCalendarSubFragment built for its
 * position and the user id to show. getItem records each new page in a map keyed by the position
 * as a string, and adds the key to a parallel key list. destroyItem removes both, so the map
 * tracks the pages the pager keeps alive. The broadcast methods walk the key list to push new
 * settings into every live page.
 */
package com.obrevio.famcal.large.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.large.fragment.LargeCalendarSubFragment;

import java.util.ArrayList;
import java.util.TreeMap;

public class CalendarAdapter extends FragmentStatePagerAdapter {
	private TreeMap<String, Fragment> fragments = new TreeMap<String, Fragment>();
	private ArrayList<String> fragmebtkey=new ArrayList<>();
	/**
	 * User id passed to newly created pages; the setters update it so pages built later match the
	 * ones already refreshed.
	 */
	private String showuserid;

	public CalendarAdapter(FragmentManager fm, String showuserid) {
		super(fm);
		this.showuserid = showuserid;

	}

	public TreeMap<String, Fragment> getfragement() {
		return fragments;
	}

	public void setchangefirstday(ArrayList<UserDao> familymember,UserDao firstday,String showuserid){
		this.showuserid=showuserid;
		LargeCalendarSubFragment f;
		// Each live page gets the new data first, then changefirstday is called on it.
		for (int i=0;i<fragmebtkey.size();i++){
			f = (LargeCalendarSubFragment) fragments.get(fragmebtkey.get(i));
			f.setdata(familymember,firstday,this.showuserid);
			f.changefirstday();
		}
	}

	public void setchangeconfigure() {
		int z;
		for (z=0;z<fragmebtkey.size();z++){
			LargeCalendarSubFragment f = (LargeCalendarSubFragment) fragments.get(fragmebtkey.get(z));
			f.setchangeconfigurewidth();
		}
	}

	public void setshowwho(String showuserid) {
		this.showuserid=showuserid;
		LargeCalendarSubFragment f;
		for (int i=0;i<fragmebtkey.size();i++){
			f = (LargeCalendarSubFragment) fragments.get(fragmebtkey.get(i));
			f.setshowwho(showuserid);
			f.refresh();
		}
	}

	public Fragment getItem(int position) {
		LargeCalendarSubFragment f=LargeCalendarSubFragment.getInstance(showuserid, position);
		fragments.put(""+position, f);
		fragmebtkey.add(""+position);
		return f;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragments.remove(""+position);
		fragmebtkey.remove(""+position);

	}

	public boolean isViewFromObject(View view, Object object) {
		return super.isViewFromObject(view, object);
	}

	public int getCount() {
		// Fixed page count; positions run from 0 to 11999 and are passed unchanged to getInstance.
		return 12000;
	}
}
