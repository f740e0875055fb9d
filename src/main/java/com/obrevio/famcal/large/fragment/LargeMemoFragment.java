/*
 * Shows a circle's memos in an expandable list, grouped by month with the newest month first, and
 * supports paging and live image updates. Notes come from CircleDBHelper for the circle's users.
 * They are sorted by day and then by record time, bucketed into a TreeMap keyed by a year-month
 * prefix, and handed to NoteAdapter along with the sorted key list. The first load runs on a
 * background thread and posts to a Handler, which builds the adapter on the main thread. Later
 * reloads (resume, refresh, load more) rebuild alllist and mnotegrouplist and push them through
 * adapter.setdata. A broadcast receiver, registered in onCreate and removed in onDestroy, fills in
 * images as their downloads finish.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.ChristmasActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NewMemo;
import com.obrevio.famcal.activity.NoteDetials;
import com.obrevio.famcal.adapter.NoteAdapter;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.AgendaListenerInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.s3helper.MSyncImageLoader;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.LoadMoreExpandListView;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class LargeMemoFragment extends Fragment implements
        View.OnClickListener, LongClickInterface, ActivityInterface, AgendaListenerInterface{

    private ImageView nomemo_iv;
    private LinearLayout show_lin;
    private LoadMoreExpandListView lv;
    private FloatingActionButton add_iv;
    private NoteAdapter adapter;
    private Typeface typeface;
    private Activity context;
    private CircleDBHelper db;
    private SPHelper spHelper;
    private MSyncImageLoader mSyncImageLoader;
    private LongClick longClick;
    private TimeZone timeZone;
    private String userid,circleID,alluserstring;
    private UserDao userDao;
    private ArrayList<UserDao> users;
    private ArrayList<String> downloadingids=new ArrayList<>();
    /**
     * Maps each month key to that month's notes. Notes inside a bucket keep the order they had in
     * notelist.
     */
    private TreeMap<String, ArrayList<NoteDao>> alllist;
    /**
     * Month keys sorted newest first; index i here is group i in the adapter, so the click
     * handlers resolve rows through this list.
     */
    private ArrayList<String> mnotegrouplist = new ArrayList<String>();
    /**
     * Every note loaded so far across all pages, in dateComparator order; onLoadMore appends to it
     * and the receiver scans it.
     */
    private ArrayList<NoteDao> notelist=new ArrayList<>();
    private DownloadOkReceiver downloadOkReceiver;
    /**
     * Paging window passed to getallshownotes; onLoadMore slides it forward by 15 each time, while
     * initdata resets only curfrom.
     */
    private int curto=15,curfrom = 0;


    private int screenWidth;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        db=new CircleDBHelper(context);
        spHelper =SPHelper.getInstance(context);
        timeZone=spHelper.getTimeZone();
        String packageName = context.getPackageName();
        // The user and circle IDs come from this preferences file; missing keys fall back to an
        // empty string.
        SharedPreferences sharedPreferences= context.getSharedPreferences(packageName+"_preferences",
                Context.MODE_PRIVATE);
        userid=sharedPreferences.getString("userID", "");
        circleID=sharedPreferences.getString("circleID", "");
        userDao=db.getuserbyuserID(userid);
        // LongClick reports back through this fragment's LongClickInterface methods, so it must be
        // registered before any long press.
        longClick=new LongClick(context, circleID, db, userDao);
        longClick.addlongclick(this);


        mSyncImageLoader=new MSyncImageLoader();
        mSyncImageLoader.setCacheDir("/mnt/sdcard/FamCal/IMAGESFOLDER/");
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("downloadok");
        downloadOkReceiver =new DownloadOkReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // unregister throws or the receiver leaks.
        context.registerReceiver(downloadOkReceiver, intentFilter);
        screenWidth=context.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.notesfragment, container, false);
        initviews(v);
        // The database reads in initdata stay off the main thread on first load; message 0 then
        // builds the adapter back on the main thread once data is ready.
        new Thread(new Runnable() {

            @Override
            public void run() {
                initdata();
                handler.sendEmptyMessage(0);
            }
        }).start();
        return v;
    }

    private void setbacktheme(){
        if(MyApplication.backtheme){
            nomemo_iv.setImageResource(R.drawable.no_mono_black);
        }else{
            nomemo_iv.setImageResource(R.drawable.no_mono);
        }
    }

    private void initviews(View v) {
        // The toolbar is looked up in the host activity's layout, not the fragment's, so that
        // activity must contain toolbarheng or the next line fails on null.
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbarheng);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        nomemo_iv=(ImageView) v.findViewById(R.id.no_memoiv);
        show_lin=(LinearLayout) v.findViewById(R.id.noitem_lin);
        add_iv=(FloatingActionButton) v.findViewById(R.id.add_iv);
        lv= (LoadMoreExpandListView) v.findViewById(R.id.note_lv);
        lv.setGroupIndicator(null);
        lv.setXListViewListener(this);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        add_iv.setOnClickListener(this);
        lv.setDivider(null);
        // Groups stay expanded; swallow clicks on group headers
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Rows tagged with type 1 are notes; only those open the detail screen, keyed by
                // the note's local primary key.
                int type=(Integer) v.getTag(R.id.fab_type);
                if(type==1){
                    Intent intent=new Intent();
                    intent.setClass(context, NoteDetials.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("id", alllist.get(mnotegrouplist.get(groupPosition)).get(childPosition).getnLocalPK());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
                                           long id) {
                int type=(Integer) v.getTag(R.id.fab_type);
                if(type==1){
                    // Group and child positions are read from view tags because the position
                    // argument is a flat index that also counts group header rows.
                    int groupposition=(Integer) v.getTag(R.id.fab_groupposition);
                    int childposition=(Integer) v.getTag(R.id.fab_childposition);
                    // Only the note is passed; the other arguments are null and the final 3 is
                    // forwarded as given.
                    longClick.showlongclick(null, null, alllist.get(mnotegrouplist.get(groupposition)).get(childposition), null, null, 3);
                }
                return true;
            }
        });
    }


    private Toolbar.OnMenuItemClickListener onMenuItemClick=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.title_christmas_rl:
                    Intent intent=new Intent();
                    intent.setClass(context, ChristmasActivity.class);
                    // Started through the activity, so the result with request code 1 is delivered
                    // to the activity's onActivityResult, not this fragment's.
                    context.startActivityForResult(intent, 1);
            }
            return true;
        }
    };

    /**
     * Synchronized so the background first load and a main-thread reload from onResume or refresh
     * cannot rebuild the shared lists at the same time.
     */
    private synchronized void initdata(){
        // Posted to the UI thread because initdata may run on the loader thread, and the image
        // view may only be touched on the main thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setbacktheme();
            }
        });
        timeZone=spHelper.getTimeZone();
        Log.v("mtest","initdata  ");
        // Also refreshes users, whose colors the adapter uses and whose emails build the filter
        // string below.
        users = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(),userid);
        alluserstring="";
        // Each email is followed by a comma, so two users give two comma-terminated entries and
        // the string always ends in a comma when non-empty.
        for (int i = 0; i < users.size(); i++) {
            alluserstring=alluserstring+users.get(i).getUserEmail()+",";
        }
        alllist = new TreeMap<String, ArrayList<NoteDao>>();
        curfrom=0;
        // Always reloads from the first page; curto keeps whatever value earlier load-more calls
        // left.
        notelist=db.getallshownotes(circleID, curfrom, curto, alluserstring);
        Collections.sort(notelist, dateComparator);
        // Group notes by month ("yyyy-MM" prefix of the UTC date string)
        for (int j = 0; j < notelist.size(); j++) {
            NoteDao nd=notelist.get(j);
            // The first seven characters of the UTC date string form the group key, so all notes
            // of one UTC month share a bucket.
            String datekey=DateFormateHelper.getutcstringtime(nd.getnDate()).substring(0, 7);
            ArrayList<NoteDao> tempnotelist;
            if(alllist.containsKey(datekey)){
                tempnotelist=alllist.get(datekey);
            }else{
                tempnotelist=new ArrayList<NoteDao>();
            }
            tempnotelist.add(nd);
            // Putting the same list back is harmless for an existing key and inserts it for a new
            // one.
            alllist.put(datekey, tempnotelist);
        }
        mnotegrouplist.clear();
        Iterator<Map.Entry<String,ArrayList<NoteDao>>> unachievedentries = alllist.entrySet().iterator();
        while(unachievedentries.hasNext()){
            Map.Entry<String,ArrayList<NoteDao>> entryset=unachievedentries.next();
            String datekey=entryset.getKey();
            mnotegrouplist.add(datekey);
        }
        // TreeMap iterates keys in ascending order; this sort reverses them so the newest month is
        // group 0.
        Collections.sort(mnotegrouplist, monthComparator);

    }

    public void setlvadapter(){
        // A new adapter is built on every call, capturing the current data lists.
        adapter=new NoteAdapter(context, alllist, mnotegrouplist, users, typeface,longClick,mSyncImageLoader,lv,screenWidth, timeZone);
        lv.setAdapter(adapter);
        // actionID names a note to jump to; it is cleared below so the jump and highlight happen
        // only once.
        if(MyApplication.actionID!=null){
            int listpositon = 0;
            for (int i = 0; i < mnotegrouplist.size(); i++) {
                for (int j = 0; j < alllist.get(mnotegrouplist.get(i)).size(); j++) {
                    // Counts child rows up to and including the current one.
                    listpositon++;
                    if(MyApplication.actionID.equals(alllist.get(mnotegrouplist.get(i)).get(j).getnLocalPK())){
                        // Adding the group index counts the header rows above it. Example: group 0
                        // has two notes and the match is group 1's first child, so the count is 3,
                        // plus 1 gives flat position 4 (rows 0 and 3 are headers).
                        listpositon=listpositon+i;
                        lv.setSelection(listpositon);
                        adapter.setSelecteditem(i, j, true, lv);
                        // Clear the highlight after a second
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    handler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    }
                }
            }
            MyApplication.actionID=null;
        }
        // Every group is expanded on each rebuild; together with the swallowed group clicks,
        // groups can never collapse.
        for (int i = 0; i < mnotegrouplist.size(); i++) {
            lv.expandGroup(i);
        }
        // The empty-state layout is shown only when there is no month group at all.
        if(mnotegrouplist.size()==0){
            show_lin.setVisibility(View.VISIBLE);
        }else {
            show_lin.setVisibility(View.GONE);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Builds the adapter on the main thread after the first background load.
                case 0:
                    setlvadapter();
                    break;
                case 1:
                    if(adapter!=null){
                        // Clears the temporary highlight set in setlvadapter.
                        adapter.setSelecteditem(0, 0, false, lv);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences= context.getSharedPreferences(packageName+"_preferences",
                Context.MODE_PRIVATE);
        // The user is re-read on every resume, even when no reload follows.
        userid=sharedPreferences.getString("userID", "");
        userDao=db.getuserbyuserID(userid);
        // Reloads only when the application-wide flag is set, then clears it so the next resume
        // skips the reload.
        if(MyApplication.needupdate){
            // Runs on the main thread here, unlike the first load.
            initdata();
            // The adapter can still be null if the first background load has not posted yet; the
            // fields are updated anyway and setlvadapter will use them.
            if(adapter!=null){
                adapter.setdata(alllist, mnotegrouplist, users,lv, timeZone);
            }
            if(mnotegrouplist.size()==0){
                show_lin.setVisibility(View.VISIBLE);
            }else {
                show_lin.setVisibility(View.GONE);
            }
            MyApplication.needupdate=false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                intent.setClass(context, NewMemo.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoadMore(){
        Log.v("mtest", "onloadmore   "+curfrom + "  " +curto);
        // Advances the window by 15: after the first load, from 15 to 30, then from 30 to 45. It
        // advances even when the page comes back empty.
        curfrom=curto;
        curto=curfrom+15;
        ArrayList<NoteDao> alltempnotelist=db.getallshownotes(circleID, curfrom, curto, alluserstring);
        if(alltempnotelist!=null&&alltempnotelist.size()>0){
            // Only the new page is sorted before being appended, so notelist stays in date order
            // only if pages arrive in that order.
            Collections.sort(alltempnotelist, dateComparator);
            for (int i = 0; i < alltempnotelist.size(); i++) {
                notelist.add(alltempnotelist.get(i));
            }
            // All buckets are rebuilt from the full notelist rather than merged, so earlier notes
            // keep their positions relative to the new ones.
            alllist.clear();
            for (int j = 0; j < notelist.size(); j++) {
                NoteDao nd=notelist.get(j);
                String datekey=DateFormateHelper.getutcstringtime(nd.getnDate()).substring(0, 7);
                ArrayList<NoteDao> tempnotelist;
                if(alllist.containsKey(datekey)){
                    tempnotelist=alllist.get(datekey);
                }else{
                    tempnotelist=new ArrayList<NoteDao>();
                }
                tempnotelist.add(nd);
                alllist.put(datekey, tempnotelist);
            }
            mnotegrouplist.clear();
            Iterator<Map.Entry<String,ArrayList<NoteDao>>> unachievedentries = alllist.entrySet().iterator();
            while(unachievedentries.hasNext()){
                Map.Entry<String,ArrayList<NoteDao>> entryset=unachievedentries.next();
                String datekey=entryset.getKey();
                mnotegrouplist.add(datekey);
            }
            Collections.sort(mnotegrouplist, monthComparator);
            // Assumes the first load has already created the adapter.
            adapter.setdata(alllist, mnotegrouplist, users,lv, timeZone);

        }
        Log.v("mtest", "onloadmore");
        // Called on every path, so the load-more indicator stops even when no notes were added.
        onLoad();

    }

    // Newest day first; within the same day, newest record first
    Comparator<NoteDao> dateComparator = new Comparator<NoteDao>() {
        @Override
        public int compare(NoteDao lhs, NoteDao rhs) {
            GregorianCalendar lhsgc=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            lhsgc.setTimeInMillis(lhs.getnDate());
            GregorianCalendar rhsgc=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            rhsgc.setTimeInMillis(rhs.getnDate());

            lhsgc.set(GregorianCalendar.HOUR,0);
            lhsgc.set(GregorianCalendar.HOUR_OF_DAY,0);
            lhsgc.set(GregorianCalendar.MINUTE,0);
            lhsgc.set(GregorianCalendar.SECOND,0);
            lhsgc.set(GregorianCalendar.MILLISECOND,0);

            rhsgc.set(GregorianCalendar.HOUR,0);
            rhsgc.set(GregorianCalendar.HOUR_OF_DAY,0);
            rhsgc.set(GregorianCalendar.MINUTE,0);
            rhsgc.set(GregorianCalendar.SECOND,0);
            rhsgc.set(GregorianCalendar.MILLISECOND,0);
            // Same-day notes are ordered by record date; both values equal returns 0 and keeps
            // stable-sort order.
            if(lhsgc.equals(rhsgc)){
                GregorianCalendar lhsrecordgc=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                lhsrecordgc.setTimeInMillis(lhs.getnRecordDate());
                GregorianCalendar rhsrecordgc=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                rhsrecordgc.setTimeInMillis(rhs.getnRecordDate());
                if(lhsrecordgc.equals(rhsrecordgc)){
                    return 0;
                }else if(lhsrecordgc.after(rhsrecordgc)){
                    return -1;
                }else {
                    return 1;
                }
            }else if(lhsgc.after(rhsgc)){
                return -1;
            }else {
                return 1;
            }
        }
    };
    // Sorts "yyyy-MM" keys with the newest month first
    Comparator<String> monthComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // A null on either side sorts after the other element.
            if (lhs == null || rhs == null) {
                return 1;
            }
            // Parses year from characters 0-3 and month from 5-6; a key shorter than seven
            // characters or with non-digits throws.
            int lhsyear = Integer.parseInt(lhs.substring(0, 4));
            int rhsyear = Integer.parseInt(rhs.substring(0, 4));

            int lhsmonth = Integer.parseInt(lhs.substring(5, 7));
            int rhsmonth = Integer.parseInt(rhs.substring(5, 7));
            if (lhsyear == rhsyear) {
                // Within one year the larger month comes first; equal months fall into the else
                // branch and return 1.
                if (lhsmonth > rhsmonth) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (lhsyear > rhsyear) {
                return -1;
            } else {
                return 1;
            }


        }
    };

    @Override
    public void refresh() {
        initdata();
        if(adapter!=null){
            adapter.setdata(alllist, mnotegrouplist, users,lv, timeZone);
        }
        if(mnotegrouplist.size()==0){
            show_lin.setVisibility(View.VISIBLE);
        }else {
            show_lin.setVisibility(View.GONE);
        }
    }

    @Override
    public void fragmentrefresh(boolean fontsizeresresh) {
        // True only recolors the add button for themes 0 to 3 and refreshes the adapter's font
        // size; other theme values leave the tint unchanged. False does a full data reload.
        if(fontsizeresresh){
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
            if(adapter!=null){
                adapter.setfontsize();
            }
        }else{
            refresh();
        }
    }

    private void onLoad() {
        // Stops both the pull-to-refresh and the load-more indicators of the list.
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    @Override
    public void onRefresh() {


    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(downloadOkReceiver);
        super.onDestroy();
    }

    public class DownloadOkReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            // Downloads that arrive before the adapter exists are ignored.
            if(adapter!=null){

                // When the adapter reports last position 0, the whole list is reloaded instead of
                // patching one view.
                if(adapter.getlastposition()==0){
                    refresh();
                }else {
                    String uuid=intent.getStringExtra("uuid");
                    // The image view is located by its tag, which equals the broadcast's uuid, so
                    // only a view currently in the list is updated.
                    ImageView imageview=(ImageView) lv.findViewWithTag(uuid);
                    if(imageview!=null){
                        // Drops the last two characters of the uuid; a note whose image-id string
                        // contains the rest has its tagged container made visible.
                        String imageuuid=uuid.substring(0, uuid.length()-2);
                        for (int i = 0; i < notelist.size(); i++) {
                            if(notelist.get(i).getNoteimageids()==null||notelist.get(i).getNoteimageids().equals("")){
                                continue;
                            }else if(notelist.get(i).getNoteimageids().contains(imageuuid)){
                                LinearLayout tempview=(LinearLayout) lv.findViewWithTag(notelist.get(i).getnLocalPK());
                                if(tempview!=null){
                                    tempview.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // The downloaded bitmap is loaded by the full uuid and set on the view
                        // found above.
                        imageview.setImageBitmap(BitmapHelper.getbitmapbyuuid(context,uuid));
                    }

                }

            }

        }
    }

}
