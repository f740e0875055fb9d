/*
 * A settings screen with two passcode actions, and both open SettingPasscodeActivity with a which
 * code in the extras: 2 to change the passcode, and 1 or 3 from the turnoff checkbox, depending on
 * the stored turnoff flag. The checkbox does not keep the user's tap; it is set from the stored
 * setpasscode flag on each click and on resume.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.obrevio.famcal.activity.SettingPasscodeActivity;
import com.beesoft.famcal.huawei.R;

public class ChangePasswoedFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{

    //获取当前context
    private Activity context;
    private Preference changepasscode;
    private CheckBoxPreference turnoff;
    private SharedPreferences prefs;
    /**
     * Preferences must be loaded from XML before initviews looks them up by key.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.changepassword);
        context = getActivity();
        initviews();
        initdata();
    }


    private void initviews() {
        changepasscode = (Preference)findPreference("changepasscode");
        turnoff = (CheckBoxPreference)findPreference("turnoff");
        // Default shared preferences, the same file the other fragments open by name as package
        // name plus _preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        changepasscode.setOnPreferenceClickListener(this);
        turnoff.setOnPreferenceClickListener(this);
    }
    /**
     * 初始化数据
     */
    private void initdata() {

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(preference.getKey().equals("changepasscode")){
            //修改密码
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("which", 2);
            intent.putExtras(bundle);
            intent.setClass(context, SettingPasscodeActivity.class);
            startActivity(intent);
        }else if(preference.getKey().equals("turnoff")){
            // Undoes the tap's toggle so the box mirrors setpasscode; it changes only after the
            // passcode screen updates that flag and onResume runs.
            if(prefs.getBoolean("setpasscode",false)){
                turnoff.setChecked(true);
            }else{
                turnoff.setChecked(false);
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A stored turnoff value of true sends which 3; false or missing sends 1.
            if(prefs.getBoolean("turnoff",false)){
                bundle.putInt("which", 3);
            }else{
                bundle.putInt("which", 1);
            }
            intent.putExtras(bundle);
            intent.setClass(context, SettingPasscodeActivity.class);
            startActivity(intent);
        }
        // Returning false lets the preference's default click handling run as well.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the box again after returning from SettingPasscodeActivity, which may have changed
        // setpasscode.
        if(prefs.getBoolean("setpasscode",false)){
            turnoff.setChecked(true);
        }else{
            turnoff.setChecked(false);
        }
    }
}
