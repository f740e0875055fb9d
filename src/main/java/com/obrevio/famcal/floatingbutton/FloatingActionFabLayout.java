/*
 * Lays out a row that pairs a text tag with one other child. The constructor converts the spacing
 * to pixels, reads the tag text from attributes and adds a FloatingActionTagView as child 0, so
 * the next child added becomes child 1. onMeasure sizes the row to the sum of the child widths
 * plus fixed horizontal spacing. onLayout places the tag at the left and child 1 against the right
 * edge.
 */
package com.obrevio.famcal.floatingbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

public class FloatingActionFabLayout extends ViewGroup {
    private String mTagText;
    private int dip8;
    /**
     * These initial values are overwritten in the three-argument constructor with dp-converted
     * sizes.
     */
    private int marginleft =  36;
    private int horspace = 100;
    private int marginright = 48;
    private int margintopandbottom = 24;
    private int margintop;
    private Context context;

    public FloatingActionFabLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    public FloatingActionFabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public FloatingActionFabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // In dp: 8 for the gap, 12 left, 33 between, 16 right, 8 vertical padding and 0 top
        // offset, each converted to pixels for this display.
        dip8 = DateFormateHelper.dip2px(context, 8);
        marginleft  = DateFormateHelper.dip2px(context, 12);
        horspace = DateFormateHelper.dip2px(context, 33);
        marginright = DateFormateHelper.dip2px(context, 16);
        margintopandbottom = DateFormateHelper.dip2px(context, 8);
        margintop  = DateFormateHelper.dip2px(context, 0);

        // Attributes are read before addcardview because the tag view takes mTagText.
        getAttributes(context, attrs);

        addcardview();

    }

    private void getAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionFabLayout);
        mTagText = typedArray.getString(0);
        typedArray.recycle();
    }
    private void addcardview(){
        // Added here, so it is child 0, which onLayout treats as the tag.
        FloatingActionTagView view = new FloatingActionTagView(context);
        view.setTagText(mTagText);
        // The theme flag is read only at construction, choosing the background drawable and text
        // colour.
        if(MyApplication.backtheme){
            view.setBackgroundResource(R.drawable.blackfabviewselected);
            view.setTextColor(getResources().getColor(R.color.blackthemetextcolor));
        }else{
            view.setTextColor(getResources().getColor(R.color.circle_black));
            view.setBackgroundResource(R.drawable.fabviewselected);
        }

        addView(view);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int        max;
        int        maX = 0;
        max = 0;
        for (int i=0; i< getChildCount(); i++) {
            max = max + getChildAt(i).getMeasuredWidth();
            maX = Math.max(maX, getChildAt(i).getMeasuredHeight());
            Log.v("mtest"," ondddddown   sssss"+getChildAt(i).getMeasuredHeight()+"  "+i+"   "+DateFormateHelper.dip2px(context, 10));
        }
        DateFormateHelper.dip2px(context, 70);
        // Below API 21 the vertical padding and top offset are zeroed on the fields themselves, so
        // every later measure and layout uses 0.
        if(Build.VERSION.SDK_INT<21){
            margintopandbottom = 0;
            margintop = 0;
        }
        maX = maX+margintopandbottom*2;


        // Example at density 1 with a 120px tag and a 56px second child: width 176+33+12+16 = 237
        // and height 56+2*8 = 72.
        setMeasuredDimension(max+horspace + marginleft + marginright,maX);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


            // Needs two children: with only the tag, child2 is null and the right-hand layout
            // throws.
            View child1 = getChildAt(0);
            View child2 = getChildAt(1);


                // tttt centres the tag vertically, then both edges shift up by margintopandbottom
                // minus margintop. Example: height 72 and a 30px tag give 21, shifted by 8 to
                // 13..43.
                int tttt = (b - t - child1.getMeasuredHeight())/2;

                child1.layout(marginleft,tttt-(margintopandbottom-margintop), marginleft+child1.getMeasuredWidth(), tttt+child1.getMeasuredHeight()-(margintopandbottom-margintop));

                // Child 1 is right-aligned, inset by marginright plus dip8, with its top at
                // margintop.
                int childwidth = r-l-marginright-child2.getMeasuredWidth()-dip8;
                child2.layout(childwidth, margintop, child2.getMeasuredWidth() + childwidth, margintop + child2.getMeasuredHeight());


    }

    private int convertDp(int in){
        if (Build.VERSION.SDK_INT > 21){
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, in, getResources().getDisplayMetrics());
        }
        return 0;
    }
}
