/*
 * Supplies month pages to a ViewPager as MonthSubFragment instances and keeps a registry of the
 * pages still alive, so a settings change can be pushed to all of them at once. getItem creates
 * each page for the current showuserid and records it under its position as a string. destroyItem
 * removes that record again. setchangefirstday and setshowwho store the new id for pages created
 * later, then hand the new data to each recorded page and refresh it.
 */
package com.obrevio.famcal.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.fragment.MonthSubFragment;

import java.util.ArrayList;
import java.util.TreeMap;

public class MonthPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Keys are positions written as strings, so the TreeMap sorts them as text: "100" comes before
     * "99".
     */
    private TreeMap<String,Fragment> fragments;
    private ArrayList<String> fragmebtkey;
    private String showuserid;

    public MonthPageAdapter(@NonNull FragmentManager fm,String showuserid) {
        super(fm);
        fragments = new TreeMap<>();
        fragmebtkey = new ArrayList<>();
        this.showuserid = showuserid;
    }

    /**
     * Returns the live map itself, which getItem and destroyItem keep changing as pages come and
     * go.
     */
    public TreeMap<String,Fragment> getfragement(){
        return fragments;
    }

    /**
     * The cast relies on every map entry having been created by getItem; each recorded page gets
     * the new user data and is refreshed at once.
     */
    public void setchangefirstday(ArrayList<UserDao> userdaolist,UserDao userlast,String id){
        showuserid = id;
        for (int i=0;i<fragmebtkey.size();i++){
            MonthSubFragment monthsubfragment=(MonthSubFragment) fragments.get(fragmebtkey.get(i));
            monthsubfragment.setdata(userdaolist,userlast,showuserid);
            monthsubfragment.refresh();
        }
    }

    public void setshowwho(String id){
        showuserid = id;
        for (int i=0;i<fragmebtkey.size();i++){
            MonthSubFragment monthsubfragment=(MonthSubFragment) fragments.get(fragmebtkey.get(i));
            monthsubfragment.setshowwho(showuserid);
            monthsubfragment.refresh();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return super.isViewFromObject(view, object);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment frag = MonthSubFragment.getInstance(showuserid,position);
        fragments.put(""+position,frag);
        fragmebtkey.add(""+position);
        return frag;
    }

    @Override
    public int getCount() {
        // Fixed page count of 12000; each position is handed to MonthSubFragment.getInstance as it
        // stands.
        return 12000;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page from the registry once the superclass has destroyed it;
        // ArrayList.remove(Object) drops the first key string equal to this position.
        super.destroyItem(container, position, object);
        fragments.remove(""+position);
        fragmebtkey.remove(""+position);

    }
}
