/*
 * Shows a paged, horizontal week calendar whose pages are week offsets around a centre page, 6000,
 * which stands for the current week. onCreate reads the signed-in user and circle IDs from the
 * default preferences; onCreateView binds the toolbar, pager and add button, then builds the
 * adapter. Layout and system-UI listeners feed the drawer content's size to the adapter. Changing
 * page recomputes that week's first day for the title, while the today controls jump back to page
 * 6000. The add button opens the event editor for the current time.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.adapter.HengWeekPageAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.view.TodayDrawable;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**Fragment类声明*/
public class HengWeekFragment extends Fragment implements View.OnClickListener {
    private Activity context;
    private CircleDBHelper db;
    private SPHelper spHelper;
    private UserDao userDao;
    private String userID;
    private String circleID;

    private Toolbar toolbar;
    private RelativeLayout today_rl;
    private TextView today_tv;
    private TextView title_tv;
    private ViewPager viewPager;
    private FloatingActionButton add_iv;//加号键
    private HengWeekPageAdapter adapter;

    private TimeZone timeZone;
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);
        String packagename = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packagename+"_preferences", Context.MODE_PRIVATE);
        userID = sharedPreferences.getString("userID", "");
        // The circle ID is read once here, while onResume refreshes only the user ID.
        circleID = sharedPreferences.getString("circleID", "");

        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hengweekfragment, container, false);
        initviews(view);
        initdata();
        return view;
    }

    private void initviews(View view){
        //ToolBar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.hengweekmenu);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        // The drawer is looked up in the activity's layout, not in this fragment's view, so the
        // host must contain drawer_layout.
        final DrawerLayout drawerlayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);

        //系统栏显示或隐藏时的监听
        context.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Both branches pass the drawer content's current width to the adapter; only the
                // log text differs.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    Log.v("mtest", "aaaaassss  visible"+drawerlayout.getChildAt(0).getWidth());
                    if (adapter!=null){
                        adapter.setwidth(drawerlayout.getChildAt(0).getWidth());
                    }
                } else {
                    if (adapter!=null){
                        adapter.setwidth(drawerlayout.getChildAt(0).getWidth());
                    }

                    Log.v("mtest", "aaaaassss  gone"+drawerlayout.getChildAt(0).getWidth());
                }
            }
        });

        //获取控件大小的层级树变化
        drawerlayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //这里可以拿到控件的大小
                    Log.v("mtest", "aaaaassss"+drawerlayout.getChildAt(0).getWidth() + "     " +
                            drawerlayout.getChildAt(0).getHeight()+"    "+drawerlayout.getChildAt(1).getWidth()+"    "
                            +drawerlayout.getChildAt(1).getHeight()+"    "+ SetStatusBarColorUntil.getStatusBarHeigh(context)
                            );
                    // Passes the larger side of the drawer content as the adapter width. Below
                    // KitKat, the status bar height is added only when the height is the larger
                    // side, because the ternary binds the addition to its last operand.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (adapter!=null){
                            adapter.setwidth(drawerlayout.getChildAt(0).getWidth()>drawerlayout.getChildAt(0).getHeight()?drawerlayout.getChildAt(0).getWidth():drawerlayout.getChildAt(0).getHeight());
                        }
                    }else {
                        if (adapter!=null){
                            adapter.setwidth(drawerlayout.getChildAt(0).getWidth()>drawerlayout.getChildAt(0).getHeight()?drawerlayout.getChildAt(0).getWidth():drawerlayout.getChildAt(0).getHeight()+ SetStatusBarColorUntil.getStatusBarHeigh(context));
                        }
                    }
                    // Closes any drawer that is open after layout.
                    drawerlayout.closeDrawers();

                    // Removing the listener makes this run once per registration; before Jelly
                    // Bean it stays attached and runs on every layout pass.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        drawerlayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                }
            });
        today_rl = (RelativeLayout) view.findViewById(R.id.title_today_rl);
        //顶部当月
        today_tv = (TextView) view.findViewById(R.id.title_today_tv);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        add_iv = (FloatingActionButton) view.findViewById(R.id.add_iv);

        today_rl.setOnClickListener(this);
        add_iv.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the title from the first day of the week for the selected page.
                GregorianCalendar gregorianCalendar = getweekfirstday(position);
                title_tv.setText(DateFormateHelper.getyearmonthno(context,gregorianCalendar));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initdata(){
        GregorianCalendar gc = new GregorianCalendar(timeZone);
        int todayno = gc.get(GregorianCalendar.DAY_OF_MONTH);
        // The today number appears both in today_tv and as the toolbar item's drawn icon.
        today_tv.setText(todayno + "");
        MenuItem weekdayview = toolbar.getMenu().findItem(R.id.title_today_rl);
        TodayDrawable hengweekTodayDrawable = new TodayDrawable(context,todayno+"");
        weekdayview.setIcon(hengweekTodayDrawable);
        // userDao must be loaded before any page change, because getweekfirstday reads its first
        // weekday.
        userDao = db.getuserbyuserID(userID);
        userDaos = db.getuserbycircleid(circleID);
        title_tv.setText(DateFormateHelper.getyearmonthno(context,gc));
        adapter = new HengWeekPageAdapter(context,getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Page 6000 is the current week. Each page is one week from it, which leaves thousands of
        // weeks in each direction.
        viewPager.setCurrentItem(6000);
    }

    /**
     * Moves from today by whole weeks, then back to the user's first weekday. For example,
     * position 6002 adds 14 days; if that lands on a Friday (6) with first weekday 1, it goes back
     * 6 − 1 − 1 = 4 days to Monday.
     */
    private GregorianCalendar getweekfirstday(int position){
        GregorianCalendar gregorianCalendar = (GregorianCalendar) new GregorianCalendar(timeZone).clone();
        gregorianCalendar.add(GregorianCalendar.DATE, (position-6000)*7);
        int day1 = gregorianCalendar.get(GregorianCalendar.DAY_OF_WEEK);
        int subdays = day1 - userDao.getFirstDayofWeek() - 1;
        if (subdays<0){
            subdays = subdays+7;
        }
        GregorianCalendar gc2 = (GregorianCalendar) gregorianCalendar.clone();
        gc2.add(GregorianCalendar.DATE, -subdays);
        return gc2;
    }

    @Override
    public void onResume() {
        super.onResume();
        String packagename = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packagename+"_preferences", Context.MODE_PRIVATE);
        userID = sharedPreferences.getString("userID", "");
        // The user is reloaded on every resume so that a changed setting, such as the first
        // weekday, is used on the next page change; then the adapter refreshes its pages.
        userDao = db.getuserbyuserID(userID);
        if (adapter != null){
            adapter.fragmentrefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is set on the activity's decor view, which outlives this fragment's view,
        // so it is cleared here.
        context.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        super.onDestroyView();
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.title_today_rl){
                // The toolbar's today item and the today_rl click both return to the current
                // week's page.
                viewPager.setCurrentItem(6000);
            }
            return true;
        }
    };

    /**onClick方法重写：回到今天和添加事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_today_rl:
                viewPager.setCurrentItem(6000);
                break;
            case R.id.add_iv:{
                GregorianCalendar gc1 = new GregorianCalendar(timeZone);
                Intent intent = new Intent();
                intent.setClass(context, CircleEvent.class);
                Bundle sBundle = new Bundle();
                // Opens CircleEvent with neworupdate 0 and allday 0, starting from the current
                // moment in the user's time zone; request code 1.
                sBundle.putInt("neworupdate", 0);
                sBundle.putInt("allday", 0);
                sBundle.putSerializable("calendar", gc1);
                intent.putExtras(sBundle);
                startActivityForResult(intent, 1);
            }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result is handled here beyond the superclass call.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
