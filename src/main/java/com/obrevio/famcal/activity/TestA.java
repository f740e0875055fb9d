/*
 * Shows the testa layout as a themed screen whose save button opens MainActivity and closes this
 * one. Unlike the other screens, it extends Activity directly and has no dark-theme branch.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beesoft.famcal.huawei.R;

public class TestA extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Phones get the plain circle theme for whichtheme 0 to 3, while pads get the
        // dialog-when-large variants; other values keep the default theme.
        if (!MyApplication.ispad){
            switch (MyApplication.whichtheme) {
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
                default:
                    break;
            }
            // On API 21 and later the phone layout is drawn behind a transparent status bar. The
            // translucent flags are cleared, content is laid out full screen and stable, and the
            // window draws the system bar background itself.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                // Clear flags
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        else{
            switch (MyApplication.whichtheme) {
                case 0:
                    setTheme(R.style.Circlebluethemedialogwhenlarge);
                    break;
                case 1:
                    setTheme(R.style.Circleorangethemedialogwhenlarge);
                    break;
                case 2:
                    setTheme(R.style.Circlegreenthemedialogwhenlarge);
                    break;
                case 3:
                    setTheme(R.style.Circlepurplethemedialogwhenlarge);
                    break;
                default:
                    break;
            }
        }
        setContentView(R.layout.testa);
        findViewById(R.id.addtasks_save_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes fromfirstcoming as false to MainActivity; finishing afterwards removes
                // this screen from the back stack.
                Intent intent= new Intent();
                intent.putExtra("fromfirstcoming",false);
                intent.setClass(TestA.this, MainActivity.class);
                TestA.this.startActivity(intent);
                TestA.this.finish();
            }
        });
    }
}
