/*
 * Adds a collapsible header row and a tappable footer row to a ListView, then drives them from
 * touch events that the owning list passes in. Dragging down while the list is at its top grows
 * the header by half the finger's travel. Releasing at threshold or more keeps the header open and
 * calls onRefresh; releasing earlier collapses it. Tapping the footer calls onLoadMore. The
 * refreshing and loading flags block repeat calls until stopRefresh or stopLoadMore clears them,
 * and enabled gates both pulls together with their own flags.
 */
package com.obrevio.famcal.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.AgendaListenerInterface;

/**
 * The pull-to-refresh head and load-more foot of LoadMoreListView and LoadMoreExpandListView: at
 * the top a pull down far enough asks the listener for earlier rows (onRefresh), at the bottom the
 * "Load more" row asks for later ones (onLoadMore); stopRefresh and stopLoadMore end the waits.
 */
class PullLoad {

    private ListView list;
    private AgendaListenerInterface listener;
    private LinearLayout header;
    private TextView headerText;
    private TextView footer;
    /**
     * 60 dp in pixels; the head must reach this height to refresh, and the footer row is this
     * tall.
     */
    private int threshold;
    /**
     * The header's current height in pixels, kept equal to the header text's layout height by
     * setHeaderHeight.
     */
    private int headerHeight;
    /**
     * The Y of the last touch seen, so each move adds only the distance since the previous event.
     */
    private float lastY;
    private boolean refreshEnabled = true;
    private boolean loadEnabled = true;
    private boolean enabled = true;
    private boolean refreshing;
    private boolean loading;

    PullLoad(ListView list) {
        this.list = list;
        threshold = DateFormateHelper.dip2px(list.getContext(), 60);
        header = new LinearLayout(list.getContext());
        headerText = new TextView(list.getContext());
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        // The text starts at zero height, so the head is invisible until a pull.
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so tapping the head does not act as a list item.
        list.addHeaderView(header, null, false);
        footer = new TextView(list.getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setHeight(threshold);
        footer.setText(R.string.loadmore_more);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The footer is also not selectable; its own click listener triggers the load.
        list.addFooterView(footer, null, false);
    }

    void setListener(AgendaListenerInterface listener) {
        this.listener = listener;
    }

    void setRefreshEnabled(boolean enable) {
        refreshEnabled = enable;
    }

    void setLoadEnabled(boolean enable) {
        loadEnabled = enable;
        showFooter();
    }

    void setEnabled(boolean enable) {
        enabled = enable;
        showFooter();
    }

    private void showFooter() {
        // The footer shows only while both loadEnabled and enabled are true; otherwise it is GONE
        // and takes no space.
        footer.setVisibility(loadEnabled && enabled ? View.VISIBLE : View.GONE);
    }

    private void loadMore() {
        // A tap while a load is pending, or before a listener is set, does nothing.
        if (!loading && listener != null) {
            loading = true;
            footer.setText(R.string.loading);
            listener.onLoadMore();
        }
    }

    void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    void stopLoadMore() {
        loading = false;
        footer.setText(R.string.loadmore_more);
    }

    private void setHeaderHeight(int height) {
        headerHeight = height;
        headerText.getLayoutParams().height = height;
        headerText.requestLayout();
    }

    private boolean canPull() {
        // The first visible position is 0 only when the header row itself is on screen, that is,
        // when the list is scrolled to its top.
        return refreshEnabled && enabled && !refreshing && list.getFirstVisiblePosition() == 0;
    }

    /** Takes over a touch that starts pulling the head down (its row then gets a cancel). */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull()
                && ev.getY() - lastY > ViewConfiguration.get(list.getContext()).getScaledTouchSlop()) {
            // The touch is taken only once it moves down by more than the touch slop, so small
            // jitters and taps still reach the rows.
            return true;
        }
        return false;
    }

    /** True when the touch pulls the head, so the list does not scroll with it. */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A move counts when the head is already open, so an upward move can shrink it, or
                // when the finger moves down.
                if (canPull() && (headerHeight > 0 || dy > 0)) {
                    // Half the finger's travel: a 40 px move down grows the head by 20 px, and the
                    // height never drops below 0.
                    setHeaderHeight(Math.max(0, headerHeight + (int) (dy / 2)));
                    headerText.setText(headerHeight >= threshold ? R.string.loadmore_release : R.string.loadmore_pull);
                    // Once the head has shrunk back to 0, this returns false and the list scrolls
                    // normally again.
                    return headerHeight > 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a threshold of 120 px, about 240 px of drag is needed. The head then snaps
                // to the threshold height and stays open until stopRefresh.
                if (headerHeight >= threshold && !refreshing && listener != null) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    headerText.setText(R.string.loading);
                    listener.onRefresh();
                } else if (!refreshing && headerHeight > 0) {
                    setHeaderHeight(0);
                }
                break;
        }
        return false;
    }
}
