/*
 * Draws a round avatar badge over an ImageView: a filled circle with one capital letter for a
 * user, or the word "All" for the entry that stands for everyone. setinfo fills the shared fields
 * (text, color index, size variant) and calls invalidate, and onDraw reads them back to choose
 * colors and one of several fixed-size layouts. Colors come from the current theme for "All" and
 * from MyApplication's per-user color arrays otherwise. Setting a bitmap clears the text, so a
 * photo is then shown without a letter circle on top. All sizes are given in dp and turned into
 * pixels by dip2px.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.beesoft.famcal.huawei.R;

/**
 * The RemoteView annotation lets this view class be used inside RemoteViews layouts such as app
 * widgets.
 */
@RemoteViews.RemoteView
public class MyUserIcon extends ImageView {
    /**
     * Text drawn in the circle: "" means no circle is drawn, "All" selects theme colors, and
     * anything else is a single upper-case letter.
     */
    private String string = "";
    private Paint mPaint;
    /**
     * Index into MyApplication.COLOR_RGB_TEXT and COLOR_RGB_CALEN; setinfo sets it only for a
     * single user, so on the "All" path it keeps its last value, which onDraw does not read.
     */
    private int showcolor;
    private Context context;
    /**
     * Size variant picked by the caller; 6, and any value without a branch in onDraw, draws
     * nothing over the image.
     */
    private int whichicon;
    private Typeface typeface;
    private Paint.FontMetrics fm =  null;


    public MyUserIcon(Context context) {
        super(context);

        this.context = context;
        mPaint = new Paint();
    }

