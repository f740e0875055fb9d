package com.obrevio.famcal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.obrevio.famcal.impletems.AgendaListenerInterface;

/** A ListView that loads earlier rows when pulled down and later ones from its last row (PullLoad). */
public class LoadMoreListView extends ListView {

    private PullLoad pullLoad;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /** Turns both pulls off while there is nothing to load (an empty search). */
    public void setenable(boolean enable) {
        pullLoad.setEnabled(enable);
    }

    public void stopRefresh() {
        pullLoad.stopRefresh();
    }

    public void stopLoadMore() {
        pullLoad.stopLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pullLoad.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pullLoad.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
