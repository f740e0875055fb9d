/*
 * Colors the area behind the system status bar by adding a plain View, sized to the platform
 * status bar height, at the top of the window's decor view or of a DrawerLayout's content.
 * setStatusBarColor treats its int argument as a color selector, while the other three replace the
 * argument with white or with the theme's circlethemecolor attribute. Each builder sets window
 * flags so content can lie under the status bar. Only setStatusBarColor tags its view with id 111
 * and reuses it on later calls. getStatusBarView and getStatusBarHeigh supply the view and its
 * height to all four.
 */
package com.obrevio.famcal.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

/**
 * 修改主界面颜色
 */
public class SetStatusBarColorUntil {

    private View statusBarView;

    /**
     * 根据传入的值设置状态栏颜色
     * activity 使用的主Activity activity
     * 设置的statusColor 需要设置的颜色
     */
    @SuppressLint("NewApi")
    public static void setStatusBarColor(Activity activity, int statusColor) {
        // The argument is a selector, not always a color. -1 picks blue, -2 picks the theme color,
        // and any other value, a real color included, is replaced by the theme attribute.
        if (statusColor == -1) {
            statusColor = activity.getResources().getColor(R.color.blue);
        } else if (statusColor == -2) {
            if (MyApplication.backtheme) {
                // whichtheme 0 to 3 map to blue, orange, green and purple, in a dark or light
                // variant chosen by backtheme. Any other index matches no case and leaves
                // statusColor at -2.
                switch (MyApplication.whichtheme) {
                    case 0:
                        statusColor = activity.getResources().getColor(R.color.blackblue_theme);
                        break;
                    case 1:
                        statusColor = activity.getResources().getColor(R.color.blackorange_theme);
                        break;
                    case 2:
                        statusColor = activity.getResources().getColor(R.color.blackgreen_theme);
                        break;
                    case 3:
                        statusColor = activity.getResources().getColor(R.color.blackpurple_theme);
                        break;
                }
            } else {
                switch (MyApplication.whichtheme) {
                    case 0:
                        statusColor = activity.getResources().getColor(R.color.blue_theme);
                        break;
                    case 1:
                        statusColor = activity.getResources().getColor(R.color.orange_theme);
                        break;
                    case 2:
                        statusColor = activity.getResources().getColor(R.color.green_theme);
                        break;
                    case 3:
                        statusColor = activity.getResources().getColor(R.color.purple_theme);
                        break;
                }
            }

        } else {
            // resolveAttribute with resolveRefs set to true follows references, so data holds the
            // resolved value of circlethemecolor in the activity's theme.
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.circlethemecolor, typedValue, true);
            statusColor = typedValue.data;
        }


