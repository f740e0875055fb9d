/*
 * Shows the privacy text, with contact addresses that open an email chooser. onCreate sets the
 * theme from MyApplication, locks phones to portrait, lays out the screen and then styles three
 * resource strings. getemailandsetclick underlines the contact address in each string and makes it
 * tappable. A tap builds device details with fillinfo and getVersion, then finds installed apps
 * that accept plain text and look like mail clients. Those apps are offered in a chooser with the
 * recipient, subject and body filled in.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicy extends AllBaseActivity{
    private TextView email1_tv;
    private TextView email2_tv;
    private TextView email3_tv;
    /**
     * Device summary used as the email body; fillinfo rebuilds it on every tap.
     */
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主题
        if (MyApplication.backtheme) {
            // whichtheme 0 to 3 picks the colour style, and any other value keeps the current
            // theme; this must happen before setContentView.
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
        } else {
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
        }
        if (!DateFormateHelper.isTablet(PrivacyPolicy.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The window feature is requested before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetStatusBarColorUntil.setStatusBarColor(this, -2);
        setContentView(R.layout.pricpricy);
        initviews();
        initdata();
    }

    private void initviews() {
        email1_tv = (TextView)findViewById(R.id.email1);
        email2_tv = (TextView)findViewById(R.id.email2);
        email3_tv = (TextView)findViewById(R.id.email3);
    }

    private void initdata() {
        String email1s= getResources().getString(R.string.privacyemail1);
        String email2s= getResources().getString(R.string.privacyemail2);
        String email3s= getResources().getString(R.string.privacyemail3);

        getemailandsetclick(email1_tv, email1s);
        getemailandsetclick(email2_tv, email2s);
        getemailandsetclick(email3_tv, email3s);

    }

    public void getemailandsetclick(TextView textView , String string){

        SpannableString spannableString =new SpannableString(string);
        // indexOf finds the first occurrence of the contact address. The spans then cover 18
        // characters from there, which is that address's length, so the two must change together.
        int email =string.indexOf("hello@mail.example");

        UnderlineSpan underlineSpan =new UnderlineSpan();
        spannableString.setSpan(underlineSpan,email,email+18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                fillinfo();

                // This ACTION_SEND intent is used only to ask which apps accept plain text; each
                // matching app gets its own targeted intent.
                final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String[] recipients = new String[] {"hello@mail.example"};
                PackageManager packageManager = getPackageManager();
                List<Intent> intentListend = new ArrayList<Intent>();
                List<ResolveInfo> resInfos = packageManager.queryIntentActivities(i, 0);
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo info : resInfos) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Famcal");
                        // Keeps only apps whose package or activity name contains mail, whose
                        // package contains inbox or equals one listed package, or whose activity
                        // name contains blue; all comparisons are in lower case.
                        if (info.activityInfo.packageName.toLowerCase().contains("mail")
                                || info.activityInfo.name.toLowerCase().contains("mail") ||
                                info.activityInfo.packageName.toLowerCase().contains("inbox")||
                                info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                                || info.activityInfo.name.toLowerCase().contains("blue")){

                            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                            // Replaces the subject set a few lines above. Only the matching apps
                            // get the recipient, this subject and the device text.
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                            intent.putExtra(Intent.EXTRA_TEXT, PrivacyPolicy.this.info);
                            intent.setPackage(info.activityInfo.packageName);
                            intentListend.add(intent);
                        }

                    }
                    if(intentListend.size()>0){
                        // 弹出框
                        Intent chooserIntent = Intent.createChooser(intentListend
                                .remove(0), getString(R.string.user_email));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentListend
                                .toArray(new Parcelable[] {}));
                        startActivityForResult(chooserIntent, 3);
                    }else {
                        // If no app matches, the user sees a short toast instead of a chooser.
                        Toast.makeText(PrivacyPolicy.this, "Can't find mail application", Toast.LENGTH_SHORT).show();
                    }


                }




            }
        };
        spannableString.setSpan(clickableSpan,email,email+18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance()); //调用超链接


    }

    @Override
    protected void onResume() {
        super.onResume();




    }

    public void fillinfo(){
        // Starting from an empty string keeps repeated taps from appending the details twice. The
        // result is a Model, a Release and an App line, each ending in a newline.
        info = "";
        info += "Model : " + android.os.Build.MODEL + "\n";
        info += "Release : " + android.os.Build.VERSION.RELEASE + "\n";
        info += "App : " + getVersion() + "\n";
    }
    /**
     * Reads the versionName of this app's own package from PackageManager.
     */
    public String getVersion() {
        String result = "";
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        result = info.versionName;
        return result;
    }


}
