/*
 * Declares one no-argument void callback for an implementing class to provide.
 */
package com.obrevio.famcal.impletems;

public interface LongClickInterface {
    
    public void refresh();

}
