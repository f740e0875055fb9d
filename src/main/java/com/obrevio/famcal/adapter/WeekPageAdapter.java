/*
 * Pages through a long run of week fragments, creating a WeekSubFragment per position and keeping
 * the live ones in a map keyed by the position as text. getItem registers each new fragment and
 * destroyItem unregisters it. So setshowwho, setchangefirstday and setchangeconfigure reach only
 * fragments that exist at the time, while pages created later take showuserid when getItem builds
 * them.
 */
package com.obrevio.famcal.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.fragment.WeekSubFragment;

import java.util.ArrayList;
import java.util.TreeMap;

public class WeekPageAdapter extends FragmentStatePagerAdapter {
    private String showuserid;
    /**
     * Live fragments by position text; fragmebtkey lists the same keys for the loops below.
     */
    private TreeMap<String, Fragment> fragments = new TreeMap<>();
    private ArrayList<String> fragmebtkey = new ArrayList<>();



    public WeekPageAdapter(FragmentManager fm, String userid) {
        super(fm);
        showuserid = userid;
    }

    public void setchangefirstday(ArrayList<UserDao> userDaos, UserDao olduser, String userid) {
        // Stored first so that pages created after this call also use the new user.
        showuserid = userid;
        for (int i = 0; i < fragmebtkey.size(); i++) {

                WeekSubFragment weekSubFragment = (WeekSubFragment) fragments.get(fragmebtkey.get(i));
                weekSubFragment.setshowwho(userid);
                weekSubFragment.setdata(olduser, userDaos, showuserid);
                weekSubFragment.refresh();

        }

    }
    public void setchangeconfigure(){
        for (int i = 0; i < fragmebtkey.size(); i++) {
            WeekSubFragment weekSubFragment = (WeekSubFragment) fragments.get(fragmebtkey.get(i));
            weekSubFragment.setchangeconfigurewidth();
        }
    }

    public void setshowwho(String userid) {
        showuserid = userid;
        for (int i = 0; i < fragmebtkey.size(); i++) {

            WeekSubFragment weekSubFragment = (WeekSubFragment) fragments.get(fragmebtkey.get(i));
            weekSubFragment.setshowwho(userid);
            weekSubFragment.refresh();
        }

    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // getInstance receives the position, so each page is built for its own index.
        fragment = WeekSubFragment.getInstance(showuserid, position);

        fragments.put("" + position, fragment);
        fragmebtkey.add("" + position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {//--扔掉
        super.destroyItem(container, position, object);

        // Dropping the key keeps the broadcast loops from reaching a destroyed fragment.
        fragments.remove("" + position);
        fragmebtkey.remove("" + position);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }



    @Override
    public int getCount() {
        // A fixed count of 12000 pages; the position is the only thing that tells pages apart.
        return 12000;
    }
}
