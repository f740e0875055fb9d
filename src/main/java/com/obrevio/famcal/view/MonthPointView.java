/*
 * A TextView that paints one day cell of a month grid. Its colours and text size are taken from
 * the global theme settings when it is created. setdata sizes the cell from the week row width and
 * places the day circle. hasevent stores the day's events and centres their dots. onDraw draws the
 * highlight circle, the day number, the anniversary and birthday icons, and up to fifteen event
 * dots. setdata must be called before hasevent and drawing, since both read the geometry it
 * computes.
 */
package com.obrevio.famcal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class MonthPointView extends TextView {
   private Context context;
   private float mRadius;
   /**
    * Radius of the circle drawn behind the day number.
    */
   private float mBigRadio;
   private Paint mPaint;
   private int mTodayColor;
   private  int mSelectedColor;
   private int mMain_bg_color;
   private int mTextColor;
   private float mWIDTH;
   /**
    * Centre of the day circle, computed in setdata.
    */
   private float mBigX, mBigY;
   private boolean isselected;
   private int day;
   private boolean istoday;
   private boolean isthismonth;
   private boolean isshownext;
   private boolean hasbirthday;
   private boolean hasanniver;
   /**
    * Gap between neighbouring event dots in one row.
    */
   private float space;
   private ArrayList<EventDao> eventDaos=new ArrayList<>();
   /**
    * x of the first dot's centre, computed by hasevent.
    */
   private float left;
    private int textsize;
    /**
     * y of the first row of event dots.
     */
    private float up;
    /**
     * Width of one cell, one seventh of the row width passed to setdata.
     */
    private float width;

    private Paint.FontMetrics fm = null;
    /**
     * Extra shift applied to the day number when the larger text size is in use.
     */
    private int downx;
    private int downy;

    public MonthPointView(Context context) {
        super(context);
        this.context = context;
        mPaint = new Paint();
        setcolors();
    }

    public MonthPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        this.context = context;
        setcolors();
    }

    public MonthPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        this.context = context;
        setcolors();
    }

    /**
     * Reads the global theme flags once, so a view keeps the colours it got at construction.
     */
    private void setcolors(){
        if (MyApplication.backtheme) {
            switch (MyApplication.whichtheme) {
                case 0:
                    mTodayColor = context.getResources().getColor(R.color.blue_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backblueblack);
                    break;
                case 1:
                    mTodayColor = context.getResources().getColor(R.color.orange_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backorangeblack);
                    break;
                case 2:
                    mTodayColor = context.getResources().getColor(R.color.green_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backgreenblack);
                    break;
                case 3:
                    mTodayColor = context.getResources().getColor(R.color.purple_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backpurpleblack);
                    break;
            }
        }else {
            switch (MyApplication.whichtheme) {
                case 0:
                    mTodayColor = context.getResources().getColor(R.color.blue_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backblue);
                    break;
                case 1:
                    mTodayColor = context.getResources().getColor(R.color.orange_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backorange);
                    break;
                case 2:
                    mTodayColor = context.getResources().getColor(R.color.green_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backgreen);
                    break;
                case 3:
                    mTodayColor = context.getResources().getColor(R.color.purple_theme);
                    mSelectedColor = context.getResources().getColor(R.color.calendar_backpurple);
                    break;
            }
        }
        if (MyApplication.backtheme){
            mMain_bg_color= context.getResources().getColor(R.color.blacktheme);
            mTextColor = context.getResources().getColor(R.color.blackthemetextcolor);
        }else {
            mMain_bg_color=context.getResources().getColor(R.color.white);
            mTextColor = context.getResources().getColor(R.color.circle_black);
        }

        if(MyApplication.DisplayTextSize==2){
            textsize = dip2px(this.context, 13);
            downx= dip2px(this.context, 1);
            downy= dip2px(this.context, 1);
        }else{
            textsize = dip2px(this.context, 11);
            downx=0;
            downy=0;
        }




    }
    /**
     * width is the whole week row; every cell gets one seventh of it.
     */
    public void setdata(float width){
        mWIDTH = width;
        mRadius = dip2px(context, 3);
        up = dip2px(context, 24);
        mBigRadio = dip2px(context, 9);
        // At density 1 with a 350px row, the cell is 50px wide and mBigX is 40.
        mBigX = mWIDTH / 7 - dip2px(context, 10);
        mBigY = mBigRadio;
        this.width=mWIDTH/7;
        // Five dot diameters and six equal gaps fill the cell: (50 - 30)/6 ≈ 3.33 in the example
        // above.
        space = ((this.width)-mRadius * 2 * 5)/6;

        // Repeated here so a text size setting changed after construction takes effect on the next
        // setdata.
        if(MyApplication.DisplayTextSize==2){
            textsize = dip2px(this.context, 13);
            downx= dip2px(this.context, 1);
            downy= dip2px(this.context, 1);
        }else{
            textsize = dip2px(this.context, 11);
            downx=0;
            downy=0;
        }

    }
    /**
     * Only this setter, hasbirthday and hasevent call invalidate; the other setters show their new
     * values at the next draw.
     */
    public void setisselected(boolean isselected) {
        this.isselected = isselected;
        invalidate();
    }

    public void setday(int day) {
        this.day = day;
    }
    public void setistoday(boolean istoday){
        this.istoday=istoday;
    }
    public void setisthismonth(boolean isthismonth,boolean isshownext){
        this.isthismonth=isthismonth;
        this.isshownext=isshownext;
    }
    public boolean getisthismonth(){
        return this.isthismonth;
    }
    public void hasaniverday(boolean hasanniver){
        this.hasanniver=hasanniver;
    }
    public void hasbirthday(boolean hasbirthday){
        this.hasbirthday=hasbirthday;
        invalidate();
    }
    /**
     * Reads width and space, so setdata must have been called first.
     */
    public void hasevent(ArrayList<EventDao> eventDaos){
        this.eventDaos=eventDaos;
        int wwe=0;
        if (eventDaos!=null&&!eventDaos.isEmpty()){
           wwe=eventDaos.size();
        }

        // center the row of event dots in the cell
        if (wwe<5){
            // With 3 events, a 50px cell and a 9.33px dot pitch: left = 25 - 4.67*2 = 15.67, so
            // the dots fall at 15.67, 25 and 34.33, centred on 25.
            int s=wwe%5;
            left=width/2-((space+mRadius*2)/2*(s-1));
        }else{
            // Five or more events fill a centred row of five; the second and third rows reuse the
            // same left.
            left=width/2-((space+mRadius*2)/2*4);
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // When neither flag is set, nothing beyond the TextView's own content is drawn.
        if (isshownext||isthismonth){
            // The selected colour, or else the background colour, fills the circle behind the
            // number.
            if (isselected){
               if (istoday){
                   mPaint.setColor(mSelectedColor);
               }else{
                   mPaint.setColor(mSelectedColor);
               }
                // A single-digit day moves the circle 1dp left; in both cases it sits 1dp lower
                // than mBigY.
                if(day<10)
                    canvas.drawCircle(mBigX-dip2px(context,1),mBigY+dip2px(context,1),mBigRadio,mPaint);
                else
                    canvas.drawCircle(mBigX,mBigY+dip2px(context,1),mBigRadio,mPaint);
            }else{
                mPaint.setColor(mMain_bg_color);
                if(day<10)
                    canvas.drawCircle(mBigX-dip2px(context,1),mBigY+dip2px(context,1),mBigRadio,mPaint);
                else
                    canvas.drawCircle(mBigX,mBigY+dip2px(context,1),mBigRadio,mPaint);
            }
           // Today's circle is drawn over the one above, so the today colour wins, and the number
           // is drawn in white.
           if (istoday){
               mPaint.setColor(mTodayColor);
               if(day<10)
                   canvas.drawCircle(mBigX-dip2px(context,1),mBigY+dip2px(context,1),mBigRadio,mPaint);
               else
                   canvas.drawCircle(mBigX,mBigY+dip2px(context,1),mBigRadio,mPaint);
               mPaint.setColor(Color.WHITE);
           } else if (isthismonth) {
                mPaint.setColor(mTextColor);
            }else {
               mPaint.setColor(Color.GRAY);//当不是本月时的颜色
            }
            mPaint.setTextSize(textsize);
           // The number starts 4dp left of mBigX for one digit and 6dp plus half of 1dp for two,
           // further shifted by downx and downy.
           if(day<10){
               canvas.drawText(day+"",mBigX-dip2px(context,4)-downx,mBigY+dip2px(context,5)+downy,mPaint);
           }else{
               canvas.drawText(day+"",mBigX-dip2px(context,6)-downx-dip2px(context,1)/2,mBigY+dip2px(context,5)+downy,mPaint);
           }

            if (hasanniver){
                // The anniversary icon sits at (3dp, 3dp); the birthday icon takes that spot, or
                // moves 13dp right when both are shown.
                canvas.drawBitmap(getRes("smallanniver"),dip2px(context,3),dip2px(context,3),mPaint);
            }
            if (hasbirthday){
                int ht=dip2px(context,3);
                if (hasanniver){
                    ht=ht+dip2px(context,13);
                }
                canvas.drawBitmap(getRes("smallbirthday"),ht,dip2px(context,3),mPaint);
            }

            if (eventDaos!=null&&!eventDaos.isEmpty()){
                int length = eventDaos.size();
                for (int i = 0; i < length; i++) {
                    int textcolor=0;

                    textcolor=MyApplication.COLOR_RGB_CALEN[0];
                    int acolor = eventDaos.get(i).getWhichcolor();
                    // Each dot takes the colour returned by the event's getWhichcolor.
                    mPaint.setColor(acolor);
                    // up to three rows of five dots, stopping at the view's bottom
                    if (i>=0&&i<5){
                        // Once a row's dot would extend below the view, the loop stops, so no
                        // later dots or rows are drawn either.
                        if (up+mRadius>getHeight()){
                            break;
                        }
                        canvas.drawCircle(left+(space+mRadius*2)*(i%5),up,mRadius,mPaint);
                    }
                    else if (i>=5&&i<10){
                        if (up+dip2px(context,10)+mRadius>getHeight()){
                            break;
                        }
                        canvas.drawCircle(left+(space+mRadius*2)*(i%5),dip2px(context,10)+up,mRadius,mPaint);
                    }else if(i>=10&&i<15){
                        if (up+dip2px(context,10)*2+mRadius>getHeight()){
                            break;
                        }
                        canvas.drawCircle(left+(space+mRadius*2)*(i%5),dip2px(context,10)*2+up,mRadius,mPaint);
                    }else {
                        // Events beyond the fifteenth are not drawn.
                        break;
                    }
                }
            }


        }

    }

    /**
     * Looks up a drawable by name in the app's own package and decodes a new bitmap on every call,
     * so onDraw decodes one for each icon it draws.
     */
    public Bitmap getRes(String name){
        ApplicationInfo appInfo;
        appInfo = context.getApplicationInfo();
        int resID = getResources().getIdentifier(name, "drawable", appInfo.packageName);
        return BitmapFactory.decodeResource(getResources(), resID);

    }
    public static int dip2px(Context context, float dp) {
        // Same rounding as the other dip2px: 13dp at density 1.5 gives 19.5 + 0.5 = 20.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
