/*
 * Shows the static terms screen from the termsofus layout, themed like the other circle screens.
 */
package com.obrevio.famcal.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

public class TermsUs extends AllBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // backtheme picks the Black variants, and whichtheme 0 to 3 gives blue, orange, green or
        // purple; other values keep the default theme. The theme is applied after super.onCreate
        // but before setContentView, so the layout inflates with it.
        if (MyApplication.backtheme){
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
        }else{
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
        }
        // Devices that DateFormateHelper.isTablet rejects are locked to portrait; tablets may
        // rotate.
        if (!DateFormateHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetStatusBarColorUntil.setStatusBarColor(this,-2);
        setContentView(R.layout.termsofus);
    }
    private void initviews() {
    }
}
