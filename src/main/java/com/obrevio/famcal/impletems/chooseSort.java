/*
 * Declares a callback that hands an int sort type to its implementing class.
 */
package com.obrevio.famcal.impletems;

public interface chooseSort {
    public void getsorttype(int sorttype);
}
