/*
 * Feeds a very long horizontal pager of HengWeekItemFragment pages and keeps a registry of the
 * fragments that are currently alive. getItem creates each page with the current width and records
 * it under its position string, and destroyItem drops it again. setwidth pushes a new width to
 * every registered page through fragmentwidthrefresh, while fragmentrefresh calls refresh on each
 * one.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrevio.famcal.fragment.HengWeekItemFragment;

import java.util.ArrayList;
import java.util.TreeMap;

public class HengWeekPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps each live fragment to its position as a string; for example, page 5 is stored under
     * "5".
     */
    private TreeMap<String, Fragment> fragments = new TreeMap<String, Fragment>();
    /**
     * Holds the same keys in insertion order; the refresh loops walk this list up to the map's
     * size, so the two must stay in step.
     */
    private ArrayList<String> fragmebtkey = new ArrayList<String>();
    private int width;
    public HengWeekPageAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The full display width is used until setwidth supplies another value.
        width= display.getWidth();
    }

    public void setwidth(int wd){
        // A width of 0 is ignored, and an unchanged width triggers no refresh of the pages.
        if (wd!=0&&width!=wd) {
            width = wd;
            fragmentwidthrefresh();
        }
    }
    public void fragmentrefresh() {
        for (int key = 0; key < fragments.size(); key++) {
            HengWeekItemFragment hengWeekItemFragment=(HengWeekItemFragment) fragments.get(fragmebtkey.get(key));
            hengWeekItemFragment.refresh();
        }
    }
    public void fragmentwidthrefresh() {
        for (int key = 0; key < fragments.size(); key++) {
            HengWeekItemFragment hengWeekItemFragment=(HengWeekItemFragment) fragments.get(fragmebtkey.get(key));
            hengWeekItemFragment.widthrefresh(width);
        }
    }

    @Override
    public Fragment getItem(int i) {
        // Each new fragment gets the width current at creation; later changes reach it only
        // through widthrefresh.
        Fragment fragment= HengWeekItemFragment.getInstance(i,width);
        fragments.put(""+i,fragment);
        fragmebtkey.add(""+i);
        return fragment;
    }
    public TreeMap<String, Fragment> getfragement(){
        return fragments;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(""+position);
        // The String argument selects remove(Object), so this removes the first equal key and not
        // the entry at index position.
        fragmebtkey.remove(""+position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return super.isViewFromObject(view, object);
    }

    @Override
    public int getCount() {
        // The page count is a fixed 12000, so positions 0 to 11999 go straight to getInstance.
        return 12000;
    }
}
