package com.obrevio.famcal.itemtouch;

/**
 * The sub-task list's variant of MyItemTouchHelper: its Callback also names the kind of row
 * slide (getItemSlideType) and may give the width of the slide view.
 */
public class WItemTouchHelperPlus extends MyItemTouchHelper {

    public WItemTouchHelperPlus(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends MyItemTouchHelper.Callback {

        public abstract String getItemSlideType();

        abstract int getSlideViewWidth();
    }
}
