/*
 * Base activity that copies the stored theme index into MyApplication.whichtheme on create and
 * subscribes to string events on the default EventBus, recreating itself on "changelanguage".
 * Registration in onCreate is paired with unregistration in onDestroy. On a configuration change,
 * the saved app language is reapplied whenever the current one differs from the setting.
 */
package com.obrevio.famcal.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.obrevio.famcal.helper.LanguageUtil;
import com.obrevio.famcal.helper.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NormalBaseActivity extends AllBaseActivity {
    private SPHelper spHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spHelper = SPHelper.getInstance(this);
        MyApplication.whichtheme = spHelper.getWhichtheme();
        EventBus.getDefault().register(this);

    }
    @Subscribe
    public void onEvent(String msg) {
        switch (msg) {
            case "changelanguage":
                this.recreate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { // refresh appLanguage when it no longer matches the setting
        super.onConfigurationChanged(newConfig);
        if (!LanguageUtil.isSameWithSetting(this)) {
            LanguageUtil.changeAppLanguage(this);
        }
    }
}
