/*
 * Copies the saved theme index from SPHelper into MyApplication.whichtheme on creation, for
 * subclasses to choose their style from.
 */
package com.obrevio.famcal.activity;

import android.os.Bundle;

import com.obrevio.famcal.helper.SPHelper;

public class BaseThemeActivity extends AllBaseActivity {
    private SPHelper spHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spHelper = SPHelper.getInstance(this);
        MyApplication.whichtheme = spHelper.getWhichtheme();
    }
}
