/*
 * Declares a callback that hands an int together with a String to its implementer.
 */
package com.obrevio.famcal.impletems;

public interface ChooseWeekdayBack {
    public void chooseok(int i,String weekdaytr);

}
