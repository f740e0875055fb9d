/*
 * Shows a list of frequently asked questions with their answers, loaded from two string-array
 * resources into a FaqAdapter on a ListView. onCreate applies the theme first, then calls
 * initviews and initdata in that order, since initdata attaches the adapter to the ListView that
 * initviews looks up. The screen holds no other state and the toolbar arrow simply finishes it.
 */
package com.obrevio.famcal.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.FaqAdapter;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

public class FaqActivity extends AllBaseActivity implements View.OnClickListener{
    private Toolbar toolbar;

    private ListView lv;

    private String[] questions,anwsers;

    private FaqAdapter adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // backtheme chooses the Black styles, ispad the dialogwhenlarge styles and whichtheme 0 to
        // 3 the colour; any other whichtheme leaves the manifest theme as it is.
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
                // Phones get the status bar tint and a portrait lock; tablets are left free to
                // rotate.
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
        // Inflated after setTheme so the chosen theme takes effect, and before initviews looks up
        // its views.
        setContentView(R.layout.faqs);
        initviews();
        initdata();
    }

    private void initviews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.faqs));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Kept in a field so initdata can attach the adapter to it.
        lv=(ListView)findViewById(R.id.mlistview);
    }

    private void initdata(){
        // Both arrays come from resources and are handed to FaqAdapter together with this activity
        // as its context.
        questions=getResources().getStringArray(R.array.questions);
        anwsers=getResources().getStringArray(R.array.anwsers);
        adapter =new FaqAdapter(FaqActivity.this,questions,anwsers);
        lv.setAdapter(adapter);
        // A null divider removes the ListView's default line between rows.
        lv.setDivider(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
