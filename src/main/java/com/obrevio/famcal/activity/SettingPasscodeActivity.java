/*
 * Shows a four-digit passcode screen whose job is picked by the "which" extra: 0 unlocks and opens
 * the main screen, 1 sets a new passcode, 2 changes it, and 3 removes it. onCreate applies the
 * theme, loads the stored passcode from the default-named shared preferences and calls initviews.
 * A TextWatcher on the hidden EditText then drives everything: every length change redraws the
 * slot markers, and reaching four characters runs the step for the current mode. Multi-step modes
 * keep their progress in isConfirm, isOldCorrect, password and newpass, and every touch on the
 * screen is turned into a request for the soft keyboard.
 */
package com.obrevio.famcal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;

public class SettingPasscodeActivity extends NormalBaseActivity {

    /**
     * Set from DateFormateHelper.isTablet; only non-tablets are locked to portrait.
     */
    private boolean ispad;
    private TextView tv;
    private LinearLayout ll;
    private EditText et;
    /**
     * Underline images under the four digit slots; the one drawn with passline2 marks where the
     * next digit will go.
     */
    private ImageView line1, line2, line3, line4;
    /**
     * Mode from the launching intent: 0 unlock, 1 set, 2 change, 3 remove; it also picks the
     * prompt text in initviews.
     */
    private int which;
    /**
     * Dots shown for each digit already typed, so the digits themselves are never displayed.
     */
    private ImageView point1, point2, point3, point4;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Holds the stored passcode, or "" if none is saved; in mode 1 it is reused to hold the first
     * entry until it is confirmed.
     */
    private String password;
    /**
     * True once a first entry has been taken in modes 1 and 2, so the next four digits are checked
     * against it instead of replacing it.
     */
    boolean isConfirm = false;
    /**
     * The new passcode typed in mode 2, waiting for its confirmation entry.
     */
    private String newpass;
    /**
     * Becomes true in mode 2 once the old passcode matches, and stays true after a later
     * confirmation mismatch, so the user is not asked for the old code again.
     */
    private boolean isOldCorrect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=this;
        // The intent must carry extras, because getExtras() returns null when there are none and
        // this line would then throw.
        which = this.getIntent().getExtras().getInt("which");
        ispad = DateFormateHelper.isTablet(context);
        // Styles are chosen from the dark flag and the colour index 0 to 3; any other index leaves
        // the manifest theme in place.
        if (MyApplication.backtheme) {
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
        } else {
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
        }




        if (!ispad) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

