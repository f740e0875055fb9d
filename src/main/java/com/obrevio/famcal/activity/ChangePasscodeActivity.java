/*
 * Hosts ChangePasswoedFragment, which changes the passcode, inside a toolbar layout. onCreate
 * picks one of four coloured styles from MyApplication.backtheme and whichtheme, locks phones to
 * portrait and sets the status bar colour before building the views. initdata places the fragment
 * into the setting_fl container, and the back arrow simply finishes the screen.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.fragment.ChangePasswoedFragment;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

public class ChangePasscodeActivity extends NormalBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private boolean ispad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tablet check is kept locally here, unlike AnnualActivity which writes
        // MyApplication.ispad; it only decides the portrait lock.
        ispad = DateFormateHelper.isTablet(ChangePasscodeActivity.this);
        // Requested before setContentView, which a window feature must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A whichtheme outside 0 to 3 sets no style here. Tablets get the same styles as phones on
        // this screen.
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
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SetStatusBarColorUntil.setStatusBarColor(ChangePasscodeActivity.this,1);
        setContentView(R.layout.setting);
        initviews();
        initdata();
    }

    @SuppressLint("NewApi")
    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.changepasscode));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasscodeActivity.this.finish();
            }
        });
    }

    private void initdata() {
        // Uses the framework fragment manager, so the fragment is a platform Fragment; replace
        // drops anything already in setting_fl.
        getFragmentManager().beginTransaction().replace(R.id.setting_fl, new ChangePasswoedFragment()).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
