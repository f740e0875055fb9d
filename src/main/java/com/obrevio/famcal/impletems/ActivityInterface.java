/*
 * Declares one callback that takes a boolean, for a class to implement.
 */
package com.obrevio.famcal.impletems;

public interface ActivityInterface {
	public void  fragmentrefresh(boolean repeat);


}
