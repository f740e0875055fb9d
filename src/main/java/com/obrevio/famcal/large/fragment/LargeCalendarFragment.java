/*
 * Shows a calendar one month per page in a ViewPager whose pages come from CalendarAdapter. The
 * month on screen is kept in the static MyApplication.gc, and the page index in
 * MyApplication.oldposition, where page 6000 is the current month. onCreate reads the user ID, the
 * circle ID and the last chosen space-separated user IDs from preferences. initdata, run from
 * onCreateView, builds the filter string, creates the adapter and jumps to the page of the stored
 * month. onResume, fragmentrefresh and onHiddenChanged reload the circle members and pass them to
 * the adapter, and onPageSelected moves gc as pages change.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.large.adapter.CalendarAdapter;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LargeCalendarFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Kept as the Activity because the title views are looked up in the host activity's layout,
     * not the fragment's.
     */
    private Activity context;
    private ViewPager viewPager;
    private CalendarAdapter adapter;
    private CircleDBHelper db;
    private TimeZone timeZone;
    private SPHelper spHelper;
    private TextView main_title_tv;
    private FloatingActionButton add_iv;
    private String userid;
    private String[] monthStringsall;
    private UserDao userDao;
    private String circleID;
    private TextView title_tv;
    private ImageView xiabiao_iv;
    private String allemails;
    private String shareemails="";
    private String lastshareemail;
    private String showothercolors;
    private ArrayList<UserDao> userDaos = new ArrayList<>();
    private ArrayList<String> userarray = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
        // The file name is the package name plus "_preferences", the same name PreferenceManager
        // uses for its default preferences.
        String preferencename = context.getPackageName() + "_preferences";
        SharedPreferences shared = context.getSharedPreferences(preferencename, Context.MODE_PRIVATE);
        userid = shared.getString("userID", "");
        circleID = shared.getString("circleID", "");
        monthStringsall = context.getResources().getStringArray(R.array.monthStringsall);
        // Space-separated user IDs chosen last time; an empty value means none are stored.
        lastshareemail = shared.getString("calendarshowemail", "");
        SharedPreferences.Editor editor = shared.edit();
        // commit writes synchronously, so "defaultview" is 1 once onCreate returns.
        editor.putInt("defaultview", 1);
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.largecalendarfragment, container, false);
        initviews(view);
        initdata();
        return view;
    }

    private void initviews(View view) {
        // These three views belong to the activity, so its layout must already contain them, or
        // setVisibility here throws on null.
        xiabiao_iv = context.findViewById(R.id.xiabiao_iv);
        xiabiao_iv.setVisibility(View.VISIBLE);
        title_tv = context.findViewById(R.id.title_tv);
        main_title_tv = context.findViewById(R.id.mian_title_tv);
        viewPager = view.findViewById(R.id.viewpager);
        add_iv = view.findViewById(R.id.add_iv);
        viewPager.setOnPageChangeListener(LargeCalendarFragment.this);
        add_iv.setOnClickListener(LargeCalendarFragment.this);
    }

    private void settextview() {
        if (monthStringsall != null && main_title_tv != null) {
            // Month names are indexed by Calendar.MONTH, which is 0-based, so January reads
            // element 0 of the array.
            main_title_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));
            title_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));
        }
    }

    private void initdata() {
        settextview();
        userDao = db.getuserbyuserID(userid);
        showothercolors = userDao.getOtherusercolors();
        // Each member ID is followed by a space, so members a and b give "a b ".
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors,userid);
        shareemails = "";
        boolean repeat = false;
        for (int i = 0; i < userDaos.size(); i++) {
            shareemails = shareemails + userDaos.get(i).getUserID() + " ";
        }
        allemails = shareemails;
        // With nothing stored, the stored selection defaults to every circle member.
        if (lastshareemail == null || lastshareemail.equals("")) {
            lastshareemail = shareemails;
        }
        shareemails = lastshareemail;
        String[] last = shareemails.split(" ");
        for( int i = 0; i<last.length; i++ ){
            // Padding both sides with spaces matches whole IDs only, so "a" is found in " a b "
            // but not in " ab ". If no stored ID is still a member, the filter falls back to all
            // members.
            if((" "+allemails).contains(" "+last[i]+" ")){
                repeat = true;
                break;
            }
        }
        if(!repeat){
            shareemails = allemails;
        }
        adapter = new CalendarAdapter(getChildFragmentManager(), shareemails);
        viewPager.setAdapter(adapter);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // 6000 is the centre page, which leaves room to page about 6000 months back from today.
        MyApplication.oldposition = 6000;
        GregorianCalendar newcal = new GregorianCalendar(timeZone);
        // An existing gc survives recreation of the fragment, while nowgc is always reset to now
        // in the user's time zone.
        if (MyApplication.gc == null) {
              MyApplication.gc = (GregorianCalendar) newcal.clone();
        }
        MyApplication.nowgc = (GregorianCalendar) newcal.clone();
        // A nonzero notifitime, in milliseconds, overrides gc so the calendar opens on that month.
        if (MyApplication.notifitime != 0) {
            newcal.setTimeInMillis(MyApplication.notifitime);
            MyApplication.gc = (GregorianCalendar) newcal.clone();
        }
        // page offset from the centre position (6000) by month difference to today
        int clickyear = MyApplication.gc.get(Calendar.YEAR);
        int clickmonth = MyApplication.gc.get(Calendar.MONTH);
        // Both sides count months as year*12 plus a 1-based month. If gc is two months after
        // today, the difference is 2 and the page is 6002.
        int clickall = clickyear * 12 + clickmonth + 1;
        int nowall = year * 12 + month;
        MyApplication.oldposition = MyApplication.oldposition + (clickall - nowall);
        // oldposition is set to the target before setCurrentItem, so onPageSelected sees no change
        // and leaves gc alone.
        viewPager.setCurrentItem(MyApplication.oldposition);
    }

    /**
     * Returns to today's month, using nowgc when it is set and otherwise a new calendar in the
     * user's time zone. Page 6000 is stored first so the page change does not shift gc.
     */
    public void settoday() {
        GregorianCalendar newcal = new GregorianCalendar(timeZone);
        if (MyApplication.nowgc != null) {
            newcal = (GregorianCalendar) MyApplication.nowgc.clone();
        }
        MyApplication.gc = (GregorianCalendar) newcal.clone();
        MyApplication.oldposition = 6000;
        viewPager.setCurrentItem(MyApplication.oldposition);
        if (adapter.getfragement() != null) {
            final LargeCalendarSubFragment fragment = (LargeCalendarSubFragment) adapter.getfragement().get("" + viewPager.getCurrentItem());
        }
        settextview();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The time zone and user ID are reread on every resume, but circleID keeps the value read
        // in onCreate.
        timeZone = spHelper.getTimeZone();
        String preferencename = context.getPackageName() + "_preferences";
        SharedPreferences shared = context.getSharedPreferences(preferencename, Context.MODE_PRIVATE);
        userid = shared.getString("userID", "");
        userDao = db.getuserbyuserID(userid);
        showothercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors,userid);
        // Splits the previous filter before allemails is rebuilt, so the stored selection can be
        // matched against the current members.
        String[] last = shareemails.split(" ");
        boolean repeat = false;
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails = allemails + userDaos.get(i).getUserID() + " ";
        }
        String[] lastnew = shareemails.split(" ");
        for (int i = 0; i < lastnew.length; i++) {
            if ((" " + allemails).contains(" " + lastnew[i] + " ")) {
                repeat = true;
                break;
            }
        }
        if (!repeat) {
            shareemails = allemails;
        } else {
            shareemails = "";
            // Keeps only the stored IDs that are still members, in member order. For example,
            // stored "b x " with members a and b gives "b ".
            for (int j = 0; j < userDaos.size(); j++) {
                for (int i = 0; i < last.length; i++) {
                    if (userDaos.get(j).getUserID().equals(last[i])) {
                        shareemails = shareemails + userDaos.get(j).getUserID() + " ";
                    }
                }
            }
        }
        // With no members, userarray ends empty and shareemails becomes the empty string.
        if (userDaos.size() == 0) {
            userarray.clear();
            if (userDaos.size() > 1) {
                userarray.add("All");
            }
            for (int i = 0; i < userDaos.size(); i++) {
                if (userDaos.get(i).getUserName() == null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                } else {
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
            shareemails = "";
            for (int i = 0; i < userDaos.size(); i++) {
                shareemails = shareemails + userDaos.get(i).getUserID() + " ";
            }
        } else if (userDaos.size() == 1) {
            userarray.clear();
            for (int i = 0; i < userDaos.size(); i++) {
                if (userDaos.get(i).getUserName() == null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                } else {
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
        } else {
            userarray.clear();
            userarray.add("All");
            for (int i = 0; i < userDaos.size(); i++) {
                if (userDaos.get(i).getUserName() == null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                } else {
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
        }

        // The adapter gets the full member list, the current user and the filter string.
        adapter.setchangefirstday(userDaos, userDao, shareemails);
    }

    @Override
    public void onPageSelected(int arg0) {
        // Each call moves gc by exactly one month, whatever the distance between the pages.
        // Jumping from page 6000 to 5999 moves back one month, and a jump of several pages still
        // moves only one.
        if (MyApplication.oldposition > arg0) {
            MyApplication.gc.add(Calendar.MONTH, -1);
        } else if (MyApplication.oldposition < arg0) {
            MyApplication.gc.add(Calendar.MONTH, 1);
        }
        MyApplication.oldposition = arg0;
        settextview();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_iv:
                // Defaults to now in the user's time zone. Only the date is replaced by the
                // visible page's date, so the time of day stays as now.
                GregorianCalendar newcal = new GregorianCalendar(timeZone);
                if (adapter.getfragement() != null) {
                    // The adapter's fragment map is keyed by the page index as a string.
                    final LargeCalendarSubFragment fragment = (LargeCalendarSubFragment) adapter.getfragement().get("" + viewPager.getCurrentItem());
                    String time = fragment.gettime();
                    if(time != null) {
                        // time is read by position: characters 0–3 give the year, 5–6 the 1-based
                        // month (minus 1 for Calendar) and 8–9 the day.
                        newcal.set(Calendar.YEAR, Integer.parseInt(time.substring(0, 4)));
                        newcal.set(Calendar.MONTH, Integer.parseInt(time.substring(5, 7)) - 1);
                        newcal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time.substring(8, 10)));
                    }
                }
                Intent intent = new Intent();
                intent.setClass(context, CircleEvent.class);
                Bundle bundle = new Bundle();
                // 0 for both flags is passed to CircleEvent as neworupdate and allday, and the
                // activity is started with request code 1.
                bundle.putInt("neworupdate", 0);
                bundle.putInt("allday", 0);
                bundle.putSerializable("calendar", newcal);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }

    }
    /**
     * Before onCreateView creates the adapter, the selection is only stored; initdata then
     * overwrites it from preferences.
     */
    public void setchildshareemail(String shareemail) {
        shareemails = shareemail;
        if(adapter  != null){
            adapter.setshowwho(shareemail);
        }
    }

    public void onConfigurechange(){
        if(adapter != null){
            adapter.setchangeconfigure();
        }
    }

    /**
     * add_iv is null until the view exists, so nothing is refreshed before onCreateView.
     */
    public void fragmentrefresh(boolean istint) {
        if (add_iv == null) {
            return;
        } else {
            if (istint) {
                // whichtheme values 0 to 3 pick blue, orange, green or purple; any other value
                // leaves the current tint.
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
            timeZone = spHelper.getTimeZone();
            if (adapter != null) {
                userDao = db.getuserbyuserID(userid);
                showothercolors = userDao.getOtherusercolors();
                userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors,userid);
                // Unlike onResume, the filter string is passed on unchanged, even if some of its
                // IDs have left the circle.
                adapter.setchangefirstday(userDaos, userDao, shareemails);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the page is recomputed from gc against today with the
        // same month arithmetic as initdata. notifitime is not consulted here.
        if (!hidden) {
            settextview();
            if (adapter != null) {
                userDao = db.getuserbyuserID(userid);
                showothercolors = userDao.getOtherusercolors();
                userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors,userid);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                MyApplication.oldposition = 6000;
                int clickyear = MyApplication.gc.get(Calendar.YEAR);
                int clickmonth = MyApplication.gc.get(Calendar.MONTH);
                int clickall = clickyear * 12 + clickmonth + 1;
                int nowall = year * 12 + month;
                MyApplication.oldposition = MyApplication.oldposition + (clickall - nowall);
                viewPager.setCurrentItem(MyApplication.oldposition);
                adapter.setchangefirstday(userDaos, userDao, shareemails);
            }
        }
    }
}
