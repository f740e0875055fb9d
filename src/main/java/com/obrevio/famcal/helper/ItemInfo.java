/*
 * Pairs an ImageView with an arbitrary object in two public mutable fields.
 */
package com.obrevio.famcal.helper;

import android.widget.ImageView;

public class ItemInfo {
	public ImageView dragImgView;
	public Object obj;
}
