/*
 * Shows the contacts of one group, or of every group, in an expandable list split into sections by
 * an uppercase initial letter, with a side index bar for jumping between sections. onCreate reads
 * the user, circle and group IDs. onCreateView binds the views and calls initdata, which runs
 * getdata to build mData (a TreeMap from initial letter to contacts) and mGrouList (its keys in
 * order), then gives both to the adapter. onResume, refresh, fragmentrefresh and the group picker
 * in sorttitle all rebuild through getdata and push the result with adapter.setdata. Click and
 * long-click handlers turn group and child positions back into contacts through mGrouList and
 * mData, so both must stay in step with what the adapter shows.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.AddContactActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.ContactDetailsActivity;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.SysContacts;
import com.obrevio.famcal.adapter.ContactAdapter;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.AssortView;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Besides handling view clicks, it is a long-click callback target (passed to
 * LongClick.addlongclick) and exposes refresh and fragmentrefresh through ActivityInterface.
 */
public class ContactListItemFragment extends Fragment implements View.OnClickListener, LongClickInterface, ActivityInterface {

    /**
     * Stays null until initdata runs, so every reload path checks it and does nothing before the
     * view exists.
     */
    private ContactAdapter adapter;
    /**
     * Either "all" or the contact ID of a group entry from groupcontacts; sorttitle replaces it
     * when the user picks another group.
     */
    private String groupID;
    private Activity context;
    private CircleDBHelper db;
    private String circleID;
    private String userID;
    private TextView title_tv;
    private Toolbar toolbar;
    private FloatingActionButton add_iv;
    private UserDao userDao;
    private ImageView nocontact_iv;
    private RelativeLayout title_rl;
    private ExpandableListView expandablelv;
    private ArrayList<ContactsDao> contactsDaos;
    /**
     * A TreeMap keeps the section keys sorted, so "#" (code 35) comes before "A" (code 65) and the
     * letters follow in alphabetical order.
     */
    private TreeMap<String, ArrayList<ContactsDao>> mData;
    /**
     * Cleared and refilled in place on each getdata, in the same order as the keys of mData; group
     * positions index into it.
     */
    private ArrayList<String> mGrouList = new ArrayList<>();
    private AssortView assortView;
    /**
     * Rebuilt on every getdata so it always holds the current userDao.
     */
    private LongClick longClick;
    /**
     * Every group of the circle; each entry's contact ID serves as the group ID and getGroupName
     * as its label.
     */
    private ArrayList<ContactsDao> groupcontacts;
    private Typeface typeface;
    private LinearLayout show_lin;


    /**
     * The group ID travels in the arguments Bundle, so onCreate can read it back.
     */
    public static Fragment getInstance(String s) {
        ContactListItemFragment fragment = new ContactListItemFragment();
        Bundle args = new Bundle();
        args.putString("groupID", s);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        db = new CircleDBHelper(context);
        String packageName = context.getPackageName();
        // commit writes "contactwhich" synchronously before userID and circleID are read from the
        // same preferences file.
        SharedPreferences mPerferences = context.getSharedPreferences(packageName + "_preferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPerferences.edit();
        mEditor.putInt("contactwhich", 2);
        mEditor.commit();
        userID = mPerferences.getString("userID", "");
        circleID = mPerferences.getString("circleID", "");
        Bundle args = getArguments();
        if (args != null) {
            groupID = args.getString("groupID");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        View root = inflater.inflate(R.layout.contactlistfragment, container, false);
        // Views must be bound first, because getdata writes into title_tv and show_lin.
        initviews(root);
        initdata();
        return root;
    }

    private void initviews(View inflate) {
        // The toolbar and title views belong to the host activity's layout, not this fragment's,
        // so they are looked up through the activity.
        toolbar = context.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        nocontact_iv = inflate.findViewById(R.id.nocontacts_iv);
        add_iv = inflate.findViewById(R.id.add_iv);
        show_lin = inflate.findViewById(R.id.noitem_lin);
        expandablelv = inflate.findViewById(R.id.ed_list);
        assortView = inflate.findViewById(R.id.assort);
        title_tv = context.findViewById(R.id.mian_title_tv);
        title_rl = context.findViewById(R.id.main_title_rl);
        add_iv.setOnClickListener(this);
        // Returning true consumes group clicks, so section headers cannot be collapsed and stay
        // expanded.
        expandablelv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        expandablelv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Row views carry their type and positions as tags; only type 1 rows carry child
                // and group positions and open the long-click menu, while other rows just consume
                // the press.
                int fab_type = (int) view.getTag(R.id.fab_type);
                if (fab_type == 1) {
                    int fab_childposition = (int) view.getTag(R.id.fab_childposition);
                    int fab_groupposition = (int) view.getTag(R.id.fab_groupposition);
                    // Resolves the contact in two steps: group position to section key via
                    // mGrouList, then child position within that section's list in mData.
                    ContactsDao contactDao = mData.get(mGrouList.get(fab_groupposition)).get(fab_childposition);
                    // Passes only the chosen contact to LongClick, with mode 4.
                    longClick.showlongclick(null, null, null, contactDao, null, 4);
                }
                return true;
            }
        });

