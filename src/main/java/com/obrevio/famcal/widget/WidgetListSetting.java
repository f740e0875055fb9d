/*
 * Hosts the configuration screen that opens when a list widget is placed. The screen reads the
 * widget id from the launching intent, shows WidgetListFragment inside setting_fl, and waits for
 * Cancel or Save. Save updates only this widget through ProvideList. It then returns RESULT_OK
 * with the id, which tells the host to keep the widget. Any other exit leaves the RESULT_CANCELED
 * that onCreate set first.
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

public class WidgetListSetting extends Activity implements View.OnClickListener {

    private int mAppWidgetId;
    private Button cancel_rl;
    private Button save_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is set before anything else. Leaving by Back, by Cancel, or through
        // the invalid-id finish therefore reports failure, and the host drops the widget.
        setResult(RESULT_CANCELED);
        // The theme must be set before setContentView, or the layout would inflate with the
        // default theme. Material is used from API 21 and Holo below it.
        if (Build.VERSION.SDK_INT >= 21) {
            setTheme(android.R.style.Theme_Material_Light);
        } else {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        setContentView(R.layout.widgetsettings);
        // Phones are held in portrait, while tablets may rotate.
        if (!DateFormateHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent ();
        Bundle extras = intent.getExtras ();
        if(extras!=null){
            // If the intent has no id extra, getInt falls back to INVALID_APPWIDGET_ID, and the
            // check below then ends the activity.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ){
            finish();
        }
        Resources resource = this.getResources ();
        ColorDrawable cd;
        int color = resource.getColor(R.color.white);
        ActionBar ab = this.getActionBar ();
        ab.setSubtitle (R.string.tasks);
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

    /**
     * The fragment is swapped into setting_fl, so its preferences sit between the action bar and
     * the two buttons.
     */
    private void initdata() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_fl,new WidgetListFragment())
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
                // Only the id this screen was opened for is passed on, so other list widgets are
                // left as they are.
                int[] appWidgetIds = new int[]{mAppWidgetId};
                ProvideList.performUpdate(this, mgr, appWidgetIds, null);
                Intent resultValue  = new Intent();
                // The host expects the same widget id in the result extras when it is given
                // RESULT_OK.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                break;

            default:
                break;
        }
    }
}
