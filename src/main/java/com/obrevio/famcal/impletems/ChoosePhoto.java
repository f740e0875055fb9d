/*
 * Declares a pair of callbacks: one receives a Bitmap and the other takes no arguments.
 */
package com.obrevio.famcal.impletems;

import android.graphics.Bitmap;

public interface ChoosePhoto {

    void setphoto(Bitmap bitmap);
    void deletephoto();
}
