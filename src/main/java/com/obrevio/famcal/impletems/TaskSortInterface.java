/*
 * Declares one no-argument void callback, named chooseok, for an implementer to supply.
 */
package com.obrevio.famcal.impletems;

public interface TaskSortInterface {

    void chooseok();
}
