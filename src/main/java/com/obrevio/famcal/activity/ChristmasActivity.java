package com.obrevio.famcal.activity;

import android.app.Activity;

public class ChristmasActivity extends Activity {
}