        // Below KitKat only the color is computed and nothing is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //沉浸式状态栏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The flag is cleared and then set again, so it ends up set whatever its prior state.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
            // Reusing the view tagged 111 keeps repeated calls from stacking overlays; a second
            // call only changes its background.
            if (viewGroup.findViewById(111) != null) {
                viewGroup.findViewById(111).setBackgroundColor(statusColor);
            } else {

                View statusBarView = getStatusBarView(activity);
                statusBarView.setBackgroundColor(statusColor);


                // FrameLayout params, because the decor view is a FrameLayout: full width, status
                // bar height, pinned to the top.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeigh(activity));
                layoutParams.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(layoutParams);
                statusBarView.setId(111);
                viewGroup.addView(statusBarView);
            }

        }

    }


    /**
     * 根据传入的值设置状态栏颜色
     * activity 使用的主Activity activity
     * 设置的statusColor 需要设置的颜色
     */
    @SuppressLint("NewApi")
    public static void setStatusBarColors(Activity activity, int statusColor) {

        // The passed color is overwritten, so the overlay is always white whatever the caller
        // gives.
        statusColor = activity.getResources().getColor(R.color.white);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //沉浸式状态栏
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            } else {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout extend under the status bar
                // while the reported insets stay fixed.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(option);

                // The window's own status bar color set on the next line only takes effect with
                // this flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(activity.getResources().getColor(R.color.blue_theme));

                View binContent = window.findViewById(Window.ID_ANDROID_CONTENT);
                if (binContent != null) {
                    // Clears any foreground drawable on the content frame; the null check covers a
                    // window with no content view.
                    binContent.setForeground(null);
                }

            }

            // No id is set and no existing view is looked up, so each call adds one more overlay
            // to the decor view.
            View statusBarView = getStatusBarView(activity);
            statusBarView.setBackgroundColor(statusColor);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeigh(activity));

            layoutParams.gravity = Gravity.TOP;

            statusBarView.setLayoutParams(layoutParams);
            decorView.addView(statusBarView);

        }

    }


    /**
     * 设置侧拉菜单页面的颜色
     */
    public static void adddrawableStatusBarColor(Activity activity, DrawerLayout drawerLayout, int statusColor) {
        // The statusColor argument is discarded in favor of the theme's circlethemecolor.
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.circlethemecolor, typedValue, true);
        statusColor = typedValue.data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //沉浸式状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = getStatusBarView(activity);
            statusBarView.setBackgroundColor(statusColor);
            // Takes the drawer's first child as the content and the second as the menu; the casts
            // throw ClassCastException if either is not a ViewGroup.
            ViewGroup mContentView = (ViewGroup) drawerLayout.getChildAt(0);
            ViewGroup menuView = (ViewGroup) drawerLayout.getChildAt(1);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeigh(activity));
            layoutParams.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(layoutParams);
            mContentView.setClipToPadding(true);
            // The view is appended after existing children. Its params carry gravity TOP, which
            // only a FrameLayout parent honors.
            mContentView.addView(statusBarView);

            // Pushes the first child down by the status bar height so the overlay does not cover
            // it. A 72-pixel bar gives padding (0, 72, 0, 0), which also replaces any left, right
            // and bottom padding with 0. Skipped for a LinearLayout container or one with no
            // children.
            if (!(mContentView instanceof LinearLayout) && mContentView.getChildAt(0) != null) {
                mContentView.getChildAt(0).setPadding(0, getStatusBarHeigh(activity), 0, 0);
            }
            if (!(menuView instanceof LinearLayout) && menuView.getChildAt(0) != null) {
                menuView.getChildAt(0).setPadding(0, getStatusBarHeigh(activity), 0, 0);
            }

        }

    }

    /**
     * Works like adddrawableStatusBarColor, except the content check excludes RelativeLayout
     * instead of LinearLayout and the content's second child, if present, is padded too.
     */
    public static void addlargedrawableStatusBarColor(Activity activity, DrawerLayout drawerLayout, int statusColor) {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.circlethemecolor, typedValue, true);
        statusColor = typedValue.data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


            //沉浸式状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = getStatusBarView(activity);
            statusBarView.setBackgroundColor(statusColor);
            ViewGroup mContentView = (ViewGroup) drawerLayout.getChildAt(0);
            ViewGroup menuView = (ViewGroup) drawerLayout.getChildAt(1);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeigh(activity));
            layoutParams.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(layoutParams);
            mContentView.setClipToPadding(true);
            mContentView.addView(statusBarView);

            if (!(mContentView instanceof RelativeLayout) && mContentView.getChildAt(0) != null) {
                mContentView.getChildAt(0).setPadding(0, getStatusBarHeigh(activity), 0, 0);
                if (mContentView.getChildAt(1) != null) {
                    mContentView.getChildAt(1).setPadding(0, getStatusBarHeigh(activity), 0, 0);
                }

            }
            if (!(menuView instanceof LinearLayout) && menuView.getChildAt(0) != null) {
                menuView.getChildAt(0).setPadding(0, getStatusBarHeigh(activity), 0, 0);
            }

        }

    }

    public static View getStatusBarView(Activity activity) {
        // Returns a new, unattached View on every call; callers set its color, params and parent.
        return new View(activity);
    }


    public static int getStatusBarHeigh(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it is not found, and the height then stays 0, so the overlay views get no height.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimension to whole pixels for the current
            // density.
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
