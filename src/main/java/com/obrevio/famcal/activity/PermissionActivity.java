/*
 * Shows the first-run notice about permissions and data collection, and records the user's
 * consent. onCreate picks orientation and a theme from MyApplication's dark-theme flag, theme
 * index and tablet check. It then makes the status bar transparent, inflates the layout and reads
 * the theme's accent colours for later drawing. initviews applies fonts and builds a rounded,
 * accent-filled background for the accept button. initdata turns resource strings into styled text
 * with tappable policy links and highlighted category names. Accept stores the permission flag
 * through SPHelper and opens Welcoming; deny only closes the screen.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AllBaseActivity implements View.OnClickListener {
    private RelativeLayout accept_rl;
    private RelativeLayout deny_rl;
    private TextView title_tv;
    private TextView sub_tv;
    private TextView privacy_tv;
    /**
     * Theme accent colour read from circlethemecolor; it fills and outlines the accept button.
     */
    private int thiscolor;
    /**
     * Translucent accent read from circlealphathemecolor, used as the ripple colour on Lollipop
     * and later.
     */
    private int thisbackcolor;
    /**
     * Regular face for body text; typeface1 holds the medium weight used for the two headings.
     */
    private Typeface typeface;
    private Typeface typeface1;
    private TextView permissioncollsub_tv;
    private TextView permissiontitlesub_tv;
    private TextView permissioncoll_tv;
    private TextView permissiontitle_tv;
    private String titlesubstr;
    private String collsubstr;
    private CharacterStyle spanstyle;
    /**
     * White in the dark theme and the dark circle colour otherwise; applied to the highlighted
     * category names.
     */
    private int textcolor;
    private ForegroundColorSpan colorspan;
    private SPHelper spHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stores the tablet result globally in MyApplication.ispad, which the theme choice below
        // reads; phones are locked to portrait.
        if (DateFormateHelper.isTablet(PermissionActivity.this)) {
            MyApplication.ispad = true;
        } else {
            MyApplication.ispad = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 设置主题
        if (MyApplication.backtheme) {
            // Dark theme: highlighted text is white, phones get the full-screen styles and tablets
            // get the dialogwhenlarge variants.
            textcolor = getResources().getColor(R.color.white);
            if (!MyApplication.ispad) {
                // whichtheme 0 to 3 selects blue, orange, green or purple; any other value leaves
                // the current theme in place. setTheme has to run before setContentView for the
                // layout to use it.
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
                    default:
                        break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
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
                    default:
                        break;
                }
            }
        } else {
            // The light theme mirrors the dark branch, using the Circle styles and a dark text
            // colour.
            textcolor =getResources().getColor(R.color.circle_black);
            if (!MyApplication.ispad) {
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
                    default:
                        break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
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
                    default:
                        break;
                }
            }
        }
        // From Lollipop on, content is laid out behind a transparent status bar instead of
        // translucent system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.permissionactivity);
        // Taps outside the window do not close it, so the user has to choose accept or deny.
        this.setFinishOnTouchOutside(false);
        spHelper =SPHelper.getInstance(PermissionActivity.this);
        // Reads both accent colours from the theme set above, falling back to the blue resources
        // when the theme does not define them; recycle releases the TypedArray.
        TypedArray a = PermissionActivity.this.getTheme()
                .obtainStyledAttributes(
                        new int[]{R.attr.circlethemecolor, R.attr.circlealphathemecolor});
        thiscolor = a.getColor(0, getResources().getColor(R.color.blue_theme));
        thisbackcolor = a.getColor(1, getResources().getColor(R.color.alphablue_theme));
        a.recycle();
        // Both fonts load from the assets folder, and createFromAsset throws if a file is missing
        // there.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        // initviews needs the fonts and colours set above, and initdata needs the views it finds,
        // so these calls must stay in this order.
        initviews();
        initdata();
    }

    private void initviews() {
        permissioncollsub_tv = (TextView) findViewById(R.id.permissioncollsub_tv);
        permissiontitlesub_tv = (TextView) findViewById(R.id.permissiontitlesub_tv);
        permissioncoll_tv = (TextView) findViewById(R.id.permissioncoll_tv);
        permissiontitle_tv = (TextView) findViewById(R.id.permissiontitle_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        sub_tv = (TextView) findViewById(R.id.sub_tv);
        privacy_tv = (TextView) findViewById(R.id.privicy_tv);
        accept_rl = (RelativeLayout) findViewById(R.id.accept_rl);
        deny_rl = (RelativeLayout) findViewById(R.id.deny_rl);
        accept_rl.setOnClickListener(this);
        deny_rl.setOnClickListener(this);
        // The 100dp corner radius and 1dp stroke are converted to pixels for the current screen
        // density.
        int radius = DateFormateHelper.dip2px(PermissionActivity.this, 100);
        int strokeWidth = DateFormateHelper.dip2px(PermissionActivity.this, 1);
        permissioncollsub_tv.setTypeface(typeface);
        permissiontitlesub_tv.setTypeface(typeface);
        permissioncoll_tv.setTypeface(typeface1);
        permissiontitle_tv.setTypeface(typeface1);
        title_tv.setTypeface(typeface);
        sub_tv.setTypeface(typeface);
        privacy_tv.setTypeface(typeface);
        GradientDrawable pressdrawable = new GradientDrawable();// 创建drawable
        pressdrawable.setShape(GradientDrawable.RECTANGLE);
        pressdrawable.setStroke(strokeWidth, thiscolor);
        pressdrawable.setColor(thiscolor);
        // The eight values are an x and y radius for each of the four corners, so every corner
        // gets the same rounding.
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        pressdrawable.setCornerRadii(radii);

        // Every state, including the empty default set added last, maps to the same filled
        // drawable, so the button looks the same whether pressed, focused or idle.
        StateListDrawable drawable = new StateListDrawable();// 创建StateListDrawable
        drawable.addState(new int[]{android.R.attr.state_focused}, pressdrawable);// 添加focused状态
        drawable.addState(new int[]{android.R.attr.state_selected}, pressdrawable);// 添加selected状态
        drawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                pressdrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, pressdrawable);
        drawable.addState(new int[]{}, pressdrawable);         // 添加默认状态

        // Older devices keep this state list; from Lollipop on it is wrapped in a ripple tinted
        // with the translucent accent, with no mask.
        accept_rl.setBackgroundDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(thisbackcolor), drawable, null);
            accept_rl.setBackground(rippleDrawable);
        }
    }

    private void initdata() {
        // Link bounds start at 0 to 0, so if a translation lacks a phrase, its underline and click
        // spans cover no characters. If Privacy Policy starts at index 10, its span runs from 10
        // to 24, since the phrase is 14 characters long.
        String privicy = getResources().getString(R.string.permissiongopricacy);
        int privicystart = 0;
        int privicyend = 0;
        int termsstart = 0;
        int termsend = 0;
        if (privicy.contains("Privacy Policy")) {
            privicystart = privicy.indexOf("Privacy Policy");
            privicyend = privicystart + "Privacy Policy".length();
        }
        if (privicy.contains("Terms of Use")) {
            termsstart = privicy.indexOf("Terms of Use");
            termsend = termsstart + "Terms of Use".length();
        }
        SpannableString spannableString = new SpannableString(privicy);
        spannableString.setSpan(new UnderlineSpan(), privicystart, privicyend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), termsstart, termsend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens the privacy policy page in whatever app handles ACTION_VIEW for a web link.
        ClickableSpan privicyspan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String url = "https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID";
                // 设置内容地址
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        };
        // Terms of Use opens inside the app, in TermsUs, rather than in a browser.
        ClickableSpan termsspansin = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(PermissionActivity.this, TermsUs.class);
                startActivity(intent);

            }
        };
        spannableString.setSpan(privicyspan, privicystart, privicyend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(termsspansin, termsstart, termsend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans in this TextView respond to taps.
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_tv.setText(spannableString);
        titlesubstr = getResources().getString(R.string.permissionneedsub);
        collsubstr = getResources().getString(R.string.permissioncollsub);
        // indexOf gives each keyword's first occurrence, and its end is that start plus the
        // keyword's length. If Calendar is found at 40, it is styled from 40 to 48.
        int Contacts = titlesubstr.indexOf("Contacts");
        int calendar = titlesubstr.indexOf("Calendar");
        int storage = titlesubstr.indexOf("Storage");

        List<Integer> start = new ArrayList<>();
        start.add(Contacts);
        start.add(calendar);
        start.add(storage);
        List<Integer> end = new ArrayList<>();
        end.add(Contacts + "Contacts".length());
        end.add(calendar + "Calendar".length());
        end.add(storage + "Storage".length());

        SpannableString titlespanstrng = new SpannableString(titlesubstr);
        // Each keyword that is found gets a 16dp size span and a textcolor span; the start and end
        // lists are paired by index, so their order must stay aligned.
        for (int i = 0; i < start.size(); i++) {
            if (start.get(i) < 0) continue;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(textcolor);
            titlespanstrng.setSpan(new AbsoluteSizeSpan(DateFormateHelper.dip2px(PermissionActivity.this, 16)), start.get(i), end.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titlespanstrng.setSpan(colorSpan, start.get(i), end.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The collection categories follow the same pattern with seven phrases, and Cstart and
        // Cend are paired by index.
        int Cookies = collsubstr.indexOf("Cookies");
        int DeviceInformation = collsubstr.indexOf("Device Information");
        int IAPinformation = collsubstr.indexOf("IAP information");
        int Geographicposition = collsubstr.indexOf("Geographic position");
        int Customersupport = collsubstr.indexOf("Customer support information");
        int Registration = collsubstr.indexOf("Registration Data and Log-in Data");
        int UsageData = collsubstr.indexOf("Usage Data");
        List<Integer> Cstart = new ArrayList<>();
        Cstart.add(Cookies);
        Cstart.add(DeviceInformation);
        Cstart.add(IAPinformation);
        Cstart.add(Geographicposition);
        Cstart.add(Customersupport);
        Cstart.add(Registration);
        Cstart.add(UsageData);
        List<Integer> Cend = new ArrayList<>();
        Cend.add(Cookies + "Cookies".length());
        Cend.add(DeviceInformation + "Device Information".length());
        Cend.add(IAPinformation + "IAP information".length());
        Cend.add(Geographicposition + "Geographic position".length());
        Cend.add(Customersupport + "Customer support information".length());
        Cend.add(Registration + "Registration Data and Log-in Data".length());
        Cend.add(UsageData + "Usage Data".length());
        SpannableString collspanstrng = new SpannableString(collsubstr);
        for (int i = 0; i < Cstart.size(); i++) {
            if (Cstart.get(i) < 0) continue;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(textcolor);
            collspanstrng.setSpan(new AbsoluteSizeSpan(DateFormateHelper.dip2px(PermissionActivity.this, 16)), Cstart.get(i), Cend.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            collspanstrng.setSpan(colorSpan, Cstart.get(i), Cend.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        permissiontitlesub_tv.setText(titlespanstrng);
        permissioncollsub_tv.setText(collspanstrng);
    }

    @Override
    public void onClick(View v) {
        // Accept saves the flag before moving on, so the consent is kept; deny finishes without
        // storing anything.
        int id = v.getId();
        if (id == R.id.accept_rl) {
            spHelper.setHassetpermission(true);
            Intent intent = new Intent();
            intent.setClass(PermissionActivity.this, Welcoming.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.deny_rl) {
            finish();
        }
    }
}
