/*
 * Lists every birthday of the current circle, loaded from CircleDBHelper, and reloads them on
 * resume and when the host asks for a refresh. No filtering or ordering happens here: birthdayDaos
 * is both what the adapter shows and what click positions index into, so getdata replaces it and
 * hands that same list to the adapter. Tablets use LargeBirthdayAdapter. A record named by
 * MyApplication.actionID is scrolled to and highlighted for about a second, and the add button
 * opens either the birthday editor or CircleGold.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.BirthdayAdapter;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.large.adapter.LargeBirthdayAdapter;
import com.obrevio.famcal.setview.LongClick;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.TimeZone;

public class BirthdayFragment extends Fragment implements ActivityInterface,
        View.OnClickListener, LongClickInterface {

    //adapter
    private BirthdayAdapter adapter;

    /**
     * Long-press menu helper, created in initdata and released in onDestroy.
     */
    private LongClick longClick;
    //获取当前context
    private Activity context;

    //悬浮的添加按钮
    private FloatingActionButton add_iv;

    //没有数据时的显示布局
    private LinearLayout show_lin;

    //没有数据时的显示图片
    private ImageView nobirthday_iv;

    //显示列表的listview
    private ListView listView;

    //timezone
    private TimeZone timeZone;

    //点击时所需要的用户ID和圈子ID
    private String userID, circleID;
    //数据库对象
    private CircleDBHelper db;
    /**
     * Current user, reloaded in onResume and passed to LongClick.
     */
    private UserDao userDao;
    //当前圈子的所有birthday
    private ArrayList<BirthdayDao> birthdayDaos;
    //偏好设置工具类
    private SPHelper spHelper;

    /**
     * Public no-argument constructor, which the system needs to recreate the fragment.
     */
    public BirthdayFragment() {

    }
    /**
     * Reads userID and circleID from the default preferences file (package name plus
     * _preferences), then loads the user and the saved time zone; these must be ready before
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        //相应的创建数据库对象
        db = new CircleDBHelper(context);
        //获取对象并获取其中的用户ID和圈子ID
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userID = prefs.getString("userID", "");
        circleID = prefs.getString("circleID", "");

        userDao = db.getuserbyuserID(userID);

        spHelper = SPHelper.getInstance(context);

        timeZone = spHelper.getTimeZone();
    }

    /**
     * initviews must run before initdata, which fills the list view that initviews finds.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View birthdayview = inflater.inflate(R.layout.birthdayview, null);
        initviews(birthdayview);
        initdata();
        return birthdayview;
    }

    private void initviews(View birthdayfragment) {
        nobirthday_iv = (ImageView) birthdayfragment.findViewById(R.id.nobirthday_iv);
        show_lin = (LinearLayout) birthdayfragment.findViewById(R.id.noitem_lin);
        listView = (ListView) birthdayfragment.findViewById(R.id.listlv);
        add_iv = (FloatingActionButton) birthdayfragment.findViewById(R.id.add_iv);
        add_iv.setOnClickListener(this);
        // Position indexes into birthdayDaos, the same list the adapter holds; opens the editor
        // with neworupdate 1 and the birthday's ID.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, BirthdayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("birthdayID", birthdayDaos.get(position).getBirthdayID());
                bundle.putInt("neworupdate", 1);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the birthday slot is filled for code 5; returning true keeps the item click
                // from firing too.
                longClick.showlongclick(null,null,null,null,birthdayDaos.get(position),5);
                return true;
            }
        });

    }

    /**
     * Sets the empty-state picture that matches MyApplication.backtheme, again on each resume.
     */
    private void setbacktheme() {
        if (MyApplication.backtheme){
            nobirthday_iv.setImageResource(R.drawable.no_birthday_black);
        }else{
            nobirthday_iv.setImageResource(R.drawable.no_birthday);
        }
    }

    /**
     * Reloads all birthdays with the current time zone and swaps them into the adapter; adapter
     * must exist, so this must not run before initdata.
     */
    private void getdata(){
        timeZone = spHelper.getTimeZone();
        birthdayDaos = db.getallBirthdays(circleID);
        adapter.setdata(birthdayDaos, timeZone);
        if (birthdayDaos.size() == 0) {
            show_lin.setVisibility(View.VISIBLE);
        } else {
            show_lin.setVisibility(View.GONE);
        }
    }
    /**
     * 初始化数据
     */
    private void initdata() {
        //获取数据
        birthdayDaos = db.getallBirthdays(circleID);
        // Tablets get the large adapter; both kinds are held in the same BirthdayAdapter field.
        if(MyApplication.ispad){
            adapter = new LargeBirthdayAdapter(context,birthdayDaos,timeZone);
        }else{
            adapter = new BirthdayAdapter(context, birthdayDaos, timeZone);
        }
        longClick = new LongClick(context,circleID,db,userDao);
        longClick .addlongclick(this);
        listView.setAdapter(adapter);
        // Scrolls to and highlights the row whose ID equals actionID; each match starts a thread
        // that sleeps one second and then posts message 0 to clear the highlight, and actionID is
        // cleared so this happens only once.
        if(MyApplication.actionID!= null){

            for(int i=0;i<birthdayDaos.size();i++){
                if(MyApplication.actionID.equals(birthdayDaos.get(i).getBirthdayID())){
                    listView.setSelection(i);
                    adapter.setSelecteditem(i,true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);

                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            }
            MyApplication.actionID = null;
        }
        if (birthdayDaos.size() == 0) {
            show_lin.setVisibility(View.VISIBLE);
        } else {
            show_lin.setVisibility(View.GONE);
        }
    }


    /**
     * Resets the highlight on the Looper of the thread that created the fragment, and does nothing
     * once onDestroy has cleared adapter.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==0){
                if(adapter!=null){
                    adapter.setSelecteditem(0,false);
                }
            }


            return false;
        }
    });

    /**
     * Reads the user ID again in case it changed, then reloads the data and the empty-state
     * picture; circleID is kept from onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userID = prefs.getString("userID", "");
        userDao = db.getuserbyuserID(userID);
        getdata();
        setbacktheme();
    }


    /**
     * With ical true it tints the add button for whichtheme 0 to 3, leaving other values as they
     * are, and applies the font size again; otherwise it reloads the list; both paths skip the
     * adapter before the view exists or after onDestroy.
     */
    @Override
    public void fragmentrefresh(boolean ical) {
        if (ical){
            switch (MyApplication.whichtheme){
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
            if(adapter!= null){
                adapter.setfontsize();
            }

        }else{
            if(adapter!= null){
                getdata();
            }
        }

    }
    /**
     * Nulling adapter turns later refresh and handler calls into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        birthdayDaos = null;
        adapter = null;
        if(longClick!= null){
            longClick.disponse();
            longClick = null;
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // With MyApplication.isIAB set it opens an empty birthday editor (neworupdate 0);
        // otherwise it opens CircleGold.
        switch (view.getId()) {
            case R.id.add_iv:
                if(MyApplication.isIAB){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("neworupdate", 0);
                    intent.putExtras(bundle);
                    intent.setClass(context, BirthdayActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent_gold = new Intent();
                    intent_gold.setClass(context, CircleGold.class);
                    startActivity(intent_gold);
                }

                break;
        }
    }

    @Override
    public void refresh() {
        if(adapter!=null){
            getdata();
        }
    }
}
