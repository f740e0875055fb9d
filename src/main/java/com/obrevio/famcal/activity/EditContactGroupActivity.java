/*
 * Lets the user rename the group stored on one contact record. onCreate picks a theme from
 * application-wide flags before inflating the layout. initviews then wires the toolbar and the
 * name field, and initdata loads the record using the saved circle ID and the contactID extra. The
 * toolbar's save item writes the new name and a fresh update time back through the database helper
 * and closes the screen, while the navigation icon closes it without saving.
 */
package com.obrevio.famcal.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

public class EditContactGroupActivity extends AllBaseActivity implements
        OnClickListener {
    private Toolbar toolbar;
    private EditText title_et;
    private CircleDBHelper db;
    private String circleID;
    private String contactID;
    private ContactsDao contactsDao;

    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and the theme must both be applied before setContentView below, or
        // the inflated views will not pick them up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // whichtheme indexes the accent colour: 0 blue, 1 orange, 2 green, 3 purple. Any other
        // value leaves whatever theme the activity already had.
        if (MyApplication.backtheme) {//黑底
            // Phones get a tinted status bar and a portrait lock. Tablets get the
            // dialog-when-large styles and keep free orientation.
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
                    default:
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(EditContactGroupActivity.this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
                    default:
                        break;
                }
            }
        } else {//白底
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
                    default:
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(EditContactGroupActivity.this, 1);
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
                    default:
                        break;
                }
            }
        }
        // The layout is shared with the task-list screen; only its toolbar and newlist_title field
        // are used here.
        setContentView(R.layout.newtasklist);
        // The helper must exist before initdata, which queries it.
        db = new CircleDBHelper(this);
        initviews();
        initdata();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.editgroup));
        // The inflated menu's save_rl item is retitled as Save; its clicks reach onMenuItemClick.
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_et = (EditText) findViewById(R.id.newlist_title);
    }

    private void initdata() {
        // The name resolves to the package name plus "_preferences". Missing keys read back as
        // empty strings.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "" +
                "_preferences", MODE_PRIVATE);
        circleID = sharedPreferences.getString("circleID", "");
        userID = sharedPreferences.getString("userID", "");
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras. Without them, bundle is null and this line
        // throws.
        contactID = bundle.getString("contactID");
        // Only the first record in the returned list is edited. The query must return at least
        // one, or get(0) throws.
        contactsDao = (ContactsDao) db.getcontactbyid(circleID, contactID).get(0);
        title_et.setText(contactsDao.getGroupName());
        title_et.setHint(R.string.groupname);
        // Puts the cursor after the existing name; for example, "Family" places it at index 6.
        title_et.setSelection(contactsDao.getGroupName().length());


    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.save_rl) {
                // Only an exactly empty name is rejected, so a name of spaces is saved. On
                // rejection, the screen stays open with a toast.
                if (title_et.getText().toString().equals("")) {
                    Toast tip = Toast.makeText(EditContactGroupActivity.this,
                            R.string.nogroupnametip, Toast.LENGTH_SHORT);
                    tip.show();
                } else {
                    contactsDao.setGroupName(title_et.getText().toString());
                    // The update time is stored as epoch milliseconds.
                    contactsDao.setLastUpdateTime(System.currentTimeMillis());
                    db.updatecontact(contactsDao,true);
                    // The screen closes only after updatecontact has been called.
                    finish();
                }
            }
            // Returns true for every item, so every menu click counts as handled.
            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // No case precedes default, so any click routed here does nothing.
        switch (v.getId()) {

            default:
                break;
        }

    }


}
