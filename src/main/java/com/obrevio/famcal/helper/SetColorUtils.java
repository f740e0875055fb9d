/*
 * Tints groups of icon drawables with one color chosen from the app's dark-theme flag. Each public
 * method picks the color from MyApplication.backtheme and stores it and the given context in
 * fields. It then passes each icon id for its screen to setdrawablecolor, which loads the drawable
 * through that context and applies the filter. These methods discard the drawables that
 * setdrawablecolor returns.
 */
package com.obrevio.famcal.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class SetColorUtils {
    /**
     * Both fields are set by each public method before it calls setdrawablecolor, which reads
     * them. On a fresh instance context is still null, so setdrawablecolor must not be called
     * directly first.
     */
    private Context context;
    private int color;

    public Drawable setdrawablecolor(int resourceid){
        // Loaded without mutate(), so the filter below is set on a drawable that can share its
        // state with other drawables loaded from the same id.
        Drawable drawable2 = context.getResources().getDrawable(resourceid);
        // SRC_IN keeps the icon's alpha and replaces the color of its pixels with color. An icon
        // on a transparent background becomes a one-color silhouette of the same shape.
        drawable2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable2;
    }
    public void seteventiconcolorfilter(Context context){
        // Dark theme uses blackthemetextcolor, otherwise signin_user_bg. Each method below repeats
        // this choice before tinting.
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        // Must be set before the setdrawablecolor calls, which load through this field.
        this.context=context;
        setdrawablecolor(R.drawable.event_calendar);
        setdrawablecolor(R.drawable.event_location);
        setdrawablecolor(R.drawable.event_date);
        setdrawablecolor(R.drawable.event_invite);
        setdrawablecolor(R.drawable.event_color);
        setdrawablecolor(R.drawable.event_notification);
        setdrawablecolor(R.drawable.contactemail);
        setdrawablecolor(R.drawable.event_repeat);
        setdrawablecolor(R.drawable.event_note);
    }
    public void setpasswordicon(Context context){
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        this.context=context;
        // Tints only the password point icon.
        setdrawablecolor(R.drawable.passpoint);
    }
    public void settaskiconcolorfilter(Context context){
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        this.context=context;
        // contactemail is also tinted by the event, event details, note, birthday and anniversary
        // methods. Each uses the same color rule, so under one theme the result does not depend on
        // which ran last.
        setdrawablecolor(R.drawable.contactemail);
        setdrawablecolor(R.drawable.tasks_list);
    }
    public void seteventdetailsiconcolorfilter(Context context){
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        this.context=context;
        setdrawablecolor(R.drawable.event_invite);
        setdrawablecolor(R.drawable.contactemail);
        setdrawablecolor(R.drawable.event_notification);
        setdrawablecolor(R.drawable.event_note);
    }
    public void setnoteiconcolorfilter(Context context){
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        this.context=context;
        setdrawablecolor(R.drawable.contactemail);
        setdrawablecolor(R.drawable.notedate);
    }
    public void settodayiconcolorfilter(Context context){
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        this.context=context;
        // The today screen's icon set shares no ids with the event methods above.
        setdrawablecolor(R.drawable.birthdayicon);
        setdrawablecolor(R.drawable.main_anniver);
        setdrawablecolor(R.drawable.comment_iv);
        setdrawablecolor(R.drawable.today_cancel);
    }
    public void setbirthdayiconcolorfilter(Context context){
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        this.context=context;
        setdrawablecolor(R.drawable.event_date);
        setdrawablecolor(R.drawable.event_notification);
        setdrawablecolor(R.drawable.contactemail);
        setdrawablecolor(R.drawable.event_note);
    }
    public void setannivericoncolorfilter(Context context){
        if (MyApplication.backtheme) {
            color = context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            color = context.getResources().getColor(R.color.signin_user_bg);
        }
        this.context=context;
        setdrawablecolor(R.drawable.event_date);
        setdrawablecolor(R.drawable.event_invite);
        setdrawablecolor(R.drawable.contactemail);
        setdrawablecolor(R.drawable.event_notification);
        setdrawablecolor(R.drawable.event_note);
    }
}
