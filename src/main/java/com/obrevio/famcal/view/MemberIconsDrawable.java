/*
 * Draws a row of member badges for a shared calendar entry. When the shared id list equals the
 * full list, it draws a single theme-tinted circle labelled "All". Otherwise the constructor keeps
 * only the ids that match a known user and stores those users in order. draw then shows up to
 * eight of them as round photos or as coloured circles with an initial, and a "+N" count for the
 * rest. Sizes are in dp, converted to pixels through dip2px.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class MemberIconsDrawable extends Drawable {
    private Context context;
    private String shareemails;
    private ArrayList<UserDao> userDaos;
    private Paint mPaint;
    private Rect mBounds;
    /**
     * Filled once by initdata, in the order the ids appear in shareemails; a repeated id is added
     * once per occurrence.
     */
    private ArrayList<UserDao> drawusers = new ArrayList<>();
    private String allemails;
    private boolean drawall;
    private Typeface typeface;
    /**
     * Horizontal gap in pixels between two badges, fixed at 8dp.
     */
    private int between;

    public MemberIconsDrawable(Context context, String shareemails, String allemails, ArrayList<UserDao> userDaos) {
        this.context = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBounds = new Rect();

        this.shareemails = shareemails;
        this.allemails=allemails;
        this.userDaos=userDaos;
        between = dip2px(context, 8);
        // Must run after the three fields above are set, because initdata reads all of them and
        // rewrites shareemails.
        initdata();


    }

    private void initdata(){
        // shareemails must be non-null here. When the two strings match, drawusers stays empty and
        // draw takes only the "All" branch.
        if (shareemails.equals(allemails)){
            drawall=true;
        }else{
            drawall=false;
            String[] split = shareemails.split(" ");
            shareemails="";
            for (int i=0;i<split.length;i++){
                // only ids that belong to a known user are drawn
                boolean need=false;
                for (int j=0;j<userDaos.size();j++){
                    if (split[i].equals(userDaos.get(j).getUserID())){
                        need=true;
                        break;
                    }
                }
                if (need){
                    // getuser cannot return null at this point, because the loop above has just
                    // found a user with this id.
                    UserDao user = getuser(split[i]);
                    drawusers.add(user);
                    // shareemails is rebuilt from matched ids only, each followed by a space: with
                    // ids "a x b", where x is unknown, it becomes "a b ".
                    shareemails=shareemails+user.getUserID()+" ";

                }
            }

        }
    }

    /**
     * Scans the whole list without stopping, so if two users share an id the last one is returned.
     */
    private UserDao getuser(String id){
        UserDao resultuser=null;
        for (int i=0;i<userDaos.size();i++){
            if (userDaos.get(i).getUserID().equals(id)){
                resultuser=userDaos.get(i);
            }
        }
        return resultuser;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // r is the badge radius, half of 20dp. At density 2, r is 20 so each badge is 40px wide,
        // and starty is 16px.
        int r= dip2px(context,20)/2;
        int startx=0;
        int starty= dip2px(context,8);
        // startx equals r, so the first circle's left edge sits at x = 0.
        startx=r;
        int textsize= dip2px(context,26);
        int textcolor=0;
        int bitmapcolor=0;

        if (drawall){
            // The theme index picks the text and fill colours; for any other index both stay 0.
            switch (MyApplication.whichtheme){
                case 0:
                    textcolor=context.getResources().getColor(R.color.blue_theme);
                    bitmapcolor=context.getResources().getColor(R.color.alphablue_theme);
                    break;
                case 1:
                    textcolor=context.getResources().getColor(R.color.orange_theme);
                    bitmapcolor=context.getResources().getColor(R.color.alphaorange_theme);
                    break;
                case 2:
                    textcolor=context.getResources().getColor(R.color.green_theme);
                    bitmapcolor=context.getResources().getColor(R.color.alphagreen_theme);
                    break;
                case 3:
                    textcolor=context.getResources().getColor(R.color.purple_theme);
                    bitmapcolor=context.getResources().getColor(R.color.alphapurple_theme);
                    break;
            }
            mPaint.setColor(bitmapcolor);
            canvas.drawCircle(startx,starty+r ,r,mPaint);
            mPaint.setColor(textcolor);
            mPaint.setTextSize(dip2px(context,11));
            Paint.FontMetrics fontMetrics=mPaint.getFontMetrics();

            // top is negative and bottom positive, so subtracting their average centres the glyph
            // box on the circle centre y = starty + r.
            float baseLineY = starty + r - fontMetrics.bottom / 2 - fontMetrics.top / 2;
            mPaint.setTypeface(typeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("All",startx,baseLineY,mPaint);
        }else {
            boolean hasmore=false;
            int maxnum=drawusers.size();
            // Only the first eight users get a badge; the rest are counted in the "+N" label.
            if (drawusers.size()>8){
                hasmore=true;
                maxnum=8;
            }
            for (int i=0;i<maxnum;i++){
                UserDao userDao= drawusers.get(i);
               if (userDao.getUserIcon()!=null){
                   String icon = userDao.getUserIcon();
                   Bitmap bitmap = BitmapHelper.toRoundBitmap(icon, r * 2);
                   // Badge i starts at x = i*(2r + between). At density 2 that is 56*i, so the
                   // third badge (i = 2) starts at 112.
                   canvas.drawBitmap(bitmap,startx*2*i+between*i,starty,mPaint);
               }else {
                   String name="n";
                   // Uses the email when the name is null, then "n" when that is null or empty;
                   // only the first character is kept, upper-cased.
                   name=userDao.getUserName()==null?userDao.getUserEmail():userDao.getUserName();
                   String firstnameletter = (name == null || name.isEmpty() ? "n" : name).substring(0, 1).toUpperCase();
                   int setedshowcolor = userDao.getSetedshowcolor();
                   // setedshowcolor indexes both palette arrays, so it must be within their
                   // bounds.
                   int goodtextcolor = MyApplication.COLOR_RGB_TEXT[setedshowcolor];
                   int goodbitmapcolor = MyApplication.COLOR_RGB_CALEN[setedshowcolor];
                   mPaint.setColor(goodbitmapcolor);
                   canvas.drawCircle(startx*2*i+between*i+startx,starty+r ,r,mPaint);
                   mPaint.setColor(goodtextcolor);
                   mPaint.setTextSize(dip2px(context,11));
                   Paint.FontMetrics fontMetrics=mPaint.getFontMetrics();

                   float baseLineY = starty + r - fontMetrics.bottom / 2 - fontMetrics.top / 2;
                   mPaint.setTypeface(typeface);
                   mPaint.setTextAlign(Paint.Align.CENTER);
                   canvas.drawText(firstnameletter,startx*2*i+between*i+startx,baseLineY,mPaint);
               }

            }

            // These metrics use whatever text size the paint currently holds: 11dp if an initial
            // was drawn, otherwise its earlier size.
            Paint.FontMetrics fontMetrics=mPaint.getFontMetrics();
            float bottom = fontMetrics.bottom;
            float top = fontMetrics.top;
            if (hasmore){
                if (MyApplication.backtheme) {
                    mPaint.setColor(Color.rgb(225,225,225));
                }else {
                    mPaint.setColor(Color.rgb(25,25,25));
                }
                // The label sits just past the eighth slot, at x = 8*(2r + between), which is 448
                // at density 2. y = starty + 2r - bottom puts the text's descent line at the badge
                // bottom. N is the number of users beyond eight.
                canvas.drawText("+"+(drawusers.size()-maxnum),maxnum*(r*2)+between*maxnum,starty+startx*2-bottom,mPaint);

            }
        }

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Fixed 48dp square, whatever the number of badges.
        return dip2px(context,48);
    }

    @Override
    public int getIntrinsicHeight() {
        return dip2px(context,48);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 11dp at density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }

}
