/*
 * Plain Activity base whose onCreate only requests a window without a title bar.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

@SuppressLint({ "Registered", "NewApi" })
public class DrawableLayoutBaseActivity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
