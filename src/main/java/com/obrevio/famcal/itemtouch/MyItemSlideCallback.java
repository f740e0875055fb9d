/*
 * Configures drag and swipe for RecyclerView rows by extending MyItemTouchHelper.Callback and
 * forwarding most decisions to an optional MyCallback delegate. Rows always drag up and down. A
 * left swipe only slides a SlideSwapAction row's view sideways, clamped to that holder's action
 * width, and nothing is removed on swipe. While a row is being dragged, its background is painted
 * with the color given to setcolor. With no delegate, the queries answer true, left swipe is
 * allowed, and onMove refuses every move.
 */
package com.obrevio.famcal.itemtouch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MyItemSlideCallback extends MyItemTouchHelper.Callback {
	/**
	 * This delegate may be null; every override below checks for null before forwarding to it.
	 */
	private MyCallback myCallBack;
	/**
	 * This is the background color applied to a row when its drag starts. It stays 0, which
	 * Android treats as transparent, until setcolor is called.
	 */
	private  int selectedcolor;

	public void setcolor(int selectedcolor){
		this.selectedcolor=selectedcolor;
	}

	public MyItemSlideCallback(MyCallback myCallBack) {
		this.myCallBack = myCallBack;

	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Up and down drag flags are always returned. The left swipe flag is included only when
		// the delegate's Canmoveleft allows it, or when there is no delegate.
		if (myCallBack != null) {

			if (myCallBack.Canmoveleft()) {
				return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, ItemTouchHelper.LEFT);
			} else {
				return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
			}

		} else {
			return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP,
					ItemTouchHelper.LEFT);

		}

	}

	@Override
	public boolean islongmode() {
		if (myCallBack != null) {
			return myCallBack.islongmode();
		}else{
			return true;
		}
	}


	@Override
	public boolean isPressDragEnable(int position) {
		if (myCallBack != null) {
			return myCallBack.isPressDragEnabled(position);
		}else {
			return true;
		}

	}

	@Override
	public boolean isLongPressDragEnabled() {
		if (myCallBack != null) {
			return myCallBack.isLongPressDragEnabled();
		}else {
			return true;
		}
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

		// During a swipe the row follows dX but stops at the holder's action width. For example, a
		// width of 200 and a dX of -350 give a translation of -200, so the action area is fully
		// exposed without the row sliding further. Holders that are not SlideSwapAction are not
		// moved, and every other state uses the default drawing.
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

			if (viewHolder instanceof SlideSwapAction) {
				SlideSwapAction holder = (SlideSwapAction) viewHolder;

				float translationX =  dX ;
				if(translationX < -holder.getActionWidth()){
					translationX = -holder.getActionWidth();
				}
				holder.ItemView().setTranslationX(translationX);

			}
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

	}

	/**
	 * This is left empty, so a finished swipe neither removes the row nor notifies the delegate.
	 */
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {

	}

	

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// The drag color is painted only when the drag state begins with a real holder. A null
		// holder is still passed to super.
		if(viewHolder!=null) {
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
				viewHolder.itemView.setBackgroundColor(selectedcolor);
			}
		}

		super.onSelectedChanged(viewHolder,actionState);
	}


	/**
	 * These are the hooks an owner supplies; the drag, long-press, long-mode, move and left-swipe
	 * decisions above are forwarded to them.
	 */
	public abstract static class MyCallback {
		public abstract void isDragFinish();

		public abstract boolean isLongPressDragEnabled();

		public abstract boolean isPressDragEnabled(int position);

		public abstract void longclick(int pos, float x, float y);

		public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

		public abstract boolean Canmoveleft();

		public abstract boolean islongmode();

	}

}
