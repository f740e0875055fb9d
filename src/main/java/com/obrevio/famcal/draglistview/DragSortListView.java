package com.obrevio.famcal.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are sorted by dragging: its FloatViewManager (a DragSortController,
 * also its touch listener) starts a drag on a row, a picture of the row (the float view) follows
 * the finger, the list scrolls near its edges, and on release the DropListener hears the row's
 * old and new position among the adapter's rows.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes, moves and drops the picture of the dragged row. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;

    private boolean mDragging;
    private View mFloatView;
    private View mSrcView;
    private int mSrcPos;
    private int mFloatOffset;
    private int mFloatY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public boolean isDragging() {
        return mDragging;
    }

    /** Starts dragging the row at position, touched at x, y; false when no float view is given. */
    public boolean startDrag(int position, int x, int y) {
        if (!mDragEnabled || mDragging || mFloatViewManager == null) {
            return false;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, width, child.getHeight());
        mFloatView = floatView;
        mSrcView = child;
        mSrcView.setVisibility(View.INVISIBLE);
        mSrcPos = position;
        mFloatOffset = y - child.getTop();
        mFloatY = child.getTop();
        mDragging = true;
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // the controller sees the press first, so a row's own clickable parts do not hide it
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mFloatViewManager instanceof OnTouchListener
                && ((OnTouchListener) mFloatViewManager).onTouch(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.dispatchTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mFloatY = y - mFloatOffset;
                mFloatViewManager.onDragFloatView(mFloatView, new Point(getPaddingLeft(), mFloatY), new Point(x, y));
                int edge = getHeight() / 8;
                if (y < edge) {
                    scrollListBy(-mFloatView.getHeight() / 4);
                } else if (y > getHeight() - edge) {
                    scrollListBy(mFloatView.getHeight() / 4);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(dropPosition(y));
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(mSrcPos);
                break;
        }
        return true;
    }

    /** The row under y, kept within the adapter's rows (headers and footers left out). */
    private int dropPosition(int y) {
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        int position = pointToPosition(getWidth() / 2, Math.max(0, Math.min(y, getHeight() - 1)));
        if (position == INVALID_POSITION) {
            position = y < getHeight() / 2 ? getFirstVisiblePosition() : last;
        }
        return Math.max(first, Math.min(position, last));
    }

    private void stopDrag(int to) {
        mDragging = false;
        mSrcView.setVisibility(View.VISIBLE);
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        mSrcView = null;
        invalidate();
        if (mDropListener != null && to != mSrcPos) {
            mDropListener.drop(mSrcPos - getHeaderViewsCount(), to - getHeaderViewsCount());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging) {
            canvas.save();
            canvas.translate(getPaddingLeft(), mFloatY);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
