/*
 * Shows a week-by-week calendar in a paged view whose current page follows the shared date
 * MyApplication.gc, and keeps the host activity's week title in step with it. onCreate reads the
 * signed-in user and circle from the package's preference file, and onCreateView wires the views,
 * then works out the starting page from the distance between today and gc. Page changes move gc by
 * whole weeks, and the MyApplication.oldposition field is how onPageSelected tells direction.
 * onResume, fragmentrefresh, onHiddenChanged and setchildshareemail reload circle members and push
 * the space-separated list of user IDs to show into WeekPageAdapter.
 */
package com.obrevio.famcal.large.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.WeekPageAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LargeWeekFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private Activity context;
    private ViewPager viewPager;
    private CircleDBHelper db;
    private WeekPageAdapter adapter;
    private TimeZone timeZone;

    private String userid;
    private String circleID;

    private UserDao userDao;
    private String showothercolors;
    /**
     * Circle members returned for the user's colour setting; their IDs form allemails and filter
     * shareemails.
     */
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
    /**
     * Display labels for the members, each a user name or, when the name is null, the email, with
     * "All" first when there is more than one.
     */
    private ArrayList<String> userarray =new ArrayList<String>();
    private SPHelper spHelper;
    /**
     * Space-separated user IDs, each followed by a space, that the adapter is told to show.
     */
    private String shareemails="";
    private ImageView xiabiao_iv;
    private TextView title_tv;
    private TextView main_title_tv;
    private FloatingActionButton add_iv;
    /**
     * Every member ID in the current circle, in the same space-terminated format as shareemails.
     */
    private String allemails;
    /**
     * Saved selection from the "calendarshowemail" preference; only initdata reads it, as the
     * starting selection.
     */
    private String lastshareemail;
    private int firstdayofweek;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);
        spHelper = SPHelper.getInstance(context);
        timeZone =spHelper.getTimeZone();
        String packageName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(packageName+"_preferences",Context.MODE_PRIVATE);
        userid = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        lastshareemail = sp.getString("calendarshowemail","");
        // Writes defaultview 3 synchronously with commit, so the value is stored before the view
        // is built.
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("defaultview", 3);
        edit.commit();
    }

    @Nullable
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.largeweekfragment,container,false);
        initviews(view);

        initdata();
        return view;


    }

    private void initviews(View view) {
        // The arrow and both title views belong to the host activity's layout, so they are looked
        // up on the activity rather than on the inflated fragment view.
        xiabiao_iv = context.findViewById(R.id.xiabiao_iv);
        xiabiao_iv.setVisibility(View.VISIBLE);
        title_tv = context.findViewById(R.id.title_tv);
        main_title_tv = context.findViewById(R.id.mian_title_tv);
        add_iv = view.findViewById(R.id.add_iv);
        viewPager=view.findViewById(R.id.mviewpager);
        viewPager.setOnPageChangeListener(this);



        add_iv.setOnClickListener(this);
    }

    /**
     * 设置title上日期
     */
    private void settitletext() {
        // Both titles get the same text: the localized week label, gc's week of year and its year,
        // such as "<label> 12, 2024".
        main_title_tv.setText(context.getResources().getString(R.string.mainweek)+" "+ MyApplication.gc.get(Calendar.WEEK_OF_YEAR)+", "
                +MyApplication.gc.get(Calendar.YEAR));

        title_tv.setText(context.getResources().getString(R.string.mainweek)+" "+ MyApplication.gc.get(Calendar.WEEK_OF_YEAR)+", "
                +MyApplication.gc.get(Calendar.YEAR));

    }

    @SuppressLint("NewApi")
    private void initdata() {
        settitletext();
        // userDao must not be null here, since its colour setting and first day of week are read
        // without a check.
        userDao = db.getuserbyuserID(userid);
        showothercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);

        shareemails="";
        // Each ID is followed by a space, so two members give "u1 u2 ".
        for(int i =0;i<userDaos.size();i++){
            shareemails+=userDaos.get(i).getUserID()+" ";
        }
        allemails = shareemails;
        // A saved non-empty selection takes the place of the full member list.
        if (lastshareemail ==null ||lastshareemail.equals("")){
            lastshareemail = shareemails;
        }
        shareemails=lastshareemail;

        boolean error = false;
        String[]showemailarrays = shareemails.split(" ");
        for (int i = 0; i < showemailarrays.length; i++) {
            // Padding with a leading space makes each test a whole-token match, so the token "u1"
            // does not match inside "xu1 ". If no token of the selection is a current member, the
            // selection falls back to every member, for example saved "u3 " against allemails "u1
            // u2 ".
            if ((" " + allemails).contains(" " + showemailarrays[i] + " ")) {
                error = true;
                break;
            } else {
                error = false;
            }
        }
        if (!error) {
            shareemails = allemails;
        }

        adapter = new WeekPageAdapter(getChildFragmentManager(), shareemails);
        viewPager.setAdapter(adapter);

         firstdayofweek = userDao.getFirstDayofWeek();

        GregorianCalendar today = new GregorianCalendar(timeZone);
        // Sunday gives 0 and Saturday gives 6, so daysindex is zero-based and compared directly
        // with firstdayofweek.
        int daysindex = today.get(Calendar.DAY_OF_WEEK) - 1;

        int which = (int) DateFormateHelper.getDaySub(today, MyApplication.gc);
        int weekstep = 0;

        // Java division truncates toward zero, which is why the negative and positive cases use
        // different offsets. Example: daysindex 3, firstdayofweek 0, which 10 gives (3-0+10)/7 =
        // 1, page 6001; which -2 gives (3+1-0-7-2)/7 = -5/7 = 0, page 6000.
        if (which < 0) {
            if (firstdayofweek <= daysindex) {
                weekstep = (daysindex+1-firstdayofweek-7+which)/7;
            } else {
                weekstep = (which-(firstdayofweek-daysindex-1))/7;
            }
        } else {
            if (firstdayofweek <= daysindex) {
                weekstep =  (daysindex-firstdayofweek+which)/7;

            } else {
                weekstep =  ( which+(daysindex-firstdayofweek)+7)/7;
            }
        }
        // page 6000 is the current week
        MyApplication.oldposition  = 6000+weekstep;
        // oldposition is set before the jump, so onPageSelected sees no change and does not shift
        // gc again.
        viewPager.setCurrentItem(6000+weekstep);
        Log.v("mtest", daysindex + "  which" + which+ "     "+weekstep);
    }

    /**
     * Resets gc to now in the stored time zone and returns to the centre page. oldposition is
     * updated first so the page change does not move gc.
     */
    public void settoday() {
        MyApplication.gc = (GregorianCalendar) new GregorianCalendar(timeZone).clone();

        MyApplication.oldposition = 6000;
        viewPager.setCurrentItem(6000);
        settitletext();

    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        String packageName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(packageName+"_preferences",Context.MODE_PRIVATE);
        userid = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userid);
        showothercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);

        // Captures the selection before it is rebuilt, so members still present can be kept.
        String[]oldshowemail=shareemails.split(" ");
        allemails="";
        for(int i =0;i<userDaos.size();i++){
            allemails+=userDaos.get(i).getUserID()+" ";
        }
        boolean error = false;
        String[]showemailarrays = shareemails.split(" ");
        for (int i = 0; i < showemailarrays.length; i++) {
            // Same whole-token test as initdata. When a selected ID is still a member, the rebuilt
            // list keeps only selected IDs, in the order of userDaos, which drops IDs that are no
            // longer in the circle.
            if ((" " + allemails).contains(" " + showemailarrays[i] + " ")) {
                error = true;
                break;
            } else {
                error = false;
            }
        }
        if (!error) {
            shareemails = allemails;
        } else {
            shareemails = "";
            for (int i = 0; i < userDaos.size(); i++) {
                for (int j = 0; j < oldshowemail.length; j++) {
                    if (userDaos.get(i).getUserID().equals(oldshowemail[j])) {
                        shareemails += userDaos.get(i).getUserID() + " ";
                    }
                }
            }
        }

        // With no members the label list ends up empty and shareemails becomes the empty string.
        if (userDaos.size() == 0) {
            userarray.clear();
            if (userDaos.size() > 1) {
                userarray.add("All");
            }
            for (int i = 0; i < userDaos.size(); i++) {
                if(userDaos.get(i).getUserName()==null){
                    userarray.add(userDaos.get(i).getUserEmail());
                }else{

                    userarray.add(userDaos.get(i).getUserName());

                }

            }

            shareemails="";
            for(int i =0;i<userDaos.size();i++){
                shareemails+=userDaos.get(i).getUserID()+" ";
            }


        }else if(userDaos.size()==1){
            userarray.clear();
            for (int i = 0; i < userDaos.size(); i++) {
                if(userDaos.get(i).getUserName()==null){
                    userarray.add(userDaos.get(i).getUserEmail());
                }else{

                    userarray.add(userDaos.get(i).getUserName());

                }
            }
        }else{
            // Two or more members: "All" first, then one label per member.
            userarray.clear();
            userarray.add("All");
            for (int i = 0; i < userDaos.size(); i++) {
                if(userDaos.get(i).getUserName()==null){
                    userarray.add(userDaos.get(i).getUserEmail());
                }else{
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
        }

        adapter.setchangefirstday(userDaos, userDao, shareemails);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Only direction matters: a move of one or more pages in either direction shifts gc by
        // exactly seven days.
        if (MyApplication.oldposition > position) {
            MyApplication.gc.add(Calendar.DATE, -7);
        } else if (MyApplication.oldposition < position) {
            MyApplication.gc.add(Calendar.DATE, +7);

        }
        MyApplication.oldposition = position;
        settitletext();


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Does nothing until initdata has created the adapter.
     */
    public void onConfigurechange(){
        if (adapter !=null) {
            adapter.setchangeconfigure();
        }
    }

    public void fragmentrefresh(boolean ischange){
        // Returns if onCreateView has not run yet, since the button does not exist before then.
        if (add_iv == null)
            return;

        if (ischange) {
            // Theme indexes 0 to 3 select blue, orange, green or purple; any other value leaves
            // the tint unchanged.
            switch (MyApplication.whichtheme) {
                case 0:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_theme)));
                    break;
                case 1:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange_theme)));
                    break;
                case 2:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_theme)));
                    break;
                case 3:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_theme)));
                    break;

            }
        }

        if (adapter!=null){
            // Member data is reloaded on every refresh so the adapter sees changes to the user's
            // first day of week and colours.
            userDao = db.getuserbyuserID(userid);
            showothercolors = userDao.getOtherusercolors();
            userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
            adapter.setchangefirstday(userDaos, userDao, shareemails);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, gc may have changed elsewhere, so the page is recomputed with the
        // same week arithmetic as initdata.
        if (!hidden){

            settitletext();
            if (adapter!=null){
                userDao = db.getuserbyuserID(userid);
                showothercolors = userDao.getOtherusercolors();
                userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
                firstdayofweek = userDao.getFirstDayofWeek();

                GregorianCalendar today = new GregorianCalendar(timeZone);
                int daysindex = today.get(Calendar.DAY_OF_WEEK) - 1;

                int which = (int) DateFormateHelper.getDaySub(today, MyApplication.gc);
                int weekstep = 0;

                if (which < 0) {
                    if (firstdayofweek <= daysindex) {
                        weekstep = (daysindex+1-firstdayofweek-7+which)/7;
                    } else {
                        weekstep = (which-(firstdayofweek-daysindex-1))/7;
                    }
                } else {
                    if (firstdayofweek <= daysindex) {
                        weekstep =  (daysindex-firstdayofweek+which)/7;

                    } else {
                        weekstep =  ( which+(daysindex-firstdayofweek)+7)/7;
                    }
                }
                int position = 6000+weekstep;
                MyApplication.oldposition  = position;

                viewPager.setCurrentItem(position
                );


                adapter.setchangefirstday(userDaos, userDao, shareemails);

            }

        }
    }

    /**
     * The stored value is what later refreshes pass to the adapter; the adapter is only told now
     * if it already exists.
     */
    public void setchildshareemail(String shareemail){
        this.shareemails=shareemail;
        if (adapter!=null){
            adapter.setshowwho(shareemail);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                // Opens the event editor for a new timed event, with gc as its starting date, and
                // request code 1.
                Intent eventintent = new Intent();
                eventintent.setClass(context, CircleEvent.class);
                Bundle bundle = new Bundle();
                bundle.putInt("neworupdate", 0);
                bundle.putInt("allday", 0);
                bundle.putSerializable("calendar", MyApplication.gc);
                eventintent.putExtras(bundle);
                startActivityForResult(eventintent, 1);
                break;

            default:
                break;
        }
    }
}
