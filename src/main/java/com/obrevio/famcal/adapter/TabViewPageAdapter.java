/*
 * Pages one ExportFragment per entry of titleList, with that entry as the tab title. Each created
 * fragment is stored in fragments under its position as a string, and the key is appended to
 * fragmentkeys. destroyItem drops both, so the two collections follow the fragments the pager
 * currently holds.
 */
package com.obrevio.famcal.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrevio.famcal.fragment.ExportFragment;

import java.util.ArrayList;
import java.util.TreeMap;

public class TabViewPageAdapter extends FragmentStatePagerAdapter {
    private String[] titleList;
    private TreeMap<String,Fragment> fragments = new TreeMap<String,Fragment>();
    private ArrayList<String> fragmentkeys = new ArrayList<String>();
    public TabViewPageAdapter(FragmentManager fm, String[] titleList)
    {
        super(fm);
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        ExportFragment exportFragment = ExportFragment.getInstance(position);
        // The position is stored as a string key. A TreeMap orders these keys as text, so "10"
        // sorts before "2".
        fragments.put(position+"",exportFragment);
        fragmentkeys.add(position+"");
        return exportFragment;
    }

    @Override
    public int getCount() {
        return titleList.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container,position,object);
        fragments.remove(position+"");
        // With a String argument this is remove(Object), which drops the first equal key rather
        // than an index.
        fragmentkeys.remove(position+"");

    }

    /**
     * Returns the map itself, not a copy.
     */
    public TreeMap<String,Fragment> getfragement(){
        return fragments;
    }

    public ArrayList<String> getFragmentkeys(){
        return fragmentkeys;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return super.isViewFromObject(arg0, arg1);
    }

    //返回顶部栏显示
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList[position];
    }

}
