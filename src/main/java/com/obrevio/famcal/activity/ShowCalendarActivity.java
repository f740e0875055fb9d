/*
 * Lists the calendars from the system calendar provider, one always-expanded group per account,
 * and lets a tap show or hide one. initdata reads the provider's rows sorted by account name into
 * mData (account name to its calendars) and mGrouList (account names in first-seen order), and
 * CalendarListAdapter shows them. A child tap flips that calendar's VISIBLE value between 0 and 1
 * in the provider, raises MyApplication.needupdate and hands the same lists back to the adapter.
 * Group taps are consumed, so the groups cannot be collapsed.
 */
package com.obrevio.famcal.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.CalendarListAdapter;
import com.obrevio.famcal.dao.DOCalendar;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The phone's calendars, grouped by account: tapping one shows or hides its events (the
 * calendar's VISIBLE flag, which the local event list reads).
 */
public class ShowCalendarActivity extends NormalBaseActivity {
    /**
     * The column order is the index order initdata reads: 0 id, 1 account name, 2 account type, 3
     * display name, 4 color, 5 visible.
     */
    private static final String[] PROJECTION = {Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE,
            Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR, Calendars.VISIBLE};
    /**
     * The adapter finds a group's children by looking up the account name at that position in
     * mGrouList.
     */
    private TreeMap<String, ArrayList<DOCalendar>> mData = new TreeMap<String, ArrayList<DOCalendar>>();
    /**
     * Holds each account name once, in the order the sorted cursor first yields it; this order
     * sets the group positions.
     */
    private ArrayList<String> mGrouList = new ArrayList<String>();
    private CalendarListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both arrays are indexed by whichtheme, so it must be 0 to 3; a value outside that range
        // throws ArrayIndexOutOfBoundsException. The order matches the blue, orange, green, purple
        // switch used elsewhere.
        int[] themes = MyApplication.backtheme
                ? new int[]{R.style.BlackCirclebluetheme, R.style.BlackCircleorangetheme, R.style.BlackCirclegreentheme, R.style.BlackCirclepurpletheme}
                : new int[]{R.style.Circlebluetheme, R.style.Circleorangetheme, R.style.Circlegreentheme, R.style.Circlepurpletheme};
        setTheme(themes[MyApplication.whichtheme]);
        SetStatusBarColorUntil.setStatusBarColor(this, 1);
        setContentView(R.layout.showcalendar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.events_showcalendars));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.calendar_elv);
        // Both lists must be filled before the adapter is built and before the expand loop reads
        // mGrouList's size.
        initdata();
        adapter = new CalendarListAdapter(this, mData, mGrouList);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        for (int i = 0; i < mGrouList.size(); i++) {
            listView.expandGroup(i);
        }
        // Returning true consumes group clicks, so the groups opened above stay open.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes mGrouList, whose name is the key into mData; childPosition
                // indexes that account's list.
                DOCalendar calendar = mData.get(mGrouList.get(groupPosition)).get(childPosition);
                // Turns 1 into 0 and any other value into 1; for example, a stored 0 becomes 1.
                calendar.setFamcalvisible(calendar.getFamcalvisible() == 1 ? 0 : 1);
                ContentValues values = new ContentValues();
                values.put(Calendars.VISIBLE, calendar.getFamcalvisible());
                // Only this calendar's row changes, addressed by its _id appended to the Calendars
                // URI. The write goes to the system provider, not to the app's own database.
                getContentResolver().update(ContentUris.withAppendedId(Calendars.CONTENT_URI, calendar.get_id()), values, null, null);
                MyApplication.needupdate = true;
                // Passes the same map and list, which now hold the toggled value, so the row
                // redraws with its new state.
                adapter.setdata(mData, mGrouList);
                return true;
            }
        });
    }

    private void initdata() {
        // Sorting by account name at query time makes mGrouList come out in account-name order.
        Cursor cursor = getContentResolver().query(Calendars.CONTENT_URI, PROJECTION, null, null, Calendars.ACCOUNT_NAME);
        // A null cursor leaves both lists empty, so the screen shows no groups.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            DOCalendar calendar = new DOCalendar();
            calendar.set_id(cursor.getInt(0));
            calendar.setAccount_name(cursor.getString(1));
            calendar.setAccount_type(cursor.getString(2));
            calendar.setCalendar_displayName(cursor.getString(3));
            calendar.setCalendar_color(cursor.getInt(4));
            calendar.setFamcalvisible(cursor.getInt(5));
            // The first calendar of an account creates its list and its group entry, so each name
            // enters mGrouList only once.
            if (!mData.containsKey(calendar.getAccount_name())) {
                mData.put(calendar.getAccount_name(), new ArrayList<DOCalendar>());
                mGrouList.add(calendar.getAccount_name());
            }
            mData.get(calendar.getAccount_name()).add(calendar);
        }
        cursor.close();
    }
}
