/*
 * Defines the holder contract the slide callbacks use to find the view to translate and the width
 * that caps its swipe.
 */
package com.obrevio.famcal.itemtouch;

import android.view.View;

public interface SlideSwapAction {

	 View ItemView();

	 float getActionWidth();

	 void setActionwidth(int width);

}
