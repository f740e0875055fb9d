/*
 * Declares a callback that hands a String and an int click type to its implementer.
 */
package com.obrevio.famcal.impletems;

public interface SetColorBack {
    public void setwhichemail(String email,int clicktype);
}
