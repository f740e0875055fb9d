/*
 * Shows the signed-in user's profile and the members of their family circle, and lets the user
 * edit them. Both are read from the local CircleDBHelper store, using the userID and circleID
 * saved in shared preferences. initdata fills every view once. setfenusedaos rebuilds the adult
 * list and the child list, both without the current user, whenever the data may have changed. Each
 * remote action first sets changewhich and then runs a DbManagerTask with this fragment as its
 * callback. syncrefresh later branches on that same changewhich, so the value must be in place
 * before the task reports back. Choices made in the photo, color and new-owner pickers come back
 * through setphoto, deletephoto, setcolor and setwhichemail, and changes the host needs to mirror
 * go out through MemberInfoChangeListener.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.activity.AddMemberActivity;
import com.obrevio.famcal.activity.MemberInfoActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.RemoveChangePasword;
import com.obrevio.famcal.activity.Welcoming;
import com.obrevio.famcal.adapter.ChooseCalendarColoradapter;
import com.obrevio.famcal.adapter.CircleMemberAdapter;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.ChangeOwnerDialog;
import com.obrevio.famcal.helper.AESHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.DialogHelper;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.helper.PhotoHelper;
import com.obrevio.famcal.impletems.ChooseColor;
import com.obrevio.famcal.impletems.ChoosePhoto;
import com.obrevio.famcal.impletems.SetColorBack;
import com.obrevio.famcal.impletems.SyncInterface;
import com.obrevio.famcal.view.MyUserIcon;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * fragment显示莪的家庭信息的类
 */