        expandablelv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens the contact's details screen by contact ID; returning false leaves the
                // click unconsumed.
                Intent intent = new Intent();
                intent.setClass(context, ContactDetailsActivity.class);
                Bundle bundle = new Bundle();
                String contactID = mData.get(mGrouList.get(groupPosition)).get(childPosition).getContactID();
                bundle.putString("contactID", contactID);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }
        });
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {  //监听选中选项，与右边AssortView互动的主要逻辑
            // The letter popup's layout is inflated once and reused; popupWindow exists only
            // between the first touch on the index bar and the finger lifting.
            View layoutView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
            TextView text = layoutView.findViewById(com.steelkiwi.cropiwa.R.id.content);
            PopupWindow popupWindow;

            @Override
            public void onTouchAssortUP() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                popupWindow = null;

            }

            @Override
            public void onTouchAssortListener(String str) {
                // Matches the touched letter to its section index, which is the group position in
                // the list.
                int position = mGrouList.indexOf(str);
                //不想点击后在title留空，调用相应的系统控件方法直接控制
                expandablelv.setSelectedGroup(position);//expandablelv为父ListView

                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    // A 200 by 200 non-focusable window, centred over the activity's whole window.
                    popupWindow = new PopupWindow(layoutView,
                            200, 200, false);
                    popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }

                text.setText(str);

            }
        });
    }


    /**
     * Picks the dark or light empty-list image from MyApplication.backtheme; called from onResume
     * so a theme change shows up on return.
     */
    private void setbacktheme() {
        if (MyApplication.backtheme) {
            nocontact_iv.setImageResource(R.drawable.no_contacts_black);
        } else {
            nocontact_iv.setImageResource(R.drawable.no_contacts);
        }
    }

    /**
     * Reloads the user, this group's contacts and all groups, then buckets each contact under the
     * key from getfirstchar. Example: "anna Lee" gives 'a', which has no pinyin reading and
     * becomes "A"; "Bob" gives "B"; an empty name gives "#", so mGrouList becomes [#, A, B].
     */
    private void getdata() {
        userDao = db.getuserbyuserID(userID);
        contactsDaos = db.getallcontactsingroup(circleID,groupID);
        groupcontacts= db.getallgroupcontacts(circleID);

        mData = new TreeMap<>();
        longClick = new LongClick(context, circleID, db, userDao);
        longClick.addlongclick(this);

        // The list is a field that is appended to below, so old keys must go first.
        mGrouList.clear();
        // Uses the matching group's name as the title; if no group matches, the title is left
        // unchanged.
        if (!groupID.equals("all")) {
            for (int i = 0; i < groupcontacts.size(); i++) {
                if (groupID.equals(groupcontacts.get(i).getContactID())) {
                    title_tv.setText(groupcontacts.get(i).getGroupName());
                    break;
                }
            }
        } else {
            title_tv.setText(R.string.allcontacts);
        }
        for (int i = 0; i < contactsDaos.size(); i++) {

            String firstName = "";
            String lastName = "";
            String midllName = "";

            // Builds the display name as first, middle, last, separated by spaces. Null parts are
            // skipped, and so is an empty middle name: first "Ann", middle "", last "Ray" gives
            // "Ann Ray", and only a first name "Ann" gives "Ann " with a trailing space.
            if ( contactsDaos.get(i).getPersomFirstName() != null)
                firstName = contactsDaos.get(i).getPersomFirstName() + " ";
            if ( contactsDaos.get(i).getPersonLastName() != null)
                lastName =  contactsDaos.get(i).getPersonLastName();
            if ( contactsDaos.get(i).getPersonMiddleName() != null && !contactsDaos.get(i).getPersonMiddleName().equals(""))
                midllName = contactsDaos.get(i).getPersonMiddleName() + " ";
            contactsDaos.get(i).setPersonName(firstName + midllName + lastName);

            String mKey = getfirstchar(contactsDaos.get(i).getPersonName());
            if (mKey == null) {
                continue;
            }

            ArrayList<ContactsDao> temp;
            // Appends to the existing bucket or starts a new one; put simply stores the same list
            // again when the key already exists.
            if (mData.containsKey(mKey)) {
                temp = mData.get(mKey);
            } else {
                temp = new ArrayList<>();
            }
            temp.add(contactsDaos.get(i));
            mData.put(mKey, temp);
        }
        // TreeMap iterates in ascending key order, so mGrouList comes out sorted.
        for (Map.Entry<String, ArrayList<ContactsDao>> entry : mData.entrySet()) {
            String key = entry.getKey();
            mGrouList.add(key);
        }

        // The empty view depends on how many contacts were loaded, not on how many sections were
        // built.
        if (contactsDaos.size() == 0) {
            show_lin.setVisibility(View.VISIBLE);
        } else {
            show_lin.setVisibility(View.GONE);
        }
    }

    private void initdata() {
        getdata();
        adapter = new ContactAdapter(context, mData, mGrouList,typeface);
        expandablelv.setAdapter(adapter);
        // Every section is expanded after the adapter is set, because header clicks are consumed
        // and cannot expand them.
        for(int i=0; i < mGrouList.size(); i++) {

            expandablelv.expandGroup(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setbacktheme();
        if (adapter != null) {
            getdata();
            adapter.setdata(mData, mGrouList);
            // Expands again after each reload, since the number of sections may have changed.
            for (int i = 0; i < mGrouList.size(); i++) {

                expandablelv.expandGroup(i);
            }
        }
    }

    /**
     * Records view 6 in MyApplication, then asks the host activity for view 0, casting to the
     * tablet or phone main activity according to MyApplication.ispad.
     */
    public void setonNativityclick() {
        MyApplication.whichview = 6;
        if (MyApplication.ispad) {
            ((LargeMainActivity) context).setview(0);
        } else {
            ((MainActivity) context).setview(0);
        }
    }


    @Override
    public void onClick(View v) {
        // Passes the current groupID so the add screen knows which group is shown.
        switch (v.getId()) {
            case R.id.add_iv:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("groupID", groupID);
                intent.putExtras(bundle);
                intent.setClass(context, AddContactActivity.class);
                startActivity(intent);
                break;


            default:
                break;
        }
    }

    /**
     * Lists every group in a popup anchored to the title bar, with each item ID equal to its index
     * in groupcontacts, which the listener uses to find the chosen group. Names longer than 20
     * characters are cut to 18 plus "...", so a 25-character name shows as 21 characters.
     */
    public void sorttitle() {
        PopupMenu popupMenu = new PopupMenu(context, title_rl);
        Menu addmenu = popupMenu.getMenu();
        for (int i = 0; i < groupcontacts.size(); i++) {
            String title = groupcontacts.get(i).getGroupName();
            if (title.length() > 20) {
                title = title.substring(0, 18) + "...";
            }
            MenuItem groupmenuitem = addmenu.add(0, i, 0, title);
            groupmenuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        popupMenu.show();
        // Attaching the listener after show still works, because item clicks only arrive later.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int menuid = menuItem.getItemId();
                // The choice is saved under "choosegroup" before the list is reloaded for the new
                // group.
                groupID = groupcontacts.get(menuid).getContactID();
                String packageName = context.getPackageName();
                SharedPreferences mPerferences = context.getSharedPreferences(packageName + "_preferences", Activity.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPerferences.edit();
                mEditor.putString("choosegroup", groupID);
                mEditor.commit();

                if (adapter != null) {
                    getdata();
                    adapter.setdata(mData, mGrouList);
                    for(int i=0; i < mGrouList.size(); i++) {
                        expandablelv.expandGroup(i);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns an uppercase letter or "#" and never null. For a Latin first character, pinyin4j
     * returns null and the letter is uppercased by subtracting 32: 'b' (98) becomes 'B' (66), and
     * a digit gives "#". For a Chinese character, the first letter of its first pinyin reading,
     * which is lowercase, is uppercased the same way.
     */
    private String getfirstchar(String str) {

        String returnStr = "#"; //返回值，结果数据
        if (str == null || str.equals("")) {
            return "#";
        }

        char word = str.charAt(0);
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
        if (pinyinArray == null) {
            if (word >= 'a' && word <= 'z') {
                word -= 32;
            }
            if (word >= 'A' && word <= 'Z') {
                returnStr = String.valueOf(word);
            } else {
                returnStr = "#";
            }
        } else {
            word = pinyinArray[0].charAt(0);
            word -= 32;
            returnStr = String.valueOf(word);
        }
        return returnStr;
    }
    /**
     * Reloads and hands the new data to the adapter but, unlike onResume, does not re-expand the
     * sections.
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            getdata();
            adapter.setdata(mData, mGrouList);
        }
    }

    /**
     * Request code 2 is the one the toolbar import item uses; once granted, it opens SysContacts
     * with the current groupID.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 2:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("groupID", groupID);
                    intent.putExtras(bundle);
                    intent.setClass(context, SysContacts.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Hands the results to PermissionUtils together with mPermissionGrant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("mtest", "permissionresult    ");
        PermissionUtils.requestPermissionsResult(context, requestCode, permissions, grantResults, mPermissionGrant);
    }
    /**
     * The import item asks for permission 2 when MyApplication.isIAB is set and otherwise opens
     * CircleGold; every item is reported as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int menuItemId = menuItem.getItemId();
            if (menuItemId == R.id.title_import_rl) {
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
    /**
     * With dark set, the add button is tinted for theme values 0 to 3 (other values keep the
     * current tint) and the adapter's font size is reapplied; otherwise the data is reloaded into
     * the adapter.
     */
    @Override
    public void fragmentrefresh(boolean dark) {
        if (dark) {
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
            if (adapter != null) {
                adapter.setfontsize();
            }
        } else {
            if (adapter != null) {
                getdata();
                adapter.setdata(mData, mGrouList);
            }

        }
    }
}
