/*
 * Hosts the general settings page: GeneralFragment is shown in the setting_fl container, and
 * leaving by either the toolbar back arrow or the hardware back key starts a DbManagerTask with
 * UPDATE_NORMAL_USER before finishing. The db helper and client manager created in onCreate are
 * shared by both exit paths. Permission results are forwarded to the fragment.
 */
package com.obrevio.famcal.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.appbar.AppBarLayout;

public class GeneralSetting extends AllBaseActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    private GeneralFragment generalFragment;
    private CircleDBHelper db;

    private AmazonClientManager clientManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here the window feature is requested before super.onCreate; it still precedes
        // setContentView, which is what the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Unlike the other settings screens there is no tablet variant or orientation lock, and
        // the status bar is tinted on every device.
        if(MyApplication.backtheme) {
            switch (MyApplication.whichtheme){
                case 0:
                    this.setTheme(R.style.BlackCirclebluetheme);
                    break;
                case 1:
                    this.setTheme(R.style.BlackCircleorangetheme);
                    break;
                case 2:
                    this.setTheme(R.style.BlackCirclegreentheme);
                    break;
                case 3:
                    this.setTheme(R.style.BlackCirclepurpletheme);
                    break;
            }

        }else {
            switch (MyApplication.whichtheme) {
                case 0:
                    this.setTheme(R.style.Circlebluetheme);
                    break;
                case 1:
                    this.setTheme(R.style.Circleorangetheme);
                    break;
                case 2:
                    this.setTheme(R.style.Circlegreentheme);
                    break;
                case 3:
                    this.setTheme(R.style.Circlepurpletheme);
                    break;
            }
        }
        SetStatusBarColorUntil.setStatusBarColor(this, 1);
        setContentView(R.layout.setting);
        // Created before initview because the navigation listener uses clientManager and db.
        db = new CircleDBHelper(GeneralSetting.this);
        clientManager = new AmazonClientManager(GeneralSetting.this);

        initview();
        initdata();
    }

    private void initview(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.setting_general));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // execute() returns at once, so the update runs in the background while the
                // activity is closing.
                new DbManagerTask(GeneralSetting.this,clientManager,db).execute(DbManagerType.UPDATE_NORMAL_USER);
                finish();
            }
        });

    }

    private void initdata(){
        generalFragment = new GeneralFragment();
        // Uses the framework getFragmentManager, so GeneralFragment is added as a platform
        // fragment rather than through the support manager.
        getFragmentManager().beginTransaction().replace(R.id.setting_fl,generalFragment).commit();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same update-and-finish as the toolbar arrow; the method returns false for
        // every key, including back, and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new DbManagerTask(GeneralSetting.this,clientManager,db).execute(DbManagerType.UPDATE_NORMAL_USER);
            this.finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("mtest","permissionresult    ");
        // Passes every permission result straight to generalFragment without calling super.
        generalFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
