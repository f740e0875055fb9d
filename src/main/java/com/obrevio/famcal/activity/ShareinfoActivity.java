/*
 * Asks a signed-in user to name their family, or, when the stored circle name carries the removal
 * marker, offers to start a new family account instead. onCreate reads the user ID from the
 * package's default preferences, loads that user from CircleDBHelper and sets userdelete.
 * initviews then fills the toolbar, tip and button for that case, and onClick acts on the same
 * flag. The removal case clears the session preferences and hands the e-mail to
 * RemoveChangePasword. The naming case writes the name into every row of the circle, locally and
 * through one DbManagerTask UPDATE_USER per row, and then opens StartActivity.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

/**
 * Where a signed-in user goes whose family has no name yet (name it) or whose account the family removed (start
 * over with a new family account).
 */
public class ShareinfoActivity extends NormalBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView tip_tv;
    private TextView ok_tv;
    private EditText familyname_et;
    private RelativeLayout ok_rl;
    /**
     * Local database that onCreate loads the user from and onClick writes the new family name
     * into.
     */
    private CircleDBHelper db;
    /**
     * The package's default preferences file, the same one DbManagerTask opens, so the userID read
     * here is the one its sign-in stored.
     */
    private SharedPreferences sp;
    /**
     * The signed-in user's local row: its circle ID selects the rows to rename, and its e-mail is
     * passed on in the removal case.
     */
    private UserDao userDao;
    /**
     * Set once in onCreate and read by both initviews and onClick, so the screen's text and the
     * button's action always agree.
     */
    private boolean userdelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView further down, because the window refuses feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Phones get the full theme, a colored status bar and a portrait lock, while a pad gets
        // the dialog-when-large variant and keeps its rotation. whichtheme 0 to 3 picks blue,
        // orange, green or purple; any other value leaves the manifest theme.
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
        // Comes after setTheme so that the layout is inflated with the chosen theme's attributes.
        setContentView(R.layout.shareinfo);
        db = new CircleDBHelper(this);
        sp = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        userDao = db.getuserbyuserID(sp.getString("userID", ""));
        String circlename = userDao.getCircleName();
        // A null circle name counts as a family that only needs naming. For example, "" or
        // "Smiths" gives false, and any name containing the marker gives true.
        userdelete = circlename != null && circlename.contains("------UserDelete------");
        initviews();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        familyname_et = (EditText) findViewById(R.id.familyname_et);
        ok_rl = (RelativeLayout) findViewById(R.id.ok_rl);
        ok_tv = (TextView) findViewById(R.id.ok_tv);
        ok_rl.setOnClickListener(this);
        // The removal case hides the name field, so onClick never reads it on that path.
        if (userdelete) {
            toolbar.setTitle(getResources().getString(R.string.sorry));
            tip_tv.setText(R.string.deletebycircle);
            familyname_et.setVisibility(View.GONE);
            ok_tv.setText(R.string.createfamilyaccount);
        } else {
            toolbar.setTitle(getResources().getString(R.string.changename));
            tip_tv.setText(R.string.famcal_name_tip);
            ok_tv.setText(R.string.save);
        }
    }

    @Override
    public void onClick(View v) {
        if (userdelete) {
            // start over: leave the removed account and create a new family with the same e-mail
            sp.edit().putBoolean("hassingin", false).putString("userID", "").putString("circleID", "").commit();
            Intent intent = new Intent();
            // These are the same extras DbManagerTask sends when a session check finds no user:
            // userdelete=true plus the e-mail.
            intent.putExtra("userdelete", true);
            intent.putExtra("email", userDao.getUserEmail());
            intent.setClass(ShareinfoActivity.this, RemoveChangePasword.class);
            startActivity(intent);
            // Finishing keeps the back button from returning to this screen once the session is
            // cleared.
            finish();
        } else {
            String name = familyname_et.getText().toString();
            // An empty name only shows a toast and leaves the screen open for another try.
            if (name.equals("")) {
                Toast.makeText(this, R.string.nofmailynametip, Toast.LENGTH_SHORT).show();
                return;
            }
            // The circle name is stored on each member row, so every row with this circle ID gets
            // the new name.
            ArrayList<UserDao> list = db.getuserbycircleid(userDao.getCircleID());
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCircleName(name);
                db.updateusercoloum("circleName", list.get(i));
                // the sync's upload keeps the cloud's family name: the name is saved to the cloud here
                DbManagerTask savename = new DbManagerTask(this, new AmazonClientManager(this), db);
                savename.setuserdao(list.get(i));
                savename.execute(DbManagerType.UPDATE_USER);
            }
            // StartActivity opens straight away; the uploads started above run on their own and
            // are not waited for.
            Intent intent = new Intent();
            intent.setClass(ShareinfoActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
