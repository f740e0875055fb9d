/*
 * Configures a RecyclerView swipe and drag callback for WItemTouchHelperPlus, forwarding
 * long-press, drag-finish and move decisions to an optional MyCallback. Unlike
 * MyItemSlideCallback, the movement flags are fixed and item swipe is always enabled. The slide
 * type reported to the helper is whatever string setType last stored. Swiped SlideSwapAction rows
 * are translated left by dX and clamped to their action width, and every draw call is logged.
 */
package com.obrevio.famcal.itemtouch;

import android.graphics.Canvas;
import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PlusItemSlideCallback extends WItemTouchHelperPlus.Callback {
	private MyCallback myCallBack;
	/**
	 * getItemSlideType returns this value unchanged; it is null until setType is called.
	 */
	private String type;


	public void setType(String type) {
		this.type = type;
	}


	public PlusItemSlideCallback(MyCallback myCallBack) {
		this.myCallBack = myCallBack;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

		// Vertical drag plus left swipe is always returned, whatever the delegate says.
		return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP,
					ItemTouchHelper.LEFT);

	}

	@Override
	public boolean isLongPressDragEnabled() {
		// Without a delegate, long-press drag defaults to enabled.
		if (myCallBack != null) {
			return myCallBack.isLongPressDragEnabled();
		}else {
			return true;
		}
	}


	@Override
	public String getItemSlideType() {
		return type;

	}


	@Override
	public boolean isItemViewSwipeEnabled() {
		return true;
	}

	@Override
	public void isDragFinish() {
		if (myCallBack != null) {
			 myCallBack.isDragFinish();
		} 

	}

	@Override
	public void longclick(int pos, float x, float y) {

		if (myCallBack != null) {

			myCallBack.longclick(pos, x, y);
		} 

	}

	@Override
	int getSlideViewWidth() {
		return 0;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		if (myCallBack != null) {
			return myCallBack.onMove(recyclerView, viewHolder, target);
		} else {
			return false;
		}


	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
			int actionState, boolean isCurrentlyActive) {

		// This uses the same clamp as MyItemSlideCallback but reassigns dX itself. For example,
		// with a width of 150 and a dX of -400, the row moves to -150 and the log prints -150.
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

			if (viewHolder instanceof SlideSwapAction) {
				SlideSwapAction holder = (SlideSwapAction) viewHolder;
				if(dX < -holder.getActionWidth()){
					dX = -holder.getActionWidth();
				}
				holder.ItemView().setTranslationX(dX);

			}
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
		// This logs on every draw, in every action state, with the possibly clamped dX and the
		// adapter position.
		Log.v("mtest","onChildDraw"+dX+"  "+viewHolder.getAdapterPosition());
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

	}


	/**
	 * This is a smaller hook set than MyItemSlideCallback.MyCallback: there is no per-position
	 * drag check, left-swipe gate or long-mode query.
	 */
	public abstract static class MyCallback {
		public abstract void isDragFinish();

		public abstract boolean isLongPressDragEnabled();

		public abstract void longclick(int pos, float x, float y);

		public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

	}

}
