/*
 * Shows a circle's notes in an expandable list, grouped by the UTC month of each note's date with
 * the newest month first and the newest note first in each month. onCreateView starts a worker
 * thread that runs initdata to build the shared alllist map and mnotegrouplist keys, then posts
 * message 0 so setlvadapter binds them on the main thread. Later reloads from onResume, refresh
 * and fragmentrefresh rebuild the same two collections and pass them to the existing adapter
 * through setdata. Paging keeps a curfrom/curto window of 15 notes, and a "downloadok" broadcast
 * receiver fills in note images as they finish downloading.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class NotesFragment extends Fragment implements View.OnClickListener, LongClickInterface, ActivityInterface, AgendaListenerInterface {

    private CircleDBHelper db;
    private Activity context;
    private ImageView nomemo_iv;
    private LinearLayout show_lin;
    private FloatingActionButton add_iv;
    private LoadMoreExpandListView lv;
    private NoteAdapter adapter;
    /**
     * Month key to that month's notes; the TreeMap keeps keys ascending, so display order comes
     * from mnotegrouplist instead.
     */
    private TreeMap<String, ArrayList<NoteDao>> alllist;
    /**
     * Group keys in display order; a group position indexes this list, and the key then indexes
     * alllist.
     */
    private ArrayList<String> mnotegrouplist = new ArrayList<String>();
    private SPHelper spHelper;
    private TimeZone timeZone;
    private String userid;
    private String circleID;
    private UserDao userDao;
    private ArrayList<UserDao> users;
    private LongClick longClick;
    private Typeface typeface;
    private String alluserstring;

    private MSyncImageLoader mSyncImageLoader;
    private DownloadOkReceiver downloadOkReceiver;
    private int screenWidth;

    /**
     * Every note loaded so far across all pages; onLoadMore appends to it and rebuilds alllist
     * from the whole list.
     */
    private ArrayList<NoteDao> notelist = new ArrayList<NoteDao>();
    /**
     * Window of rows passed to getallshownotes; initdata resets curfrom to 0 but keeps curto, so
     * after two load-more calls a reload asks for rows 0 to 45.
     */
    private int curto = 15;
    private int curfrom = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is kept for database, preference and receiver calls, so this fragment must
        // be attached before onCreate runs.
        context = getActivity();
        db = new CircleDBHelper(context);
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userID", "");
        // circleID is read only here, while userid is read again in initdata and onResume.
        circleID = sharedPreferences.getString("circleID", "");
        userDao = db.getuserbyuserID(userid);

        longClick = new LongClick(context, circleID, db, userDao);
        longClick.addlongclick(this);


        mSyncImageLoader = new MSyncImageLoader();
        mSyncImageLoader.setCacheDir("/mnt/sdcard/FamCal/IMAGESFOLDER/");
        IntentFilter filter = new IntentFilter();
        filter.addAction("downloadok");
        downloadOkReceiver = new DownloadOkReceiver();
        // Registered with the activity, so onDestroy must unregister it from the same context.
        context.registerReceiver(downloadOkReceiver, filter);

        // The width is not used here; it is passed on to NoteAdapter.
        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notesfragment, container, false);
        initviews(view);

        // initdata runs off the main thread, so the list is not bound until handler receives
        // message 0 and calls setlvadapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
                handler.sendEmptyMessage(0);
            }
        }).start();

        return view;
    }

    private void initviews(View view) {
        nomemo_iv = view.findViewById(R.id.no_memoiv);
        show_lin = view.findViewById(R.id.noitem_lin);
        add_iv = view.findViewById(R.id.add_iv);
        lv = view.findViewById(R.id.note_lv);
        lv.setGroupIndicator(null);
        lv.setXListViewListener(this);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        add_iv.setOnClickListener(this);
        lv.setDivider(null);
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so the groups that setlvadapter expands
                // cannot be collapsed by a tap.
                return true;
            }
        });
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row carries its type in a tag; only rows tagged 1 open a note, other rows
                // are left to the list's default handling.
                int fabmode = (Integer) v.getTag(R.id.fab_type);
                if (fabmode == 1) {
                    Intent intent = new Intent();
                    intent.setClass(context, NoteDetials.class);
                    Bundle bundle = new Bundle();
                    // The group position gives the month key and the child position gives the note
                    // in that month; NoteDetials receives the note's local primary key as "id".
                    bundle.putString("id", alllist.get(mnotegrouplist.get(groupPosition)).get(childPosition).getnLocalPK());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                return false;
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                int fabmode = (Integer) v.getTag(R.id.fab_type);
                if (fabmode == 1) {
                    // Positions come from the row's tags, not from the flat position argument,
                    // which also counts group header rows.
                    int groupposition = (int) v.getTag(R.id.fab_groupposition);
                    int childposition = (int) v.getTag(R.id.fab_childposition);
                    longClick.showlongclick(null, null, alllist.get(mnotegrouplist.get(groupposition)).get(childposition), null, null, 3);
                }
                // Returning true consumes every long press, including rows with other tags.
                return true;
            }
        });
    }

    /**
     * Sorts notes newest first by the UTC day of getnDate, then newest first by getnRecordDate
     * within a day. For a note dated day 5 against one dated day 3, the day-5 note gets -1 and
     * comes first; two notes on the same day at 09:00 and 18:00 fall through to their record
     * dates.
     */
    Comparator<NoteDao> comparator1 = new Comparator<NoteDao>() {
        @Override
        public int compare(NoteDao o1, NoteDao o2) {
            GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(o1.getnDate());
            GregorianCalendar cal1 = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal1.setTimeInMillis(o2.getnDate());
            // Clearing both hour fields and all smaller fields truncates each calendar to UTC
            // midnight, so notes on the same UTC day compare equal here.
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal1.set(Calendar.HOUR, 0);
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);
            int i;
            if (cal.equals(cal1)) {
                GregorianCalendar mcal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                mcal.setTimeInMillis(o1.getnRecordDate());
                GregorianCalendar mcal1 = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                mcal1.setTimeInMillis(o2.getnRecordDate());
                if (mcal.equals(mcal1)) {
                    i = 0;
                } else if (mcal.after(mcal1)) {
                    i = -1;
                } else {
                    i = 1;
                }
            } else {
                if (cal.after(cal1)) {
                    i = -1;
                } else {
                    i = 1;
                }
            }

            return i;
        }
    };
    /**
     * Orders "yyyy-MM"-style keys newest first: year from characters 0 to 3, month from characters
     * 5 and 6. For two keys in the same year with months 11 and 04, 11 > 4 gives -1, so month 11
     * comes first. Equal keys and null keys get 1, but TreeMap keys are unique, so equal keys do
     * not reach it.
     */
    Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            if (o1 != null && o2 != null) {
                int year1 = Integer.parseInt(o1.substring(0, 4));
                int year2 = Integer.parseInt(o2.substring(0, 4));
                int month1 = Integer.parseInt(o1.substring(5, 7));
                int month2 = Integer.parseInt(o2.substring(5, 7));
                if (year1 == year2) {
                    if (month1 > month2) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    if (year1 > year2) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else {
                return 1;
            }
        }
    };

    /**
     * Synchronized so that the worker thread from onCreateView and main-thread callers such as
     * onResume and refresh do not rebuild alllist and mnotegrouplist at the same time.
     */
    private synchronized void initdata() {
        // setbacktheme touches a view, so it is posted to the UI thread instead of running on the
        // calling thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setbacktheme();
            }
        });
        timeZone = spHelper.getTimeZone();
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userID", "");
        // Requires userDao from onCreate or onResume to be non-null, since its colors are passed
        // along with the circle and user ids.
        users = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userid);
        alluserstring = "";
        for (int n = 0; n < users.size(); n++) {
            // Each email is followed by a comma, so two users give "a,b," with a trailing comma;
            // this string is reused by onLoadMore.
            alluserstring = alluserstring + users.get(n).getUserEmail() + ",";
        }
        // A new map is built rather than cleared, so an adapter still holds the old map until
        // setdata or setlvadapter hands it the new one.
        alllist = new TreeMap<>();
        curfrom=0;
        notelist = db.getallshownotes(circleID,curfrom, curto, alluserstring);
        Collections.sort(notelist, comparator1);
        Log.v("mtest", notelist.size() + "sssssnotelist");
        // Because notelist is sorted first, adding in list order keeps each month's notes newest
        // first.
        for (int y = 0; y < notelist.size(); y++) {
            NoteDao noteDao = notelist.get(y);
            // The first seven characters of the UTC date string form the month key, which the
            // string comparator parses at fixed offsets.
            String monthly = DateFormateHelper.getutcstringtime(noteDao.getnDate()).substring(0, 7);
            ArrayList<NoteDao> alist = new ArrayList<>();
            if (alllist.containsKey(monthly)) {
                alist = alllist.get(monthly);
            }
            alist.add(noteDao);
            alllist.put(monthly, alist);
        }

        mnotegrouplist.clear();
        for (Map.Entry<String, ArrayList<NoteDao>> entry : alllist.entrySet()) {
            String key = entry.getKey();
            mnotegrouplist.add(key);
        }
        // Re-sorts the ascending TreeMap keys so the newest month is group 0.
        Collections.sort(mnotegrouplist, comparator);
    }

    public void setlvadapter() {
        // Creates a fresh adapter each time; later reloads reuse it through setdata instead.
        adapter = new NoteAdapter(context, alllist, mnotegrouplist, users, typeface, longClick, mSyncImageLoader, lv, screenWidth, timeZone);
        lv.setAdapter(adapter);
        // Every group is expanded, and onGroupClick stops the user from collapsing them.
        for (int i = 0; i < mnotegrouplist.size(); i++) {
            lv.expandGroup(i);
        }

        // The empty-state layout is shown only when no month groups exist.
        if (mnotegrouplist.size() == 0) {
            show_lin.setVisibility(View.VISIBLE);
        } else {
            show_lin.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on that
     * thread's looper where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                setlvadapter();
            }
        }
    };

    private void setbacktheme() {
        if (MyApplication.backtheme) {
            nomemo_iv.setImageResource(R.drawable.no_mono_black);
        } else {
            nomemo_iv.setImageResource(R.drawable.no_mono);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userID", "");
        userDao = db.getuserbyuserID(userid);
        // needupdate is a global flag; the reload here runs on the main thread and the flag is
        // cleared only after the adapter has the new data.
        if (MyApplication.needupdate) {
            initdata();
            // The adapter is null until the first background load has been posted, and then only
            // the collections are rebuilt.
            if (adapter != null) {
                adapter.setdata(alllist, mnotegrouplist, users, lv, timeZone);
            }
            if (mnotegrouplist.size() == 0) {
                show_lin.setVisibility(View.VISIBLE);
            } else {
                show_lin.setVisibility(View.GONE);
            }
            MyApplication.needupdate = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context, NewMemo.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onLoadMore() {
        Log.v("mtest","onloadmore   "+curfrom +"  "+curto);
            // Moves the window one page forward: the first call turns 0 to 15 into 15 to 30.
            curfrom = curto;
            curto = curto + 15;
            ArrayList<NoteDao> list = db.getallshownotes(circleID,curfrom ,curto, alluserstring);
            if (list != null && list.size() > 0) {
                // Each new page is sorted on its own and appended after the earlier notes, then
                // the whole list is regrouped.
                Collections.sort(list,comparator1);
                for (int k = 0; k < list.size(); k++) {
                    notelist.add(list.get(k));
                }

                // The map is cleared in place rather than replaced, so the adapter's reference to
                // it stays the same object.
                alllist.clear();
                for (int y = 0; y < notelist.size(); y++) {
                    NoteDao noteDao = notelist.get(y);
                    String monthly = DateFormateHelper.getutcstringtime(noteDao.getnDate()).substring(0, 7);
                    ArrayList<NoteDao> alist = new ArrayList<>();
                    if (alllist.containsKey(monthly)) {
                        alist = alllist.get(monthly);
                    }
                    alist.add(noteDao);
                    alllist.put(monthly, alist);
                }

                mnotegrouplist.clear();
                for (Map.Entry<String, ArrayList<NoteDao>> entry : alllist.entrySet()) {
                    String key = entry.getKey();
                    mnotegrouplist.add(key);
                }
                Collections.sort(mnotegrouplist, comparator);
                // Assumes setlvadapter has already run, since adapter is used without a null check
                // here.
                adapter.setdata(alllist, mnotegrouplist, users, lv, timeZone);

            }

            Log.v("mtest","onloadmore");
            // Called even when the page is empty, so the list's refresh and load-more indicators
            // always stop.
            onLoad();

    }

    @Override
    public void onRefresh() {
    }

    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    /**
     * Unconditional form of the onResume reload; the background thread is not used here, so the
     * database read runs on the caller's thread.
     */
    @Override
    public void refresh() {
        initdata();
        if (adapter != null) {
            adapter.setdata(alllist, mnotegrouplist, users, lv, timeZone);
        }
        if (mnotegrouplist.size() == 0) {
            show_lin.setVisibility(View.VISIBLE);
        } else {
            show_lin.setVisibility(View.GONE);
        }
    }

    @Override
    public void fragmentrefresh(boolean needset) {
        if (needset) {
            // Themes 0 to 3 set the add button's tint; any other value leaves the current tint.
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
            // With needset true, only the tint and adapter font size change, and the note data is
            // not reloaded.
            if (adapter != null) {
                adapter.setfontsize();
            }
        } else {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(downloadOkReceiver);
        super.onDestroy();
    }

    /**
     * Not read or written anywhere in this class.
     */
    private ArrayList<String> downloadingids = new ArrayList<>();

    public class DownloadOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Broadcasts that arrive before the first list is bound are ignored.
            if (adapter == null) {
                return;
            }
            int lastpos = adapter.getlastposition();
            // When the adapter reports last position 0, the whole list is reloaded instead of
            // updating one image view.
            if (lastpos != 0) {
                String uuid = intent.getStringExtra("uuid");
                // The image view is found by its uuid tag; if that row is not currently inflated,
                // the broadcast changes nothing.
                ImageView iv = lv.findViewWithTag(uuid);
                if (iv != null) {
                    // The image uuid carries a two-character suffix after the note's image id
                    String id = uuid.substring(0, uuid.length() - 2);
                    for (int z = 0; z < notelist.size(); z++) {
                        if (notelist.get(z).getNoteimageids() != null && !notelist.get(z).getNoteimageids().equals("")) {
                            // Uses a substring match on the note's image id string, so every note
                            // whose ids contain this id has its image container, tagged with the
                            // note's local key, made visible.
                            if (notelist.get(z).getNoteimageids().contains(id)) {
                                LinearLayout linear_image = lv.findViewWithTag(notelist.get(z).getnLocalPK());
                                if (linear_image != null) {
                                    linear_image.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // The bitmap is read by the full uuid, including the two-character suffix
                    // removed above.
                    Bitmap bit = BitmapHelper.getbitmapbyuuid(context, uuid);
                    iv.setImageBitmap(bit);
                }
            } else {
                refresh();
            }
        }
    }
}
