/*
 * Hosts the configuration screen that opens when a month widget is placed. The screen reads the
 * widget id from the launching intent, shows WidgetMonthFragment in setting_fl, and offers Cancel
 * and Save. Save passes just this id to ProvideMonth.performUpdate and returns RESULT_OK carrying
 * the id, so the host keeps the widget. Cancel, Back, and a missing id all leave the
 * RESULT_CANCELED that was set at the very start.
 */
package com.obrevio.famcal.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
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

public class WidgetMonthSetting extends Activity implements View.OnClickListener {

    private int mAppWidgetId;
    private Button cancel_rl;
    private Button save_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is set first, so any exit other than Save tells the host not to add
        // the widget.
        setResult(RESULT_CANCELED);
        // The theme is chosen before setContentView so the layout inflates with it. Material is
        // used on API 21 and up, Holo on older versions.
        if (Build.VERSION.SDK_INT >= 21) {
            setTheme(android.R.style.Theme_Material_Light);
        } else {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        setContentView(R.layout.widgetsettings);
        // Only tablets may rotate; phones are held in portrait.
        if (!DateFormateHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent ();
        Bundle extras = intent.getExtras ();
        if(extras!=null){
            // When the id extra is missing, the value becomes INVALID_APPWIDGET_ID, and the check
            // below then finishes the activity.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ){
            finish();
        }
        Resources resource = this.getResources ();
        ColorDrawable cd;
        int color = resource.getColor(R.color.white);
        ActionBar ab = this.getActionBar ();
        ab.setSubtitle (R.string.mainmimimonth);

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
        // The month preferences fragment takes over setting_fl, placing it between the action bar
        // and the buttons.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_fl,new WidgetMonthFragment())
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
                // An array with this single id is built, so only the widget being configured is
                // refreshed.
                int[] appWidgetIds = new int[]{mAppWidgetId};
                ProvideMonth.performUpdate(this, mgr, appWidgetIds, null);
                Intent resultValue  = new Intent();
                // The host requires the matching widget id in the result that goes with RESULT_OK.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                break;

            default:
                break;
        }
    }

}
