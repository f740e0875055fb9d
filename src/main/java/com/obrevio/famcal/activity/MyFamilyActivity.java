/*
 * Shows a family-management fragment on a portrait-only screen with a toolbar whose back icon
 * finishes the activity. The theme is chosen from two application-wide static fields before the
 * layout is inflated. onCreate creates the fragment, and the activity-result and permission-result
 * callbacks pass their arguments straight on to it.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.large.fragment.MyFamilyFragment;
import com.beesoft.famcal.huawei.R;

/**
 * The phone's family screen: the family pane of the tablet settings (MyFamilyFragment) under its own toolbar.
 */
public class MyFamilyActivity extends NormalBaseActivity {
    private Toolbar toolbar;
    private MyFamilyFragment familyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; calling it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // backtheme picks the Black style family and whichtheme 0–3 picks its colour. Any other
        // whichtheme value skips setTheme, so the activity keeps its existing theme.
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
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SetStatusBarColorUntil.setStatusBarColor(this, 1);
        // The settings layout is reused; the fragment is placed into its setting_fl container.
        setContentView(R.layout.setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.start_myfamily));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        familyFragment = new MyFamilyFragment();
        // replace() swaps out anything already in setting_fl. getFragmentManager() is the platform
        // manager, so MyFamilyFragment must be a platform Fragment.
        getFragmentManager().beginTransaction().replace(R.id.setting_fl, familyFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // familyFragment is assigned in onCreate, so it is set by the time results are delivered.
        familyFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are handed to the fragment without calling super.
        familyFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
