package com.obrevio.famcal.itemtouch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The task lists' ItemTouchHelper: rows are dragged to sort them and swiped left to show their
 * menu (the callback keeps a SlideSwapAction row open by its action width). The Callback also
 * hears when a drag starts (longclick, with where the finger went down) and ends (isDragFinish),
 * and in sort mode (islongmode) a row moved up or down is dragged at once, without a long press,
 * when isPressDragEnable allows it.
 */
public class MyItemTouchHelper extends ItemTouchHelper {

    private Callback callback;

    public MyItemTouchHelper(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView == null) {
            return;
        }
        final int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private RecyclerView.ViewHolder pressed;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    callback.x = e.getX();
                    callback.y = e.getY();
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    pressed = child == null ? null : rv.getChildViewHolder(child);
                } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && pressed != null && !callback.dragging
                        && Math.abs(e.getY() - callback.y) > slop && callback.islongmode()
                        && pressed.getAdapterPosition() != RecyclerView.NO_POSITION
                        && callback.isPressDragEnable(pressed.getAdapterPosition())) {
                    startDrag(pressed);
                    pressed = null;
                }
                return false;
            }
        });
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
        float x;
        float y;
        boolean dragging;

        /** Sort mode: rows are dragged by pressing and moving, without a long press. */
        public boolean islongmode() {
            return false;
        }

        /** Whether the row at position may be dragged in sort mode. */
        public boolean isPressDragEnable(int position) {
            return true;
        }

        /** A drag ends: the rows are in their new order. */
        public abstract void isDragFinish();

        /** A drag starts on the row at pos, the finger at x, y in the list. */
        public abstract void longclick(int pos, float x, float y);

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ACTION_STATE_DRAG && viewHolder != null) {
                dragging = true;
                longclick(viewHolder.getAdapterPosition(), x, y);
            } else if (actionState == ACTION_STATE_IDLE && dragging) {
                dragging = false;
                isDragFinish();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    }
}