public class MyFamilyFragment extends Fragment implements OnClickListener, SyncInterface, OnItemClickListener,
        OnItemLongClickListener, ChooseColor, SetColorBack, ChoosePhoto {
    /**
     * Host activity, captured in onCreate. It is used for dialogs, the database helper, widget
     * broadcasts, and for finishing the activity after quitting the group.
     */
    private Activity context;
    /**
     * Every member of the circle as loaded from the database. setfenusedaos removes the current
     * user from it before splitting it into authList and childList.
     */
    private ArrayList<UserDao> list;
    private Toolbar toolbar;
    private TextView name_tv;
    private RelativeLayout name_rl;
    private RelativeLayout email_rl;
    private CircleMemberAdapter adapter;
    private com.obrevio.famcal.adapter.CircleMemberAdapter childadapter;
    private String circleID;
    private CircleDBHelper db;
    private ListView lv;
    private ImageView color_iv;
    private TextView me_tv;
    private String userID;
    private UserDao userDao;
    private UserDao registeruser;//注册用户的userdao
    private MyUserIcon userIcon;
    /**
     * Index into MyApplication.COLOR_RGB_CALEN for the current user's own color. It is also handed
     * to the color picker as the preselected entry.
     */
    private int whichcolor;
    /**
     * Which picture the next photo pick is for: 0 is the user's own icon, 1 is the family
     * background. It is set before the permission request and read later by changeicon and
     * setphoto.
     */
    private int whichicon;
    private TextView add_tp;
    private ArrayList<UserDao> authList = new ArrayList<>();//非儿童用户list
    private ArrayList<UserDao> childList = new ArrayList<>();//儿童用户list
    private ListView child_lv;
    private TextView family_tv;
    private TextView member_tv;
    private TextView circlename_tv;
    private RelativeLayout circlename_rl;
    private RelativeLayout circleback_rl;
    private ImageView circle_icon;
    private ImageView noback_iv;
    /**
     * Reset to true on every OK press in the password dialog, and cleared by the first empty field
     * found.
     */
    private boolean notempty = true;
    /**
     * Parses purchase expiry strings. Its zone is set to UTC in onCreate, so stored times are read
     * as UTC.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView email_tv;
    private RelativeLayout photo_rl;
    private RelativeLayout circlecolor_rl;
    /**
     * syncrefresh reads this once the current DbManagerTask finishes, so whichever action set it
     * last decides how the result is handled.
     */
    private int changewhich = 0;//1 change password , 2 delete member ,3 delete account , 4  change email ,5 forget passowrd, 6 quit group ,7 change owner
    /**
     * Server time in milliseconds, filled in by a background thread started in onCreate. It can
     * still be null when read, so each reader falls back to the device clock.
     */
    private Long networktime;
    private LinearLayout cancel_lin;
    private AmazonClientManager clientManager;
    /**
     * Encoded new password, kept until syncrefresh (case 1) copies it into userDao.
     */
    private String newencodepassword;
    private RelativeLayout quit_rl;
    private RelativeLayout resetpassword_rl;
    private RelativeLayout changeowner_rl;
    private LinearLayout changeowner_lin;
    /**
     * Set when the member chosen for deletion still has an unexpired purchase. syncrefresh (case
     * 2) reads it and clears it.
     */
    private boolean deletebuyuser;
    /**
     * The record being removed by quitgroup. It is forwarded to RemoveChangePasword once the quit
     * succeeds.
     */
    private UserDao quituser;
    private LinearLayout changepassword_lin;
    private RelativeLayout changepassword_rl;
    private RelativeLayout cancel_account_rl;
    /**
     * Keys are member userIDs and values are color indexes written as decimal strings. Its JSON
     * form is otherusershowcolor.
     */
    private HashMap<String, String> colormap = new HashMap<>();//设置的颜色map
    /**
     * JSON text stored on the current user's record. It holds the colors this user chose for the
     * other members.
     */
    private String otherusershowcolor;
    private PhotoHelper photoHelper;
    /**
     * Optional host callback. Every call site checks it for null before use.
     */
    private MemberInfoChangeListener listener;
    private Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);
        clientManager = new AmazonClientManager(context);
        photoHelper = new PhotoHelper(context, this);
        // Without a UTC zone, expiry strings would be read in the device's local zone and compared
        // to networktime with that offset.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Fetching the network time off the main thread keeps onCreate from blocking. The field
        // stays null until the thread finishes, and readers handle that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                networktime = DateFormateHelper.getnetworktime();
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfamily, container, false);
        // initviews must run first because initdata writes into the views it looks up.
        initviews(view);
        initdata();
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initviews(View view) {
        quit_rl = (RelativeLayout) view.findViewById(R.id.quit_group);
        resetpassword_rl = (RelativeLayout) view.findViewById(R.id.reset_password_rl);
        changeowner_lin = (LinearLayout) view.findViewById(R.id.changeowner_lin);
        changeowner_rl = (RelativeLayout) view.findViewById(R.id.change_owner_rl);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        email_tv = (TextView) view.findViewById(R.id.user_email_tv);
        email_rl = (RelativeLayout) view.findViewById(R.id.user_email_lin);
        add_tp = (TextView) view.findViewById(R.id.addmember_tp);
        changepassword_lin = (LinearLayout) view.findViewById(R.id.changepassword_lin);
        cancel_account_rl = (RelativeLayout) view.findViewById(R.id.cancel_account_rl);
        cancel_lin = (LinearLayout) view.findViewById(R.id.cancel_lin);
        color_iv = (ImageView) view.findViewById(R.id.color_iv);
        me_tv = (TextView) view.findViewById(R.id.me_tv);
        family_tv = (TextView) view.findViewById(R.id.family_tv);
        member_tv = (TextView) view.findViewById(R.id.member_tv);
        lv = (ListView) view.findViewById(R.id.circle_members_lv);
        child_lv = (ListView) view.findViewById(R.id.circle_childmembers_lv);
        circle_icon = (ImageView) view.findViewById(R.id.circle_icon);
        noback_iv = (ImageView) view.findViewById(R.id.noback_iv);
        name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        circlename_tv = (TextView) view.findViewById(R.id.circlename_tv);
        userIcon = (MyUserIcon) view.findViewById(R.id.user_icon);
        name_rl = (RelativeLayout) view.findViewById(R.id.user_name_lin);
        photo_rl = (RelativeLayout) view.findViewById(R.id.user_icon_rl);
        circlecolor_rl = (RelativeLayout) view.findViewById(R.id.user_color_rl);
        circlename_rl = (RelativeLayout) view.findViewById(R.id.family_name_rl);
        circleback_rl = (RelativeLayout) view.findViewById(R.id.familyback_rl);
        changepassword_rl = (RelativeLayout) view.findViewById(R.id.change_password_rl);

        // Every clickable row goes to this fragment's onClick, which tells them apart by view id.
        quit_rl.setOnClickListener(this);
        changeowner_rl.setOnClickListener(this);
        resetpassword_rl.setOnClickListener(this);
        name_rl.setOnClickListener(this);
        photo_rl.setOnClickListener(this);
        circlename_rl.setOnClickListener(this);
        circleback_rl.setOnClickListener(this);
        email_rl.setOnClickListener(this);
        changepassword_rl.setOnClickListener(this);
        cancel_account_rl.setOnClickListener(this);
        // Both lists share the item click and long-click handlers. Those handlers use the parent's
        // id to know which list was touched.
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        child_lv.setOnItemClickListener(this);
        child_lv.setOnItemLongClickListener(this);
        circlecolor_rl.setOnClickListener(this);
        toolbar.setVisibility(View.GONE);
    }

    private void initdata() {
        //preference用法
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        userID = settings.getString("userID", "");
        circleID = settings.getString("circleID", "");

        userDao = db.getuserbyuserID(userID);
        otherusershowcolor = userDao.getOtherusercolors();
        whichcolor = userDao.getUserownercolor();
        // SRC_IN keeps the drawable's shape but replaces its pixels with the chosen color. For
        // example, whichcolor 3 tints it with COLOR_RGB_CALEN[3].
        color_iv.getDrawable().setColorFilter(MyApplication.COLOR_RGB_CALEN[whichcolor], PorterDuff.Mode.SRC_IN);
        list = db.getuserbycircleid(circleID);//member list
        // The first member flagged as registered becomes registeruser. The circle name, the circle
        // image and the gold info are read from or written to that record. If no member is
        // registered, registeruser keeps its previous value.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isRegister()){
                registeruser = list.get(i);
                break;
            }
        }
        //设置非儿童用户和儿童用户的list
        setfenusedaos();
        name_tv.setText(userDao.getUserName());
        // A show email, when present, is displayed instead of the login email. Only null falls
        // back, so an empty show email is displayed as empty.
        if (userDao.getShowEmail() == null) {
            email_tv.setText(userDao.getUserEmail());
        } else {
            email_tv.setText(userDao.getShowEmail());
        }
        add_tp.setVisibility(View.VISIBLE);
        // When the stored icon string yields no bitmap, setinfo draws the user from the dao
        // instead of a photo.
        Bitmap bitmap = BitmapHelper.toRoundBitmap(userDao.getUserIcon(), false);
        if (bitmap == null) {
            userIcon.setinfo(userDao, 2, false);
        } else {
            userIcon.setImageBitmap(bitmap);
        }

        // Registered users get the change-password section, and everyone else gets the quit-group
        // row; syncrefresh repeats the same rule after an owner change.
        if (userDao.isRegister()) {
            changepassword_lin.setVisibility(View.VISIBLE);
            quit_rl.setVisibility(View.GONE);
        } else {
            changepassword_lin.setVisibility(View.GONE);
            quit_rl.setVisibility(View.VISIBLE);
        }
        if (registeruser != null) {
            circlename_tv.setText(registeruser.getCircleName());
        }

        // Each adapter gets its own list. Later refreshes call setdata with the rebuilt lists
        // rather than creating new adapters, except when refresh reruns this method.
        adapter = new CircleMemberAdapter(authList, context, this, false);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        childadapter = new com.obrevio.famcal.adapter.CircleMemberAdapter(childList, context, this, false);
        child_lv.setAdapter(childadapter);
        child_lv.setDivider(null);
        String icon = null;
        // A registered user reads the circle image from their own record. Others read it from
        // registeruser, and get no image when registeruser is null.
        if (userDao.isRegister()) {
            icon = userDao.getCircleImg();
        } else {
            if (registeruser != null)
                icon = registeruser.getCircleImg();
        }
        Bitmap bitmap1 = BitmapHelper.stringtobitmap(icon);
        // With no usable bitmap, the placeholder noback_iv is shown in place of circle_icon.
        if (bitmap1 == null) {
            circle_icon.setVisibility(View.GONE);
            noback_iv.setVisibility(View.VISIBLE);
        } else {
            circle_icon.setVisibility(View.VISIBLE);
            noback_iv.setVisibility(View.GONE);
            circle_icon.setImageBitmap(bitmap1);
        }


        // Both lists are fixed to the summed height of their rows, so every row is laid out at
        // once; this must be redone after each data change.
        setListViewHeightBasedOnChildren(lv);
        setListViewHeightBasedOnChildren(child_lv);

    }

    /**
     * 设置非儿童用户和儿童用户的list
     */
    private void setfenusedaos() {
        // Reloads from the database on every call, so callers always see the current rows. At this
        // point the list still includes the current user.
        list = db.getuserbycircleid(circleID);

        // A size of one means the current user is alone in the circle. In that case the
        // cancel-account section is shown and changing the owner is hidden. Otherwise only a
        // registered user sees change-owner.
        if (list.size() == 1) {
            cancel_lin.setVisibility(View.VISIBLE);
            changeowner_lin.setVisibility(View.GONE);
        } else {
            if (userDao.isRegister()) {
                changeowner_lin.setVisibility(View.VISIBLE);
            } else {
                changeowner_lin.setVisibility(View.GONE);
            }
            cancel_lin.setVisibility(View.GONE);
        }
        // colormap is replaced only when the JSON parses. On a JSONException the previous map is
        // kept, and an empty or null string also leaves it unchanged.
        if (otherusershowcolor != null && !otherusershowcolor.equals("")) {
            try {
                colormap = DateFormateHelper.JsonStringToHasMao(otherusershowcolor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removes only the first entry whose userID matches the current user, so the lists show
        // the other members only.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserID().equals(userID)) {
                list.remove(i);
                break;
            }
        }
        childList.clear();
        authList.clear();
        for (int i = 0; i < list.size(); i++) {
            String whichuserid = list.get(i).getUserID();
            // Chooses each member's displayed color in priority order: first this user's saved
            // choice in colormap, then getColorForCurUser unless it is -1, then the member's own
            // color. Example: with colormap {"u2":"5"}, member u2 shows color 5. Without that
            // entry, a colorForCurUser of 3 shows 3, and a value of -1 shows u2's own owner color.
            if (colormap.containsKey(whichuserid) && !userID.equals(list.get(i).getUserID())) {
                list.get(i).setSetedshowcolor(Integer.parseInt(colormap.get(whichuserid)));
            } else {
                if (list.get(i).getColorForCurUser() != -1 && !userID.equals(list.get(i).getUserID())) {
                    list.get(i).setSetedshowcolor(list.get(i).getColorForCurUser());
                } else {
                    list.get(i).setSetedshowcolor(list.get(i).getUserownercolor());
                }
            }
            // Only an ischildaccount value of 1 counts as a child. Any other value puts the member
            // in the adult list.
            if (list.get(i).getIschildaccount() == 1) {
                childList.add(list.get(i));
            } else {
                authList.add(list.get(i));
            }
        }
        // With no other adult there is no one to hand ownership to. change-owner is hidden again
        // and cancel-account is shown, even if the earlier size check chose otherwise.
        if (authList.size() < 1) {
            changeowner_lin.setVisibility(View.GONE);
            cancel_lin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needupdate is set elsewhere after local edits. When it is set, the lists are rebuilt and
        // the three widget providers are told to redraw.
        if (MyApplication.needupdate) {
            setfenusedaos();
            //数据刷新
            adapter.setdata(authList);
            childadapter.setdata(childList);
            //重置listview高度
            setListViewHeightBasedOnChildren(lv);
            setListViewHeightBasedOnChildren(child_lv);
            // One Intent carrying the action "eventinfochange" is reused. Only its target class
            // changes between the three broadcasts.
            Intent intent = new Intent(context, ProvideToday.class);
            intent.setAction("eventinfochange");
            context.sendBroadcast(intent);
            intent.setClass(context, ProvideMonth.class);
            context.sendBroadcast(intent);
            intent.setClass(context, ProvideEvents.class);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.circle_members_lv://成员列表
                // A position equal to the list size is the entry after the last member, which
                // opens AddMemberActivity with request 10. Tapping a real member opens it only for
                // a registered user, passing the member's email under "clickuserID" with request
                // 11.
                if (position == authList.size()) {//last了add
                    Intent intent = new Intent();
                    intent.setClass(context, AddMemberActivity.class);
                    startActivityForResult(intent, 10);
                } else {
                    if (userDao.isRegister()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ischild", 0);
                        bundle.putString("clickuserID", authList.get(position).getUserEmail());
                        intent.putExtras(bundle);
                        intent.setClass(context, MemberInfoActivity.class);
                        startActivityForResult(intent, 11);
                    }
                }
                break;
            case R.id.circle_childmembers_lv://儿童列表
                if (position == childList.size()) {
                    Intent intent = new Intent();
                    // The child list's add entry passes ischild 1 as a plain extra, so the add
                    // screen knows to create a child.
                    intent.putExtra("ischild", 1);
                    intent.setClass(context, AddMemberActivity.class);
                    startActivityForResult(intent, 10);
                } else {
                    if (userDao.isRegister()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ischild", 1);
                        bundle.putString("clickuserID", childList.get(position).getUserEmail());
                        intent.putExtras(bundle);
                        intent.setClass(context, MemberInfoActivity.class);
                        startActivityForResult(intent, 11);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renames the family circle for every member row, because each member's record carries its own
     * copy of the circle name.
     */
    private void changecirclenamedialog(final Activity context) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.changenamedialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle(R.string.changename).setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The OK listener is replaced after show(). A listener set this way keeps the dialog open,
        // so an empty name only shows a toast.
        dialog.show();
        final EditText name_et = (EditText) layout.findViewById(R.id.send_name);
        name_et.setHint(R.string.famcal_name_tip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (name_et.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.nofmailynametip, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // The dialog is already dismissed when this runs. Each member is updated in
                    // the "circleName" column locally, and each gets its own UPDATE_USER task.
                    ArrayList<UserDao> list = db.getuserbycircleid(circleID);
                    UserDao dao;
                    for (int i = 0; i < list.size(); i++) {
                        dao = list.get(i);
                        dao.setCircleName(name_et.getText().toString());
                        db.updateusercoloum("circleName", dao);
                        // the sync's upload keeps the cloud's family name: the new name is saved to the cloud here
                        DbManagerTask savename = new DbManagerTask(context, clientManager, db);
                        savename.setuserdao(dao);
                        savename.execute(DbManagerType.UPDATE_USER);
                    }
                    // userDao is not one of the objects just loaded, so it is updated separately
                    // to keep the label and the in-memory record matching.
                    userDao.setCircleName(name_et.getText().toString());
                    circlename_tv.setText(userDao.getCircleName());
                }
            }
        });
    }

    /**
     * 发送忘记密码的请求
     */
    public void createforgetDialog(Context context, String userID) {
        // The reset request uses userDao's email. changewhich 5 makes syncrefresh show the
        // reset-email notice when the task finishes.
        final Dialog dialog = DialogHelper.createLoadingDialog(context, "");
        dialog.show();
        changewhich = 5;
        AmazonClientManager clientManager = new AmazonClientManager(context);
        DbManagerTask dbManagerTask = new DbManagerTask(context, clientManager, db);

        dbManagerTask.setemail(userDao.getUserEmail());
        dbManagerTask.setdialog(dialog);
        dbManagerTask.setinterface(this);
        dbManagerTask.executeOnExecutor(DbManagerType.FORGET_PASSWORD_QUERY);
    }

    /**
     * Asks for confirmation before removing the given member from the circle. Callers here pass
     * the current user. If the member still holds an unexpired purchase, a stronger warning is
     * shown.
     */
    public void quitgroup(final UserDao longuserDao) {
        boolean deletebuy;
        if (MyApplication.isIAB) {
            // UserSpareField3 is read as an expiry in "yyyy-MM-dd HH:mm:ss" UTC. Null, empty and
            // the two fixed values count as no purchase. Example: "2030-05-01 00:00:00" against a
            // network time in an earlier year sets deletebuy to true.
            if (longuserDao.getUserSpareField3() != null && !longuserDao.getUserSpareField3().equals("") &&
                    !longuserDao.getUserSpareField3().equals("2000-01-01 00:00:00") &&
                    !longuserDao.getUserSpareField3().equals("2001-01-01 00:00:00")) {
                // If the server time never arrived, or came back as zero, the device clock is used
                // instead and kept in networktime.
                if (networktime == null || networktime == 0) {
                    networktime = System.currentTimeMillis();
                }
                //设置时间
                Date currentTime = new Date();
                try {
                    Date expriredate = sdf.parse(longuserDao.getUserSpareField3());
                    if (expriredate.getTime() > networktime) {
                        deletebuy = true;
                    } else {
                        deletebuy = false;
                    }
                } catch (ParseException e) {
                    deletebuy = false;
                    e.printStackTrace();
                }
            }else{
                deletebuy=false;
            }
        } else {
            deletebuy = false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message;
        if (deletebuy) {
            message = this.getResources().getString(R.string.userbuyquitgrouptip);
        } else {
            message = this.getResources().getString(R.string.quitgrouptap);
        }
        // The positive button is labelled "no" and the negative one "yes". The quit action is
        // therefore attached to the negative button.
        builder.setMessage(message)
                .setPositiveButton(R.string.dialogno, null)
                .setNegativeButton(R.string.dialogyes, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changewhich = 6;
                alertDialog.dismiss();
                Dialog dialog = DialogHelper.createLoadingDialog(context, "");
                dialog.show();
                DbManagerTask dbmanagertask = new DbManagerTask(context, clientManager, db);
                // quituser is the same object as the argument. The deletion suffix is built from
                // registeruser's circle name and written onto that object before it is sent as an
                // UPDATE_USER with the delete flag set.
                quituser = longuserDao;
                quituser.setCircleName(registeruser.getCircleName() + "------UserDelete------");
                dbmanagertask.setuserdao(quituser);
                dbmanagertask.setdialog(dialog);
                dbmanagertask.setinterface(MyFamilyFragment.this);
                dbmanagertask.setdeleteuser(true);
                dbmanagertask.executeOnExecutor(DbManagerType.UPDATE_USER);
            }
        });
    }

    public void changeowner() {
        // Does nothing when there are no other adults. Otherwise it sets changewhich to 7 before
        // the dialog opens. The chosen email comes back through setwhichemail, which starts the
        // CHANGE_OWNER task.
        if (authList != null && authList.size() > 0) {
            changewhich = 7;

            ChangeOwnerDialog changeOwnerDialog = new ChangeOwnerDialog(context, authList, userDao.getUserEmail());
            changeOwnerDialog.setwhichemail(this);
            changeOwnerDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_icon_rl:
                // whichicon must be set before the permission request, because the grant callback
                // runs changeicon, which reads it. Request code 1 is the only code
                // mPermissionGrant acts on.
                whichicon = 0;
                PermissionUtils.requestPermission(context, 1, mPermissionGrant);
                break;
            case R.id.user_color_rl:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View layout = View.inflate(context, R.layout.calendar_color_choicer, null);
                GridView gridview = (GridView) layout.findViewById(R.id.colors_gridView);
                builder.setView(layout);
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                // The grid adapter receives the preview image, the dialog and the current index.
                // The chosen color comes back through setcolor.
                gridview.setAdapter(new ChooseCalendarColoradapter(context, color_iv, dialog, whichcolor, this, false, null));

                break;
            case R.id.user_name_lin:
                changenamedialog(context);
                break;
            case R.id.user_email_lin:
                changeemaildialog(context);
                break;
            case R.id.familyback_rl:
                whichicon = 1;
                PermissionUtils.requestPermission(context, 1, mPermissionGrant);
                break;
            case R.id.family_name_rl:
                changecirclenamedialog(context);
                break;
            case R.id.reset_password_rl:
                // Sends a reset link for the current user's own email right away, with no extra
                // confirmation.
                createforgetDialog(context, "");
                break;
            case R.id.change_password_rl:
                if (userDao.isRegister()) {
                    changepassworddialog(context);
                } else {
                    Toast.makeText(context, "Only register can change password.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.quit_group:
                quitgroup(userDao);
                break;
            case R.id.cancel_account_rl:
                // Deleting the account takes two confirmations. In both dialogs "yes" is the
                // negative button, and only the second one starts the CANCEL_ACCOUNT task, keyed
                // by circleID and userID.
                AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
                builder3.setMessage(R.string.deleteaccounttap)
                        .setPositiveButton(R.string.dialogno, null)
                        .setNegativeButton(R.string.dialogyes, null);//dialog设置账户删除提示
                final AlertDialog alertDialog1 = builder3.create();
                alertDialog1.show();
                alertDialog1.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alertDialog1.dismiss();
                        AlertDialog.Builder cancelbuilder = new AlertDialog.Builder(context);
                        String message = context.getString(R.string.cancelaccounttap2);

                        cancelbuilder.setMessage(message)
                                .setTitle(R.string.cancelaccounttitle)
                                .setPositiveButton(R.string.dialogno, null)
                                .setNegativeButton(R.string.dialogyes, null);//dialog设置账户删除提示
                        final AlertDialog alertDialog2 = cancelbuilder.create();
                        alertDialog2.show();
                        alertDialog2.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                alertDialog2.dismiss();
                                final Dialog dialog = DialogHelper.createLoadingDialog(context, "");
                                dialog.show();
                                // changewhich is set before the task starts, so syncrefresh case 3
                                // clears the saved session and goes back to Welcoming.
                                changewhich = 3;
                                DbManagerTask dbmanagertask = new DbManagerTask(context, clientManager, db);
                                dbmanagertask.setdialog(dialog);
                                dbmanagertask.setinterface(MyFamilyFragment.this);
                                dbmanagertask.setuserandcircleid(circleID, userID);
                                dbmanagertask.executeOnExecutor(DbManagerType.CANCEL_ACCOUNT);
                            }
                        });
                    }
                });
                break;
            case R.id.change_owner_rl:
                changeowner();
                break;
            default:
                break;
        }
    }

    /**
     * 更改用户emali的dialog
     *
     * @param context
     */
    private void changeemaildialog(final Activity context) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.changenamedialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle(R.string.changeemail).setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final EditText emali_et = (EditText) layout.findViewById(R.id.send_name);
        emali_et.setHint(R.string.useremail);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emali_et.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.nousernametip, Toast.LENGTH_SHORT).show();
                } else {
                    String email = emali_et.getText().toString().trim();
                    if (DateFormateHelper.isEmail(email)) {
                        // Case 4 in syncrefresh reloads userDao from the database, so the new
                        // email shown is whatever the task stored.
                        changewhich = 4;
                        dialog.dismiss();
                        Dialog loadingDialog = DialogHelper.createLoadingDialog(context, "");
                        loadingDialog.show();
                        AmazonClientManager clientManager = new AmazonClientManager(context);

                        DbManagerTask dbMangerTask = new DbManagerTask(context, clientManager, db);
                        dbMangerTask.setdialog(loadingDialog);
                        dbMangerTask.setinterface(MyFamilyFragment.this);
                        dbMangerTask.setnewuseremai(email, userID);
                        dbMangerTask.setuserdao(userDao);
                        dbMangerTask.executeOnExecutor(DbManagerType.CHANGE_EMAIL);


                    } else {
                        Toast.makeText(context, R.string.unvaliableemail, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * 更改用户名的dialog
     *
     * @param context
     */
    private void changenamedialog(final Activity context) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.changenamedialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle(R.string.changename).setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final EditText name_et = (EditText) layout.findViewById(R.id.send_name);
        name_et.setHint(R.string.username);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (name_et.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.nousernametip, Toast.LENGTH_SHORT).show();
                } else {
                    // The rename is only saved locally with updateusernomoral. needupdate makes
                    // the next onResume rebuild the lists and notify the widgets.
                    dialog.dismiss();
                    name_tv.setText(name_et.getText().toString());
                    userDao.setUserName(name_et.getText().toString());
                    db.updateusernomoral(userDao);
                    MyApplication.needupdate = true;
                    // The icon is redrawn from the updated dao, because without a photo setinfo
                    // renders it from the dao's fields.
                    Bitmap bitmap = BitmapHelper.toRoundBitmap(userDao.getUserIcon(), false);
                    if (bitmap == null) {
                        userIcon.setinfo(userDao, 2, false);
                    } else {
                        userIcon.setImageBitmap(bitmap);
                    }
                    if (listener != null) {
                        // Code 1 tells the host the user's name changed and carries the new name.
                        listener.infochange(1, name_et.getText().toString(), 0, null);
                    }
                }
            }
        });
    }

    /**
     * 更改头像的dialog
     *
     * @param context
     */
    private void changeicon(final Activity context) {
        // The picker offers a delete option only for the user's own icon, and only when one is
        // stored. The family background always counts as having no photo.
        boolean hasphoto = false;
        if (whichicon == 0) {
            if (userDao.getUserIcon() == null || userDao.getUserIcon().equals("")) {
                hasphoto = false;
            } else {
                hasphoto = true;
            }
        } else {
            hasphoto = false;
        }
        photoHelper.choosephoto(hasphoto, whichicon);
    }

    /**
     * 更改密码的dialog
     *
     * @param context
     */
    private void changepassworddialog(Activity context) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.changepassword, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle(R.string.changepassword)
                .setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final EditText old_pass = (EditText) layout.findViewById(R.id.old_pass);
        final EditText new_pass = (EditText) layout.findViewById(R.id.new_pass);
        final EditText confirm_pass = (EditText) layout.findViewById(R.id.confirm_pass);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldpassword;
                String newpassword;
                String confirmpassword;
                // Fields are checked in order old, new, confirm. Only the first empty one gets a
                // toast.
                notempty = true;
                oldpassword = old_pass.getText().toString();
                newpassword = new_pass.getText().toString();
                confirmpassword = confirm_pass.getText().toString();
                if (oldpassword.equals("")) {
                    Toast.makeText(context, R.string.nooldpasswordtip, Toast.LENGTH_SHORT).show();
                    notempty = false;
                } else if (newpassword.equals("")) {
                    Toast.makeText(context, R.string.nonewpasswordtip, Toast.LENGTH_SHORT).show();
                    notempty = false;
                } else if (confirmpassword.equals("")) {
                    Toast.makeText(context, R.string.noconfimpasswordtip, Toast.LENGTH_SHORT).show();
                    notempty = false;
                }
                if (notempty) {
                    AESHelper aesHelper = new AESHelper();
                    // The old password is checked locally against the decoded stored password,
                    // before any network work is started.
                    String oridecode = aesHelper.decode(userDao.getUserPwd());
                    if (oldpassword.equals(oridecode)) {
                        if (newpassword.equals(confirmpassword)) {
                            dialog.dismiss();
                            final Dialog dialog = DialogHelper.createLoadingDialog(context, "");
                            dialog.show();
                            try {
                                //更改密码
                                ArrayList<UserDao> list = db.getuserbycircleid(circleID);
                                AESHelper aesHelper1 = new AESHelper();
                                newencodepassword = AESHelper.encode(newpassword);
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setUserPwd(newencodepassword);

                                }

                                AmazonClientManager clientManager = new AmazonClientManager(context);
                                DbManagerTask dbManagerTask = new DbManagerTask(context, clientManager, db);
                                dbManagerTask.setdialog(dialog);
                                dbManagerTask.setchangepassworduserdaos(list);
                                dbManagerTask.setnewshortpassword(userID, newpassword);
                                AESHelper aesHelper2 = new AESHelper();
                                dbManagerTask.setoldencodepassword(AESHelper.encode(oldpassword));
                                dbManagerTask.setinterface(MyFamilyFragment.this);
                                // changewhich 1 makes syncrefresh copy newencodepassword into
                                // userDao once the task finishes.
                                changewhich = 1;

                                dbManagerTask.executeOnExecutor(DbManagerType.CHANGE_PASSWORD);


                            } catch (Exception e) {

                            }
                        } else {
                            Toast.makeText(context, R.string.passwordnotsame, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.oldpasswordiswrong, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 动态设置listview的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A list without an adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh, with no recycled view, and measured with a zero spec, which
            // is MeasureSpec.UNSPECIFIED. That yields each row's natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Example: three rows of 48 px with a 1 px
        // divider give 144 + 2 = 146.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.circle_members_lv://非儿童长按事件
                // The add entry has no long-click action, and only a registered user gets the
                // delete menu. Returning true consumes the press, so onItemClick does not fire as
                // well.
                if (position != authList.size()) {
                    if (userDao.isRegister()) {//注册用户显示
                        showlongclick(context, authList.get(position));
                    }
                }
                break;
            case R.id.circle_childmembers_lv://儿童长按事件
                if (position != childList.size()) {
                    if (userDao.isRegister()) {
                        showlongclick(context, childList.get(position));
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 删除用户的比弹出的dialog
     *
     * @param context
     */
    private void showlongclick(Context context, final UserDao longuserDao) {
        View layout = LayoutInflater.from(context).inflate(R.layout.longclick, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(layout);
        dialog.show();
        RelativeLayout longclickdelete_rl = (RelativeLayout) layout.findViewById(R.id.longclickdelete_rl);
        RelativeLayout longclickedit_rl = (RelativeLayout) layout.findViewById(R.id.longclickedit_rl);
        RelativeLayout longclicksort_rl = (RelativeLayout) layout.findViewById(R.id.longclicksort_rl);
        // The long-click layout has delete, edit and sort rows, but only delete is left visible.
        longclicksort_rl.setVisibility(View.GONE);
        longclickedit_rl.setVisibility(View.GONE);
        longclickdelete_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Cleared first so a value left from an earlier deletion cannot carry over. It
                // uses the same expiry test as quitgroup, but keeps the result in the field for
                // syncrefresh to read.
                deletebuyuser = false;
                if (MyApplication.isIAB) {
                    if (longuserDao.getUserSpareField3() != null && !longuserDao.getUserSpareField3().equals("") &&
                            !longuserDao.getUserSpareField3().equals("2000-01-01 00:00:00") &&
                            !longuserDao.getUserSpareField3().equals("2001-01-01 00:00:00")) {
                        if (networktime == null || networktime == 0) {
                            networktime = System.currentTimeMillis();
                        }
                        //设置时间
                        Date currentTime = new Date();
                        try {
                            Date expriredate = sdf.parse(longuserDao.getUserSpareField3());
                            if (expriredate.getTime() > networktime) {
                                deletebuyuser = true;
                            } else {
                                deletebuyuser = false;
                            }
                        } catch (ParseException e) {
                            deletebuyuser = false;
                            e.printStackTrace();
                        }
                    }
                } else {
                    deletebuyuser = false;
                }


                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                String message;
                if (deletebuyuser) {
                    message = getResources().getString(R.string.deletebuymembertip);
                } else {
                    message = getResources().getString(R.string.deletemembertap);
                }

                // Unlike quitgroup, here the delete action sits on the positive (OK) button.
                builder.setMessage(message)
                        .setPositiveButton(R.string.dialogok, null)
                        .setNegativeButton(R.string.dialogcancel, null);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        changewhich = 2;
                        alertDialog.dismiss();
                        Dialog dialog = DialogHelper.createLoadingDialog(context, "");
                        dialog.show();
                        DbManagerTask dbmanagertask = new DbManagerTask(context, clientManager, db);
                        UserDao dao = longuserDao;
                        // Here the suffix is appended to the member's own circle name, and the
                        // record is sent as an UPDATE_USER with the delete flag set.
                        dao.setCircleName(dao.getCircleName() + "------UserDelete------");
                        dbmanagertask.setuserdao(dao);
                        dbmanagertask.setdialog(dialog);
                        dbmanagertask.setinterface(MyFamilyFragment.this);
                        dbmanagertask.setdeleteuser(true);
                        dbmanagertask.executeOnExecutor(DbManagerType.UPDATE_USER);
                    }
                });
            }
        });
    }

    @Override
    public void syncrefresh() {
        // Called by DbManagerTask on success. changewhich selects the follow-up. Case 1 stores the
        // new encoded password on the in-memory user, so later password checks match it.
        if (changewhich == 1) {
            userDao.setUserPwd(newencodepassword);
        } else if (changewhich == 2) {//delete user
            // Deleting a member with an unexpired purchase clears the app's purchase flag, and
            // writes 0 to registeruser's gold info when registeruser is known.
            if (deletebuyuser) {
                MyApplication.isIAB = false;
                deletebuyuser = false;
                if (registeruser!=null){
                    db.updateusergoldinfo(registeruser,0);
                }
            }
            if (listener != null) {
                // Code 6 tells the host that a member was removed. The lists, list heights and
                // widgets are then refreshed here.
                listener.infochange(6, "", 0, null);
            }
            setfenusedaos();
            adapter.setdata(authList);
            childadapter.setdata(childList);
            //重置listview高度
            setListViewHeightBasedOnChildren(lv);
            setListViewHeightBasedOnChildren(child_lv);
            Intent intent = new Intent(context, ProvideToday.class);
            intent.setAction("eventinfochange");
            context.sendBroadcast(intent);
            intent.setClass(context, ProvideMonth.class);
            context.sendBroadcast(intent);
            intent.setClass(context, ProvideEvents.class);
            context.sendBroadcast(intent);
        } else if (changewhich == 3) {//cancel account
            // Deleting the account clears the saved IDs and the signed-in flag. commit writes
            // synchronously, so the values are cleared before Welcoming starts. The new-task and
            // clear-task flags drop the current back stack.
            MyApplication.isIAB = false;
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            edit.putString("circleID", "");
            edit.putString("userID", "");
            edit.putBoolean("hassingin", false);
            edit.commit();
            Intent intent = new Intent();
            intent.setClass(context, Welcoming.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (changewhich == 4) {
            // The record is reread from the database, and code 5 sends the show email and userID
            // to the host.
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            userID = settings.getString("userID", "");
            userDao = db.getuserbyuserID(userID);
            if (userDao.getShowEmail() == null) {
                email_tv.setText(userDao.getUserEmail());
            } else {
                email_tv.setText(userDao.getShowEmail());
            }
            if (listener != null) {
                listener.infochange(5, userDao.getShowEmail(), 0, userID);
            }
        } else if (changewhich == 5) {
            // Only tells the user that the reset email was sent. The dialog's button just closes
            // it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.resetemail).setPositiveButton(R.string.dialogok, null);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        } else if (changewhich == 6) {//quit group
            // Quitting clears the session the same way as deleting the account, but leaves the
            // purchase flag alone. The removed record is passed to RemoveChangePasword, and the
            // current activity is finished.
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            edit.putString("circleID", "");
            edit.putString("userID", "");
            edit.putBoolean("hassingin", false);
            edit.commit();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("userdao", quituser);
            intent.putExtras(bundle);
            intent.setClass(context, RemoveChangePasword.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            context.finish();
        } else if (changewhich == 7) {//change owner
            // After an owner change the current user and registeruser are reloaded. The
            // change-password and quit rows are toggled again, and only the adult list is
            // refreshed.
            userDao = db.getuserbyuserID(userID);
            list = db.getuserbycircleid(circleID);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isRegister()){
                    registeruser = list.get(i);
                    break;
                }
            }
            if (userDao.isRegister()) {
                changepassword_lin.setVisibility(View.VISIBLE);
                quit_rl.setVisibility(View.GONE);
            } else {
                changepassword_lin.setVisibility(View.GONE);
                quit_rl.setVisibility(View.VISIBLE);
            }
            //设置非儿童用户和儿童用户的list
            setfenusedaos();
            //数据刷新
            adapter.setdata(authList);
        }
        // Runs after every branch, including when changewhich is still 0.
        MyApplication.needupdate = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Request codes of 100 or more belong to the photo picker and are passed straight to
        // photoHelper.
        if (requestCode >= 100) {
            if (photoHelper != null) {
                photoHelper.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        switch (requestCode) {
            case 10://添加用户的result上有
                // Request 10 (add member) only rebuilds the two lists and resizes them.
                setfenusedaos();
                adapter.setdata(authList);
                childadapter.setdata(childList);
                //重置listview高度
                setListViewHeightBasedOnChildren(lv);
                setListViewHeightBasedOnChildren(child_lv);
                break;
            case 11://membersinfo
                // Request 11 (member info) also tells the widgets to redraw. It clears needupdate
                // because that refresh has already been done here.
                setfenusedaos();
                adapter.setdata(authList);
                childadapter.setdata(childList);
                //重置listview高度
                setListViewHeightBasedOnChildren(lv);
                setListViewHeightBasedOnChildren(child_lv);
                Intent afresh = new Intent(context, ProvideToday.class);
                afresh.setAction("eventinfochange");
                context.sendBroadcast(afresh);
                afresh.setClass(context, ProvideMonth.class);
                context.sendBroadcast(afresh);
                afresh.setClass(context, ProvideEvents.class);
                context.sendBroadcast(afresh);
                MyApplication.needupdate = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void setcolor(Boolean isother, int whichcolor, UserDao userDao1) {
        // isother means this user picked a display color for another member, userDao1. A null
        // member is ignored.
        if (isother) {
            //如果是设置成员颜色
            if (userDao1 != null) {
                String userid = userDao1.getUserID();
                if (colormap.containsKey(userid)) {
                    colormap.remove(userid);
                }
                // The index is stored as a string. Example: color 4 for member "u7" gives
                // {"u7":"4"}. The map is serialized into the current user's otherusercolors and
                // saved locally. Rebuilding the lists applies it through the priority rule in
                // setfenusedaos.
                colormap.put(userid, whichcolor + "");
                otherusershowcolor = DateFormateHelper.hashMapToJson(colormap);
                userDao.setOtherusercolors(otherusershowcolor);
                db.updateusernomoral(userDao);
                setfenusedaos();
                adapter.setdata(authList);
                childadapter.setdata(childList);
            }
        } else {
            // The user's own color is saved locally. The icon is redrawn in that color only when
            // there is no photo, and code 2 passes the index to the host.
            this.whichcolor = whichcolor;
            userDao.setUserownercolor(this.whichcolor);
            db.updateusernomoral(userDao);
            Bitmap roundBitmap = BitmapHelper.toRoundBitmap(userDao.getUserIcon(), false);
            if (roundBitmap == null) {
                userDao.setSetedshowcolor(this.whichcolor);
                userIcon.setinfo(userDao, 2, false);
            }
            if (listener != null) {
                listener.infochange(2, null, this.whichcolor, null);
            }
        }
    }

    /**
     * 相机调用的内容
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Code 1 is the request used by both the icon row and the background row. Which photo
            // it is for comes from whichicon.
            switch (requestCode) {
                case 1:
                    changeicon(context);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Hands the system's permission results to PermissionUtils, which calls mPermissionGrant
        // when access is granted.
        PermissionUtils.requestPermissionsResult(context, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void setwhichemail(String email, int which) {
        Dialog loadingDialog = DialogHelper.createLoadingDialog(context, "");
        loadingDialog.show();
        UserDao touserdao = null;
        // The new owner is found by email among the adult members. With no match, the loading
        // dialog is closed and nothing is sent.
        for (int i = 0; i < authList.size(); i++) {
            if (authList.get(i).getUserEmail().equals(email)) {
                touserdao = authList.get(i);
                break;
            }
        }
        if (touserdao != null) {
            DbManagerTask dbManagerTask = new DbManagerTask(context, clientManager, db);
            dbManagerTask.setdialog(loadingDialog);
            dbManagerTask.setinterface(this);
            dbManagerTask.setfromandtouserdao(userDao, touserdao);
            dbManagerTask.executeOnExecutor(DbManagerType.CHANGE_OWNER);
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setphoto(Bitmap bitmap) {
        // For the user's icon, the bitmap is stored as a string in the "userIcon" column, shown
        // rounded, and sent to the host with code 3.
        if (whichicon == 0) {
            userDao.setUserIcon(BitmapHelper.bitmaptostring(bitmap, false));
            db.updateusercoloum("userIcon", userDao);
            Bitmap roundBitmap = BitmapHelper.toRoundBitmap(bitmap);
            userIcon.setImageBitmap(roundBitmap);
            if (listener != null) {
                listener.infochange(3, null, 0, userDao.getUserIcon());
            }
        } else {
            // For the family background, the view always changes, but the image is saved only to
            // registeruser's circleImg, and only when registeruser is known.
            noback_iv.setVisibility(View.GONE);
            circle_icon.setVisibility(View.VISIBLE);
            circle_icon.setImageBitmap(bitmap);
            if (registeruser != null) {
                registeruser.setCircleImg(BitmapHelper.bitmaptostring(bitmap, true));
                db.updateusercoloum("circleImg", registeruser);
            }
        }
    }

    @Override
    public void deletephoto() {
        // Clears the stored icon and UserSpareField2, resets the display color to the user's own
        // color, redraws the placeholder and reports code 4.
        userDao.setUserIcon(null);
        userDao.setUserSpareField2("");
        db.updateusercoloum("userIcon", userDao);
        userDao.setSetedshowcolor(userDao.getUserownercolor());
        userIcon.setImageBitmap(null);
        userIcon.setinfo(userDao, 2, false);
        if (listener != null) {
            listener.infochange(4, null, whichcolor, null);
        }
    }

    public void setMemberInfoChangeListener(MemberInfoChangeListener listener) {
        this.listener = listener;
    }

    /**
     * which is 1 for a name change, 2 for a color change, 3 for a new photo, 4 for a removed
     * photo, 5 for an email change and 6 for a removed member.
     */
    public interface MemberInfoChangeListener {
        public void infochange(int which, String newname, int color, String newuserID);
    }

    /**
     * Reruns initdata, which rereads the preferences and database and creates new adapters for
     * both lists.
     */
    public void refresh() {
        initdata();
    }
}