       // The theme is applied before this line and before setContentView, so the inflated layout
       // and status bar use the chosen style.
       SetStatusBarColorUntil.setStatusBarColor(this, -2);
        // Both orientations inflate the same layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.password);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.password);
        }
        new SetColorUtils().setpasswordicon(this);
        // Same file name and private mode (0) as Android's default preference file, so the values
        // match those read and written through PreferenceManager elsewhere.
        preferences=getSharedPreferences(context.getPackageName()+"_preferences", 0);
        password=preferences.getString("password","");
        initviews();

    }

    private void initviews() {
        line1 = (ImageView) findViewById(R.id.passwordline1);
        line2 = (ImageView) findViewById(R.id.passwordline2);
        line3 = (ImageView) findViewById(R.id.passwordline3);
        line4 = (ImageView) findViewById(R.id.passwordline4);
        point1 = (ImageView) findViewById(R.id.passpoint1);
        point2 = (ImageView) findViewById(R.id.passpoint2);
        point3 = (ImageView) findViewById(R.id.passpoint3);
        point4 = (ImageView) findViewById(R.id.passpoint4);
        et = (EditText) findViewById(R.id.passedit);
        tv = (TextView) findViewById(R.id.passtext);
        // Sets the first prompt for each mode; mode 2 starts by asking for the old passcode.
        if (which == 3) {

            tv.setText(R.string.enterpasscode);
        } else if (which == 1) {
            tv.setText(R.string.setpasscode);

        } else if (which == 2) {
            tv.setText(R.string.enteroldpasscode);

        } else if (which == 0) {
            tv.setText(R.string.enterpasscode);

        }
        ll = (LinearLayout) findViewById(R.id.passlinear);

        // Returning false lets the touch go on to normal handling after focus moves to the hidden
        // field.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et.requestFocus();
                return false;
            }
        });
        // Clearing the field first runs afterTextChanged with length 0, so the slots start empty,
        // with the marker on the first one.
        et.setText("");
        et.requestFocus();
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every edit, including the programmatic setText("") calls below,
                // which come back here with length 0 and reset the display.
                String str = s.toString();

                // Length N shows N dots and moves the marker to slot N+1. Lengths above 4 fall to
                // default and change nothing.
                switch (str.length()) {
                    case 0:
                        line1.setImageResource(R.drawable.passline2);
                        line2.setImageResource(R.drawable.passline);
                        line3.setImageResource(R.drawable.passline);
                        line4.setImageResource(R.drawable.passline);
                        point1.setVisibility(View.INVISIBLE);
                        point2.setVisibility(View.INVISIBLE);
                        point3.setVisibility(View.INVISIBLE);
                        point4.setVisibility(View.INVISIBLE);

                        break;
                    case 1:
                        line1.setImageResource(R.drawable.passline);
                        line2.setImageResource(R.drawable.passline2);
                        line3.setImageResource(R.drawable.passline);
                        line4.setImageResource(R.drawable.passline);
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.INVISIBLE);
                        point3.setVisibility(View.INVISIBLE);
                        point4.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        line1.setImageResource(R.drawable.passline);
                        line2.setImageResource(R.drawable.passline);
                        line3.setImageResource(R.drawable.passline2);
                        line4.setImageResource(R.drawable.passline);
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.VISIBLE);
                        point3.setVisibility(View.INVISIBLE);
                        point4.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        line1.setImageResource(R.drawable.passline);
                        line2.setImageResource(R.drawable.passline);
                        line3.setImageResource(R.drawable.passline);
                        line4.setImageResource(R.drawable.passline2);
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.VISIBLE);
                        point3.setVisibility(View.VISIBLE);
                        point4.setVisibility(View.INVISIBLE);
                        break;
                    // The underlines are not redrawn here, so they keep the length-3 look until
                    // the field is cleared.
                    case 4:
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.VISIBLE);
                        point3.setVisibility(View.VISIBLE);
                        point4.setVisibility(View.VISIBLE);
                        if (which == 3) {
                            // Remove mode: a match clears the stored passcode and the setpasscode
                            // flag.
                            if (password.equals(str)) {
                                Editor editor = preferences.edit();
                                editor.putString("password", "");
                                editor.putBoolean("setpasscode", false);
                                editor.commit();
                                // One Intent with the "allchange" action is reused; each setClass
                                // call retargets it, so all five widget providers get the same
                                // broadcast.
                                Intent in=new Intent(context, ProvideMonth.class);
                                in.setAction("allchange");
                                sendBroadcast(in);
                                in.setClass(context, ProvideToday.class);
                                sendBroadcast(in);
                                in.setClass(context, ProvideEvents.class);
                                sendBroadcast(in);
                                in.setClass(context, ProvideShopping.class);
                                sendBroadcast(in);
                                in.setClass(context, ProvideList.class);
                                sendBroadcast(in);

                                // The screen closes only on success; a wrong entry clears the
                                // field and the user can try again.
                                finish();
                            } else {
                                et.setText("");
                                Toast toast = Toast.makeText(context, R.string.passcodewrong, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();

                            }
                        } else if (which == 0) {
                            // Unlock mode: a match opens the main screen suited to the device and
                            // finishes, so Back does not return here.
                            if (password.equals(str)) {
                                Intent in=new Intent();
                                if(DateFormateHelper.isTablet(SettingPasscodeActivity.this)){
                                    in.setClass(SettingPasscodeActivity.this, LargeMainActivity.class);
                                }else{
                                    in.setClass(SettingPasscodeActivity.this, MainActivity.class);
                                }
                                startActivity(in);
                                SettingPasscodeActivity.this.finish();


                            } else {
                                et.setText("");
                                Toast toast = Toast.makeText(context, R.string.passcodewrong, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();

                            }
                        } else if (which == 1) {
                            // Set mode, second pass. For example, entering 1234 then 1234 saves
                            // 1234. Entering 1234 then 1243 shows the error, clears the pending
                            // code and returns to the first prompt.
                            if (isConfirm) {
                                // et.getText() is the same as str at this point, because str was
                                // read from the field during this callback.
                                if (password.equals(et.getText().toString())) {
                                    Editor editor = preferences.edit();
                                    editor.putString("password", password);
                                    editor.putBoolean("setpasscode", true);

                                    // commit() writes at once and in sync, so the new value is on
                                    // disk before the widgets are told to refresh.
                                    editor.commit();
                                    Intent in=new Intent(context, ProvideMonth.class);
                                    in.setAction("allchange");
                                    sendBroadcast(in);
                                    in.setClass(context, ProvideToday.class);
                                    sendBroadcast(in);
                                    in.setClass(context, ProvideEvents.class);
                                    sendBroadcast(in);
                                    in.setClass(context, ProvideShopping.class);
                                    sendBroadcast(in);
                                    in.setClass(context, ProvideList.class);
                                    sendBroadcast(in);
                                    finish();
                                } else {
                                    Toast toast = Toast.makeText(context, R.string.passcodewrong, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.show();
                                    // Resetting to "" drops the rejected first entry, so the next
                                    // four digits start a fresh attempt.
                                    password = "";
                                    et.setText("");
                                    tv.setText(R.string.setpasscode);
                                    isConfirm = false;
                                }
                            } else {
                                // Storing the entry before clearing the field matters, because
                                // setText("") below calls this watcher again with an empty string.
                                password = et.getText().toString();
                                et.setText("");
                                tv.setText(R.string.reenterpasscode);
                                isConfirm = true;
                            }
                        } else if (which == 2) {
                            // Change mode runs in three steps: old passcode, new passcode, then
                            // confirmation of the new one.
                            if (isOldCorrect) {
                                if (isConfirm) {
                                    if (newpass.equals(et.getText().toString())) {
                                        Editor editor = preferences.edit();
                                        editor.putString("password", newpass);
                                        editor.putBoolean("setpasscode", true);
                                        // Unlike set and remove, this branch saves and finishes
                                        // without sending the widget broadcast.
                                        editor.commit();
                                        finish();


                                    } else {
                                        Toast toast = Toast.makeText(context, R.string.passcodewrong, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.TOP, 0, 0);
                                        toast.show();
                                        // On a mismatch only the new-code steps restart;
                                        // isOldCorrect stays true.
                                        newpass = "";
                                        et.setText("");
                                        tv.setText(R.string.enternewpasscode);
                                        isConfirm = false;
                                    }
                                } else {
                                    newpass = et.getText().toString();
                                    et.setText("");
                                    tv.setText(R.string.reenterpasscode);
                                    isConfirm = true;
                                }
                            } else {
                                // Checks the old passcode against the value loaded in onCreate; a
                                // match moves on to the new-passcode prompt.
                                if (password.equals(str)) {
                                    tv.setText(R.string.enternewpasscode);
                                    et.setText("");
                                    isOldCorrect = true;
                                } else {
                                    et.setText("");
                                    Toast toast = Toast.makeText(context, R.string.passcodewrong, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.show();
                                }


                            }


                        }


                        break;
                    default:
                        break;
                }
            }
        });


    }

    //强制弹出键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true without calling super, so the activity consumes every touch: it only
        // refocuses the hidden field and shows the keyboard, and touches never reach child views.
        et.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(et, 0);
        return true;
    }
}
