/*
 * Offers two export choices that both open ExportActivity: the email row passes type 1 and the
 * print row passes type 2. onCreate applies the same theme rules as the other screens, sets the
 * layout and then calls initviews, which sets up the toolbar and makes this activity the click
 * listener for both rows.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

public class ExportSetActivity extends AllBaseActivity implements View.OnClickListener{
    private Toolbar toolbar;

    private RelativeLayout email_rl,print_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // backtheme picks the Black styles, ispad the dialogwhenlarge styles, and whichtheme 0 to
        // 3 the colour; other whichtheme values keep the manifest theme.
        if(MyApplication.backtheme) {
            if(!MyApplication.ispad){
                switch (MyApplication.whichtheme) {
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
                // Only phones are tinted and locked to portrait; tablets keep free rotation.
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                switch (MyApplication.whichtheme) {
                    case 0:
                        this.setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
                        break;
                    case 1:
                        this.setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        this.setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        this.setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
                        break;
                }
            }
        }else {
            if(!MyApplication.ispad){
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
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                switch (MyApplication.whichtheme) {
                    case 0:
                        this.setTheme(R.style.Circlebluethemedialogwhenlarge);
                        break;
                    case 1:
                        this.setTheme(R.style.Circleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        this.setTheme(R.style.Circlegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        this.setTheme(R.style.Circlepurplethemedialogwhenlarge);
                        break;
                }
            }
        }
        // Set after setTheme so the new theme applies, and before initviews, which looks up the
        // rows in this layout.
        setContentView(R.layout.exportset);

        initviews();
    }

    private void initviews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.exportdata));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        // The back arrow only closes this screen; nothing is saved here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        email_rl=(RelativeLayout)findViewById(R.id.email_rl);
        print_rl=(RelativeLayout)findViewById(R.id.print_rl);

        // Both rows share this activity's onClick, which dispatches on the view id.
        email_rl.setOnClickListener(this);
        print_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through and does nothing.
        switch (v.getId()){
            case R.id.email_rl:
                Intent smssend = new Intent();
                Bundle smspasg = new Bundle();
                // ExportActivity reads this with getIntExtra("type", 1), so 1 chooses email and
                // any other value chooses print.
                smspasg.putInt("type", 1);
                smssend.putExtras(smspasg);
                smssend.setClass(this,ExportActivity.class);
                ExportSetActivity.this.startActivity(smssend);
                break;
            case R.id.print_rl:
                Intent dbsaPintebackup = new Intent();
                Bundle dbbackup = new Bundle();
                // 2 sends ExportActivity down its print path, which passes the bitmap to
                // PrintHelper.
                dbbackup.putInt("type", 2);
                dbsaPintebackup.putExtras(dbbackup);
                dbsaPintebackup.setClass(this,ExportActivity.class);
                ExportSetActivity.this.startActivity(dbsaPintebackup);
                break;
        }
    }
}
