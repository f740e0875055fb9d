/*
 * Declares a callback that hands one String to whichever class implements it.
 */
package com.obrevio.famcal.impletems;

public interface GetNotifyEmails {
	public void getnotiyemail(String notifys);
}
