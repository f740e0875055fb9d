/*
 * Shows, in dialog style, an InviatePeopleDialog for choosing which circle members' calendars are
 * shown; users with no saved ID are sent to Welcoming instead. It loads the current user from
 * CircleDBHelper and fetches the users of that user's circle. From them it builds display names
 * and a space-separated ID string, and preselects the saved calendarshowemail value. The dialog
 * calls back through WidgetGetShareEmails: a choice sends a broadcast to ProvideMonth, and
 * dismissal finishes the activity.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.obrevio.famcal.adapter.SoreuserAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.impletems.WidgetGetShareEmails;
import com.obrevio.famcal.widget.ProvideMonth;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class WidgetSortActivity extends AllBaseActivity implements WidgetGetShareEmails {

    private UserDao userDao;
    private ListView lv;
    private ArrayList<UserDao> users;
    private String allemail;
    private SoreuserAdapter sadapter;
    private CircleDBHelper db;
    private boolean isall;

    private String circleID;
    private Activity context;
    private AlertDialog dialog;

    private String showothercolors;
    /**
     * shareemail：当前展示的calendar对应的userID集合，以空格分开。
     */
    private String shareemail = "";
    private String lastshareemail;

    private String userid;
    private ArrayList<String> userarray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.dialogstyle);

        setContentView(R.layout.tasksnooze);

        context = WidgetSortActivity.this;
        db = new CircleDBHelper(context);
        SharedPreferences mSharedPreferences = context.getSharedPreferences(getPackageName() + "_preferences",
                Activity.MODE_PRIVATE);
        lastshareemail = mSharedPreferences.getString("calendarshowemail", "");

        userid = mSharedPreferences.getString("userID", "");
        // An empty saved userID means no user is signed in, so the welcome flow starts instead of
        // the dialog.
        if (userid.equals("")) {
            Intent intent = new Intent();
            intent.setClass(WidgetSortActivity.this, Welcoming.class);
            WidgetSortActivity.this.startActivity(intent);
            WidgetSortActivity.this.finish();
        } else {
            userDao = db.getuserbyuserID(userid);
            circleID = userDao.getCircleID();
            showothercolors = userDao.getOtherusercolors();
            users = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);

            userarray.clear();
            // "All" heads the list only when there are at least two users, so a one-person circle
            // shows just that person and the names line up with users one to one.
            if (users.size() > 1) {
                userarray.add("All");
            }
            for (int i = 0; i < users.size(); i++) {
                // Users without a name are listed by their email.
                if (users.get(i).getUserName() == null) {
                    userarray.add(users.get(i).getUserEmail());
                } else {
                    userarray.add(users.get(i).getUserName());
                }
            }
            for (int i = 0; i < users.size(); i++) {
                // Each ID is followed by a space, so users u1 and u2 give "u1 u2 ".
                shareemail = shareemail + users.get(i).getUserID() + " ";
            }
            allemail = shareemail;
            // With nothing saved, every user in the circle is preselected; allemail keeps the full
            // list either way.
            if (lastshareemail == null || lastshareemail.equals("")) {
                lastshareemail = shareemail;
            }
            shareemail = lastshareemail;
            final InviatePeopleDialog dialog2 = new InviatePeopleDialog(context, users, shareemail, userarray, userDao,
                    1,true);
            // Registers this activity for the getshareemail and ondismiss callbacks before the
            // dialog is shown.
            dialog2.setsharegaremeail(this);
            dialog2.show(getFragmentManager(), "");
        }

    }

    @Override
    public void getshareemail(String shareemail) {
        // Sends action month_press_sort to the ProvideMonth receiver; the IDs passed in are not
        // put on the intent.
        Intent intent = new Intent(context, ProvideMonth.class);
        intent.setAction("month_press_sort");
        context.sendBroadcast(intent);

    }

    @Override
    public void ondismiss() {
        // Closing the dialog also closes this host activity.
        finish();
    }
}
