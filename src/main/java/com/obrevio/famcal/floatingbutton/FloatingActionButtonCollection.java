/*
 * Expandable floating action button menu: a background view at child index 0 and a material
 * FloatingActionButton at index 1 are both created in the constructor. Any children added
 * afterwards become menu items, stacked upward above the button. Tapping the button rotates it,
 * flips the shared isopen flag, shows or hides the background, animates the items in or out, and
 * reports the new state through Toolbarbackturn. Tapping the background while open closes the menu
 * the same way, and item taps report index minus two through OnItemClickListener. A layout pass
 * must run before the menu is toggled, because layout assigns the background reference and
 * attaches the button's click listener.
 */
package com.obrevio.famcal.floatingbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

public class FloatingActionButtonCollection extends ViewGroup {


    /**
     * Tint for the add button, read from styleable index 1; it is null when the attribute is
     * absent.
     */
    private ColorStateList mFabColor;
    private int mBackgroundColor;
    private View mBackView;

    public interface Toolbarbackturn{
       public void onbackclick(boolean colles);
    }
    private com.google.android.material.floatingactionbutton.FloatingActionButton addbutton;
    private int bottommargin;
    private int firstspace;
    private int rightmargin;
    private OnItemClickListener onItemClickListener;
    private Drawable addicon;
    /**
     * True while the items are shown. rotateSwitchFab reads it to pick a direction, so each toggle
     * rotates before flipping it.
     */
    private boolean isopen;
    /**
     * Degrees the add button turns when opening; closing turns it back to 0.
     */
    private float mSwitchFabRotateVal = 135;
    private Toolbarbackturn toolbarbackturn;
    private int mAnimationDuration = 300;
    private AnimatorSet open =  new AnimatorSet().setDuration(mAnimationDuration);
    private AnimatorSet close = new AnimatorSet().setDuration(mAnimationDuration);
    /**
     * Cleared after the first onLayout resizes this view's own layout params.
     */
    private boolean mFirstEnter = true;
    public static final int POS_LEFT_TOP = 0;
    public static final int POS_LEFT_BOTTOM = 1;
    public static final int POS_RIGHT_TOP = 2;
    public static final int POS_RIGHT_BOTTOM = 3;
    public static final int pos_direc = POS_RIGHT_BOTTOM;

    public interface OnItemClickListener{
        public void onItemClick(int position);
    }

    /**
     * 设置点击事件
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){

        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置点击事件
     * @param toolbarbackturn
     */
    public void setOnbackclick(Toolbarbackturn toolbarbackturn){

        this.toolbarbackturn = toolbarbackturn;
    }

    /**
     * Sets the tint of the add button
     * @param backgroundColor
     */
    public void setOnBackground(int backgroundColor){
        // addbutton is assigned in the constructor, so this check passes once construction has
        // finished.
        if(addbutton!=null){
            addbutton.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        }

    }

    public FloatingActionButtonCollection(Context context) {
        this(context, null);
    }

    public FloatingActionButtonCollection(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButtonCollection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttributes(context, attrs);
        addbutton(context);
    }

    /**
     * obtain attributes
     * @param context
     * @param attrs
     */
    private void getAttributes(Context context, AttributeSet attrs) {

        // Values are read by position in the styleable: 0 is the background colour, 1 the button
        // tint and 2 the button icon.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButtonCollection);

        mBackgroundColor = typedArray.getColor(0, 111111);
        mFabColor = typedArray.getColorStateList(1);
        addicon = typedArray.getDrawable(2);
        // Margins are fixed in dp and converted to pixels here rather than read from attributes;
        // firstspace is the gap between the button and the nearest item.
        bottommargin = DateFormateHelper.dip2px(context, 16);
        rightmargin =   DateFormateHelper.dip2px(context, 16);
        firstspace = DateFormateHelper.dip2px(context, 8);

        typedArray.recycle();
    }


