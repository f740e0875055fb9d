/*
 * Base for screens that share the app's sync task, language handling and keyboard dismissal.
 * onCreate loads the saved theme index and registers with EventBus. It builds the app-wide
 * DbManagerTask only if none exists yet, then points the task's callback at this activity, so the
 * most recently created screen receives syncrefresh. onDestroy unregisters from EventBus to match
 * the register call. Touches outside a focused EditText hide the keyboard.
 */
package com.obrevio.famcal.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.LanguageUtil;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.SyncInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AllBaseActivity implements SyncInterface {
    private CircleDBHelper db;
    private AmazonClientManager clientManager;
    public DbManagerTask dbManagerTask;
    private SPHelper spHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spHelper = SPHelper.getInstance(this);
        MyApplication.whichtheme = spHelper.getWhichtheme();
        EventBus.getDefault().register(this);
        if (MyApplication.dbManagerTask == null) {
            clientManager = new AmazonClientManager(BaseActivity.this);
            db = new CircleDBHelper(BaseActivity.this);
            // The task is created with the first activity's context and reused by later ones
            // through MyApplication.
            MyApplication.dbManagerTask = new DbManagerTask(BaseActivity.this, clientManager, db);
        }
        dbManagerTask = MyApplication.dbManagerTask;
        // Each new screen takes over the callback, replacing whichever screen set it before.
        dbManagerTask.setinterface(this);
    }

    @Override
    public void syncrefresh() {

    }

    /**
     * Last focused EditText seen by isShouldHideInput, cleared of focus when the keyboard is
     * hidden.
     */
    EditText editText = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press start is checked, and the event is still passed on normally after the
        // keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(this.getCurrentFocus(), ev)) {
                InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its box, which is
     * widened by 100 dp to the right; edges count as outside. For example, left 20, width 200 and
     * 100 dp = 200 px means x must be strictly between 20 and 420 to count as inside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {

            editText = (EditText) v;
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth() + DateFormateHelper.dip2px(BaseActivity.this, 100);
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onEvent(String event) {
        switch (event) {
            case "changelanguage":
                // Rebuilds the screen so the new language resources are loaded; other event
                // strings are ignored.
                recreate();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen language when the configuration no longer matches it.
        if (!LanguageUtil.isSameWithSetting(BaseActivity.this)) {
            LanguageUtil.changeAppLanguage(BaseActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
