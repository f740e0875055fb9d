/*
 * Hosts SettingFragment beneath a toolbar with a back arrow. A dark or light theme variant is
 * chosen from MyApplication.backtheme, and its color from MyApplication.whichtheme. onCreate
 * applies the theme and status bar, inflates the layout, then builds the toolbar and places the
 * fragment in setting_fl. onResume recolors the toolbar from the same two flags each time the
 * screen returns to the foreground. onActivityResult hands results on to the fragment.
 */
package com.obrevio.famcal.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

public class SettingActivity extends NormalBaseActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private LinearLayout all_lin;
    Fragment settingfragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting the window feature before setContentView is required; here it also runs ahead
        // of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated layout picks up its colors.
        // A whichtheme outside 0 to 3 leaves the manifest theme unchanged.
        if(MyApplication.backtheme){
            switch (MyApplication.whichtheme){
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
        }else {
            switch (MyApplication.whichtheme){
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

        SetStatusBarColorUntil.setStatusBarColor(this,1);
        setContentView(R.layout.setting);
        initview();
        initdata();
    }

    private void initview() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        all_lin = (LinearLayout)findViewById(R.id.all_lin);
        toolbar.setTitle(getResources().getString(R.string.settings));
        // The back arrow only finishes this activity, returning to whatever screen started it.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initdata() {
        // Each onCreate builds a fresh fragment, and replace swaps out whatever currently sits in
        // setting_fl. The transaction is committed asynchronously rather than applied immediately.
        settingfragment = new SettingFragment();
        getFragmentManager().beginTransaction().replace(R.id.setting_fl, settingfragment).commit();
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.all_lin:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setbacktheme();
        // The toolbar color is picked from the same two flags as the theme in onCreate. It
        // therefore follows their current values on every resume, while the window theme chosen at
        // creation stays as it was.
        if(MyApplication.backtheme){
            switch (MyApplication.whichtheme){
                case 0:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackblue_theme));
                    break;
                case 1:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackorange_theme));
                    break;
                case 2:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackgreen_theme));
                    break;
                case 3:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackpurple_theme));
                    break;
            }
        }else {
            switch (MyApplication.whichtheme){
                case 0:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                    break;
                case 1:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    break;
                case 2:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    break;
                case 3:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    break;
            }
        }
        SetStatusBarColorUntil.setStatusBarColor(this,-2);


    }

    private  void setbacktheme(){

    }

    /**
     * Results are passed directly to the hosted fragment. The null check covers a result arriving
     * before initdata has created it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (settingfragment != null) {
            settingfragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
