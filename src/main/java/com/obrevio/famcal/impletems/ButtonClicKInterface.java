/*
 * Declares one callback taking an int position, for a class to handle.
 */
package com.obrevio.famcal.impletems;

public interface ButtonClicKInterface {
    
    public void onclick(int position);

}
