/*
 * Draws one day cell of a month grid. A caller sizes it with setdata, fills it through setday and
 * the flag setters, and onDraw then paints, in order, the selection and today backgrounds, the
 * anniversary and birthday icons, one coloured dot per event, the task icon, and the day number in
 * the top right corner. Nothing beyond the TextView's own drawing is painted unless the day is in
 * the shown month or isshownext is set. Only some setters call invalidate, so values given to
 * setday, setistoday, setlinecount or hasaniverday show up at the next redraw that something else
 * triggers.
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
import android.util.Log;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class LargeMonthView extends TextView {
    private int month,year;
    private Paint mPaint;
    private int width,heiht;
    private Context context;
    private float space,radius,hengspace;
    private int day;
    private boolean istoday;
    private boolean isthismonth;
    private boolean hasanniver;
    private boolean isselected;
    private boolean isshownext;
    private boolean hasbirthday;
    private boolean hastask;
    private boolean hasevent;
    private int linecount;
    private int meheight;
    private int strokewidth;
    private int firstdayofweeek;
    private Paint.FontMetrics fm=null;
    private int num;
    private int mewidth;
    private int showweeknum;
    private Typeface typeface;
    private int textsize;
    private int daytextcolor;
    private int notthismonthbackcolor;

    /**
     * Events whose colours become dots. hasevent replaces this reference with the caller's list,
     * which may be null; onDraw checks for that.
     */
    private ArrayList<EventDao> eventDaos=new ArrayList<>();


    public LargeMonthView(Context context) {
        super(context);
        this.context=context;
        mPaint = new Paint();
        // Text size is 15dp when DisplayTextSize is 2 and 13dp for any other value. setdata makes
        // the same choice again.
        if (MyApplication.DisplayTextSize==2){
            this.textsize =dip2px(context,15);
        }else {
            this.textsize =dip2px(context,13);
        }
    }

    public LargeMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        this.context=context;
        if (MyApplication.DisplayTextSize==2){
            this.textsize =dip2px(context,15);
        }else {
            this.textsize =dip2px(context,13);
        }

        // Picks the colours for the day number and for the out-of-month fill from the dark or
        // light theme.
        if (MyApplication.backtheme){
            daytextcolor=context.getResources().getColor(R.color.blackthemetextcolor);
            notthismonthbackcolor=context.getResources().getColor(R.color.blacknotthismonthback);
        }else {
            daytextcolor=context.getResources().getColor(R.color.circle_black);
            notthismonthbackcolor=context.getResources().getColor(R.color.notthismonthback);
        }
    }

    public LargeMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        this.context=context;
        if (MyApplication.DisplayTextSize==2){
            this.textsize =dip2px(context,15);
        }else {
            this.textsize =dip2px(context,13);
        }

    }

   public void setlinecount(int linecount){
        this.linecount=linecount;
   }

    /**
     * space is the gap that lets five dots of this radius and six equal gaps fill the width. For
     * example, width 100 and radius 5 give (100 - 50) / 6 ≈ 8.33.
     */
    public void setdata(float width,int heiht,int radius,Typeface typeface){
        this.heiht=heiht;
        this.typeface = typeface;
        meheight=heiht*12/6/3;
         this.radius=radius;
        space=(width-2*this.radius*5)/(6);
        // Vertical gap between rows of event dots.
        hengspace=dip2px(context,4);
         // Replaces the height-based value above, so the first row of dots starts below the 18dp
         // top band plus a 5dp margin.
         meheight=dip2px(context,18)+dip2px(context,5);
        if (MyApplication.DisplayTextSize==2){
            this.textsize =dip2px(context,15);
        }else {
            this.textsize =dip2px(context,13);
        }
    }


    public void setisselected(boolean isselected){
        this.isselected=isselected;
        invalidate();
    }


    /**
     * Stores the date and layout values without redrawing.
     */
    public void setday(int day,int month,int year,int firstdayofweek,int num,int showweeknum){
        this.day=day;
        this.month=month;
        this.year=year;
        this.firstdayofweeek=firstdayofweek;
        this.num=num;
        this.showweeknum=showweeknum;
    }

    public void setistoday(boolean istoday){
        this.istoday=istoday;
    }

    public void setisthismonth(boolean isthismonth,boolean isshownext){
        this.isthismonth=isthismonth;
        this.isshownext=isshownext;
        invalidate();
    }

    public boolean getisthismonth(){
        return this.isthismonth;
    }

    public void hasaniverday(boolean hasanniver){
        this.hasanniver=hasanniver;
    }

   public void hasevent(boolean hasevent,ArrayList<EventDao>eventDaos){
        this.hasevent=hasevent;
        this.eventDaos=eventDaos;
        invalidate();
   }

    public void hasbirthday(boolean hasbirthday){
        this.hasbirthday=hasbirthday;
        invalidate();
    }

    public void hastask(boolean hastask){
        this.hastask=hastask;
        invalidate();
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width of the number is measured at this 15dp size, while the text is later drawn at
        // textsize, which may be 13dp.
        mPaint.setTextSize(dip2px(context,15));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(typeface);
        if (isthismonth||isshownext){
            String textpalin=day+"";
            fm=mPaint.getFontMetrics();
            float docharwidth=mPaint.measureText(textpalin);

            int meheight=heiht/3;
            int xxxa=dip2px(context,4);//定义图片之间的空隙
            float fontlength=fm.bottom-fm.top;
            float starty=fm.top;

            if (isselected){
                // whichtheme values 0 to 3 pick the theme colour; any other value keeps the paint
                // colour from before.
                switch (MyApplication.whichtheme){
                    case 0:
                        mPaint.setColor(getResources().getColor(R.color.calendar_backblue));
                        break;
                    case 1:
                        mPaint.setColor(getResources().getColor(R.color.calendar_backorange));
                        break;
                    case 2:
                        mPaint.setColor(getResources().getColor(R.color.calendar_backgreen));
                        break;
                    case 3:
                        mPaint.setColor(getResources().getColor(R.color.calendar_backpurple));
                        break;
                }
                // The selection fills the whole cell and is drawn first, so everything else sits
                // on top of it.
                canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            }

            if (istoday){
                switch (MyApplication.whichtheme){
                    case 0:
                        mPaint.setColor(getResources().getColor(R.color.blue_theme));
                        break;
                    case 1:
                        mPaint.setColor(getResources().getColor(R.color.orange_theme));
                        break;
                    case 2:
                        mPaint.setColor(getResources().getColor(R.color.green_theme));
                        break;
                    case 3:
                        mPaint.setColor(getResources().getColor(R.color.purple_theme));
                        break;
                }


                // Today gets an 18dp theme-coloured band across the top, behind the icons and the
                // number.
                canvas.drawRect(0, 0, getWidth(), dip2px(context,18), mPaint);
                mPaint.setColor(Color.rgb(255,255,255));
            }else {
                mPaint.setColor(getResources().getColor(R.color.circle_black));
            }

            if (hasanniver){
                if (istoday){
                    canvas.drawBitmap(getRes("smallanniverwhite"),dip2px(context,3),dip2px(context,3), mPaint);
                }else {
                    canvas.drawBitmap(getRes("smallanniver"),dip2px(context,3),dip2px(context,3), mPaint);
                }
            }

            if (hasbirthday){
                int leftpx=dip2px(context,5);
                // The birthday icon moves right by 18dp when the anniversary icon takes the left
                // slot, giving 5dp + 18dp = 23dp.
                if (hasanniver){
                    leftpx=leftpx+dip2px(context,18);
                }
                if (istoday){
                    canvas.drawBitmap(getRes("smallbirthdaywhitemonth"),leftpx,dip2px(context,3), mPaint);
                }else {
                    canvas.drawBitmap(getRes("smallbirthday"),leftpx,dip2px(context,3), mPaint);
                }
            }

            if (hasevent){
                if (eventDaos!=null){
                    int eventsize=eventDaos.size();
                    // Dots are laid out five per row: i / 5 is the row and i - 5 * row is the
                    // column, so i = 7 gives row 1, column 2. Column c is centred at space +
                    // radius + c * (space + 2 * radius), and row r is centred at meheight + radius
                    // + r * (hengspace + 2 * radius).
                    for (int i=0;i<eventsize;i++){
                        int xsc=i/5;
                        int yy=i-5*xsc;
                        float yyyy=this.meheight;
                        if (i>=5*xsc){
                            yyyy=yyyy+radius+xsc*(hengspace+radius*2);
                        }
                        int colorint= MyApplication.COLOR_RGB_CALEN[0];
                        // The event's stored colour is used as the ARGB paint colour as is.
                        int whichcolor=eventDaos.get(i).getWhichcolor();
                        mPaint.setColor(whichcolor);
                        Log.v("mtest","xxxx"+mewidth*(yy+1)+"yyyy"+yyyy+"sss"+yy);
                        canvas.drawCircle(space+radius+(space+radius*2)*yy,yyyy,radius,mPaint);
                     }
                }

            }

            if (hastask){
                // The task icon sits at a fixed offset of 30dp by 27dp from the top left.
                canvas.drawBitmap(getRes("calendar_task"),dip2px(context,30),dip2px(context,27), mPaint);

            }

            mPaint.setTextSize(textsize);
            if (isthismonth){
                // The number is white on today's band and daytextcolor otherwise.
                if (istoday){
                    mPaint.setColor(getResources().getColor(R.color.white));
                }else {
                    mPaint.setColor(daytextcolor);
                }
            }else {
                // Out-of-month days are filled with notthismonthbackcolor. This fill comes after
                // the icons and dots, so it paints over them, and the number is then drawn on top
                // in daytextcolor.
                mPaint.setColor(notthismonthbackcolor);
                canvas.drawRect(dip2px(context,1),0,getWidth()-dip2px(context,1)/2,getBottom(),mPaint);
                mPaint.setColor(daytextcolor);
            }

            // The number is right-aligned 1dp from the right edge, with its baseline at 14dp so it
            // sits inside the 18dp today band.
            canvas.drawText(textpalin,getWidth()-docharwidth-dip2px(context,1),dip2px(context,14),mPaint);
        }

    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 13dp gives 19.5 + 0.5
     * = 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Looks up a drawable by name in the app's own package and decodes a new bitmap on each call,
     * so every draw decodes the icons again. getIdentifier returns 0 for an unknown name.
     */
    public Bitmap getRes(String name){
        ApplicationInfo appInfo = context.getApplicationInfo();
        int resID = getResources().getIdentifier(name , "drawable", appInfo.packageName);
        return BitmapFactory.decodeResource(getResources(), resID);
    }


}
