/*
 * Shows the circle's contact groups in a drag-sortable list, where row 0 is an "all" entry and
 * each later row p maps to groupcontacts at index p-1. onCreate reads the user and circle ids from
 * preferences. onCreateView builds the views, then a background thread runs initdata, which splits
 * the circle's contacts into sorted groups, per-group member lists and a count, and posts to the
 * handler, which installs the adapter and a SectionController for dragging. refresh enters sort
 * mode when the LongClick helper reports sorting and otherwise reloads; the toolbar sort item
 * leaves sort mode and saves the order.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.Toolbar.OnMenuItemClickListener;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.ContactGroupAdapter;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.draglistview.DragSortController;
import com.obrevio.famcal.draglistview.DragSortListView;
import com.obrevio.famcal.draglistview.DragSortListView.DropListener;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.setview.LongClick;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

public class ContactFragment extends Fragment implements ActivityInterface, OnClickListener,
        LongClickInterface {

    /**
     * The host Activity, captured in onCreate; every preference, DB and dialog call in this class
     * goes through it.
     */
    private Activity context;
    private CircleDBHelper db;
    private DragSortListView listView;
    private Toolbar toolbar;
    /**
     * Cached toolbar items; either may be null if the menu had no such item when initviews ran,
     * which setMemuItemVisible handles.
     */
    private MenuItem title_contact_menu, title_sort_menu;

    // 菜单点击事件的实现
    private OnMenuItemClickListener onMenuItemClick = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.title_addcontactgroup_rl://新建群组
                    // With MyApplication.isIAB set, a name dialog opens to create the group;
                    // otherwise the CircleGold activity is started instead.
                    if (MyApplication.isIAB) {
                        addnewgroup();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context,
                                CircleGold.class);
                        startActivity(intent);
                    }
                    break;
                // Leaving sort mode: clicks come back, the add item returns, dragging is disabled,
                // and savecontactsortnum writes the current list order to the DB.
                case R.id.title_sort_rl://排序
                    listView.setLongClickable(true);
                    listView.setClickable(true);
                    adapter.issort(false);
                    // longClick is created in initdata on the background thread, so it can still
                    // be null if the menu is used before that load finishes.
                    if (longClick != null) {
                        longClick.setissort(false);
                    }
                    setMemuItemVisible(title_contact_menu, true, R.id.title_addcontactgroup_rl);
                    setMemuItemVisible(title_sort_menu, false, R.id.title_sort_rl);
                    sectionController.setSortEnabled(false);
                    issort = false;
                    savecontactsortnum();

                    break;
            }
            return true;
        }

    };

    //控制菜单的显隐
    private void setMemuItemVisible(MenuItem memuitem, boolean isvisble, int id) {
        // The found item is not stored back into the field, so the lookup by id repeats on each
        // call while the cache is null.
        if (memuitem == null) {
            memuitem = toolbar.getMenu().findItem(id);
        }

        memuitem.setVisible(isvisble);
    }

    /**
     * Read from "choosegroup" in initdata and reset to "all" there when no group has that id.
     */
    private String selectedid; // 下拉菜单选择的是哪个联系人群组
    private String circleID, userID;
    private UserDao userDao;
    private LongClick longClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);
        String packName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(
                packName + "_preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Written on every creation; commit is synchronous, so it is stored before onCreate
        // returns.
        editor.putInt("contactwhich", 1);
        editor.commit();
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contactview, container, false);
        initviews(v);
        // The DB reads in initdata run off the calling thread; message 0 then builds the adapter
        // on the handler's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                initdata();
                handler.sendEmptyMessage(0);

            }
        }).start();


        return v;
    }

    /**
     * Built without a Looper argument, so it handles messages on the looper of the thread that
     * constructed the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setlvadapter();
            }

        }

    }

            ;

    /**
     * Contacts with isgroup 1, ordered by groupsortnumber.
     */
    private ArrayList<ContactsDao> groupcontacts;

    private ArrayList<ContactsDao> allcontacts;

    /**
     * Member contacts keyed by their groupID; contacts whose groupID is null get no entry here.
     */
    private TreeMap<String, ArrayList<ContactsDao>> subcontacts = new TreeMap<String, ArrayList<ContactsDao>>();

    private ContactGroupAdapter adapter;
    /**
     * Number of member contacts whose groupID is null, empty, or matches a group returned by
     * getallgroupcontacts.
     */
    private int allnum;

    private void initviews(View v) {

        // The toolbar lives in the activity layout, not in this fragment's view, so it is looked
        // up on the activity.
        toolbar = (Toolbar) context.findViewById(R.id.toolbar);

        title_contact_menu = toolbar.getMenu().findItem(R.id.title_addcontactgroup_rl);
        title_sort_menu = toolbar.getMenu().findItem(R.id.title_sort_rl);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        listView = (DragSortListView) v.findViewById(R.id.task_list);

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Row 0 is the "all" entry and has no long-click menu; returning true consumes the
                // long press on every row, so no item click follows it.
                if (position != 0) {
                    longClick.showlongclick(null, null, null, groupcontacts.get(position - 1), null, 4);
                }
                return true;
            }

        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String packName = context.getPackageName();
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        packName + "_preferences", context.MODE_PRIVATE).edit();
                // Row 0 stores "all"; any other row stores that group's contact id, which initdata
                // later validates.
                if (position == 0) {
                    editor.putString("choosegroup", "all");
                } else {
                    editor.putString("choosegroup", groupcontacts.get(position - 1).getContactID());
                }
                editor.commit();
                MyApplication.whichview = 13;
                // The host is cast to LargeMainActivity when ispad is set and to MainActivity
                // otherwise; any other host type throws ClassCastException.
                if (MyApplication.ispad) {
                    ((LargeMainActivity) context).setview(0);
                } else {
                    ((MainActivity) context).setview(0);
                }

            }

        });
    }

    /**
     * Moves the group at index from to index to by rewriting sort numbers and re-sorting the list.
     */
    private DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            // Skips no-op drops and drops whose target equals the group count.
            if (from != to && to != groupcontacts.size()) {
                Log.v("mtest", from + "fffrom" + to);
                // Every group is first renumbered to its index, so the shift below starts from
                // 0..n-1 even if stored numbers had gaps.
                for (int i = 0; i < groupcontacts.size(); i++) {
                    groupcontacts.get(i).setGroupsortnumber(i);
                }
                // Example with five groups, from=1 and to=3: index 1 gets 3, indices 2 and 3 get 1
                // and 2, and after sorting the old order 0,1,2,3,4 becomes 0,2,3,1,4.
                if (from < to) {
                    for (int i = from; i <= to; i++) {
                        if (i == from) {
                            groupcontacts.get(i).setGroupsortnumber(to);
                        } else {
                            groupcontacts.get(i).setGroupsortnumber(i - 1);
                        }
                    }
                } else {
                    // Example with from=3 and to=1: index 1 gets 2, index 2 gets 3, index 3 gets
                    // 1, so sorting gives 0,3,1,2,4.
                    for (int i = to; i <= from; i++) {
                        if (i == from) {
                            groupcontacts.get(i).setGroupsortnumber(to);
                        } else {
                            groupcontacts.get(i).setGroupsortnumber(i + 1);
                        }
                    }
                }
                adapter.setdata(groupcontacts, subcontacts, allnum);
                // The new numbers stay in memory only; they reach the DB when sort mode is left
                // through the toolbar.
                Collections.sort(groupcontacts, comparator);

            }
        }
    };

    /**
     * Synchronized on the fragment, as getdata is, so the background load and reloads from
     * onResume or refresh cannot interleave; the lock is reentrant, so getdata can call in.
     */
    private synchronized void initdata() {
        String packName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(
                packName + "_preferences", context.MODE_PRIVATE);
        selectedid = sp.getString("choosegroup", "all");//获取哪个联系人群组
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        userDao = db.getuserbyuserID(userID);
        // A new LongClick is built and this fragment registered with it on each load.
        longClick = new LongClick(context, circleID, db, userDao);
        longClick.addlongclick(this);
        allcontacts = db.getallcontacts(circleID);//获取所有的联系人包括好友群组
        Log.v("mtest", allcontacts.size() + " 11111112222");
        groupcontacts = new ArrayList<ContactsDao>();
        subcontacts = new TreeMap<String, ArrayList<ContactsDao>>();
        // Known groups, used below to decide whether a member's groupID counts toward allnum.
        ArrayList<ContactsDao> friends = db.getallgroupcontacts(circleID);
        allnum = 0;
        for (int i = 0; i < allcontacts.size(); i++) {
            if (allcontacts.get(i).getIsgroup() == 1) {
                groupcontacts.add(allcontacts.get(i));
                Log.v("mtest", "11111111comeisgroup" + i + "   " + allcontacts.get(i).getGroupName());
            } else {
                ArrayList<ContactsDao> allsubcontact;
                String key = allcontacts.get(i).getGroupID();
                // A null groupID leaves the contact out of subcontacts but still counts it in
                // allnum; an empty groupID is filed under the "" key.
                if(key != null){
                    if (subcontacts.containsKey(key)) {
                        allsubcontact = subcontacts.get(key);
                    } else {
                        allsubcontact = new ArrayList<ContactsDao>();
                    }
                    allsubcontact.add(allcontacts.get(i));
                    subcontacts.put(key, allsubcontact);
                }


                // Example: members with groupIDs null, "", a known group id and an unknown id give
                // allnum 3, since only the unknown id is skipped.
                if (key != null && !key.equals("")) {
                    boolean haveone = false;
                    // Linear scan for each member, so the cost grows with contacts times groups.
                    for (int j = 0; j < friends.size(); j++) {
                        if (friends.get(j).getContactID().equals(key)) {
                            haveone = true;
                            break;
                        }
                    }

                    if (haveone) {
                        allnum++;
                    }
                } else {
                    allnum++;
                }
            }

        }

        if (!selectedid.equals("all")) {
            boolean havecontact = false;
            for (int i = 0; i < groupcontacts.size(); i++) {
                if (groupcontacts.get(i).getContactID().equals(selectedid)) {
                    havecontact = true;
                    break;
                }
            }

            // A saved choice that no longer names a group is replaced by "all" and written back.
            if (!havecontact) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("choosegroup", "all");
                editor.commit();
                selectedid = "all";
            }
        }
        // Collections.sort is stable, so groups with equal sort numbers keep the order the DB
        // returned.
        Collections.sort(groupcontacts, comparator);
    }

    /**
     * Ascending by groupsortnumber; static, so one instance is shared by every fragment.
     */
    static Comparator<ContactsDao> comparator = new Comparator<ContactsDao>() {

        @Override
        public int compare(ContactsDao lhs, ContactsDao rhs) {
            if (lhs.getGroupsortnumber() > rhs.getGroupsortnumber()) {
                return 1;
            } else if (lhs.getGroupsortnumber() == rhs.getGroupsortnumber()) {
                return 0;
            } else {
                return -1;
            }
        }

    };

    private synchronized void getdata() {

        // Before setlvadapter has run, this does nothing, leaving the first load to the thread
        // started in onCreateView.
        if (adapter != null) {
            initdata();
            adapter.setdata(groupcontacts, subcontacts, allnum);
        }

    }

    private void setlvadapter() {
        adapter = new ContactGroupAdapter(context, groupcontacts, subcontacts, allnum);
        listView.setAdapter(adapter);
        listView.setDivider(null); //设置item之间间距为0
        // The controller's constructor also writes listView and adapter back into this fragment,
        // so both must be the same objects set just above.
        sectionController = new SectionController(listView, adapter);
        listView.setDropListener(onDrop);
        listView.setFloatViewManager(sectionController);
        listView.setOnTouchListener(sectionController);
    }

    /**
     * Static, so it holds the controller of the most recently shown fragment; onDestroy clears it
     * only when this fragment owns it.
     */
    public static SectionController sectionController;
    /**
     * Mirrors sort mode; onCreateFloatView reads it to allow or refuse a float view.
     */
    private boolean issort;

    public class SectionController extends DragSortController {

        private int origHeight = -1;

        private boolean isOwnedBy(ContactFragment fragment) {
            return ContactFragment.this == fragment;
        }

        public SectionController(DragSortListView dslv, ContactGroupAdapter adapter) {
            super(dslv);
            // Drags start only from touches on the view with id list_sort_rl inside a row.
            setDragHandleId(R.id.list_sort_rl);
            listView = dslv;
            ContactFragment.this.adapter = adapter;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {// 自定义startDragPosition
            int res = super.dragHandleHitPosition(ev);

            listView.getWidth();

            return res;
        }

        @Override
        public View onCreateFloatView(int position) {// 拖拽时展示的view
            // Outside sort mode no float view is made for the dragged row.
            if (issort) {
                // A fresh row view from the adapter, with a background chosen by
                // MyApplication.backtheme.
                View v = adapter.getView(position, null, listView);
                if (MyApplication.backtheme) {
                    v.setBackgroundDrawable(context.getResources()
                            .getDrawable(R.drawable.blackrangerect));
                } else {
                    v.setBackgroundDrawable(context.getResources()
                            .getDrawable(R.drawable.rangerect));
                }
                // 10000 is the highest drawable level in Android, the full level of the background
                // drawable.
                v.getBackground().setLevel(10000);
                return v;
            } else {
                return null;
            }

        }

        /**
         * Left empty, so the float view is placed where the list puts it.
         */
        @Override
        public void onDragFloatView(View floatView, Point floatPoint,
                                    Point touchPoint) {

        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user record is reloaded on every resume, then getdata reloads the lists if the
        // adapter exists.
        String packName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(
                packName + "_preferences", context.MODE_PRIVATE);
        userID = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userID);
        getdata();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The owner check stops a destroyed fragment from clearing a controller that a newer
        // fragment installed.
        if (sectionController != null && sectionController.isOwnedBy(this)) {
            sectionController = null;
        }
    }

    private void addnewgroup() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.changenamedialog, null);

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
        // The OK button starts with no listener and is given one after show(), because getButton
        // returns null before the dialog is shown; that listener keeps the dialog open for an
        // empty name.
        dialog_builder.setView(dialoglayout).setTitle(R.string.newgroup)
                .setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);
        final AlertDialog dialog = dialog_builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final EditText email_et = (EditText) dialoglayout
                .findViewById(R.id.send_name);
        email_et.setHint(R.string.groupname);

        email_et.requestFocus();
        // The keyboard is requested after 200 ms; the timer cancels itself after its one run and
        // posts to the EditText so InputMethodManager is used on the view's thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                email_et.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) email_et.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(email_et, 0);
                    }
                });
            }
        }, 200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only an exactly empty name is rejected; a name of spaces is accepted.
                        if (email_et.getText().toString().equals("")) {
                            Toast.makeText(context, R.string.nogroupnametip,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            savegroup(email_et.getText().toString());
                            // getdata reloads from the DB so the new group appears in the list.
                            getdata();

                        }
                    }
                });
    }


    /**
     * The new group goes after the highest sort number; maxnum starts at 0, so with numbers 0, 2
     * and 5 it gets 6, and with no groups it gets 1.
     */
    private void savegroup(String name) {
        int maxnum = 0;
        for (int i = 0; i < groupcontacts.size(); i++) {
            if (groupcontacts.get(i).getGroupsortnumber() > maxnum) {
                maxnum = groupcontacts.get(i).getGroupsortnumber();
            }
        }

        ContactsDao contactsDao = new ContactsDao();
        contactsDao.setCircleID(circleID);
        // A random UUID becomes the group's contact id; both timestamps come from the current time
        // in milliseconds.
        contactsDao.setContactID(UUID.randomUUID().toString());
        contactsDao.setCreateDate(System.currentTimeMillis());
        contactsDao.setGroupName(name);
        contactsDao.setGroupsortnumber(maxnum + 1);
        contactsDao.setIsDelete(0);
        contactsDao.setIsgroup(1);
        contactsDao.setLastUpdateTime(System.currentTimeMillis());
        contactsDao.setSyncstatus(1);
        db.insertcontact(contactsDao, true);

    }

    @Override
    public void refresh() {
        // Sort mode needs the adapter; until it exists this branch changes nothing, while the else
        // branch reloads through getdata.
        if (longClick != null && longClick.getissort()) {
            if (adapter != null) {
                adapter.issort(true);
                listView.setLongClickable(false);
                listView.setClickable(false);
                setMemuItemVisible(title_contact_menu, false, R.id.title_addcontactgroup_rl);
                setMemuItemVisible(title_sort_menu, true, R.id.title_sort_rl);
                // Turning sorting on in the controller lets rows be dragged by the list_sort_rl
                // handle.
                sectionController.setSortEnabled(true);
                issort = true;
            }
        } else {
            getdata();
        }

    }

    @Override
    public void fragmentrefresh(boolean isfontsize) {
        // A font-size change only restyles the adapter; any other refresh goes through refresh().
        if (isfontsize) {
            if (adapter != null) {
                adapter.setfontsize();
            }
        } else {
            refresh();
        }

    }

    /**
     * Each group's number becomes its list index, so stored numbers end as 0..n-1 in display
     * order, with one DB update per group.
     */
    public void savecontactsortnum() {
        for (int i = 0; i < groupcontacts.size(); i++) {
            ContactsDao contactsDao = groupcontacts.get(i);
            contactsDao.setGroupsortnumber(i);
            db.updatecontctsortnum(contactsDao);
        }
    }

}