    public MyUserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        mPaint = new Paint();
    }

    public MyUserIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        mPaint = new Paint();
    }


    /**
     * eg is read only when isAll is false. The letter comes from the user name, else the email,
     * else "n", so it is never empty; for example, an empty name and the email "bob" give "B".
     */
    public void setinfo(UserDao eg, int whichicon, boolean isAll){
        if (isAll){
            this.string = "All";

        }else {
            String firstname;
            if (eg.getUserName() == null || eg.getUserName().isEmpty()){
                firstname = eg.getUserEmail();
            }else {
                firstname = eg.getUserName();
            }

            if (firstname == null || firstname.isEmpty()){
                firstname = "n";
            }
            // A one-character result can never equal "All", so onDraw takes the theme-color path
            // only when isAll was true.
            String s = firstname.substring(0, 1).toUpperCase();
            this.string = s;

            showcolor = eg.getSetedshowcolor();
        }
        this.whichicon = whichicon;
        // The fields must be set before invalidate, because the redraw it schedules reads them.
        invalidate();

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setondraw();
    }

    /**
     * Blanks the text so the next onDraw paints only what ImageView itself drew.
     */
    public void setondraw(){
        this.string = "";
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);


        int TEXT_COLOR = 0;
        int circle_COLOR = 0;
        // A whichtheme other than 0 to 3 leaves both colors at 0, which is fully transparent.
        if (string.equals("All")){
            switch (MyApplication.whichtheme){
                case 0:
                    TEXT_COLOR = getResources().getColor(R.color.blue_theme);
                    circle_COLOR = getResources().getColor(R.color.alphablue_theme);
                    break;
                case 1:
                    TEXT_COLOR = getResources().getColor(R.color.orange_theme);
                    circle_COLOR = getResources().getColor(R.color.alphaorange_theme);
                    break;
                case 2:
                    TEXT_COLOR = getResources().getColor(R.color.green_theme);
                    circle_COLOR = getResources().getColor(R.color.alphagreen_theme);
                    break;
                case 3:
                    TEXT_COLOR = getResources().getColor(R.color.purple_theme);
                    circle_COLOR = getResources().getColor(R.color.alphapurple_theme);
                    break;
            }
        }else {
            // showcolor must be a valid index into both arrays, or this line throws
            // ArrayIndexOutOfBoundsException.
            TEXT_COLOR = MyApplication.COLOR_RGB_TEXT[showcolor];
            circle_COLOR = MyApplication.COLOR_RGB_CALEN[showcolor];
        }
        // An empty string skips all drawing beyond the image that super.onDraw has already
        // painted.
        if (!string.equals("")) {
            if (whichicon == 1) {
                mPaint.setColor(circle_COLOR);

                // The circle sits at the top-left corner with a 42 dp diameter, while the text is
                // centred on the view's own width and height, so the two line up only when the
                // view is 42 dp square; at density 2.75 that is 116 px, with centre 58 and radius
                // 58.
                canvas.drawCircle(dip2px(context, 42) / 2, dip2px(context, 42) / 2, dip2px(context, 42) / 2, mPaint);
                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,20));

                fm = mPaint.getFontMetrics();
                mPaint.measureText(string);

                // Centres the text box from fm.top to fm.bottom vertically; for a height of 100,
                // top -40 and bottom 10, (100 - 10 - 40) / 2 + 40 gives a baseline at 65.
                float baselineY = (this.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);

                canvas.drawText(string, getWidth()/2, baselineY, mPaint);
            } else if (whichicon == 2){
                mPaint.setColor(circle_COLOR);
                // The radius is one pixel less than the 17 dp centre offset, so the circle stays
                // one pixel inside a 34 dp square.
                canvas.drawCircle(dip2px(context, 17), dip2px(context, 17), dip2px(context, 17) - 1, mPaint);

                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,14));

                fm = mPaint.getFontMetrics();
                mPaint.measureText(string);

                float baselineY = (this.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(string, getWidth()/2, baselineY, mPaint);
            }else if (whichicon == 3){
                mPaint.setColor(circle_COLOR);
                canvas.drawCircle(dip2px(context, 22) / 2, dip2px(context, 22) / 2, dip2px(context, 22) / 2, mPaint);
                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,11));

                fm = mPaint.getFontMetrics();
                mPaint.setColor(TEXT_COLOR);
                mPaint.measureText(string);

                float baselineY = (this.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(string, getWidth()/2, baselineY, mPaint);
            }else if (whichicon == 4){
                mPaint.setColor(circle_COLOR);
                // Centre and radius are both 25 dp here, giving a 50 dp circle instead of a 25 dp
                // one.
                canvas.drawCircle(dip2px(context, 25), dip2px(context, 25), dip2px(context, 25), mPaint);

                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,15));
                mPaint.measureText(string);

                fm = mPaint.getFontMetrics();

                float baselineY = (this.getMeasuredHeight()  - fm.bottom + fm.top) / 2 - fm.top ;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(string,getWidth()/2 ,baselineY, mPaint );
            }else if (whichicon == 5){
                mPaint.setColor(circle_COLOR);
                canvas.drawCircle(dip2px(context, 25) / 2, dip2px(context, 25) / 2, dip2px(context, 25) / 2, mPaint);

                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,11));
                mPaint.measureText(string);

                fm = mPaint.getFontMetrics();

                float baselineY = (this.getMeasuredHeight()  - fm.bottom + fm.top) / 2 - fm.top ;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(string,getWidth()/2 ,baselineY, mPaint );
            }else if (whichicon == 6){
                // icon type 6 draws nothing over the image
            }else if (whichicon == 8){
                mPaint.setColor(circle_COLOR);
                canvas.drawCircle(dip2px(context, 24) / 2, dip2px(context, 24) / 2, dip2px(context, 24) / 2, mPaint);
                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,11));

                fm = mPaint.getFontMetrics();
                mPaint.setColor(TEXT_COLOR);
                mPaint.measureText(string);

                float baselineY = (this.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(string, getWidth()/2, baselineY, mPaint);
            }else if (whichicon == 9){
                mPaint.setColor(circle_COLOR);
                canvas.drawCircle(dip2px(context, 34) / 2, dip2px(context, 34) / 2, dip2px(context, 34) / 2, mPaint);
                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,14));

                fm = mPaint.getFontMetrics();
                mPaint.setColor(TEXT_COLOR);
                mPaint.measureText(string);

                float baselineY = (this.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(string, getWidth()/2, baselineY, mPaint);
            }else if (whichicon == 10){
                mPaint.setColor(circle_COLOR);
                canvas.drawCircle(dip2px(context, 20) / 2, dip2px(context, 20) / 2, dip2px(context, 20) / 2, mPaint);
                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,11));

                fm = mPaint.getFontMetrics();
                mPaint.setColor(TEXT_COLOR);
                mPaint.measureText(string);

                float baselineY = (this.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(string, getWidth()/2, baselineY, mPaint);
            }else if (whichicon == 11){
                // Uses the same geometry and text size as variant 1.
                mPaint.setColor(circle_COLOR);
                canvas.drawCircle(dip2px(context, 42) / 2, dip2px(context, 42) / 2, dip2px(context, 42) / 2, mPaint);
                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(dip2px(context,20));

                fm = mPaint.getFontMetrics();
                mPaint.measureText(string);

                float baselineY = (this.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                mPaint.setTypeface(typeface);
                mPaint.setTextAlign(Paint.Align.CENTER);

                canvas.drawText(string, getWidth()/2, baselineY, mPaint);
            }

        }

    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel; 42 dp at density 2.75 gives 115.5 +
     * 0.5, which is 116.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



}
