/*
 * Shows a swipeable month calendar whose toolbar title follows a shared month cursor kept in
 * MyApplication.gc. onCreate reads the user ID, circle ID, saved display selection and time zone
 * from preferences. onCreateView then wires the views, and initdata builds the adapter and jumps
 * to the page for the cursor month. Page 6000 stands for the current month, and each page change
 * moves the cursor. The space-separated user IDs in shareemails decide whose events the pages
 * show; they are checked against the circle's members on every resume and replaced when the invite
 * dialog reports a choice through getshareemail.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.MonthPageAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.obrevio.famcal.view.MonthPointView;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MonthFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener,GetShareEmails,ActivityInterface {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private FloatingActionButton add_iv;
    private Activity context;
    private TextView bar_tv;
    private CircleDBHelper db;
    private String userid;
    private UserDao userDao;
    private String circleID;
    private SPHelper spHelper;
    private TimeZone timeZone;
    private String[] monthStringsall;
    /**
     * Selection saved under "calendarshowemail", as space-separated user IDs; empty when nothing
     * was saved.
     */
    private String lastshareemail;
    private ArrayList<String> userarray= new ArrayList<>();
    private String showothercolors;
    /**
     * Every current circle member's user ID, each followed by one space, such as "u1 u2 ".
     */
    private String allemails="";
    private ImageView xiabiao_iv;
    private ArrayList<UserDao> userDaos=new ArrayList<>();
    MonthPageAdapter adapter;
    /**
     * User IDs currently shown on the pages, in the same trailing-space format as allemails.
     */
    private String shareemails="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        db=new CircleDBHelper(context);
        String packageName = context.getPackageName();
        // onResume opens the same preferences file name, so both methods read the same stored user
        // and circle.
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userid=sharedPreferences.getString("userID", "");
        circleID=sharedPreferences.getString("circleID", "");
        monthStringsall = context.getResources().getStringArray(R.array.monthStringsall);
        lastshareemail = sharedPreferences.getString("calendarshowemail", "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes "defaultview" synchronously on every creation, before the rest of setup
        // runs.
        editor.putInt("defaultview", 3);
        editor.commit();
        spHelper = SPHelper.getInstance(context);
        timeZone=spHelper.getTimeZone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.monthfragment, container, false);
        initviews(view);
        initdata();
        return view;
    }

    private void initviews(View view) {
        // The toolbar, xiabiao_iv and the title view are looked up in the host activity, not in
        // the inflated layout, so the activity layout must contain them or the calls after each
        // lookup throw.
        toolbar=context.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        xiabiao_iv = context.findViewById(R.id.xiabiao_iv);
        add_iv=(FloatingActionButton) view.findViewById(R.id.add_iv);
        viewPager=(ViewPager) view.findViewById(R.id.viewpager);
        bar_tv=(TextView) context.findViewById(R.id.mian_title_tv);
        viewPager.setOnPageChangeListener(MonthFragment.this);
        add_iv.setOnClickListener(MonthFragment.this);
        xiabiao_iv.setVisibility(View.VISIBLE);
    }

    /**
     * title_coll_rl opens the member dialog with the current members, selection and labels, and
     * registers this fragment so the choice returns through getshareemail. title_today_rl jumps to
     * today. Every item, known or not, is reported as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.title_coll_rl:
                    InviatePeopleDialog inviatePeopledialog=new InviatePeopleDialog(context,userDaos,shareemails,userarray,null,1,true);
                    inviatePeopledialog.show();
                    inviatePeopledialog.setsharegaremeail(MonthFragment.this);
                    break;
                case R.id.title_today_rl:
                    settoday();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private void initdata() {
        userDao=db.getuserbyuserID(userid);
        showothercolors=userDao.getOtherusercolors();
        userDaos=db.getuserbycircleidandsetcolor(circleID,showothercolors,userid);
        shareemails="";
        for (int i = 0; i < userDaos.size(); i++) {
           shareemails=shareemails+userDaos.get(i).getUserID()+" ";
        }
        allemails=shareemails;
        // With no saved selection, every member is shown.
        if(lastshareemail==null||lastshareemail.equals("")) {
            lastshareemail=shareemails;
        }
        shareemails=lastshareemail;
        boolean isneedset=false;
        String[] split=shareemails.split(" ");
        for (int i = 0; i < split.length; i++) {
            // A space is put before allemails and around the ID so whole IDs match, the first one
            // included, and "u1" does not match inside "u11". If no saved ID is still a member,
            // everyone is shown: with allemails "u1 u2 " and a saved "u9 ", shareemails becomes
            // "u1 u2 ".
            if((" "+allemails).contains(" "+split[i]+" ")){
                isneedset=true;
                break;
            }
        }
        if(!isneedset){
            shareemails=allemails;
        }
        adapter=new MonthPageAdapter(getChildFragmentManager(),shareemails);
        viewPager.setAdapter(adapter);
        Calendar calendar=Calendar.getInstance();
        int startyear=calendar.get(Calendar.YEAR);
        int startmonth=calendar.get(Calendar.MONTH)+1;
        MyApplication.oldposition=6000;
        GregorianCalendar tempgc=new GregorianCalendar(timeZone);
        // An existing cursor is kept, so coming back to this view shows the month last viewed.
        // nowgc is always reset to the present, and a nonzero notifitime moves the cursor to that
        // instant.
        if(MyApplication.gc==null){
            MyApplication.gc=(GregorianCalendar)tempgc.clone();
        }
        MyApplication.nowgc=(GregorianCalendar)tempgc.clone();
        if(MyApplication.notifitime!=0){
            tempgc.setTimeInMillis(MyApplication.notifitime);
            MyApplication.gc=(GregorianCalendar)tempgc.clone();
        }
        // The page is offset from 6000 by the month difference between the cursor and today. A
        // cursor two months ahead gives 6002, and one a year back gives 5988.
        MyApplication.oldposition=MyApplication.oldposition+((MyApplication.gc.get(Calendar.YEAR)*12+MyApplication.gc.get(Calendar.MONTH)+1-startyear*12-startmonth));
        viewPager.setCurrentItem(MyApplication.oldposition);
    }

    /**
     * Resets the cursor to a copy of nowgc, or to a fresh calendar in the time zone if nowgc is
     * unset, and returns the pager to the current-month page. oldposition is set to 6000 first, so
     * onPageSelected sees no change and leaves the cursor on today.
     */
    public void settoday() {
        GregorianCalendar gregnowtime=null;
        if(MyApplication.nowgc==null){
            gregnowtime=new GregorianCalendar(timeZone);
        }else {
            gregnowtime=(GregorianCalendar)MyApplication.nowgc.clone();
        }
        MyApplication.gc=(GregorianCalendar)gregnowtime.clone();
        MyApplication.oldposition=6000;
        viewPager.setCurrentItem(MyApplication.oldposition);
        if(adapter.getfragement()!=null){
            // Sub-pages are stored by their page position as a string, so the current item's
            // number finds the visible page.
            MonthSubFragment fragment = (MonthSubFragment) adapter.getfragement().get(""+viewPager.getCurrentItem());
            if (fragment != null ) {
                MonthPointView lastclickrl = fragment.getlastclickrl();
                // Builds the date as year-month-day, with month and day passed through
                // DateFormateHelper.changedate, and hands it to the page. The previously clicked
                // cell is then deselected.
                String time = gregnowtime.get(Calendar.YEAR)+"-"+ DateFormateHelper.changedate((gregnowtime.get(Calendar.MONTH) + 1))+"-"+DateFormateHelper.changedate(gregnowtime.get(Calendar.DAY_OF_MONTH));
                fragment.settodaytime(time);
                if(lastclickrl != null) {
                    lastclickrl.setisselected(false);
                }
            }
        }
        // Sets the title here as well, because onPageSelected changes nothing when the page is
        // already 6000.
        bar_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)]+" "+MyApplication.gc.get(Calendar.YEAR));
    }

    @Override
    public void onResume() {
        // Reloads the time zone, user and circle members on each resume, since they may have
        // changed on other screens.
        super.onResume();
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        timeZone = spHelper.getTimeZone();
        // When the changeshowwho flag is set, a non-empty saved selection replaces the current
        // one, and the flag is cleared so this happens once.
        if(MyApplication.changeshowwho){
            lastshareemail = sharedPreferences.getString("calendarshowemail", "");
            if(lastshareemail==null||lastshareemail.equals("")) {

            }else {
                shareemails=lastshareemail;
            }
            MyApplication.changeshowwho=false;
        }
        userid=sharedPreferences.getString("userID", "");
        userDao=db.getuserbyuserID(userid);
        showothercolors=userDao.getOtherusercolors();
        userDaos=db.getuserbycircleidandsetcolor(circleID,showothercolors,userid);
        String[] split = shareemails.split(" ");
        allemails="";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails=allemails+userDaos.get(i).getUserID()+" ";
        }
        // If none of the selected IDs is a member, everyone is shown. Otherwise only selected IDs
        // that are members are kept, in member order: members "u1 u2 " and selection "u2 u9 " give
        // "u2 ".
        boolean isshowall=true;
        String[] split2 = shareemails.split(" ");
        for (int i = 0; i < split2.length; i++) {
            if((" "+allemails).contains(" "+split2[i]+" ")){
                isshowall=false;
                break;
            }
        }
        if(isshowall){
            shareemails=allemails;
        }else {
            shareemails="";
            for (int i = 0; i < userDaos.size(); i++) {
                for (int j = 0; j < split.length; j++) {
                    if(userDaos.get(i).getUserID().equals(split[j])){
                        shareemails=shareemails+userDaos.get(i).getUserID()+" ";
                    }
                }
            }
        }


        // userarray holds the labels for the dialog: each member's name, or the email when the
        // name is null, with "All" first when there is more than one member. With no members, both
        // the labels and the selection end up empty.
        if(userDaos.size() == 0) {
            userarray.clear();
            if(userDaos.size()>1) {
                userarray.add("All");
            }
            for (int i = 0; i < userDaos.size(); i++) {
                if(userDaos.get(i).getUserName()==null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                }else {
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
            shareemails="";
            for (int i = 0; i < userDaos.size(); i++) {
                shareemails=shareemails+userDaos.get(i).getUserID()+" ";
            }
        }else if(userDaos.size() == 1 ) {
            userarray.clear();
            for (int i = 0; i < userDaos.size(); i++) {
                if(userDaos.get(i).getUserName()==null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                }else {
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
        }else {
            userarray.clear();
            userarray.add("All");
            for (int i = 0; i < userDaos.size(); i++) {
                if(userDaos.get(i).getUserName()==null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                }else {
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
        }
        // Pushes the members, the user and the selection to the adapter so its pages show the new
        // set.
        adapter.setchangefirstday(userDaos,userDao,shareemails);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.v("mtest", "monthonPageSelected" + position);
        // Only the direction of the change is used: the cursor moves one month back or forward, or
        // stays put when the position is unchanged. The title is then rebuilt from the cursor.
        if(MyApplication.oldposition>position){
            MyApplication.gc.add(Calendar.MONTH,-1);
        }else if(MyApplication.oldposition<position){
            MyApplication.gc.add(Calendar.MONTH,1);
        }
        MyApplication.oldposition=position;
        bar_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)]+" "+MyApplication.gc.get(Calendar.YEAR));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void fragmentrefresh(boolean isrefresh) {
        if(isrefresh) {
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
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_iv:
                // Defaults to now in the chosen time zone. If the visible page has a selected day,
                // its "yyyy-MM-dd" text is read by fixed positions 0-4, 5-7 and 8-10, with the
                // month made zero-based.
                GregorianCalendar gregorianCalendar=new GregorianCalendar(timeZone);
                if(adapter.getfragement()!=null) {
                    MonthSubFragment fragment= (MonthSubFragment) adapter.getfragement().get("" + viewPager.getCurrentItem());
                    String time=fragment.gettime();
                    if(time!=null) {
                        gregorianCalendar.set(Calendar.YEAR,Integer.parseInt(time.substring(0,4)));
                        gregorianCalendar.set(Calendar.MONTH, Integer.parseInt(time.substring(5,7))-1);
                        gregorianCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time.substring(8,10)));
                    }
                }

                Intent intent = new Intent();
                intent.setClass(context, CircleEvent.class);
                Bundle bundle = new Bundle();
                // Opens the event screen to create a new event, not an all-day one, on the chosen
                // date, with request code 1.
                bundle.putInt("neworupdate", 0);
                bundle.putInt("allday", 0);
                bundle.putSerializable("calendar",gregorianCalendar);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void getshareemail(String emails) {
        shareemails=emails;
        if(adapter!=null){
            adapter.setshowwho(shareemails);
        }
    }

}
