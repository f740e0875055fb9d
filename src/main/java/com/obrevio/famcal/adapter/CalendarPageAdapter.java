/*
 * Supplies a 12000-page pager of calendar fragments, creating one per position with the user id to
 * show. Live fragments are tracked in a map keyed by the position as a string, plus a list of
 * those keys. getItem fills both and destroyItem empties them, so the set methods reach only pages
 * currently held.
 */
package com.obrevio.famcal.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.fragment.CalendarViewPageFragment;

import java.util.ArrayList;
import java.util.TreeMap;

public class CalendarPageAdapter extends FragmentStatePagerAdapter {
      private String showuertid;
	public CalendarPageAdapter(FragmentManager fm,String showuertid) {
		super(fm);
		this.showuertid=showuertid;
	}

	private TreeMap<String, Fragment> fragments = new TreeMap<String, Fragment>();
	private ArrayList<String> fragmebtkey=new ArrayList<String>();
	/**
	 * Updates the id used for pages built later, pushes it to each tracked fragment and refreshes
	 * that fragment.
	 */
	public void setshowwho(String userid){
		showuertid=userid;
		for (int i=0;i<fragmebtkey.size();i++){
			CalendarViewPageFragment cal = (CalendarViewPageFragment) fragments.get(fragmebtkey.get(i));
			cal.setshowwho(userid);
			cal.refresh();
		}
	}
	/**
	 * Passes the new user data to each tracked page, then sets the shown user and calls
	 * changefirstday, in that order.
	 */
	public void setchangefirstday(ArrayList<UserDao> userDaos,UserDao currentuser,String userid){
		showuertid=userid;
		for (int i=0;i<fragmebtkey.size();i++){
			CalendarViewPageFragment cal = (CalendarViewPageFragment) fragments.get(fragmebtkey.get(i));
			cal.setdata(userDaos,currentuser);
			cal.setshowwho(showuertid);
			cal.changefirstday();
		}
	}
	@Override
	public Fragment getItem(int arg1) {
		CalendarViewPageFragment cal = new CalendarViewPageFragment(showuertid,arg1);
		fragments.put(""+arg1, cal);
		  fragmebtkey.add(""+arg1);
		return cal;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Removes by the same string key that getItem used; the list removal drops the first
		// matching string, not an index.
		fragments.remove(""+position);
		fragmebtkey.remove(""+position);
	}
	
	/**
	 * Returns the live map itself, so callers see later additions and removals.
	 */
	public TreeMap<String, Fragment> getfragement(){
		return fragments ;
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return super.isViewFromObject(arg0, arg1);
	}
	@Override
	public int getCount() {
		return 12000;
	}
}
