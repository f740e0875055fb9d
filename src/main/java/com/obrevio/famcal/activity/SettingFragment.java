/*
 * Builds and runs the account settings screen. The screen shows the signed-in user's name, avatar
 * and email, with a purchase date appended when the circle has one, plus a gold/renew entry and
 * links to privacy, general settings, contact and sign-out. onCreate loads the preference XML,
 * binds the preferences in initviews, then loads the user and circle from CircleDBHelper in
 * initdata. onResume reloads that user and redraws the header each time the screen returns. Clicks
 * are handled in onPreferenceClick, and a host can push edits made elsewhere back into the header
 * through setuserinfo using numeric codes.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.push.PushHelper;
import com.obrevio.famcal.view.MyGoldDrawable;
import com.obrevio.famcal.view.MyIconDrawable;
import com.obrevio.famcal.view.MyPreference;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private MyPreference user_info_pr;
    private PreferenceCategory user_pc;
    private Preference contact_pr;
    private Preference user_privacy_pr;
    private Preference user_general_pr;
    private Preference signout_pr;
    private Activity context;
    private SharedPreferences prefs;
    private String info;
    private String userID;
    private UserDao userDao;
    private CircleDBHelper db;
    private SPHelper spHelper;
    private Preference gold_pr;
    /**
     * Parses stored purchase timestamps, which are read as UTC wall-clock text in this fixed-width
     * pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Same pattern, but onCreate sets it to the user's chosen time zone rather than UTC.
     */
    private SimpleDateFormat thissdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String[] priorityid = {"0", "1", "2", "3"};


    private HashMap<String, String> userspecial = new HashMap<String, String>();
    /**
     * Formatted purchase date appended to the user summary; an empty string or null means nothing
     * is appended.
     */
    private String time;
    private UserDao registeruser;

    private TimeZone timeZone;
    private String circleID;
    /**
     * True while gold_pr is detached from user_pc, so showbuy re-adds it exactly once when the app
     * leaves IAB mode.
     */
    private boolean isremove;
    /**
     * Set once showbuy finds a purchase in the circle; the gold entry then carries the renew
     * title.
     */
    private boolean showrenew;
    /**
     * Optional host callback; when present it takes over the user_info and setting_general clicks
     * instead of this fragment starting activities.
     */
    private onItemClickListener onItemClickListener;
    private static final int RC_REQUEST = 10001;
    private String buypush;
    private String expireson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        context = getActivity();
        db = new CircleDBHelper(context);
        spHelper = new SPHelper(context);
        timeZone = spHelper.getTimeZone();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        thissdf.setTimeZone(timeZone);
        buypush = context.getResources().getString(R.string.upgradesuccesspush);
        initviews();
        initdata();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initviews so the default preferences stop calling back
        // into a destroyed fragment.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void initviews() {
        gold_pr = findPreference("circle_gold");
        user_info_pr = (MyPreference) findPreference("user_info");
        user_pc = (PreferenceCategory) findPreference("user_cat");
        contact_pr = findPreference("setting_contact");
        signout_pr = findPreference("setting_signout");
        user_privacy_pr = findPreference("setting_privacy");
        user_general_pr = findPreference("setting_general");
        user_info_pr.setOnPreferenceClickListener(this);
        user_privacy_pr.setOnPreferenceClickListener(this);
        user_general_pr.setOnPreferenceClickListener(this);
        contact_pr.setOnPreferenceClickListener(this);
        signout_pr.setOnPreferenceClickListener(this);
        gold_pr.setOnPreferenceClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        expireson = context.getResources().getString(R.string.expireson);
        expiredon = context.getResources().getString(R.string.expiredon);
    }

    private void initdata() {
        // packageName + "_preferences" is the file behind the default SharedPreferences, so userID
        // comes from the same store that sign-out clears.
        String packfile = context.getPackageName() + "_preferences";
        SharedPreferences sp = context.getSharedPreferences(packfile, 0);
        userID = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userID);
        circleID = userDao.getCircleID();
        // Keeps the first circle member flagged as registered; if none is registered, registeruser
        // stays null.
        ArrayList<UserDao> list = db.getuserbycircleid(userDao.getCircleID());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isRegister()) {
                registeruser = list.get(i);
                break;
            }
        }
        showbuy();
    }

    /**
     * Works out the circle's latest purchase time from each member's spare field 3, then updates
     * the gold entry and the user summary. Only one null or empty field among the members, in list
     * order, is enough to cancel it: isno stops the scan and nothing counts as bought. Members
     * holding either of the two fixed placeholder timestamps are skipped without cancelling.
     */
    private void showbuy() {
        ArrayList<UserDao> list = db.getuserbycircleid(circleID);
        ArrayList<UserDao> eligibleusers = new ArrayList<>();
        boolean isno = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserSpareField3() != null && !list.get(i).getUserSpareField3().equals("")
                    && !list.get(i).getUserSpareField3().equals("2000-01-01 00:00:00") && !list.get(i).getUserSpareField3().equals("2001-01-01 00:00:00")) {
                eligibleusers.add(list.get(i));
            } else if (list.get(i).getUserSpareField3() == null || list.get(i).getUserSpareField3().equals("")) {
                isno = true;
                break;
            }
        }
        String buytime = null;
        boolean hasbuy = false;
        // The list is sorted by comparator, which compares the text; for this zero-padded pattern
        // that is also time order, so the last element is the newest. For example, "2023-05-01
        // 10:00:00" sorts after "2022-12-31 23:59:59".
        if (!isno && eligibleusers.size() > 0) {
            Collections.sort(eligibleusers, comparator);
            buytime = eligibleusers.get(eligibleusers.size() - 1).getUserSpareField3();
            hasbuy = true;
        }
        // In IAB mode the gold entry is hidden and time is cleared. A purchase found above still
        // refills time below and is shown with the expires-on wording.
        if (MyApplication.isIAB) {
            time = "";
            user_pc.removePreference(gold_pr);
            isremove = true;
        } else {
            if (isremove) {
                user_pc.addPreference(gold_pr);
                isremove = false;
            }

            if (hasbuy) {
                showrenew = true;
                gold_pr.setTitle(getResources().getString(R.string.renew));
                String renew = getResources().getString(R.string.renew);
            } else {
                time = "";
                gold_pr.setTitle(getResources().getString(R.string.circle_gold));
                String upgrade = getResources().getString(R.string.circle_gold);
            }

            MyGoldDrawable goldDrawable = new MyGoldDrawable(context);
            gold_pr.setIcon(goldDrawable);
        }
        // Parses the stored UTC text and formats it in the user's zone through DateFormateHelper;
        // a parse failure is only logged, so time keeps its earlier value.
        if (buytime != null) {
            Date date = new Date();
            try {
                date = sdf.parse(buytime);
                time = DateFormateHelper.getpurchaseyearmonthdaytime(context, date.getTime(), timeZone);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String showemail = "";
        // A null display email falls back to the account email; the same rule is repeated in
        // setuserinfo case 5.
        if (userDao.getShowEmail() == null) {
            showemail = userDao.getUserEmail();
        } else {
            showemail = userDao.getShowEmail();
        }
        if (time != null && !time.equals("")) {

            if (MyApplication.isIAB) {
                // Both strings use "XXXX" as the slot for the formatted date, on a second line
                // under the email.
                showemail = showemail + "\n" + expireson.replace("XXXX", time);
            } else {
                showemail = showemail + "\n" + expiredon.replace("XXXX", time);
            }
        }

        user_info_pr.setSummary(showemail);
    }

    /**
     * Re-reads the user from the database on every resume so that changes made in other activities
     * show up, then redraws the purchase line, title and avatar.
     */
    public void onResume() {
        String packfile = context.getPackageName() + "_preferences";
        SharedPreferences sp = context.getSharedPreferences(packfile, 0);
        userID = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userID);
        showbuy();
        user_info_pr.setTitle(userDao.getUserName());
        String mainpath = userDao.getUserIcon();
        // The avatar size depends on display width: tablets and widths up to 560 px use scale 0.4,
        // widths up to 720 px use 0.9, and wider screens use the unscaled call.
        int size = context.getWindowManager().getDefaultDisplay().getWidth();
        Bitmap p = null;
        if (MyApplication.ispad) {
            p = BitmapHelper.toRoundBitmap(mainpath, true, 0.4F);
        } else {
            if (size <= 560) {
                p = BitmapHelper.toRoundBitmap(mainpath, true, 0.4F);
            } else if (size <= 720) {
                p = BitmapHelper.toRoundBitmap(mainpath, true, 0.9F);
            } else {
                p = BitmapHelper.toRoundBitmap(mainpath, false);
            }
        }


        // A null bitmap means the icon could not be loaded, so a generated drawable built from the
        // name and owner colour is drawn instead.
        if (p == null) {
            MyIconDrawable myIconDrawable = new MyIconDrawable(context, userDao.getUserName(), userDao.getUserownercolor());
            user_info_pr.setIcon(myIconDrawable);
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), p);
            user_info_pr.setIcon(bitmapDrawable);
        }
        super.onResume();
    }


    /**
     * Puts the user's name into the "XXXX" slot of the upgrade message, then sends the purchase
     * push on a background thread so the database and network work stays off the UI thread.
     */
    private void publish() {
        buypush = buypush.replace("XXXX", userDao.getUserName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushHelper pushHelper = new PushHelper(context, userDao.getCircleID(), db);
                pushHelper.setbuygoldmessage(buypush);
                pushHelper.setpublishbuyinfos();
            }
        }).start();
    }


    private String expiredon;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("user_info")) {
            if (onItemClickListener != null) {
                onItemClickListener.click(1);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, MyFamilyActivity.class);
                startActivity(intent);
            }

        }
        if (preference.getKey().equals("setting_privacy")) {
            Intent intentPrivacy = new Intent();
            intentPrivacy.setClass(context, PrivacyPolicy.class);
            startActivity(intentPrivacy);
        }
        if (preference.getKey().equals("setting_general")) {
            if (onItemClickListener != null) {
                onItemClickListener.click(2);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, GeneralSetting.class);
                startActivity(intent);
            }
        }
        if (preference.getKey().equals("circle_gold")) {
            if (showrenew) {
                Intent intent = new Intent();
                intent.setClass(context, CircleGold.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, CircleGold.class);
                startActivity(intent);
            }
        }
        if (preference.getKey().equals("user_circle")) {
            Intent intent = new Intent();
            intent.setClass(context, CircleGold.class);
            startActivity(intent);
        }
        if (preference.getKey().equals("setting_contact")) {
            // fillinfo must run first because the email body is taken from the info field it
            // builds.
            fillinfo();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String[] emailReciver = {"support@mail.example"};
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            PackageManager pm = context.getPackageManager();
            //getting all the email client from native device
            List<ResolveInfo> resInfos = pm.queryIntentActivities(i, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    Intent targeted = new Intent(Intent.ACTION_SEND);
                    targeted.setType("text/plain");
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "Famcal");
                    String packageName = resInfo.activityInfo.packageName;
                    // Only handlers whose package or activity name contains one of these
                    // substrings get the support address, subject and device info; other share
                    // targets are dropped.
                    if (packageName.toLowerCase().contains("mail")
                            || resInfo.activityInfo.name.toLowerCase().contains("mail")
                            || packageName.toLowerCase().contains("inbox")
                            || packageName.toLowerCase().contains("com.fsck.k9")
                            || resInfo.activityInfo.name.toLowerCase().contains("blue")
                            ) {

                        targeted.putExtra(Intent.EXTRA_EMAIL, emailReciver);
                        targeted.putExtra(Intent.EXTRA_SUBJECT, "FamCal Feedback");
                        targeted.putExtra(Intent.EXTRA_TEXT, info);
                        targeted.setPackage(packageName);
                        targetShareIntents.add(targeted);
                    }
                }
                if (targetShareIntents.size() > 0) {
                    // The first matching intent becomes the chooser's main target and the rest are
                    // passed as initial intents, so every matching mail app is offered. If the
                    // query returned no handlers at all, nothing happens, not even the toast.
                    Intent chooserIntent = Intent
                            .createChooser(targetShareIntents.remove(0),
                                    getString(R.string.user_email));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetShareIntents.toArray(new Parcelable[]{}));
                    startActivityForResult(chooserIntent, 3);
                } else {
                    Toast.makeText(
                            context,
                            "Can't find mail application",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        }
        if (preference.getKey().equals("setting_signout")) {
            // Sign-out clears the IAB flag and the saved login keys. commit writes them
            // synchronously, before the widget broadcasts go out.
            MyApplication.isIAB = false;
            String packfile = context.getPackageName() + "_preferences";
            SharedPreferences sp = context.getSharedPreferences(packfile, 0);
            SharedPreferences.Editor edit_a = sp.edit();
            edit_a.putBoolean("hassingin", false);
            edit_a.putString("circleID", "");
            edit_a.putString("userID", "");
            edit_a.commit();
            // One intent with the action "allchange" is reused: setClass retargets it in turn to
            // each of the five widget providers.
            Intent widgetupdata = new Intent(context, ProvideMonth.class);
            widgetupdata.setAction("allchange");
            context.sendBroadcast(widgetupdata);
            widgetupdata.setClass(context, ProvideToday.class);
            context.sendBroadcast(widgetupdata);
            widgetupdata.setClass(context, ProvideEvents.class);
            context.sendBroadcast(widgetupdata);
            widgetupdata.setClass(context, ProvideShopping.class);
            context.sendBroadcast(widgetupdata);
            widgetupdata.setClass(context, ProvideList.class);
            context.sendBroadcast(widgetupdata);
            Intent intent = new Intent();
            // NEW_TASK combined with CLEAR_TASK removes the current task's activities, so Back
            // cannot return to the signed-in screens from Welcoming.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(context, Welcoming.class);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Builds the device model, OS release and app version text that becomes the body of the
     * feedback email.
     */
    public void fillinfo() {
        info = "";
        info = info + "Model : " + Build.MODEL + "\n";
        info = info + "Release : " + Build.VERSION.RELEASE + "\n";
        info = info + "App : " + getVersion() + "\n";
    }

    /**
     * Reads versionName from this app's own PackageInfo.
     */
    public String getVersion() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        return version;
    }


    /**
     * When MyApplication.systemhour is 2, both parts go through DateFormateHelper.changedate
     * joined by a colon. Otherwise a 12-hour clock is used: 13:05 gives "1:05 PM", 12:30 gives
     * "12:30 PM", 0:07 gives "12:07 AM", and 9:45 gives "9:45 AM".
     */
    public String set24hour(int hour, int minute) {
        String time = "";
        if (MyApplication.systemhour == 2) {
            time = DateFormateHelper.changedate(hour) + ":" + DateFormateHelper.changedate(minute);
        } else {
            String am = " AM";
            if (hour > 12) {
                am = " PM";
                if (minute < 10) {
                    time = (hour - 12) + ":" + "0" + minute + am;
                } else {
                    time = (hour - 12) + ":" + minute + am;
                }
            } else {
                if (hour == 12) {
                    am = " PM";
                } else if (hour == 0) {
                    hour = 12;
                }
                if (minute < 10) {
                    time = hour + ":" + "0" + minute + am;
                } else {
                    time = hour + ":" + minute + am;
                }
            }
        }
        return time;
    }

    public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
        onItemClickListener = mOnItemClickListener;
    }


    /**
     * Receives 1 for a user_info click and 2 for a setting_general click.
     */
    public interface onItemClickListener {
        public void click(int position);
    }


    /**
     * Applies an edit to the cached userDao and the header preference only; it does not write to
     * the database. Codes: 1 sets the name, 2 sets the colour, 3 sets the icon path, 4 sets the
     * colour and always redraws, 5 sets the emails, 6 re-runs showbuy.
     */
    public void setuserinfo(int i, String name, int color, String path) {
        switch (i) {
            case 1:
                if (name != null) {
                    userDao.setUserName(name);
                    user_info_pr.setTitle(userDao.getUserName());
                    // The generated name icon is only redrawn when no icon path is set, because a
                    // picture avatar does not depend on name or colour.
                    if (userDao.getUserIcon() == null) {
                        MyIconDrawable drawable = new MyIconDrawable(context, userDao.getUserName()
                                , userDao.getUserownercolor());
                        user_info_pr.setIcon(drawable);
                    }
                }
                break;
            case 2:
                userDao.setUserownercolor(color);
                if (userDao.getUserIcon() == null) {
                    MyIconDrawable drawable = new MyIconDrawable(context, userDao.getUserName()
                            , userDao.getUserownercolor());
                    user_info_pr.setIcon(drawable);
                }
                break;
            case 3:
                userDao.setUserIcon(path);
                String mainpath = userDao.getUserIcon();
                int size = context.getWindowManager().getDefaultDisplay().getWidth();
                Bitmap p = null;
                // Same width thresholds as onResume, but without the tablet check.
                if (size <= 560) {
                    p = BitmapHelper.toRoundBitmap(mainpath, true, 0.4F);
                } else if (size <= 720) {
                    p = BitmapHelper.toRoundBitmap(mainpath, true, 0.9F);
                } else {
                    p = BitmapHelper.toRoundBitmap(mainpath, false);
                }
                if (p == null) {
                    MyIconDrawable myIconDrawable = new MyIconDrawable(context, userDao.getUserName(), userDao.getUserownercolor());
                    user_info_pr.setIcon(myIconDrawable);
                } else {

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), p);
                    user_info_pr.setIcon(bitmapDrawable);
                }
                break;
            case 4:
                userDao.setUserownercolor(color);
                MyIconDrawable myIconDrawable = new MyIconDrawable(context, userDao.getUserName(), userDao.getUserownercolor());
                user_info_pr.setIcon(myIconDrawable);
                break;
            case 5:
                if (name != null) {
                    // In this code the name argument carries the display email and path carries
                    // the account email.
                    userDao.setShowEmail(name);
                    userDao.setUserEmail(path);
                    String showemail = "";
                    if (userDao.getShowEmail() == null) {
                        showemail = userDao.getUserEmail();
                    } else {
                        showemail = userDao.getShowEmail();
                    }
                    if (time != null && !time.equals("")) {
                        if (MyApplication.isIAB) {
                            showemail = showemail + "\n" + expireson.replace("XXXX", time);
                        } else {
                            showemail = showemail + "\n" + expiredon.replace("XXXX", time);
                        }
                    }

                    user_info_pr.setSummary(showemail);
                }
                break;
            case 6:
                showbuy();
                break;
        }
    }




    /**
     * Orders users by the text of spare field 3. It is only used on the eligible list, where that
     * field is never null or empty.
     */
    static Comparator<UserDao> comparator = new Comparator<UserDao>() {

        @Override
        public int compare(UserDao rhs1, UserDao rhs2) {
            return rhs1.getUserSpareField3().compareTo(rhs2.getUserSpareField3());
        }
    };

}
