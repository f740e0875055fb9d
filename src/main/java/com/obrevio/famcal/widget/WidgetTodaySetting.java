/*
 * Hosts the configuration screen that opens when a today widget is placed. The screen reads the
 * widget id from the launching intent, shows WidgetTodayFragment in setting_fl, and offers Cancel
 * and Save. Unlike the other setting screens, Save asks AppWidgetManager for every widget
 * belonging to ProvideToday's component and refreshes them all. It then returns RESULT_OK with the
 * configured id. Any other exit leaves the RESULT_CANCELED set at the start.
 */
package com.obrevio.famcal.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

public class WidgetTodaySetting extends Activity implements View.OnClickListener {

    private int mAppWidgetId;
    private Button cancel_rl;
    private Button save_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is recorded first, so leaving by Back, by Cancel, or through an
        // invalid id tells the host not to add the widget.
        setResult(RESULT_CANCELED);
        // The theme is applied before setContentView so the layout inflates with it. Material is
        // used from API 21, and Holo before that.
        if (Build.VERSION.SDK_INT >= 21) {
            setTheme(android.R.style.Theme_Material_Light);
        } else {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        setContentView(R.layout.widgetsettings);
        // Only tablets may rotate, and phones stay in portrait.
        if (!DateFormateHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent ();
        Bundle extras = intent.getExtras ();
        if(extras!=null){
            // A missing id extra becomes INVALID_APPWIDGET_ID, which the following check uses to
            // finish the activity.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ){
            finish();
        }
        Resources resource = this.getResources ();
        ColorDrawable cd;
        int color = resource.getColor(R.color.white);
        ActionBar ab = this.getActionBar ();
        ab.setSubtitle (R.string.main_today);
        cd = new ColorDrawable (color);
        ab.setBackgroundDrawable(cd);
        initview();
        initdata();
    }

    private void initview() {
        cancel_rl = (Button) findViewById(R.id.cancel_rl);
        save_rl = (Button) findViewById(R.id.save_rl);
        cancel_rl.setOnClickListener(this);
        save_rl.setOnClickListener(this);
    }

    private void initdata() {
        // The today preferences fragment fills setting_fl, between the action bar and the buttons.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_fl,new WidgetTodayFragment())
                .commit();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_rl:
                finish ();
                break;
            case R.id.save_rl:
                AppWidgetManager mgr = AppWidgetManager.getInstance(this);
                ComponentName componentName = ProvideToday.getComponentName(this);
                // All ids registered for the ProvideToday component are fetched, so every today
                // widget picks up the changed settings, not only the one being configured.
                int[] appWidgetIds = mgr.getAppWidgetIds(componentName);
                ProvideToday.performUpdate(this, mgr, appWidgetIds, null);
                Intent resultValue  = new Intent();
                // The result still carries only the configured id, because the host matches the
                // result to the widget it is adding.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                break;

            default:
                break;
        }
    }

}
