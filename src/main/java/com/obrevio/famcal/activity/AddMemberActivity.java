/*
 * Lets the user add a member to the current circle, either an adult identified by email or a child
 * with a name and optional photo, or edit an existing member's name, colour and photo. onCreate
 * reads the "ischild" and "isedit" intent extras, applies the theme, loads the signed-in user and
 * circle from shared preferences, then initviews and initdata build the form in that order. In
 * edit mode, saving writes straight to the local CircleDBHelper. In add mode, saving hands a
 * DbManagerTask a QUERY_USER job, and the task reports back through syncrefresh. The colour grid
 * and photo picker report back through setcolor, setphoto and deletephoto, which all update the
 * shared clickUserDao and the preview icon.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.ChooseCalendarColoradapter;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.DialogHelper;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.helper.PhotoHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.ChooseColor;
import com.obrevio.famcal.impletems.ChoosePhoto;
import com.obrevio.famcal.impletems.SyncInterface;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.UUID;

public class AddMemberActivity extends AllBaseActivity implements View.OnClickListener,
        ChooseColor, SyncInterface, ChoosePhoto {
    /**
     * circleID and userID come from shared preferences and default to "" when absent; clickuserID
     * is set only in edit mode.
     */
    private String circleID, userID, clickuserID;
    private Context context;
    private Toolbar toolbar;
    private MyUserIcon userIcon;
    // whichcolor for choose color
    private int ischild, isedit, whichcolor;
    /**
     * clickUserDao is the member being edited or created: loaded from the database in edit mode, a
     * fresh UserDao when adding a child, and null when adding an adult. userDao is the signed-in
     * user, whose password and name the add request uses.
     */
    private UserDao clickUserDao, userDao;
    private CircleDBHelper db;
    private RelativeLayout user_icon_rl;
    private EditText name_et, email_et;
    private TextView email_line_tv, tip_tv;
    private AmazonClientManager clientManager;
    private GridView color_gv;
    private ChooseCalendarColoradapter adapter;
    private PhotoHelper photoHelper;
    /**
     * Set by setphoto and deletephoto; on an edit save it chooses addmemberupdateuser instead of
     * updateuser.
     */
    private boolean changephoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ischild = getIntent().getIntExtra("ischild", 0);
        isedit = getIntent().getIntExtra("isedit", 0);
        context = this;
        // The theme is picked from the dark/light flag, the phone/tablet flag and whichtheme 0 to
        // 3; any other whichtheme value keeps the manifest theme. It must be applied before
        // setContentView so the inflated views use it.
        if (MyApplication.backtheme) {
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {

                    case 0:
                        setTheme(R.style.BlackCirclebluetheme);

                        break;

                    case 1:

                        setTheme(R.style.BlackCircleorangetheme);

                        break;

                    case 2:

                        setTheme(R.style.BlackCirclegreentheme);

                        break;
                    case 3:

                        setTheme(R.style.BlackCirclepurpletheme);

                        break;
                }
                // Only phones are locked to portrait and get the status bar colour; tablets use
                // the dialog-when-large styles instead.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
            } else {
                switch (MyApplication.whichtheme) {

                    case 0:
                        setTheme(R.style.BlackCirclebluethemedialogwhenlarge);

                        break;

                    case 1:

                        setTheme(R.style.BlackCircleorangethemedialogwhenlarge);

                        break;

                    case 2:

                        setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);

                        break;
                    case 3:

                        setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);

                        break;
                }
            }
        } else {
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {

                    case 0:
                        setTheme(R.style.Circlebluetheme);

                        break;

                    case 1:

                        setTheme(R.style.Circleorangetheme);

                        break;

                    case 2:

                        setTheme(R.style.Circlegreentheme);

                        break;
                    case 3:

                        setTheme(R.style.Circlepurpletheme);

                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                switch (MyApplication.whichtheme) {

                    case 0:
                        setTheme(R.style.Circlebluethemedialogwhenlarge);

                        break;

                    case 1:

                        setTheme(R.style.Circleorangethemedialogwhenlarge);

                        break;

                    case 2:

                        setTheme(R.style.Circlegreenthemedialogwhenlarge);

                        break;
                    case 3:

                        setTheme(R.style.Circlepurplethemedialogwhenlarge);

                        break;
                }
            }
        }
        photoHelper = new PhotoHelper(this, this);
        setContentView(R.layout.addmemberactivity);
        db = new CircleDBHelper(this);
        clientManager = new AmazonClientManager(this);
        // Reads the app's default preferences file by name, so these keys must match what the
        // login flow stores there.
        SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        userDao = db.getuserbyuserID(userID);

        // clickUserDao is resolved before initviews and initdata, because both read it.
        if (isedit == 1) {
            clickuserID = getIntent().getStringExtra("clickuserID");
            clickUserDao = db.getuserbyuserID(clickuserID);
        } else {
            if (ischild == 1) {
                clickUserDao = new UserDao();
            }
        }
        initviews();
        initdata();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        email_line_tv = findViewById(R.id.useremail_line);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        user_icon_rl = (RelativeLayout) findViewById(R.id.user_icon_rl);
        userIcon = (MyUserIcon) findViewById(R.id.user_icon);
        name_et = (EditText) findViewById(R.id.send_name);
        email_et = (EditText) findViewById(R.id.send_email);
        color_gv = (GridView) findViewById(R.id.color_gv);
        user_icon_rl.setOnClickListener(this);
        if (ischild == 1) {
            name_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only child mode installs this watcher. The preview tracks the typed name
                    // only while the member has no photo: an empty name hides the icon, otherwise
                    // a throwaway UserDao with the name and current colour is drawn as a style-2
                    // icon.
                    boolean usericonisnull = clickUserDao == null || clickUserDao.getUserIcon()
                            == null || clickUserDao.getUserIcon().equals("");
                    if (usericonisnull) {
                        if (s.toString().equals("")) {
                            userIcon.setVisibility(View.GONE);
                        } else {
                            userIcon.setVisibility(View.VISIBLE);
                            UserDao userDao = new UserDao();
                            userDao.setUserName(s.toString());
                            userDao.setSetedshowcolor(whichcolor);
                            userIcon.setinfo(userDao, 2, false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private void initdata() {
        if (ischild == 1) {
            email_line_tv.setVisibility(View.GONE);
            email_et.setVisibility(View.GONE);
            user_icon_rl.setVisibility(View.VISIBLE);
            // A child has no email, so the email row is hidden and the photo area is shown; adults
            // get the opposite.
            tip_tv.setText(context.getResources().getString(R.string.addchildmember_tip));
        } else {
            email_line_tv.setVisibility(View.VISIBLE);
            email_et.setVisibility(View.VISIBLE);
            user_icon_rl.setVisibility(View.GONE);
            tip_tv.setText(context.getResources().getString(R.string.addmember_text));
        }
        if (isedit == 1) {
            toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
            toolbar.setTitle(getResources().getString(R.string.editmember));
            // whichcolor must be loaded here, before the adapter below is created with it, or the
            // grid would mark the wrong colour.
            whichcolor = clickUserDao.getUserownercolor();
            name_et.setText(clickUserDao.getUserName());
            // Puts the cursor after the existing name; this assumes the stored name is not null.
            name_et.setSelection(clickUserDao.getUserName().length());
            Bitmap bitmap = BitmapHelper.toRoundBitmap(clickUserDao.getUserIcon(), false);
            // A null bitmap means no stored photo could be turned into a round image, so the icon
            // falls back to the drawn name-and-colour style.
            if (bitmap == null) {
                userIcon.setinfo(clickUserDao, 2, false);
            } else {
                userIcon.setImageBitmap(bitmap);
            }
        } else {
            toolbar.setTitle(getResources().getString(R.string.addMember));
            toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.add));
        }
        adapter = new ChooseCalendarColoradapter(this, null, null, whichcolor, this, false, null);
        color_gv.setAdapter(adapter);
        // Must run after setAdapter, since it measures the adapter's items to size the grid.
        setListViewHeightBasedOnChildren(color_gv);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.save_rl) {
                // In edit mode only the name is validated; the email is never read or changed.
                if (isedit == 1) {
                    String username = name_et.getText().toString();
                    if (username.equals("")) {
                        Toast.makeText(context, R.string.nousernametip, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        clickUserDao.setUserName(username);
                        clickUserDao.setUserownercolor(whichcolor);
                        if (changephoto) {
                            db.addmemberupdateuser(clickUserDao);
                        } else {
                            // The true argument is passed unchanged to CircleDBHelper; the
                            // photo-change path uses a separate method instead.
                            db.updateuser(clickUserDao, true);
                        }
                        // The global needupdate flag and RESULT_OK tell other screens to reload
                        // member data.
                        MyApplication.needupdate = true;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    String useremail = email_et.getText().toString();
                    String username = name_et.getText().toString();
                    // A child gets a random UUID in place of an email, so the empty-email check
                    // below always passes for children and the email-format check is skipped.
                    if (ischild == 1) {
                        UUID uuid = UUID.randomUUID();
                        useremail = uuid.toString();
                    }
                    boolean haveinformation = true;
                    // Both checks run independently, so with both fields empty the user sees two
                    // toasts.
                    if (useremail.equals("")) {
                        Toast.makeText(context, R.string.nouseremailtip, Toast.LENGTH_SHORT)
                                .show();
                        haveinformation = false;
                    }
                    if (username.equals("")) {
                        haveinformation = false;
                        Toast.makeText(context, R.string.nousernametip, Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (haveinformation) {
                        if (ischild != 1) {
                            // Only adult emails are trimmed before the format check, and the
                            // trimmed value is what the task receives.
                            useremail = useremail.trim();
                            if (!DateFormateHelper.isEmail(useremail)) {
                                haveinformation = false;
                                Toast.makeText(context, R.string.emailnotavailable, Toast
                                        .LENGTH_SHORT)
                                        .show();
                            }
                        }
                        if (haveinformation) {
                            // The loading dialog is passed into the task along with the signed-in
                            // user's password; the activity itself never dismisses the dialog.
                            Dialog progressDialog = DialogHelper.createLoadingDialog(context, "");
                            progressDialog.show();
                            DbManagerTask dbManagerTask = new DbManagerTask
                                    (AddMemberActivity.this, clientManager, db);
                            dbManagerTask.setemailandpassword(useremail,
                                    userDao.getUserPwd(), progressDialog);
                            dbManagerTask.setnewuserinfo(circleID, useremail, username, false,
                                    whichcolor, ischild);
                            dbManagerTask.setinviteusername(userDao.getUserName());
                            dbManagerTask.setinterface(AddMemberActivity.this);
                            // Only a child can have an icon here, because clickUserDao is null for
                            // an adult add.
                            if (clickUserDao != null && clickUserDao.getUserIcon() != null) {
                                dbManagerTask.setchildusericon(clickUserDao.getUserIcon());
                            }
                            dbManagerTask.executeOnExecutor
                                    (DbManagerType.QUERY_USER);
                        }
                    }
                }
            }
            // Returns true for every item, marking the click as handled even when it is not the
            // save item.
            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Request type 1 is matched by case 1 in mPermissionGrant, which is what leads to
        // changeicon.
        if (v.getId() == R.id.user_icon_rl) {
            int type = 1;
            PermissionUtils.requestPermission(AddMemberActivity.this, type, mPermissionGrant);
        }
    }

    /**
     * The same grant object is given to the permission request and to onRequestPermissionsResult,
     * so both paths end up in one handler keyed by the request code.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils
            .PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 1:
                    changeicon(AddMemberActivity.this);
                    break;
            }
        }
    };

    private void changeicon(Activity activity) {
        // Tells the photo helper whether a photo already exists, presumably so it can offer
        // removal. clickUserDao must not be null here; the icon area that leads here is shown only
        // in child mode, where clickUserDao is always created or loaded.
        boolean ischanged = clickUserDao.getUserIcon() != null && !clickUserDao.getUserIcon()
                .equals("");
        photoHelper.choosephoto(ischanged, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped here, so photoHelper only ever sees successful
        // results.
        if (resultCode == RESULT_OK) {
            if (photoHelper != null) {
                photoHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void setcolor(Boolean tochoose, int color, UserDao userDao) {
        whichcolor = color;
        adapter.setwhichcolor(whichcolor);
        boolean usericonisnull = clickUserDao != null && (clickUserDao.getUserIcon()
                == null || clickUserDao.getUserIcon().equals(""));
        if (usericonisnull) {
            if (!name_et.getText().toString().equals("")) {
                clickUserDao.setSetedshowcolor(whichcolor);
                clickUserDao.setUserName(name_et.getText().toString());
                userIcon.setinfo(clickUserDao, 2, false);
            }
        }
    }

    /**
     * Sizes the grid to show every item without scrolling. It assumes six items per row, measures
     * the first item of each row, and adds 8dp for each row.
     */
    public void setListViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Example: 12 colours measure items 0 and 6, giving 2 rows and a height of 2 × (item
        // height + 8dp); 13 colours also measure item 12, giving 3 rows.
        for (int i = 0; i < listAdapter.getCount(); i += 6) { // 每行6项，每行取一项测量
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight() + DateFormateHelper.dip2px(this, 8);// 统
            // 计所有行的总高度
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        // This cast works only if the grid's parent gives it margin-style layout params. The
        // margins of 10 are raw pixels, not dp.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        mlp.setMargins(10, 10, 10, 10);
        // params.height最后得到整个GridView完整显示需要的高度
        gridView.setLayoutParams(params);

    }

    @Override
    public void syncrefresh() {
        // Called back by DbManagerTask through SyncInterface once the add finishes; RESULT_OK lets
        // the caller refresh.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestPermissionsResult
            (int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.requestPermissionsResult(AddMemberActivity.this, requestCode,
                permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void setphoto(Bitmap htressTo) {
        // The picked image is stored on clickUserDao as a string, while a rounded copy is shown.
        // Nothing reaches the database until save.
        clickUserDao.setUserIcon(BitmapHelper.bitmaptostring(htressTo, false));
        changephoto = true;
        Bitmap roundbitmap = BitmapHelper.toRoundBitmap(htressTo);
        userIcon.setImageBitmap(roundbitmap);
        userIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void deletephoto() {
        clickUserDao.setUserIcon(null);
        // Clears the photo and also empties UserSpareField2, and marks changephoto so an edit save
        // uses addmemberupdateuser.
        clickUserDao.setUserSpareField2("");
        changephoto = true;
        if (name_et.getText().toString().equals("")) {
            userIcon.setVisibility(View.GONE);
        } else {
            userIcon.setVisibility(View.VISIBLE);
            userIcon.setImageBitmap(null);
            clickUserDao.setUserName(name_et.getText().toString());
        }
        // The icon is redrawn from name and colour even when it has just been hidden for an empty
        // name.
        clickUserDao.setSetedshowcolor(whichcolor);
        userIcon.setinfo(clickUserDao, 2, false);
    }
}
