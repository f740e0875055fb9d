/*
 * Shows the welcome pager with four dot indicators and log-in and sign-up buttons, and reveals
 * them with an animation after a delay. On the first onResume the dots and buttons are hidden and
 * runnable is posted for one second later. Until it runs, the pager's touch listener consumes
 * every touch, so pages can't be swiped. The runnable then unlocks touch, slides the first page's
 * image up and fades in its text and the controls. Page changes move the focused dot, the buttons
 * open RemoveChangePasword with a type extra, and Back returns to StartActivity in a fresh task.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.adapter.WelcomeViewPagerAdapter;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

/**
 * 欢迎界面
 *
 */
public class Welcoming extends NormalBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;

    private WelcomeViewPagerAdapter adapter;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;

    private RelativeLayout log_in_rl;
    private RelativeLayout sign_up_iv;

    /**
     * True until the first onResume. It keeps the hide-then-reveal sequence from running again on
     * later resumes, such as coming back from the log-in screen.
     */
    private boolean firstcoming = true;

    /**
     * Read by the pager's touch listener: while false, the listener returns true and swallows
     * touches. Only runnable sets it, and it does so even when page 0 can't be found.
     */
    private boolean cantouch = false;
    Handler handler = new Handler();
    /**
     * Posted once from onResume with a 1000 ms delay.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Looks up the pager child whose tag equals the boxed Integer 0. If none is attached
            // yet, only cantouch changes and the controls stay hidden.
            View view = viewPager.findViewWithTag(0);
            cantouch = true;
            if (view != null) {
                ImageView tempimage = (ImageView) view.findViewById(R.id.desc_iv);
                LinearLayout tempLin = (LinearLayout) view.findViewById(R.id.text_lin);

                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.VISIBLE);
                sign_up_iv.setVisibility(View.VISIBLE);
                log_in_rl.setVisibility(View.VISIBLE);
                // Moves desc_iv from its own position to 80 dp above it; dip2px turns the dp value
                // into pixels. fillAfter keeps it there after the 800 ms run.
                TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.ABSOLUTE, -DateFormateHelper.dip2px(Welcoming.this, 80));
                animation.setDuration(800);
                animation.setFillAfter(true);
                tempimage.startAnimation(animation);

                // One AlphaAnimation instance is started on all seven views, so they fade over the
                // same 1600 ms and keep the end value through fillAfter.
                AlphaAnimation alphaAnimation = new AlphaAnimation(-1, 1);
                alphaAnimation.setDuration(1600);
                alphaAnimation.setFillAfter(true);

                tempLin.startAnimation(alphaAnimation);
                iv1.startAnimation(alphaAnimation);
                iv2.startAnimation(alphaAnimation);
                iv3.startAnimation(alphaAnimation);
                iv4.startAnimation(alphaAnimation);
                sign_up_iv.startAnimation(alphaAnimation);
                log_in_rl.startAnimation(alphaAnimation);
                tempLin.setVisibility(View.VISIBLE);

            }
        }
    };
    private boolean ispad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can't be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        final WindowManager mWindowManager = getWindowManager();
        // Stored globally in MyApplication.ispad for other screens. Phones are also locked to
        // portrait, while tablets may rotate.
        ispad = DateFormateHelper.isTablet(this);
        if (ispad) {
            MyApplication.ispad = true;
        } else {
            MyApplication.ispad = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Holds the default display's width in pixels. A value of 560 or less picks
        // smallwelcoming, so a 540-pixel-wide screen gets the small layout and a 720-pixel one the
        // normal layout.
        int screeheight = mWindowManager.getDefaultDisplay().getWidth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Transparent status bar drawn over the content
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content extend under the status bar.
            // Together with the cleared translucent flags and DRAWS_SYSTEM_BAR_BACKGROUNDS, this
            // lets the transparent color set below take effect.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (screeheight <= 560) {
            setContentView(R.layout.smallwelcoming);
        } else {
            setContentView(R.layout.welcoming);
        }
        // initviews must run first, since initdata uses viewPager and sign_up_iv, which initviews
        // assigns.
        initviews();
        initdata();

    }

    private void initviews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        iv1 = (ImageView) findViewById(R.id.whichiv1);
        iv2 = (ImageView) findViewById(R.id.whichiv2);
        iv3 = (ImageView) findViewById(R.id.whichiv3);
        iv4 = (ImageView) findViewById(R.id.whichiv4);
        log_in_rl = (RelativeLayout) findViewById(R.id.logo_in_rl);
        sign_up_iv = (RelativeLayout) findViewById(R.id.sign_up_iv);
        viewPager.setOnPageChangeListener(this);
        // Keeps up to four pages on each side of the current one attached, so pages are not
        // destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);

        log_in_rl.setOnClickListener(this);
        sign_up_iv.setOnClickListener(this);

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the event, so the pager can't be swiped until runnable
                // sets cantouch.
                return !cantouch;
            }
        });

    }

    private void initdata() {

        adapter = new WelcomeViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= 21) {
            // Ripple in the blue_theme color over the button's own drawable; with a null mask, the
            // ripple is clipped to the content drawable. Below API 21 the layout's background
            // stays as it is.
            RippleDrawable rippleDrawable = new RippleDrawable(
                    ColorStateList.valueOf(getResources().getColor(R.color.blue_theme)),
                    getResources().getDrawable(R.drawable.createfamilyaccount_drawable), null);
            sign_up_iv.setBackground(rippleDrawable);
        }
    }

    @Override

    public void onPageScrollStateChanged(int arg0) {

    }

    @Override

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * For positions 0 to 3, exactly one of the four dots gets the focused image and the rest the
     * unfocused one. Any other position only makes the dots visible and leaves their images
     * unchanged.
     */
    @Override

    public void onPageSelected(int position) {
        iv1.setVisibility(View.VISIBLE);
        iv2.setVisibility(View.VISIBLE);
        iv3.setVisibility(View.VISIBLE);
        iv4.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                iv1.setImageResource(R.drawable.page_indicator_focused);
                iv2.setImageResource(R.drawable.page_indicator_unfocused);
                iv3.setImageResource(R.drawable.page_indicator_unfocused);
                iv4.setImageResource(R.drawable.page_indicator_unfocused);
                break;
            case 1:
                iv1.setImageResource(R.drawable.page_indicator_unfocused);
                iv2.setImageResource(R.drawable.page_indicator_focused);
                iv3.setImageResource(R.drawable.page_indicator_unfocused);
                iv4.setImageResource(R.drawable.page_indicator_unfocused);
                break;
            case 2:
                iv1.setImageResource(R.drawable.page_indicator_unfocused);
                iv2.setImageResource(R.drawable.page_indicator_unfocused);
                iv3.setImageResource(R.drawable.page_indicator_focused);
                iv4.setImageResource(R.drawable.page_indicator_unfocused);
                break;
            case 3:
                iv1.setImageResource(R.drawable.page_indicator_unfocused);
                iv2.setImageResource(R.drawable.page_indicator_unfocused);
                iv3.setImageResource(R.drawable.page_indicator_unfocused);
                iv4.setImageResource(R.drawable.page_indicator_focused);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply close this screen. It starts StartActivity with fromwhich = 1,
        // clearing the task so this screen is not left beneath it, then finishes. The method
        // returns false in every case, handled or not.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("fromwhich", 1);
            intent.setClass(Welcoming.this, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the dots and buttons so runnable can reveal them a second later. The flag is
        // cleared so later resumes neither hide them again nor post a second reveal.
        if (firstcoming) {
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.GONE);
            iv3.setVisibility(View.GONE);
            iv4.setVisibility(View.GONE);
            handler.postDelayed(runnable, 1000);
            log_in_rl.setVisibility(View.GONE);
            sign_up_iv.setVisibility(View.GONE);
            firstcoming = false;
        }
    }

    @Override
    public void onClick(View v) {

        // The log-in button sends type 1 and the sign-up button type 2 to RemoveChangePasword. Any
        // other view starts it without a type extra.
        Intent intent = new Intent();
        intent.setClass(Welcoming.this, RemoveChangePasword.class);
        switch (v.getId()) {
            case R.id.logo_in_rl:
                intent.putExtra("type", 1);
                break;

            case R.id.sign_up_iv:
                intent.putExtra("type", 2);
                break;

            default:
                break;
        }
        startActivity(intent);
    }

}
