/*
 * Draws one day cell of a month grid: an optional selection fill, a strip marking today,
 * anniversary and birthday icons, rows of coloured event dots, a task icon, and the day number in
 * the top-right corner. A caller sizes the cell with setdata, then supplies the date through
 * setday and the state through the is/has setters. Several of those setters call invalidate, so
 * onDraw repaints from the stored fields. onDraw paints nothing of its own unless the cell belongs
 * to the shown month or isshownext is set, and every size goes from dp to pixels through dip2px.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class MonthView extends TextView{
    private Context context;
    private float space;//圆与圆之间的间距
    /**
     * Vertical gap between rows of event dots, set to 4dp in setdata.
     */
    private float hengspace;
    private float radius;//圆的半径
    private int heiht;
    /**
     * Y position of the first row of event dots, measured from the top of the cell.
     */
    private float meheight;
    private  Paint mPaint;
    private int day;
    private int firstdayofweek;
    private boolean isselected;
    private boolean istoday;
    private  int month;
    private  int year;
    private boolean isthismonth;
    private boolean isshownext;
    private boolean hasevent;
    private boolean hasanniver;
    private boolean hasbirthday;
    private boolean hastask;
    private int  num;
    private Paint.FontMetrics fm=null;
    private Typeface typeface;
    /**
     * Events drawn as dots; each element supplies its own dot colour through getWhichcolor.
     */
    private ArrayList<EventDao> eventDaos=new ArrayList<>();
    private int showweeknum;
    /**
     * Day-number text size in pixels: 15dp when MyApplication.DisplayTextSize is 2, otherwise
     * 13dp.
     */
    private int textsize;
    private int daytextcolor;
    private int notthismonthbackcolor;


    public MonthView(Context context){
        super(context);
        this.context=context;
        mPaint = new Paint();
        if (MyApplication.DisplayTextSize==2){
            textsize=MonthView.dip2px(context,15);
        }else{
            textsize=MonthView.dip2px(context,13);
        }
    }

    /**
     * Only this constructor picks the theme-dependent day text and out-of-month colours; the other
     * two leave both at 0.
     */
    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        this.context=context;
        if (MyApplication.backtheme){
            daytextcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            notthismonthbackcolor=context.getResources().getColor(R.color.blacknotthismonthback);
        }else{
            daytextcolor=context.getResources().getColor(R.color.circle_black);
            notthismonthbackcolor=context.getResources().getColor(R.color.notthismonthback);
        }
        if (MyApplication.DisplayTextSize==2){
            textsize=MonthView.dip2px(context,15);
        }else{
            textsize=MonthView.dip2px(context,13);
        }

    }

    public MonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        this.context=context;
        if (MyApplication.DisplayTextSize==2){
            textsize=MonthView.dip2px(context,15);
        }else{
            textsize=MonthView.dip2px(context,13);
        }
    }

    /**
     * Must run before the first draw, because radius, space, hengspace and meheight feed the dot
     * layout in onDraw. space splits the width left after five dots into six equal gaps: width 100
     * with radius 5 gives (100 - 50) / 6, about 8.33.
     */
    public void setdata(float width,int heiht,int radius,Typeface typeface){
        this.heiht=heiht;
        this.typeface=typeface;
        meheight=heiht*12/6/3;
        this.radius=(float)radius;
        this.space = (width - 2*this.radius* 5)/6;
        this.hengspace=MonthView.dip2px(context,4);
        // The first dot row starts 23dp down, below the 18dp strip that marks today.
        meheight=MonthView.dip2px(context,18)+MonthView.dip2px(context,5);
        if (MyApplication.DisplayTextSize==2){
            textsize=MonthView.dip2px(context,15);
        }else{
            textsize=MonthView.dip2px(context,13);
        }
    }

    public void setisselected(boolean isselected) {
        this.isselected = isselected;
        invalidate();
    }

    /**
     * Stores the date and layout values without invalidating, so the new day shows on the next
     * repaint.
     */
    public void setday(int day,int month,int year,int firstdayofweek,int num,int showweeknum){
        this.day=day;
        this.month=month;
        this.year=year;
        this.firstdayofweek=firstdayofweek;
        this.num=num;
        this.showweeknum=showweeknum;
    }

    /**
     * No invalidate here; the flag takes effect on the next draw.
     */
    public void setistoday(boolean istoday) {
        this.istoday = istoday;
    }

    public void setisthismonth(boolean isthismonth,boolean isshownext) {
        this.isthismonth = isthismonth;
        this.isshownext=isshownext;
        invalidate();
    }

    public boolean getisthismonth(){
        return isthismonth;
    }


    /**
     * eventDaos may be null, and onDraw then skips the dots even when hasevent is true.
     */
    public void hasevent(boolean hasevent,ArrayList<EventDao> eventDaos) {
        this.hasevent = hasevent;
        this.eventDaos=eventDaos;
        invalidate();
    }

    /**
     * Like setistoday, this does not invalidate.
     */
    public  void hasaniverday(boolean hasanniver){
        this.hasanniver=hasanniver;
    }

    public  void hasbirthday(boolean hasbirthday){
        this.hasbirthday=hasbirthday;
        invalidate();
    }

    public  void hastask(boolean hastask){
        this.hastask=hastask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fixed 15dp size is set here for the font metrics; the day number is drawn later at
        // textsize.
        mPaint.setTextSize(MonthView.dip2px(context, 15));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        Typeface font = typeface;
        mPaint.setTypeface(font);
        // Cells outside the shown month draw nothing here unless isshownext is set.
        if (isthismonth||isshownext){
            String s = day + "";
            fm=mPaint.getFontMetrics();
            float fontWidth = mPaint.measureText(s);
            int magrin=heiht/3;
            float leading= MonthView.dip2px(context,4);
            float descent=fm.bottom;
            float bom=fm.top;
            float ascent=fm.top;

            if (isselected){
                // Themes 0 to 3 choose the fill; any other value keeps the paint's previous
                // colour.
                switch (MyApplication.whichtheme){
                    case 0:
                        mPaint.setColor(getResources().getColor(R.color.calendar_backblue));
                        break;
                    case 1 :
                        mPaint.setColor(getResources().getColor(R.color.calendar_backorange));
                        break;
                    case 2 :
                        mPaint.setColor(getResources().getColor(R.color.calendar_backgreen));
                        break;
                    case 3 :
                        mPaint.setColor(getResources().getColor(R.color.calendar_backpurple));
                        break;
                }
                canvas.drawRect(0,0,getWidth(),getHeight(),mPaint);
            }
            if (istoday){
                switch (MyApplication.whichtheme){
                    case 0:
                        mPaint.setColor(getResources().getColor(R.color.blue_theme));
                        break;
                    case 1 :
                        mPaint.setColor(getResources().getColor(R.color.orange_theme));
                        break;
                    case 2 :
                        mPaint.setColor(getResources().getColor(R.color.green_theme));
                        break;
                    case 3 :
                        mPaint.setColor(getResources().getColor(R.color.purple_theme));
                        break;
                }
                // Today gets an 18dp strip across the top, and the icons drawn over it switch to
                // their white versions.
                canvas.drawRect(0,0,getWidth(),MonthView.dip2px(context,18),mPaint);
                mPaint.setColor(Color.rgb(255, 255, 255));
            }else{
                mPaint.setColor(getResources().getColor(R.color.circle_black));
            }
            if (hasanniver){
                if (istoday){
                    canvas.drawBitmap(getRes("smallanniverwhite"),MonthView.dip2px(context,3),MonthView.dip2px(context,3),mPaint);
                }else{
                    canvas.drawBitmap(getRes("smallanniver"),MonthView.dip2px(context,3),MonthView.dip2px(context,3),mPaint);
                }
            }
            if (hasbirthday){
                // The birthday icon sits 3dp in, moved 13dp right when an anniversary icon already
                // takes that spot.
                int localX=MonthView.dip2px(context,3);
                if (hasanniver){
                    localX=localX+MonthView.dip2px(context,13);
                }
                if (istoday){
                    canvas.drawBitmap(getRes("smallbirthdaywhitemonth"),localX,MonthView.dip2px(context,3),mPaint);
                }else{
                    canvas.drawBitmap(getRes("smallbirthday"),localX,MonthView.dip2px(context,3),mPaint);
                }

            }
            if (hasevent){
                if (null!=eventDaos){
                    int eventcount=eventDaos.size();
                    float y;
                    float x;
                    int everydaycount=5;
                    int rowindex;
                    int tempindex;
                    // Dots wrap five to a row. For i = 7, rowindex is 1 and tempindex is 2, so y =
                    // meheight + radius + (2·radius + hengspace) and x = space + radius +
                    // 2·(2·radius + space).
                    for(int i=0;i<eventcount;i++){
                        rowindex=i/everydaycount;
                        y=meheight;
                        if (i>=(rowindex)*everydaycount){
                            tempindex=i-rowindex*everydaycount;
                            y=y+radius+rowindex*(2*radius+hengspace);
                        }else{
                            tempindex=i;
                        }
                        int whichcolor= MyApplication.COLOR_RGB_CALEN[0];
                        // The event's own colour replaces the default taken from COLOR_RGB_CALEN.
                        whichcolor=eventDaos.get(i).getWhichcolor();
                        mPaint.setColor(whichcolor);
                        x=space+radius+tempindex*(2*radius+space);
                        canvas.drawCircle(x,y,radius, mPaint);
                    }
                }

            }
            if (hastask){
                // The task icon is drawn at a fixed offset of 30dp across and 27dp down.
                canvas.drawBitmap(getRes("calendar_task"),MonthView.dip2px(context,30),MonthView.dip2px(context,27),mPaint);
            }

            mPaint.setTextSize(textsize);
            if (isthismonth){
                if (istoday){
                    mPaint.setColor(getResources().getColor(R.color.white));
                }else{
                    mPaint.setColor(daytextcolor);
                }

            }else{
                // Out-of-month cells are shaded before the number is drawn, so the number stays on
                // top.
                mPaint.setColor(notthismonthbackcolor);
                canvas.drawRect(MonthView.dip2px(context,1),0,getWidth()- MonthView.dip2px(context,1)/2,getBottom(),mPaint);
                mPaint.setColor(daytextcolor);
            }
            // The number is right-aligned with a 1dp margin, and its baseline at 14dp keeps it
            // inside the 18dp today strip.
            canvas.drawText(s,getWidth()-fontWidth-MonthView.dip2px(context,1),MonthView.dip2px(context,14),mPaint);
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 13dp gives 19.5 + 0.5,
     * which truncates to 20.
     */
    public static int dip2px(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Looks up a drawable by name in the app package and decodes a new bitmap on each call; onDraw
     * calls it for every icon it paints.
     */
    public  Bitmap getRes(String name){
        ApplicationInfo appInfo= context.getApplicationInfo();
        int resID = getResources().getIdentifier(name, "drawable", appInfo.packageName);
        Bitmap  bm2 = BitmapFactory.decodeResource(getResources(), resID);
        return bm2;
    }
}
