/*
 * Declares one no-argument void callback for an implementing class to supply.
 */
package com.obrevio.famcal.impletems;

public interface FragmentInterface {
    public void activityrefresh();


}
