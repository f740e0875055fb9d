/*
 * Shows a two-pane contacts screen: a list of contact groups that can be dragged into a new order,
 * beside a list of the contacts in the chosen group. Contacts for the current circle are read from
 * the database on a background thread and split into groups, contacts keyed by group ID, and every
 * non-group contact; a handler message then builds both adapters on the main thread. The chosen
 * group ID is kept in shared preferences under "choosegroup", where "all" means every contact.
 * Both lists are reloaded from the same in-memory collections on resume and on refresh. Sort mode,
 * switched on when the long-click helper reports it, enables dragging; each drop renumbers groups
 * in memory and the done footer writes the order to the database.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.AddContactActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.ContactDetailsActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.SysContacts;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.draglistview.DragSortController;
import com.obrevio.famcal.draglistview.DragSortListView;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.large.adapter.ContactGroupLargeAdapter;
import com.obrevio.famcal.large.adapter.ContactLargeAdapter;
import com.obrevio.famcal.setview.LongClick;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

public class LargeContactsFragment extends Fragment
        implements LongClickInterface, ActivityInterface, View.OnClickListener {


    /**
     * Created in setlvadapter together with adapter, footView and done_rl, so it is null until the
     * first background load has finished.
     */
    public SectionController c;
    private CircleDBHelper db;
    private UserDao userDao;
    private String circleID, userID;
    /**
     * Rows whose isgroup flag is 1, kept in ascending sort-number order; group list position p (1
     * to size) maps to index p - 1 here.
     */
    private ArrayList<ContactsDao> groupcontacts;
    /**
     * Non-group contacts keyed by their groupID; contacts with a null groupID are absent here but
     * still appear in allsubcontacts.
     */
    private TreeMap<String, ArrayList<ContactsDao>> subcontacts = new TreeMap<>();
    /**
     * Orders groups by ascending sort number after casting each to int; equal numbers compare as
     * 0, so Collections.sort keeps their existing relative order.
     */
    static Comparator<ContactsDao> comparator = new Comparator<ContactsDao>() {

        public int compare(ContactsDao measureFileBeanF,
                           ContactsDao measureFileBeanS) {
            int f = (int) measureFileBeanF.getGroupsortnumber();
            int s = (int) measureFileBeanS.getGroupsortnumber();
            int status = 1;
            if (f > s) {
                status = 1;

            } else if (f == s) {
                status = 0;
            } else {
                status = -1;
            }
            return status;
        }
    };
    private LongClick longClick;
    private ContactGroupLargeAdapter adapter;
    private Activity context;
    /**
     * True while the group list is in drag-to-sort mode; group row clicks are ignored and a float
     * view is built for dragging only while it is set.
     */
    private boolean issort;

    private Toolbar toolbar;
    private TextView shuline_tv;
    private FloatingActionButton add_iv;
    private DragSortListView group_lv;

    /**
     * Either the literal "all" or the contact ID of a group row; it selects which list the right
     * pane shows and which group a new contact is added to.
     */
    private String selectedid;
    private View footView;
    private RelativeLayout done_rl;

    private DragSortListView item_lv;
    /**
     * Count of non-group contacts from the last load, passed to the group adapter.
     */
    private int allnum;
    /**
     * Cleared and refilled in place on each load instead of being replaced, so any adapter that
     * was handed this list sees the new contents.
     */
    private ArrayList<ContactsDao> allsubcontacts = new ArrayList<>();
    private ContactLargeAdapter cadapter;
    private ArrayList<ContactsDao> allcontacts;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Circle and user IDs are read once here; onResume re-reads only the user ID.
        context = getActivity();
        db = new CircleDBHelper(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() +
                "_preferences", Context.MODE_PRIVATE);
        userID = sharedPreferences.getString("userID", "");
        circleID = sharedPreferences.getString("circleID", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.largecontactsfragment, container, false);
        initviews(view);
        // Both adapters are cleared so getdata does nothing until the background load below has
        // built new ones.
        adapter = null;
        cadapter = null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
                // Message 0 makes the handler call setlvadapter on its own looper, because views
                // must not be touched from this worker thread.
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
        return view;
    }

    private void initviews(View view) {

        // The toolbar belongs to the host activity, not to this fragment's layout, so it is looked
        // up on the activity.
        toolbar = (Toolbar) context.findViewById(R.id.toolbarheng);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        add_iv = (FloatingActionButton) view.findViewById(R.id.add_iv);
        group_lv = (DragSortListView) view.findViewById(R.id.group_lv);
        item_lv = (DragSortListView) view.findViewById(R.id.item_lv);
        item_lv.setDragEnabled(false);
        add_iv.setOnClickListener(this);
        shuline_tv = (TextView) view.findViewById(R.id.line_tv);


        group_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is treated as the "all" row and groupcontacts.size() + 1 as the
                // add-group row; only the rows between them map to a group, at index i - 1.
                if (i != 0 && i != (groupcontacts.size() + 1)) {
                    ContactsDao dao = groupcontacts.get(i - 1);
                    longClick.showlongclick(null, null, null, dao, null,
                            4);
                }
                return true;
            }
        });
        group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Taps are ignored during sort mode so a drag does not also change the selection.
                if (!issort) {
                    ArrayList<ContactsDao> datass = new ArrayList<>();
                    if (i == (groupcontacts.size() + 1)) {
                        addnewgroup();
                    } else {
                        if (i == 0) {
                            selectedid = "all";
                            datass = allsubcontacts;

                        } else {
                            ContactsDao dao = groupcontacts.get(i - 1);
                            selectedid = dao.getContactID();
                            // A group with no contacts has no map entry and yields null here; the
                            // null check below swaps in an empty list before it reaches the
                            // adapter.
                            datass = subcontacts.get(selectedid);
                        }

                        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("choosegroup", selectedid);
                        // The choice is saved synchronously so initdata restores the same group
                        // after the next load.
                        edit.commit();
                        if (adapter != null) {
                            adapter.setselected(selectedid);
                        }


                        if (cadapter != null) {
                            if (datass == null) {
                                datass = new ArrayList<>();
                            }
                            cadapter.setdata(datass);
                        }
                    }

                }

            }
        });

        item_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                ContactsDao dao;
                // Positions index the same list that setlvadapter or getdata last gave the contact
                // adapter: allsubcontacts for "all", otherwise that group's list.
                if (selectedid.equals("all")) {
                    dao = allsubcontacts.get(i);
                } else {
                    ArrayList<ContactsDao> contactsDaos = subcontacts.get(selectedid);
                    dao = contactsDaos.get(i);
                }
                longClick.showlongclick(null, null, null, dao, null,
                        4);

                return true;
            }
        });

        item_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ContactsDao dao;
                if (selectedid.equals("all")) {
                    dao = allsubcontacts.get(i);
                } else {
                    ArrayList<ContactsDao> contactsDaos = subcontacts.get(selectedid);
                    dao = contactsDaos.get(i);
                }
                Intent intent = new Intent();
                intent.setClass(context, ContactDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Only the contact ID is passed on; the details screen receives no contact data
                // directly.
                bundle.putString("contactID", dao.getContactID());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        setbacktheme();
    }

    /**
     * Runs on the worker thread for the first load and on the main thread from getdata later. It
     * replaces groupcontacts and subcontacts, refills allsubcontacts, and checks the saved
     * selection.
     */
    private void initdata() {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() +
                "_preferences", Context.MODE_PRIVATE);
        selectedid = sharedPreferences.getString("choosegroup", "all");
        userDao = db.getuserbyuserID(userID);
        // A new LongClick is built on every load and registers this fragment through addlongclick,
        // so its refresh calls come back here.
        longClick = new LongClick(context, circleID, db, userDao);
        longClick.addlongclick(this);

        allcontacts = db.getallcontacts(circleID);
        // Debug logging of the loaded row count.
        Log.v("mtest",allcontacts.size()+" 11111112222");
        groupcontacts = new ArrayList<>();
        subcontacts = new TreeMap<>();
        allsubcontacts.clear();
        allnum = 0;
        for (int i = 0; i < allcontacts.size(); i++) {
            if (allcontacts.get(i).getIsgroup() == 1) {
                groupcontacts.add(allcontacts.get(i));
                Log.v("mtest","11111111comeisgroup"+i+"   "+allcontacts.get(i).getGroupName());
            } else {
                String groupID = allcontacts.get(i).getGroupID();
                // Display names are built only for contacts that have a group ID; the others keep
                // whatever person name they already had.
                if (groupID != null) {
                    ArrayList<ContactsDao> contactsDaos;
                    if (subcontacts.containsKey(groupID))
                        contactsDaos = subcontacts.get(groupID);
                    else
                        contactsDaos = new ArrayList<>();

                    ContactsDao dao = allcontacts.get(i);
                    String personFirstName = "";
                    String personLastName = "";
                    String personMiddleName = "";
                    // Each present part is joined with a trailing space except the last name. For
                    // example, first "Ann", middle null and last "Lee" gives "Ann Lee", while
                    // first "Ann" with no other parts gives "Ann " with a trailing space.
                    if (dao.getPersomFirstName() != null) {
                        personFirstName = dao.getPersomFirstName() + " ";
                    }
                    if (dao.getPersonLastName() != null) {
                        personLastName = dao.getPersonLastName();
                    }
                    if (dao.getPersonMiddleName() != null) {
                        personMiddleName = dao.getPersonMiddleName() + " ";
                    }
                    allcontacts.get(i).setPersonName(personFirstName + personMiddleName + personLastName);
                    contactsDaos.add(allcontacts.get(i));
                    subcontacts.put(groupID, contactsDaos);
                }
                // Every non-group contact is counted and listed here, whether or not it has a
                // group ID.
                allnum++;
                allsubcontacts.add(allcontacts.get(i));
            }
        }

        // A saved group ID that no longer matches any group, for example after the group was
        // deleted, is reset to "all" in memory and in preferences.
        if (!selectedid.equals("all")) {
            boolean ishavegroup = false;
            for (int i = 0; i < groupcontacts.size(); i++) {
                if (groupcontacts.get(i).getContactID().equals(selectedid)) {
                    ishavegroup = true;
                    break;
                }
            }
            if (!ishavegroup) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("choosegroup", "all");
                edit.commit();
                selectedid = "all";
            }

        }

        // Sorting after the split means the group list always reaches the adapter in sort-number
        // order.
        Collections.sort(groupcontacts, comparator);
    }

    /**
     * Picks dark-theme or light-theme colours from MyApplication.backtheme and applies them to the
     * footer, if it exists yet, and to the divider line between the panes.
     */
    private void setbacktheme() {
        int textcolor;
        int linecolor;
        if (MyApplication.backtheme) {
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
        } else {
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
        }
        if (footView != null) {
            TextView list_title = (TextView) footView.findViewById(R.id.list_title);
            TextView line_tv = (TextView) footView.findViewById(R.id.line_tv);
            list_title.setTextColor(textcolor);
            line_tv.setBackgroundColor(linecolor);
        }
        shuline_tv.setBackgroundColor(linecolor);
    }

    /**
     * Same colour choice as setbacktheme but limited to the footer; it is called right after the
     * footer is inflated.
     */
    private void setdonecolor() {
        int textcolor;
        int linecolor;
        if (MyApplication.backtheme) {
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            linecolor = context.getResources().getColor(R.color.blackline_color);
        } else {
            textcolor = context.getResources().getColor(R.color.circle_black);
            linecolor = context.getResources().getColor(R.color.line_color);
        }

        if (footView != null) {
            TextView list_title = (TextView) footView.findViewById(R.id.list_title);
            TextView line_tv = (TextView) footView.findViewById(R.id.line_tv);
            list_title.setTextColor(textcolor);
            line_tv.setBackgroundColor(linecolor);
        }
    }

    /**
     * Runs on the main thread once the first load is done. It builds both adapters and wires the
     * group list for dragging.
     */
    private void setlvadapter() {
        adapter = new ContactGroupLargeAdapter(context, groupcontacts, subcontacts, allnum, selectedid);
        // The footer is added only once, because group_lv persists across reloads; it is added as
        // not selectable, so taps on it reach only done_rl's own listener.
        if (footView == null) {
            footView = View.inflate(context, R.layout.largelistsortdone, null);
            group_lv.addFooterView(footView, null, false);
            done_rl = (RelativeLayout) footView.findViewById(R.id.done_rl);
            done_rl.setOnClickListener(this);
            // The done button stays hidden until refresh puts the list into sort mode.
            done_rl.setVisibility(View.GONE);
            setdonecolor();
        }
        group_lv.setAdapter(adapter);
        group_lv.setDivider(null);

        ArrayList<ContactsDao> datass;
        if (selectedid.equals("all")) {
            datass = allsubcontacts;
        } else {
            datass = subcontacts.get(selectedid);
        }
        cadapter = new ContactLargeAdapter(context, datass);
        item_lv.setAdapter(cadapter);
        item_lv.setDivider(null);
        // The controller serves as both float-view manager and touch listener, so drags start only
        // from the drag handle it names.
        c = new SectionController(group_lv, adapter);
        group_lv.setDropListener(onDrop);
        group_lv.setFloatViewManager(c);
        group_lv.setOnTouchListener(c);
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        Bundle bundle;
        int id = view.getId();
        // The new contact screen receives the current selection, which can be "all".
        if (id == R.id.add_iv) {
            intent = new Intent();
            bundle = new Bundle();
            bundle.putString("groupID", selectedid);
            intent.putExtras(bundle);
            intent.setClass(context, AddContactActivity.class);
            startActivity(intent);
        } else if (id == R.id.done_rl) {
            group_lv.setLongClickable(true);
            group_lv.setClickable(true);
            adapter.issort(false);
            if (longClick != null)
                longClick.setissort(false);
            add_iv.setVisibility(View.VISIBLE);
            c.setSortEnabled(false);
            issort = false;
            done_rl.setVisibility(View.GONE);
            savecontactsortnum();
        } else if (id == R.id.title_import_rl) {
            if (MyApplication.isIAB) {
                PermissionUtils.requestPermission(context, 2, mPermissionGrant);
            } else {
                intent = new Intent();
                intent.setClass(context, CircleGold.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void fragmentrefresh(boolean showbutton) {
        if (showbutton) {
            // Themes 0 to 3 map to blue, orange, green and purple tints; any other value leaves
            // the button's tint unchanged.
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

        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        userID = sharedPreferences.getString("userID", "");
        // The user is looked up again in case the stored user ID changed while the fragment was
        // paused; the reload is skipped if the adapters are not built yet.
        userDao = db.getuserbyuserID(userID);
        getdata();
        setbacktheme();
    }


    @Override
    public void refresh() {
        // The LongClick helper owns the sort-mode flag. When it is set, the UI switches into sort
        // mode without reloading, so an unsaved drag order is not overwritten.
        if (longClick != null && longClick.getissort()) {
            // The adapter check also guards c and done_rl, since setlvadapter creates all three
            // together.
            if (adapter != null) {
                adapter.issort(true);
                group_lv.setLongClickable(false);
                group_lv.setClickable(false);
                add_iv.setVisibility(View.GONE);
                c.setSortEnabled(true);
                issort = true;
                done_rl.setVisibility(View.VISIBLE);
            }

        } else {
            getdata();
        }

    }

    // 弹出输入框，添加新的Group
    private void addnewgroup() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.changenamedialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setTitle(R.string.newgroup)
                .setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);
        final AlertDialog dialog = builder.create();
        // The positive button listener is attached after show because getButton returns the button
        // only once the dialog is shown.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final EditText email_et = view.findViewById(R.id.send_name);
        email_et.setHint(R.string.groupname);
        email_et.requestFocus();
        // The keyboard is requested 200 ms later, after the dialog window has focus. The timer
        // cancels itself after its one run, and the request is posted to the view so it runs on
        // the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                email_et.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) email_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(email_et, 0);
                    }
                });
            }

        }, 200);
        ((Button) dialog.getButton(DialogInterface.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email_et.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.nogroupnametip, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    savegroup(email_et.getText().toString());
                    getdata();
                }
            }
        });
    }

    //保存group
    private void savegroup(String name) {
        // The new group is placed after all others. For example, existing sort numbers 0, 2 and 5
        // give 6; with no groups, or all at 0, it gets 1.
        int maxsort = 0;
        for (int i = 0; i < groupcontacts.size(); i++) {
            if (groupcontacts.get(i).getGroupsortnumber() > maxsort) {
                maxsort = (int) groupcontacts.get(i).getGroupsortnumber();
            }
        }

        ContactsDao dao = new ContactsDao();
        dao.setCircleID(circleID);
        // A random UUID serves as the new group's contact ID, which is also the key later used for
        // selection and for subcontacts.
        dao.setContactID(UUID.randomUUID().toString());
        dao.setCreateDate(System.currentTimeMillis());
        dao.setGroupName(name);
        dao.setGroupsortnumber(maxsort + 1);
        dao.setIsDelete(0);
        dao.setIsgroup(1);
        dao.setLastUpdateTime(System.currentTimeMillis());
        // The new row is flagged with sync status 1 and no delete flag before insertion.
        dao.setSyncstatus(1);
        db.insertcontact(dao, true);

    }

    /**
     * Reloads only when the group adapter exists, then pushes the refreshed collections and
     * selection into both adapters. A missing group entry gives the contact adapter null here.
     */
    private void getdata() {
        if (adapter != null) {
            initdata();
            adapter.setdata(groupcontacts, subcontacts, allnum, selectedid);
        }

        if (cadapter != null) {
            ArrayList<ContactsDao> datass = new ArrayList<>();
            if (selectedid.equals("all")) {
                datass = allsubcontacts;
            } else {
                datass = subcontacts.get(selectedid);
            }
            cadapter.setdata(datass);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.requestPermissionsResult(context, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setlvadapter();
            }

        }
    };

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.title_import_rl) {
                if (MyApplication.isIAB) {
                    PermissionUtils.requestPermission(context, 2, mPermissionGrant);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, CircleGold.class);
                    startActivity(intent);
                }
            }
            return true;
        }
    };


    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Ignores a drop onto itself and a drop at index groupcontacts.size(), a position past
            // the last group.
            if (from == to || to == groupcontacts.size()) {
                return;
            }
            Log.v("mtest",from+"fffrom"+to);
            // Sort numbers are first reset to list indices, so the shift below works on a gapless
            // 0..n-1 sequence.
            for (int i = 0; i < groupcontacts.size(); i++) {
                groupcontacts.get(i).setGroupsortnumber(i);
            }
            // Moving down from 1 to 3 in [g0,g1,g2,g3] sets g1=3, g2=1, g3=2, so sorting gives
            // [g0,g2,g3,g1]; moving up from 3 to 1 sets g1=2, g2=3, g3=1, giving [g0,g3,g1,g2].
            if (from < to) {
                for (int i = from; i <= to; i++) {
                    if (i==from){
                        groupcontacts.get(i).setGroupsortnumber(to);
                    }else{
                        groupcontacts.get(i).setGroupsortnumber(i-1);
                    }
                }
            } else {
                for (int i = to; i <= from; i++) {
                    if (i==from){
                        groupcontacts.get(i).setGroupsortnumber(to);
                    }else{
                        groupcontacts.get(i).setGroupsortnumber(i+1);
                    }
                }
            }
            adapter.setdata(groupcontacts, subcontacts,allnum,selectedid);
            // Sorting puts the list into its new order; the database is updated only when done is
            // pressed.
            Collections.sort(groupcontacts,comparator);

        }
    };


    /**
     * Drag controller for the group list, limited to the view with id list_sort_rl inside each
     * row.
     */
    public class SectionController extends DragSortController {

        /**
         * Starts at -1; nothing in this class reads or changes it.
         */
        private int origHeight = -1;


        public SectionController(DragSortListView dslv, ContactGroupLargeAdapter adapter) {
            super(dslv);
            setDragHandleId(R.id.list_sort_rl);
            group_lv = dslv;
            // Writes the passed adapter and list back into the fragment fields, which setlvadapter
            // had already set to the same values.
            LargeContactsFragment.this.adapter = adapter;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // A drag starts only where the touch hits a drag handle, using the position the base
            // controller reports for that hit.
            int res = super.dragHandleHitPosition(ev);
            group_lv.getWidth();

            return res;
        }

        @Override
        public View onCreateFloatView(int position) {
            // Returns null instead of a view outside sort mode; during sorting it builds a fresh
            // row from the adapter with a theme-coloured border.
            if (issort) {
                View v = adapter.getView(position, null, group_lv);
                if (MyApplication.backtheme) {
                    v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blackrangerect));
                } else {
                    v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rangerect));
                }
                // Level 10000 is the highest drawable level, so level-dependent backgrounds are
                // drawn in full.
                v.getBackground().setLevel(10000);
                return v;
            } else {
                return null;
            }

        }


        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        }


        @Override
        public void onDestroyFloatView(View floatView) {

        }
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Only request code 2, the contact import, is handled; the system contacts screen gets
            // the current selection as its group ID.
            switch (requestCode) {
                case 2:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("groupID", selectedid);
                    intent.putExtras(bundle);
                    intent.setClass(context, SysContacts.class);
                    startActivity(intent);
                    break;

            }

        }
    };

    /*
     * 将各group的当前顺序作为groupsortnumber更新到数据库中*/
    public void savecontactsortnum() {
        // Each group's position in the sorted list becomes its stored sort number, so the saved
        // numbers always run 0..n-1 without gaps.
        for (int i = 0; i < groupcontacts.size(); i++) {
            ContactsDao dao = groupcontacts.get(i);
            dao.setGroupsortnumber(i);
            db.updatecontctsortnum(dao);
        }
    }
}