    /**
     * add button-  background backClick add
     * @param context
     */
    private void addbutton(Context context){
        // Created first, so it is child 0; layoutBackView and the item loops rely on that index.
        final View backView = new View(context);
        // The theme flag is read only here, so a later theme change does not recolour an existing
        // instance.
        if(MyApplication.backtheme){
            backView.setBackgroundColor(getResources().getColor(R.color.blacktodayback));
        }else{
            backView.setBackgroundColor(mBackgroundColor);
        }
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while open. rotateSwitchFab runs before isopen is cleared so the
                // button turns back to 0. showBackground followed by setVisibility(INVISIBLE) on
                // the same view leaves the background invisible.
                if(isopen){
                    rotateSwitchFab();
                    showBackground();
                    isopen = false;
                    closeitems();
                    backView.setVisibility(INVISIBLE);
                    if(toolbarbackturn!=null){
                        toolbarbackturn.onbackclick(true);
                    }
                }

            }
        });

        addView(backView);
        // Added second, so it is child 1; openitems and closeitems skip indices 0 and 1.
        addbutton = new com.google.android.material.floatingactionbutton.FloatingActionButton(context);
        addbutton.setBackgroundTintList(mFabColor);
        addbutton.setImageDrawable(addicon);
        addView(addbutton);


    }

    /**
     * show background
     */
    private void showBackground(){
        // mBackView is null until layoutBackView runs, so showing or hiding the background needs a
        // completed layout.
        mBackView.setVisibility(VISIBLE);
    }

    /**
     * hide background
     */
    private void hidebackground(){

        mBackView.setVisibility(GONE);
    }

    /**
     * layout background view
     */
    private void layoutBackView(){

        // Child 0 is the view created in addbutton; it is stretched over the whole collection on
        // each changed layout.
        mBackView = getChildAt(0);

        mBackView.layout(0,0,getMeasuredWidth(),getMeasuredHeight());
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int        c   = getChildCount();
        int        max = 0;
        int        maX = 0;
        for (int i    = 0; i < c; i++) {
            final View child  = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int a = 0; a < getChildCount(); a++) {
            View tt =  getChildAt(a);

            Log.v("mtest","ondddddown   mmm  "+maX+"   "+tt.getMeasuredHeight() +"      "+ getChildCount()+"      "+a);

            max = Math.max(max, tt.getMeasuredWidth());

            maX = Math.max(maX, tt.getMeasuredHeight());
        }
        // Width is the widest child, and height is the tallest child plus bottommargin and
        // firstspace; the items stacked in onLayout are not summed.
        setMeasuredDimension(max, maX + bottommargin + firstspace);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        // On the first pass the view sets its own layout params to the measured size, one pixel
        // shorter, and setLayoutParams requests another layout. The parent must supply
        // MarginLayoutParams or the cast throws.
        if(mFirstEnter){
            MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
            params.width = getMeasuredWidth();
            params.height = getMeasuredHeight() - 1;
            setLayoutParams(params);

            mFirstEnter = false;
        }

        // Positions are computed only when the bounds change; a layout with unchanged bounds keeps
        // the earlier positions and visibility.
        if (changed) {
            // layout mEmptyView
            layoutBackView();
            // The button's click listener is attached here, so taps do nothing before the first
            // changed layout.
            brintonclick();
            // l1 and t1 place the button flush with the bottom-right corner, and the margins then
            // inset it. Example: a 400x1000 view with a 56px button and 16px margins puts it at
            // 328..384 across and 928..984 down.
            final int l1 = r - l - addbutton.getMeasuredWidth();
            final int t1 = b - t - addbutton.getMeasuredHeight();
            addbutton.layout(l1-rightmargin, t1-bottommargin, l1 + addbutton.getMeasuredWidth()-rightmargin, addbutton.getMeasuredHeight() + t1-bottommargin);

            // tttt walks upward from the button's top edge, and each item is placed above the
            // previous one.
            int tttt = t1;
            tttt = tttt - bottommargin;
            // Iterating from the last child places the last-added item nearest the button.
            for (int a = getChildCount() - 1; a >= 0; a--) {
                int childwidth;
                View child = getChildAt(a);

                if(child==addbutton){
                    continue;
                }

                // Child 0 is the background, hidden until the menu opens.
                if(a==0){
                    child.setVisibility(INVISIBLE);
                }else{
                    // Items start hidden and fully transparent so that openitems can fade and
                    // scale them in.
                    child.setVisibility(INVISIBLE);
                    child.setAlpha(0f);
                    // Each item's right edge sits at r, without the rightmargin inset that the
                    // button uses.
                    childwidth = r-child.getMeasuredWidth();
                    tttt = tttt-child.getMeasuredHeight();
                    // Only the item nearest the button gets the extra firstspace gap. Example:
                    // with the button top at 928, a 100px last item and firstspace 8 give
                    // 820..920; the next 100px item goes to 720..820.
                    if(a==getChildCount()-1){
                        tttt = tttt - firstspace;
                    }

                    Log.v("mtest","ondddddown   sss"+tttt+"    "+t1);

                    // The reported position is the index minus two, so the first item after the
                    // background and the button reports 0.
                    brintchildclicklistener(child,a-2);
                    child.layout(childwidth, tttt,  child.getMeasuredWidth() + childwidth, tttt + child.getMeasuredHeight());
                }

            }

        }
    }

    private void brintchildclicklistener(View child, final int postion){
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                   onItemClickListener.onItemClick(postion);
                }
            }
        });
    }

    private void brintonclick(){
        addbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation starts before isopen changes because rotateSwitchFab picks its
                // direction from the current flag.
                rotateSwitchFab();
                if(isopen){
                    hidebackground();
                    closeitems();
                    isopen = false;

                    if(toolbarbackturn!=null){
                        toolbarbackturn.onbackclick(true);
                    }
                }else {
                    showBackground();
                    if(toolbarbackturn!=null){
                        // The listener receives false when opening and true when closing.
                        toolbarbackturn.onbackclick(false);
                    }
                    openitems();

                    isopen = true;

                }



            }
        });
    }


    /**
     * Runs the close sequence without checking isopen, and needs a completed layout because
     * hidebackground uses mBackView.
     */
    public void extenditems(){
        rotateSwitchFab();
        hidebackground();
       isopen = false;
        closeitems();
        if(toolbarbackturn!=null){
            toolbarbackturn.onbackclick(true);
        }
    }
    private void openitems(){
        for (int i = 0; i < getChildCount(); i++) {
            View child1 = getChildAt(i);
            // Each child's tag holds its running AnimatorSet or null; a tag of any other type
            // would make this cast throw.
            AnimatorSet animatorSet = (AnimatorSet) child1.getTag();
            if (animatorSet != null) {
                // Cancelling first matters: cancelling a pending close set fires its end listener,
                // which makes the child INVISIBLE, so VISIBLE must be applied after the cancel.
                animatorSet.cancel();
            }
            // children 0 and 1 are the background and the add button
            if(i!=1 && i!=0){


                    child1.setVisibility(VISIBLE);
                    child1.setAlpha(0f);

                    ObjectAnimator animator_x = ObjectAnimator.ofFloat(child1, "scaleX", 0, 1);
                    ObjectAnimator animator_y = ObjectAnimator.ofFloat(child1, "scaleY", 0, 1);
                    ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(child1, "alpha", 0f, 1f);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animator_x, animator_y,animator_alpha);
                    set.setDuration(mAnimationDuration);
                    // Higher indices start sooner, so the items nearest the button appear first.
                    // Example: with 5 children, index 4 waits 40ms, index 3 waits 80ms and index 2
                    // waits 120ms.
                    set.setStartDelay((getChildCount() - i) * 40);
                    set.setInterpolator(new OvershootInterpolator());
                    set.start();
                    // Stored so that the next open or close can cancel it.
                    child1.setTag(set);

            }


        }
    }

    private void closeitems(){
        for (int i = 0; i <getChildCount(); i++) {
            View child2 = getChildAt(i);
            AnimatorSet animatorSet = (AnimatorSet) child2.getTag();
            if(animatorSet != null){
                animatorSet.cancel();
            }

            if(i!=1 && i!=0){
                    // Only alpha animates on close; scale stays at 1 until the next open starts it
                    // from 0 again.
                    ObjectAnimator animator_a = ObjectAnimator.ofFloat(getChildAt(i), "alpha", 1f, 0f);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animator_a);
                    set.setDuration(mAnimationDuration);
                    set.start();
                    // The listener is added after start(); it still fires because the 300ms set
                    // ends on later frames.
                    hideChild(set, getChildAt(i));
                    child2.setTag(set);

            }

        }
    }

    public void collesitems(){

    }
    /**
     * Hides the view when the set ends or is cancelled, because cancel also calls onAnimationEnd.
     */
    private void hideChild(AnimatorSet set, final View view) {
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(INVISIBLE);
            }
        });
    }
    private void rotateSwitchFab() {
        ObjectAnimator rfb;

        if(isopen){
            rfb = ObjectAnimator.ofFloat(addbutton, "rotation", mSwitchFabRotateVal, 0f);
        }else{
            rfb = ObjectAnimator.ofFloat(addbutton, "rotation", 0f, mSwitchFabRotateVal);
        }

        // The rotation takes 150ms, half the item animation duration.
        rfb.setDuration(150);

        rfb.setInterpolator(new LinearInterpolator());
        rfb.start();
    }

}
