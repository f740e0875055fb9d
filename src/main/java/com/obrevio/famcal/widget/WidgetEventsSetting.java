/*
 * Configuration activity for one events widget instance. It reads the widget ID from the launching
 * intent and shows WidgetEventFragment inside its layout. On save it renders that single widget
 * through ProvideEvents.performUpdate and returns RESULT_OK with the ID. Cancel, or a missing ID,
 * leaves the RESULT_CANCELED set at the start.
 */
package com.obrevio.famcal.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

public class WidgetEventsSetting extends Activity implements
		View.OnClickListener {

	private Button cancel_rl;
	private Button save_rl;
	private int mAppWidgetId ;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that backing out or finishing early tells the host the widget was not
		// configured.
		setResult(RESULT_CANCELED);
		if (Build.VERSION.SDK_INT >= 21) {
            this.setTheme(android.R.style.Theme_Material_Light);
        } else {
            this.setTheme(android.R.style.Theme_Holo_Light);
        }
		setContentView(R.layout.widgetsettings);
		// Phones are locked to portrait; tablets keep free rotation.
		if(!DateFormateHelper.isTablet(this)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// Without a valid widget ID there is nothing to configure.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		int white=getResources().getColor(R.color.white);
		getActionBar().setSubtitle(R.string.events);
		getActionBar().setBackgroundDrawable(new ColorDrawable(white));
		initview();

		// re-created by the system, the settings fragment (and a days picker it shows) come back by themselves
		if (savedInstanceState == null) {
			initdata();
		}
	}

	private void initview() {
		cancel_rl = (Button) findViewById(R.id.cancel_rl);
		save_rl = (Button) findViewById(R.id.save_rl);
		cancel_rl.setOnClickListener(this);
		save_rl.setOnClickListener(this);
	}

	private void initdata() {
		WidgetEventFragment newFragment = new WidgetEventFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.setting_fl, newFragment).commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_rl:
			finish();
			break;
		case R.id.save_rl:
			// performUpdate receives only this widget's ID, so other events widgets are not
			// redrawn here.
			int[] mAppWidgetIds = {mAppWidgetId};
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			ProvideEvents.performUpdate(this, appWidgetManager, mAppWidgetIds,null);
			Intent resultValue = new Intent();
			// The host reads the widget ID from this result to complete placement.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
			break;

		default:
			break;
		}

	}
}
