/*
 * Declares a callback that hands a single String to its implementing class.
 */
package com.obrevio.famcal.impletems;

public interface RepeatInertface {
    public void setchooserepeat(String repeat);
}
