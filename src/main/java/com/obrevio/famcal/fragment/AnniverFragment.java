/*
 * Shows the current circle's anniversaries in a list and reloads them from CircleDBHelper when the
 * fragment resumes or the host asks for a refresh. Records are fetched into annivDaos. sort() then
 * copies the ones that match the saved filter type into showanns, orders them by days left and
 * hands them to the adapter. Clicks and long clicks index into showanns, so it must stay in step
 * with what the adapter shows. The filter type is picked in SortMemberDialog, comes back through
 * getsorttype and is kept in SPHelper. A record named by MyApplication.actionID is scrolled to and
 * highlighted for about a second.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.AnniverAdapter;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.SortMemberDialog;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.impletems.chooseSort;
import com.obrevio.famcal.setview.LongClick;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Implements the add button's click listener and the callbacks that the host activity, LongClick
 * and SortMemberDialog call back into.
 */
public class AnniverFragment extends Fragment implements View.OnClickListener,
        ActivityInterface,LongClickInterface, chooseSort {

    //adapter
    private AnniverAdapter adapter;

    /**
     * Builds the long-press menu for a record; it is created in initdata and released with
     * disponse in onDestroy.
     */
    private LongClick longClick;
    //获取当前context
    private Activity context;

    private Toolbar toolbar;

    //悬浮的添加按钮
    private FloatingActionButton add_iv;

    //没有数据时的显示布局
    private LinearLayout show_lin;

    //没有数据时的显示图片
    private ImageView noanniver_iv;

    //显示列表的listview
    private ListView listView;

    //timezone
    private TimeZone timeZone;
    //列表筛选类型  1：只显示isShowtimes的  2：只显示非isShowtimes的  其他：全部
    private int type;


    //点击时所需要的用户ID和圈子ID
    private String userID, circleID;
    //数据库对象
    private CircleDBHelper db;



    /**
     * Current user's record, reloaded in onResume; its isRegister flag decides whether the sort
     * menu item is shown, and it is passed to the DAO query and to LongClick.
     */
    private UserDao userDao;




    /**
     * Every anniversary loaded for the circle; showanns holds the filtered, ordered subset that is
     * actually displayed.
     */
    private ArrayList<AnnivDao> annivDaos = new ArrayList<>();
    /**
     * Members of the circle, loaded once in onCreate and given to the adapter.
     */
    private ArrayList<UserDao> userDaos = new ArrayList<>();
    //偏好设置工具类
    private SPHelper spHelper;


    /**
     * Sets no arguments, because all state is read from preferences and the database in onCreate.
     */
    public static Fragment getInstance() {
        Fragment fragment = new AnniverFragment();
        return fragment;
    }

    public AnniverFragment() {

    }


    /**
     * Reads userID and circleID from the app's default preferences file (package name plus
     * _preferences), loads the user and the circle's members, and restores the saved time zone and
     * filter type; this runs before onCreateView, so initdata can rely on these fields.
     */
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
        userDaos = db.getuserbycircleid(circleID);
        spHelper = SPHelper.getInstance(context);

        timeZone = spHelper.getTimeZone();
        type = spHelper.getChooseType();
    }

    /**
     * initviews must run before initdata, which fills the list view that initviews finds.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View anniverfragment = inflater.inflate(R.layout.anniverfragment, null);
        initviews(anniverfragment);
        initdata();
        return anniverfragment;
    }

    /**
     * Picks the empty-list picture that matches MyApplication.backtheme; onResume calls it, so a
     * theme change shows on return.
     */
    private void setbacktheme() {
        if (MyApplication.backtheme){
            noanniver_iv.setImageResource(R.drawable.no_anniversary_black);
        }else{
            noanniver_iv.setImageResource(R.drawable.no_anniversary);
        }
    }

    private void initviews(View anniverfragment) {
        noanniver_iv = (ImageView) anniverfragment.findViewById(R.id.noanniver_iv);
        show_lin = (LinearLayout) anniverfragment.findViewById(R.id.noitem_lin);
        listView = (ListView) anniverfragment.findViewById(R.id.listlv);
        add_iv = (FloatingActionButton) anniverfragment.findViewById(R.id.add_iv);
        add_iv.setOnClickListener(this);
        // Position indexes into showanns, the list sort() gives the adapter; opens the editor with
        // neworupdate 1 and the record's data ID.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, AnniverActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("anniverID", showanns.get(position).getDataID());
                bundle.putInt("neworupdate", 1);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click does not fire as well.
                longClick.showanniverlongclick(showanns.get(position), 6);
                return true;
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initdata() {
        // Both toolbars belong to the host activity: toolbar must exist there, while toolbarheng
        // is optional and checked for null.
        toolbar = context.findViewById(R.id.toolbar);

        Toolbar tab_bar = context.findViewById(R.id.toolbarheng);
        if(tab_bar != null){
            tab_bar.setOnMenuItemClickListener(onMenuItemClick);
            MenuItem pp = tab_bar.getMenu().findItem(R.id.title_sorttype_rl);
            // The sort entry is shown only to a registered user.
            if(userDao.isRegister()){
                pp.setVisible(true);
            }else{
                pp.setVisible(false);
            }

        }

        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        // First load, ordered by days left; the adapter starts with this unfiltered list, and
        // showanns is filled only when sort() runs, here or through onResume's getdata.
        annivDaos = db.getshowAnnivers(circleID, timeZone,userDao);
        Collections.sort(annivDaos,comparator);
        adapter = new AnniverAdapter(context, annivDaos, userDaos);
        listView.setAdapter(adapter);
        // Filters first so positions match showanns, then scrolls to and highlights the row whose
        // ID equals actionID.
        if(MyApplication.actionID!= null){

            sort();
            for(int i=0;i<showanns.size();i++){
                if(MyApplication.actionID.equals(showanns.get(i).getDataID())){
                    listView.setSelection(i);
                    adapter.setSelecteditem(i,true);
                    // For each match, a background thread waits one second and then posts message
                    // 0 to handler, which clears the highlight.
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
            // Cleared so the highlight happens only on the first view creation after actionID was
            // set.
            MyApplication.actionID = null;
        }

        longClick = new LongClick(context,circleID,db,userDao);
        longClick.addlongclick(this);
        // Decided from the unfiltered list; sort() decides it again from showanns.
        if (annivDaos.size() == 0) {
            show_lin.setVisibility(View.VISIBLE);
        } else {
            show_lin.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the Looper of the thread that built the fragment; it receives the delayed message
     * and turns off the highlight, and skips that once onDestroy has cleared adapter.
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
     * Reloads from the database and applies filter and order again; sort() uses adapter, so this
     * must not run before initdata.
     */
    private void getdata(){
        annivDaos = db.getshowAnnivers(circleID, timeZone,userDao);
        sort();
    }


    /**
     * 点击事件
     *
     * @param view
     */

    @Override
    public void onClick(View view) {
        // Only the add button is handled: with MyApplication.isIAB set it opens the editor with
        // neworupdate 0 and no ID, otherwise it opens CircleGold.
        switch (view.getId()) {
            case R.id.add_iv:
                if(MyApplication.isIAB){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("neworupdate", 0);
                    intent.putExtras(bundle);
                    intent.setClass(context, AnniverActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent_gold = new Intent();
                    intent_gold.setClass(context, CircleGold.class);
                    startActivity(intent_gold);
                }

                break;
        }
    }

    /**
     * Reads the user again in case it changed while the fragment was away, then reloads the list
     * and the empty picture; circleID is kept from onCreate.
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
     * With ical true it tints the add button for whichtheme 0 to 3 (other values leave the tint as
     * it is) and applies the font size again; with ical false it reloads data; the adapter checks
     * skip work before onCreateView or after onDestroy.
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
     * Clearing adapter turns later refresh and handler calls into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        annivDaos = null;
        adapter=null;
        if(longClick!= null){
            longClick.disponse();
            longClick = null;
        }
    }

    @Override
    public void refresh() {
        if(adapter!=null){
            getdata();
        }

    }

    /**
     * 顶部右侧更多
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Both the sort item and the collection item open the same SortMemberDialog, seeded
            // with the current type, whose choice comes back through getsorttype; returning true
            // marks every item as handled, including unknown ones.
            switch (item.getItemId()) {

                case R.id.title_sorttype_rl:
                    SortMemberDialog sortTypeDialog_1 = new SortMemberDialog(context,type );
                    sortTypeDialog_1.setChooseSort(AnniverFragment.this);
                    sortTypeDialog_1.show();
                    break;


                case R.id.title_coll_rl:
                    SortMemberDialog sortTypeDialog = new SortMemberDialog(context,type);
                    sortTypeDialog.setChooseSort(AnniverFragment.this);
                    sortTypeDialog.show();
                    break;


                default:
                    break;
            }
            return true;
        }
    };







    /**
     * Orders by getLeftday ascending, and equal values tie. For example, records with 3 and 10
     * days left compare as -1, so the 3-day record is listed first.
     */
    public Comparator<AnnivDao> comparator = new Comparator<AnnivDao>() {
        @Override
        public int compare(AnnivDao o1, AnnivDao o2) {
            if (o1.getLeftday() == o2.getLeftday()) {
                return 0;
            }

            return o1.getLeftday() > o2.getLeftday() ? 1 : -1;

        }
    };
    /**
     * Called by SortMemberDialog with the chosen type, which is stored in SPHelper so onCreate
     * restores it next time; the list is then filtered again from annivDaos without a new query.
     */
    @Override
    public void getsorttype(int type) {
        this.type = type;
        spHelper.setChooseType(type);
        sort();
    }

    /**
     * Displayed subset, cleared and refilled in place by sort().
     */
    ArrayList<AnnivDao> showanns = new ArrayList<>();




    /**
     * Rebuilds showanns from annivDaos according to type. For example, with type 1 and three
     * records of which one has isShowtimes true, showanns holds just that one; with type 0 all
     * three stay. The result is ordered and given to the adapter with the current time zone, and
     * the empty layout follows its size.
     */
    private void sort(){

        // Read again so a time zone changed elsewhere applies on every refresh.
        timeZone = spHelper.getTimeZone();
        showanns.clear();
        // annivDaos is null after onDestroy, and showanns then stays empty.
        if(annivDaos!= null) {
            for (int i = 0; i < annivDaos.size(); i++) {
                if (type == 1) {
                    if (annivDaos.get(i).isShowtimes()) {
                        showanns.add(annivDaos.get(i));
                    }
                } else if (type == 2) {
                    if (!annivDaos.get(i).isShowtimes()) {
                        showanns.add(annivDaos.get(i));
                    }
                } else {
                    showanns.add(annivDaos.get(i));
                }


            }
        }
        Collections.sort(showanns,comparator);
        adapter.setdata(showanns, timeZone);
        if (showanns.size() == 0) {
            show_lin.setVisibility(View.VISIBLE);
        } else {
            show_lin.setVisibility(View.GONE);
        }
    }
}
