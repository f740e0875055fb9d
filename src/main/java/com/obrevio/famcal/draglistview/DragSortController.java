package com.obrevio.famcal.draglistview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts the drags of a DragSortListView: set as its touch listener and float view manager, it
 * drags the row whose drag handle (setDragHandleId) is pressed. Subclasses give the float view.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private static final int MISS = -1;

    private DragSortListView mDslv;
    private int mDragHandleId;
    private boolean mSortEnabled = true;
    private Rect mTempRect = new Rect();

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    /** Whether pressing a drag handle starts a drag (the lists' sort mode). */
    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mSortEnabled && !mDslv.isDragging() && mDslv.isDragEnabled()) {
            int position = startDragPosition(ev);
            if (position != MISS) {
                return mDslv.startDrag(position, (int) ev.getX(), (int) ev.getY());
            }
        }
        return mDslv.isDragging();
    }

    /** The row that a press starts dragging, or MISS. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /** The row whose drag handle is under the press, or MISS. */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = mDslv.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION || position < mDslv.getHeaderViewsCount()
                || position >= mDslv.getCount() - mDslv.getFooterViewsCount()) {
            return MISS;
        }
        View item = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        View handle = item == null ? null : item.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return MISS;
        }
        handle.getDrawingRect(mTempRect);
        mDslv.offsetDescendantRectToMyCoords(handle, mTempRect);
        return mTempRect.contains(x, y) ? position : MISS;
    }

    @Override
    public View onCreateFloatView(int position) {
        return null;
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
