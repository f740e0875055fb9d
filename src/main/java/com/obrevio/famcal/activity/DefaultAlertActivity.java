/*
 * Settings screen that applies the user's colour theme, locks phones to portrait, tints the status
 * bar and hosts DefaultAlertFragment for editing default reminder times. The toolbar's back arrow
 * just finishes the activity.
 */
package com.obrevio.famcal.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

public class DefaultAlertActivity extends NormalBaseActivity implements View.OnClickListener {
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme must be chosen before setContentView; a whichtheme outside 0 to 3 keeps the
		// manifest theme.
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
		// ispad is only read here, so orientation depends on the value last stored on
		// MyApplication.
		if(!MyApplication.ispad){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		SetStatusBarColorUntil.setStatusBarColor(DefaultAlertActivity.this, 1);
		setContentView(R.layout.setting);
		initview();
		initdata();
	}
	private void initview(){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.setting_defaultalert));
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initdata(){
		// The platform FragmentManager is used because DefaultAlertFragment is a framework
		// PreferenceFragment; the fragment fills the setting_fl container.
		getFragmentManager().beginTransaction().replace(R.id.setting_fl, new DefaultAlertFragment()).commit();
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
		
	}

}
