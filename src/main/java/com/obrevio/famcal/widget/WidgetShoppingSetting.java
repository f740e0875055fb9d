/*
 * Hosts the configuration screen that opens when a shopping widget is placed. The screen reads the
 * widget id from the launching intent, shows WidgetShoppingFragment in setting_fl, and waits for
 * Cancel or Save. Save refreshes only this widget through ProvideShopping and returns RESULT_OK
 * with the id, so the host keeps the widget. Any other exit leaves the RESULT_CANCELED set at the
 * start, and the host then drops the widget.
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

public class WidgetShoppingSetting extends Activity implements View.OnClickListener {

    private int mAppWidgetId;
    private Button cancel_rl;
    private Button save_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is set before any other step, so Back, Cancel, and an invalid id
        // all report failure to the host.
        setResult(RESULT_CANCELED);
        // The theme is set before setContentView so the inflated layout uses it. Material is used
        // from API 21, and Holo on older versions.
        if (Build.VERSION.SDK_INT >= 21) {
            setTheme(android.R.style.Theme_Material_Light);
        } else {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        setContentView(R.layout.widgetsettings);
        // Phones stay in portrait, and tablets may rotate.
        if (!DateFormateHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent ();
        Bundle extras = intent.getExtras ();
        if(extras!=null){
            // Without the id extra, the fallback is INVALID_APPWIDGET_ID, and the next check then
            // finishes the activity.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ){
            finish();
        }
        Resources resource = this.getResources ();
        ColorDrawable cd;
        int color = resource.getColor(R.color.white);
        ActionBar ab = this.getActionBar ();
        ab.setSubtitle (R.string.main_shopping);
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
        // The shopping preferences fragment fills setting_fl, between the action bar and the two
        // buttons.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_fl,new WidgetShoppingFragment())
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
                // Only the id of the widget being configured is passed to
                // ProvideShopping.performUpdate, along with null as its last argument.
                int[] appWidgetIds = new int[]{mAppWidgetId};
                ProvideShopping.performUpdate(this, mgr, appWidgetIds, null);
                Intent resultValue  = new Intent();
                // The host expects RESULT_OK to come with the same widget id it sent.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                break;
            default:
                break;
        }
    }

}
