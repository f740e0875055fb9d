/*
 * An expandable list whose pull-down head and load-more foot live in a PullLoad built on the list
 * itself. Each setter and stop call is passed straight to that PullLoad, and every touch goes to
 * it before the list's own handling.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.obrevio.famcal.impletems.AgendaListenerInterface;

/** The ExpandableListView form of LoadMoreListView (memos). */
public class LoadMoreExpandListView extends ExpandableListView {

    private PullLoad pullLoad;

    public LoadMoreExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // PullLoad adds its header and footer rows to this list when it is built, so it is made as
        // soon as the list exists.
        pullLoad = new PullLoad(this);
    }

    public void setXListViewListener(AgendaListenerInterface listener) {
        pullLoad.setListener(listener);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullLoad.setRefreshEnabled(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad.setLoadEnabled(enable);
    }

    public void stopRefresh() {
        pullLoad.stopRefresh();
    }

    public void stopLoadMore() {
        pullLoad.stopLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit order matters: when PullLoad claims a downward pull, the list's own
        // interception is never asked.
        return pullLoad.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move that PullLoad uses to resize the head returns true here, so the list does not
        // also scroll with it.
        return pullLoad.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
